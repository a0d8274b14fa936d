/*
 * Stand-in for the AndroidPicker wheel-picker library (not served): DatePicker shows an
 * android.widget.DatePicker and reports the fields its mode names (year-month-day, year-month
 * or month-day) as zero-padded strings ("1980", "01", "01").
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;

import java.util.Calendar;

public class DatePicker extends PickerDialog {

	public static final int YEAR_MONTH_DAY = 0;
	public static final int YEAR_MONTH = 1;
	public static final int MONTH_DAY = 2;

	public interface OnDatePickListener {
	}

	public interface OnYearMonthDayPickListener extends OnDatePickListener {
		void onDatePicked(String year, String month, String day);
	}

	public interface OnYearMonthPickListener extends OnDatePickListener {
		void onDatePicked(String year, String month);
	}

	public interface OnMonthDayPickListener extends OnDatePickListener {
		void onDatePicked(String month, String day);
	}

	private final int mode;
	private final Calendar selected = Calendar.getInstance();
	private Calendar rangeStart;
	private Calendar rangeEnd;
	private OnDatePickListener onDatePickListener;
	private android.widget.DatePicker view;

	public DatePicker(Activity activity) {
		this(activity, YEAR_MONTH_DAY);
	}

	public DatePicker(Activity activity, int mode) {
		super(activity);
		this.mode = mode;
	}

	public void setRangeStart(int year, int month, int day) {
		rangeStart = Calendar.getInstance();
		rangeStart.set(year, month - 1, day, 0, 0, 0);
	}

	public void setRangeEnd(int year, int month, int day) {
		rangeEnd = Calendar.getInstance();
		rangeEnd.set(year, month - 1, day, 23, 59, 59);
	}

	public void setSelectedItem(int year, int month, int day) {
		selected.set(year, month - 1, day);
	}

	/** Year and month, or month and day in MONTH_DAY mode. */
	public void setSelectedItem(int first, int second) {
		if (mode == MONTH_DAY) {
			selected.set(Calendar.MONTH, first - 1);
			selected.set(Calendar.DAY_OF_MONTH, second);
		} else {
			selected.set(first, second - 1, 1);
		}
	}

	public void setOnDatePickListener(OnDatePickListener listener) {
		onDatePickListener = listener;
	}

	@Override
	protected View makeView() {
		view = new android.widget.DatePicker(activity);
		if (rangeStart != null) {
			view.setMinDate(rangeStart.getTimeInMillis());
		}
		if (rangeEnd != null) {
			view.setMaxDate(rangeEnd.getTimeInMillis());
		}
		// Whatever the mode, this stub shows a full android.widget.DatePicker with year, month and
		// day, while the library shows only the wheels of its mode. Listeners are then chosen by
		// their interface type, not by the mode.
		view.updateDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
		return view;
	}

	@Override
	protected void onPick() {
		String year = String.valueOf(view.getYear());
		String month = pad(view.getMonth() + 1);
		String day = pad(view.getDayOfMonth());
		if (onDatePickListener instanceof OnYearMonthDayPickListener) {
			((OnYearMonthDayPickListener) onDatePickListener).onDatePicked(year, month, day);
		} else if (onDatePickListener instanceof OnYearMonthPickListener) {
			((OnYearMonthPickListener) onDatePickListener).onDatePicked(year, month);
		} else if (onDatePickListener instanceof OnMonthDayPickListener) {
			((OnMonthDayPickListener) onDatePickListener).onDatePicked(month, day);
		}
	}
}
