/*
 * Stand-in for the scale vendor's Bluetooth library (a device): the body-fat scale. connect
 * reports success; after selectUserScale accepts the user, the scale measures the weight put on
 * it with stepOn (at once, or when one is put) and reports it with the BMR from
 * SportsUtil.getRMR and the time; it invents no other body figures.
 */
package com.raldenex.ryfibluetoothlibrary;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.raldenex.ryfibluetoothlibrary.entity.TestDataInfo;
import com.raldenex.ryfibluetoothlibrary.listener.BluetoothOprationCallback;
import com.raldenex.ryfibluetoothlibrary.util.SportsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class BluetoothOpration {
	private Context context;
	private Set<BluetoothOprationCallback> callbacks = new LinkedHashSet<BluetoothOprationCallback>();
	private boolean connected;
	private Double weight;
	private String[] user;

	public BluetoothOpration(Context context) {
		this.context = context;
	}

	public void addBluetoothOprationCallback(BluetoothOprationCallback callback) {
		callbacks.add(callback);
	}

	public void connect(BluetoothDevice device) {
		connected = true;
		Intent intent = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		for (BluetoothOprationCallback callback : callbacks) {
			callback.onConnectSuccess(context, intent);
		}
	}

	public void disconnect() {
		if (connected) {
			connected = false;
			for (BluetoothOprationCallback callback : callbacks) {
				callback.onDisconnected(context, new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
			}
		}
	}

	public void selectUserScale(String number, String height, String age, String sex, String other) {
		user = new String[] { height, age, sex };
		for (BluetoothOprationCallback callback : callbacks) {
			callback.onSelectUserScale(0);
		}
		measure();
	}

	/** Puts a weight (kg) on the stand-in scale. */
	public void stepOn(double kg) {
		weight = kg;
		measure();
	}

	private void measure() {
		if (weight == null || user == null) {
			return;
		}
		TestDataInfo info = new TestDataInfo();
		info.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		info.setWeight(String.valueOf(weight));
		info.setBmr(String.valueOf(SportsUtil.getRMR(weight, Double.parseDouble(user[0]),
				Integer.parseInt(user[2]), Integer.parseInt(user[1]))));
		user = null;
		for (BluetoothOprationCallback callback : callbacks) {
			callback.onWeight(0, weight);
			callback.onTestDataInfo(info);
		}
	}
}
