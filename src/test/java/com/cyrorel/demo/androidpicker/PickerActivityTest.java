/*
 * Drives the plugin's startpicker action through the Cordova plugin manager as the page would,
 * then builds PickerActivity from the intent recorded on Demo and works the widget in the
 * AlertDialog it shows. Each answer is caught by a CallbackContext that appends to the shared
 * results list, and press takes one OK answer at a time off that list. Call startPicker before
 * find or press, because picker and the dialog exist only once the activity has been built.
 */
package com.cyrorel.demo.androidpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.cyrorel.demo.Demo;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** SystemInfo's startpicker action: PickerActivity shows the picker and answers the pick. */
@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {
	private Demo demo;
	private final List<PluginResult> results = new ArrayList<>();
	/**
	 * What execute returned; false means the plugin refused the arguments and started no activity.
	 */
	private boolean accepted;
	private PickerActivity picker;

	@Before
	public void setUp() {
		// Demo is the activity the plugin starts PickerActivity from, so its shadow holds the
		// started intent.
		demo = Robolectric.buildActivity(Demo.class).setup().get();
	}

	/** startpicker as the page calls it; starts the PickerActivity it asks for and returns the dialog shown. */
	private AlertDialog startPicker(String type, String min, String mid, String max, String label, String... options) throws Exception {
		// Overriding sendPluginResult keeps answers out of any page and collects them in results
		// instead.
		CallbackContext cb = new CallbackContext("pick", Demo.webView) {
			@Override
			public void sendPluginResult(PluginResult r) {
				results.add(r);
			}
		};
		// The plugin reads the arguments by position: type, min, mid, max, label, then the options
		// as one nested array, e.g. ["array","0","0","0","",["red","green","blue"]].
		JSONArray args = new JSONArray().put(type).put(min).put(mid).put(max).put(label).put(new JSONArray(options));
		accepted = Demo.webView.getPluginManager().getPlugin("SystemInfo").execute("startpicker", args, cb);
		if (!accepted) {
			return null;
		}
		// Robolectric only records the started intent, so the activity is built from it by hand;
		// setup runs it through to resume, and the dialog is shown by then.
		picker = Robolectric.buildActivity(PickerActivity.class, shadowOf(demo).getNextStartedActivity()).setup().get();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs anything the click posted before results is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
		assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
		PluginResult r = results.remove(0);
		// String answers carry their text in getStrMessage; other answers, such as the array
		// picker's JSON object, are read through getMessage.
		return r.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? r.getStrMessage() : r.getMessage();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		// This is a depth-first search: the view itself wins over its children, then the children
		// are tried in index order, and the first match is returned.
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T extends View> T find(AlertDialog dialog, Class<T> type) {
		return find(dialog.getWindow().getDecorView(), type);
	}

	@Test
	public void numberAnswersThePickedNumberAsString() throws Exception {
		AlertDialog dialog = startPicker("number", "30", "60", "150", "kg");
		NumberPicker wheel = find(dialog, NumberPicker.class);
		// Moving the wheel five steps up from its start value of 60 gives 65, which is answered as
		// a string.
		wheel.setValue(wheel.getValue() + 5);
		assertEquals("65", press(dialog, DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void sexAnswersThePickedItem() throws Exception {
		AlertDialog dialog = startPicker("sex", "0", "0", "0", "");
		find(dialog, NumberPicker.class).setValue(1);
		assertEquals("\u6fc2\ufffd", press(dialog, DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void arrayAnswersIndexAndName() throws Exception {
		AlertDialog dialog = startPicker("array", "0", "0", "0", "", "red", "green", "blue");
		find(dialog, NumberPicker.class).setValue(2);
		// Index 2 of red, green and blue comes back as both the index and the name in one JSON
		// object.
		assertEquals("{\"index\":2,\"name\":\"blue\"}", press(dialog, DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void dateAndBirthdayAnswerTheDate() throws Exception {
		AlertDialog dialog = startPicker("date", "0", "0", "0", "");
		// DatePicker months are zero-based, so month 0 is January and the answer is 2027-01-05.
		find(dialog, DatePicker.class).updateDate(2027, 0, 5);
		assertEquals("2027-01-05", press(dialog, DialogInterface.BUTTON_POSITIVE));
		// The second startPicker replaces picker and dialog; the birthday picker is pressed
		// untouched and answers its default date.
		dialog = startPicker("birthday", "0", "0", "0", "");
		assertEquals("1980-01-01", press(dialog, DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void cancelAnswersCancel() throws Exception {
		AlertDialog dialog = startPicker("array", "0", "0", "0", "", "red", "green");
		// The negative button answers the string cancel, still with status OK, as press checks.
		assertEquals("cancel", press(dialog, DialogInterface.BUTTON_NEGATIVE));
	}

	@Test
	public void unknownTypeAnswersErrorAndCloses() throws Exception {
		startPicker("colour", "0", "0", "0", "");
		assertEquals(1, results.size());
		// An unknown type is answered with ERROR, and the activity finishes itself without any
		// button press.
		assertEquals(PluginResult.Status.ERROR.ordinal(), results.get(0).getStatus());
		assertTrue(picker.isFinishing());
	}

	@Test
	public void nonNumericMinAnswersFalse() throws Exception {
		// A non-numeric min makes execute return false before any activity starts, so startPicker
		// returns null.
		assertNull(startPicker("number", "ten", "60", "150", "kg"));
		assertFalse(accepted);
		assertNull(shadowOf(demo).getNextStartedActivity());
	}
}
