/*
 * Stand-in for the AndroidPicker wheel-picker library (not served): DateTimePicker shows an
 * android.widget.DatePicker over a 24-hour android.widget.TimePicker and reports the date and
 * time as zero-padded strings.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

public class DateTimePicker extends PickerDialog {

	public interface OnYearMonthDayTimePickListener {
		void onDateTimePicked(String year, String month, String day, String hour, String minute);
	}

	private int startYear = 1900;
	private int endYear = 2100;
	private final Calendar selected = Calendar.getInstance();
	private OnYearMonthDayTimePickListener onDateTimePickListener;
	private android.widget.DatePicker datePicker;
	private android.widget.TimePicker timePicker;

	/** The mode (a wheel layout) does not apply to the plain pickers. */
	public DateTimePicker(Activity activity, int mode) {
		super(activity);
	}

	public void setRange(int startYear, int endYear) {
		this.startYear = startYear;
		this.endYear = endYear;
	}

	public void setSelectedItem(int year, int month, int day, int hour, int minute) {
		selected.set(year, month - 1, day, hour, minute);
	}

	public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
		onDateTimePickListener = listener;
	}

	@Override
	protected View makeView() {
		datePicker = new android.widget.DatePicker(activity);
		Calendar bound = Calendar.getInstance();
		bound.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);
		datePicker.setMinDate(bound.getTimeInMillis());
		bound.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
		datePicker.setMaxDate(bound.getTimeInMillis());
		datePicker.updateDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
		timePicker = new android.widget.TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(selected.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(selected.get(Calendar.MINUTE));
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		column.addView(datePicker);
		column.addView(timePicker);
		return column;
	}

	@Override
	protected void onPick() {
		if (onDateTimePickListener != null) {
			onDateTimePickListener.onDateTimePicked(String.valueOf(datePicker.getYear()),
					pad(datePicker.getMonth() + 1), pad(datePicker.getDayOfMonth()),
					pad(timePicker.getCurrentHour()), pad(timePicker.getCurrentMinute()));
		}
	}
}
