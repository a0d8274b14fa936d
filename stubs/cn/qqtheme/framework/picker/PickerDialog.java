/*
 * Stand-in for the AndroidPicker wheel-picker library (not served): the shared base of the
 * stand-in pickers. Each picker is a plain android.app.AlertDialog around android.widget
 * pickers; OK reports the pick to the picker's listener, Cancel (or cancelling the dialog)
 * reports onCancelClick to the cancel listener.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;

import java.util.Locale;

public abstract class PickerDialog {

	public interface OnCancelPickListener {
		void onCancelClick();
	}

	protected final Activity activity;
	private int gravity = Gravity.CENTER;
	private OnCancelPickListener onCancelPickListener;

	protected PickerDialog(Activity activity) {
		this.activity = activity;
	}

	/** The view the dialog shows. */
	protected abstract View makeView();

	/** Reports the values shown in the view to the listener. */
	protected abstract void onPick();

	public void setOnCancelPickListener(OnCancelPickListener listener) {
		onCancelPickListener = listener;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	// The wheel's look (text size, rows shown around the selection, top line) has no
	// counterpart in the plain android.widget pickers, so these change nothing.
	public void setTextSize(int textSize) {
	}

	public void setOffset(int offset) {
	}

	public void setTopLineVisible(boolean visible) {
	}

	public void show() {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setView(makeView())
				.setPositiveButton(android.R.string.ok, (d, which) -> onPick())
				.setNegativeButton(android.R.string.cancel, (d, which) -> d.cancel())
				.setOnCancelListener(d -> {
					if (onCancelPickListener != null) {
						onCancelPickListener.onCancelClick();
					}
				})
				.create();
		dialog.getWindow().setGravity(gravity);
		dialog.show();
	}

	/** Two digits at least: 1 → "01". */
	protected static String pad(int n) {
		return String.format(Locale.US, "%02d", n);
	}
}
