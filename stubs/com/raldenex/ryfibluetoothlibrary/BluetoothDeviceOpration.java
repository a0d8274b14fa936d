/*
 * Stand-in for the scale vendor's Bluetooth library (a device): scans through the Bluetooth
 * adapter's LE scan and hands each device found on to the BlueScaleCallBack.
 */
package com.raldenex.ryfibluetoothlibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.raldenex.ryfibluetoothlibrary.listener.BlueScaleCallBack;

public class BluetoothDeviceOpration {
	private BluetoothAdapter adapter;
	private BluetoothAdapter.LeScanCallback leScanCallback;

	public BluetoothDeviceOpration(Context context) {
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	public void startScan(final BlueScaleCallBack callBack) {
		leScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
				callBack.onLeScan(device, rssi, scanRecord);
			}
		};
		adapter.startLeScan(leScanCallback);
	}

	public void stopScan() {
		adapter.stopLeScan(leScanCallback);
	}
}
