/*
 * Receives a scanned Bluetooth device together with its signal strength and raw scan record.
 */
package com.raldenex.ryfibluetoothlibrary.listener;

import android.bluetooth.BluetoothDevice;

public interface BlueScaleCallBack {
	void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
