/*
 * Stand-in for the AndroidPicker wheel-picker library (not served): OptionPicker shows the
 * options in an android.widget.NumberPicker and reports the picked index and option.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;

public class OptionPicker extends PickerDialog {

	public interface OnOptionPickListener {
		void onOptionPicked(int index, String item);
	}

	protected String[] options;
	private int selectedIndex;
	private OnOptionPickListener onOptionPickListener;
	private android.widget.NumberPicker wheel;

	public OptionPicker(Activity activity, String[] options) {
		super(activity);
		this.options = options;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public void setOnOptionPickListener(OnOptionPickListener listener) {
		onOptionPickListener = listener;
	}

	@Override
	protected View makeView() {
		wheel = new android.widget.NumberPicker(activity);
		wheel.setMinValue(0);
		wheel.setMaxValue(options.length - 1);
		wheel.setDisplayedValues(options);
		wheel.setValue(selectedIndex);
		return wheel;
	}

	@Override
	protected void onPick() {
		if (onOptionPickListener != null) {
			int index = wheel.getValue();
			onOptionPickListener.onOptionPicked(index, options[index]);
		}
	}
}
