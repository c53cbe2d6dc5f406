/*
 * Holds a device account's user name and password as public fields with plain getters.
 */
package ipc.android.sdk.impl;

/**
 * 设备帐号信息（修改设备密码时使用）
 */
public class DeviceInfo {
	public String userName;
	public String userPassword;

	public String getUserName() {
		return userName;
	}

	public String getUserPassword() {
		return userPassword;
	}
}
