/*
 * Reports scale operations back to a listener. Most methods carry an int status for a write,
 * create, update, delete, reset, zero or guest-mode step. Others deliver read values such as the
 * number, MAC address, unit or weight, test records, user lists, or connect and disconnect events
 * with a Context and Intent. onSelectUserScale is overloaded: one form takes a record list, the
 * other a status.
 */
package com.raldenex.ryfibluetoothlibrary.listener;

import android.content.Context;
import android.content.Intent;

import com.raldenex.ryfibluetoothlibrary.entity.TestDataInfo;
import com.raldenex.ryfibluetoothlibrary.entity.User;

import java.util.List;

public interface BluetoothOprationCallback {
	void onWriteNumber(int staut);

	void onWriteDeviceUnit(int staut);

	void onWeight(int staut, double weight);

	void onUserIsExist(int staut);

	void onUpdateUser(int staut);

	void onTestDataInfo(TestDataInfo dataInfo);

	void onSelectUserScale(List<TestDataInfo> listDataInfo);

	void onSelectUserScale(int staut);

	void onSelectAllUser(Context context, Intent intent, List<User> listUser);

	void onResetScaleParam(int staut);

	void onReadNumber(String number);

	void onReadMacAddress(String macAddress);

	void onReadDeviceUnit(int unit);

	void onQuitPureGuestMode(int staut);

	void onPureGuestMode(int staut);

	void onGetUserInfo(User user);

	void onDisconnected(Context context, Intent intent);

	void onDeleteUserScale(int staut);

	void onDeleteUser(int staut);

	void onCreateNewUser(int staut);

	void onConnectSuccess(Context context, Intent intent);

	void onZero(int staut);
}
