/*
 * Stand-in for the AndroidPicker wheel-picker library (not served): TimePicker shows a 24-hour
 * android.widget.TimePicker and reports hour and minute as zero-padded strings, held within
 * the range set.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;

public class TimePicker extends PickerDialog {

	public interface OnTimePickListener {
		void onTimePicked(String hour, String minute);
	}

	private int startMinutes = 0;
	private int endMinutes = 23 * 60 + 59;
	private OnTimePickListener onTimePickListener;
	private android.widget.TimePicker view;

	/** The mode (a wheel layout) does not apply to the plain TimePicker. */
	public TimePicker(Activity activity, int mode) {
		super(activity);
	}

	public void setRangeStart(int hour, int minute) {
		startMinutes = hour * 60 + minute;
	}

	public void setRangeEnd(int hour, int minute) {
		endMinutes = hour * 60 + minute;
	}

	public void setOnTimePickListener(OnTimePickListener listener) {
		onTimePickListener = listener;
	}

	@Override
	protected View makeView() {
		view = new android.widget.TimePicker(activity);
		view.setIs24HourView(true);
		view.setCurrentHour(startMinutes / 60);
		view.setCurrentMinute(startMinutes % 60);
		return view;
	}

	@Override
	protected void onPick() {
		int picked = view.getCurrentHour() * 60 + view.getCurrentMinute();
		picked = Math.max(startMinutes, Math.min(endMinutes, picked));
		if (onTimePickListener != null) {
			onTimePickListener.onTimePicked(pad(picked / 60), pad(picked % 60));
		}
	}
}
