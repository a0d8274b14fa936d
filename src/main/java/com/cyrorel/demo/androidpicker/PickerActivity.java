/*
 * Shows one native picker chosen by the static type field, returns the choice to a Cordova
 * callback and then closes. A caller fills the static fields, including callbackContext, before
 * starting the activity; onCreate reads type and dispatches to the number, fixed option, array or
 * date picker. Each of these pickers reports a pick with callbackContext.success and a cancel with
 * success("cancel"), and both paths finish the activity. The remaining picker methods, which take
 * a View argument, only show a toast.
 */
package com.cyrorel.demo.androidpicker;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.DateTimePicker;
import cn.qqtheme.framework.picker.NumberPicker;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.picker.TimePicker;

import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class PickerActivity extends Activity {

	/**
	 * Must be set before the activity starts; every result path here calls it, and an unknown type
	 * calls error.
	 */
	public static CallbackContext callbackContext;
	public static String type;
	/**
	 * min, max, mid and label are read only by onNumberPicker; option is read only by
	 * onArrayPicker.
	 */
	public static int min;
	public static int max;
	public static int mid;
	public static String label;
	public static String[] option;
	/**
	 * Captured when the activity is constructed, so the preselected "today" is that moment.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null or unrecognised type shows no picker: the callback gets an error and the activity
		// closes.
		if("number".equals(type)){
			onNumberPicker();
		}else if("sex".equals(type)){
			onOptionPicker();
		}else if("array".equals(type)){
			onArrayPicker();
		}else if("date".equals(type)||"birthday".equals(type)){
			onYearMonthDayPicker();
		}else{
			callbackContext.error("");
			finish();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    return super.dispatchKeyEvent(event);
	}
	
	//屏蔽返回键，只记录日志
		@Override
		public void onBackPressed(){
				// super is not called, so back does not close the activity; only the picker's pick
				// or cancel listeners finish it.
				Log.d("liao","liao=== [PickerActivity] onBackPressed enter...");
		}
	
	private void showToast(String text) {
		Toast.makeText(this,text,Toast.LENGTH_SHORT).show();
	}

	/** picker for year month day*/
	public void onYearMonthDayPicker() {
		DatePicker picker = new DatePicker(this);
		// The selectable range runs from 1900-01-01 to 2050-12-31; Calendar.MONTH is zero-based,
		// so the preselected current date adds 1 to it.
		picker.setRangeStart(1900, 1, 1);//初始化开始年份，月份，日期
		picker.setRangeEnd(2050, 12, 31);//初始化结束年份，月份，日期
		//在点击选择日期和选择生日  分别设置不同的APP开始选择的日期的问题
		if("birthday".equals(type)){
				picker.setSelectedItem(1980, 1, 1);//初始化被选中的年份，月份，日期
		}else{
				//选择日期的当前时间赋值给APP
				picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));//初始化被选中的年份，月份，日期
		}
		
		
		picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {
				// Joins the picker's strings with hyphens, e.g. 2024, 03 and 05 give 2024-03-05.
				callbackContext.success(String.valueOf(year)+"-"+month+"-"+day);
				PickerActivity.this.finish(); 
			}
		});
		picker.setOnCancelPickListener(new DatePicker.OnCancelPickListener(){
			@Override
			public void onCancelClick() {
				// Cancel is reported through success, not error, so JavaScript must compare the
				// result with cancel.
				callbackContext.success("cancel");
				PickerActivity.this.finish(); 
			}
		});
		picker.show();
	}

	/** picker for year month day time*/
	public void onYearMonthDayTimePicker(View v) {
		// Like the other View-argument pickers, this one only shows a toast and neither calls
		// callbackContext nor finishes.
		DateTimePicker picker = new DateTimePicker(this, 3);
		picker.setRange(2000, 2030);//年份范围
		picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
		picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
			@Override
			public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
				showToast(year + "-" + month + "-" + day + " " + hour + ":" + minute);
			}
		});
		picker.show();
	}

	/** picker for year month*/
	public void onYearMonthPicker(View v) {
		DatePicker picker = new DatePicker(this, DatePicker.YEAR_MONTH);
		picker.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		picker.setRangeStart(2020, 11, 11);
		picker.setRangeEnd(2050, 5, 20);
		picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
		picker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
			@Override
			public void onDatePicked(String year, String month) {
				showToast(year + "-" + month);
			}
		});
		picker.show();
	}

	/** picker for month day*/
	public void onMonthDayPicker(View v) {
		DatePicker picker = new DatePicker(this, DatePicker.MONTH_DAY);
		picker.setGravity(Gravity.CENTER);
		picker.setSelectedItem(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		picker.setOnDatePickListener(new DatePicker.OnMonthDayPickListener() {
			@Override
			public void onDatePicked(String month, String day) {
				showToast(month + "-" + day);
			}
		});
		picker.show();
	}

	/** picker for time*/
	public void onTimePicker(View v) {
		TimePicker picker = new TimePicker(this, 1);
		// Selectable times run from 09:00 to 12:30.
		picker.setRangeStart(9,0);
		picker.setRangeEnd(12, 30);
		picker.setTopLineVisible(false);
		picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
			@Override
			public void onTimePicked(String hour, String minute) {
				showToast(hour + ":" + minute);
			}
		});
		picker.show();
	}

	/** option picker */
	public void onOptionPicker() {
		// Two fixed items; the text of the picked item itself is returned.
		OptionPicker picker = new OptionPicker(this, new String[]{"\u9422\ufffd", "\u6fc2\ufffd"});
		picker.setOffset(1);//偏移量
		picker.setSelectedIndex(0);//初始化被选中的索引位置
		picker.setTextSize(16);//字体大小
		
		picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener(){
			@Override
			public void onOptionPicked(int index, String item) {
				callbackContext.success(item);
				PickerActivity.this.finish();
			}
		});
		picker.setOnCancelPickListener(new OptionPicker.OnCancelPickListener(){
			@Override
			public void onCancelClick() {
				callbackContext.success("cancel");
				PickerActivity.this.finish();
			}
		});
		
		picker.show();
	}
	
	public void onArrayPicker(){
		// option is shown as given; a pick returns its index and text together.
		OptionPicker picker = new OptionPicker(this, option);
		picker.setOffset(1);//偏移量
		picker.setSelectedIndex(0);//初始化被选中的索引位置
		picker.setTextSize(16);//字体大小
		picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener(){
			@Override
			public void onOptionPicked(int index, String item) {
				// The result has the form {"index": index, "name": item}, with index as the picker
				// reports it.
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("index", index);
					jsonObj.put("name", item);
				} catch (JSONException e) {
					// A put failure is only printed, and the object is still sent with whatever
					// was added.
					e.printStackTrace();
				}
				callbackContext.success(jsonObj);
				PickerActivity.this.finish();
			}
		});
		picker.setOnCancelPickListener(new OptionPicker.OnCancelPickListener(){
			@Override
			public void onCancelClick() {
				callbackContext.success("cancel");
				PickerActivity.this.finish();
			}
		});
		picker.show();
	}
	
	public void onNumberPicker(){
		NumberPicker picker = new NumberPicker(this);
		picker.setOffset(2);//偏移量
		// Values run from min to max with mid preselected; all three come from the static fields.
		picker.setRange(min, max);//数字范围
		picker.setSelectedItem(mid);
		picker.setLabel(label);
		
		picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener(){
			@Override
			public void onOptionPicked(int index, String item) {
				// The chosen number arrives as the item string and is returned as text.
				callbackContext.success(item);
				PickerActivity.this.finish();
			}
		});
		picker.setOnCancelPickListener(new OptionPicker.OnCancelPickListener(){
			@Override
			public void onCancelClick() {
				callbackContext.success("cancel");
				PickerActivity.this.finish();
			}
		});
		
		picker.show();
	}
}
