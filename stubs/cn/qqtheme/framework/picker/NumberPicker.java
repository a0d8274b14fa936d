/*
 * Stand-in for the AndroidPicker wheel-picker library (not served): NumberPicker is an
 * OptionPicker over the numbers min..max (as strings), with the label beside the wheel.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberPicker extends OptionPicker {

	private int min;
	private String label;

	public NumberPicker(Activity activity) {
		super(activity, new String[0]);
	}

	public void setRange(int min, int max) {
		this.min = min;
		options = new String[max - min + 1];
		for (int i = 0; i < options.length; i++) {
			options[i] = String.valueOf(min + i);
		}
	}

	public void setSelectedItem(int number) {
		setSelectedIndex(number - min);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	protected View makeView() {
		LinearLayout row = new LinearLayout(activity);
		row.setGravity(Gravity.CENTER);
		row.addView(super.makeView());
		TextView text = new TextView(activity);
		text.setText(label);
		row.addView(text);
		return row;
	}
}
