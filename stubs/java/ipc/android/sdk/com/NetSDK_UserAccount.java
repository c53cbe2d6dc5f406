// Stand-in for the camera SDK's NetSDK_UserAccount: one device account (fromXML parses nothing).
package ipc.android.sdk.com;

import java.util.ArrayList;
import java.util.List;

public class NetSDK_UserAccount {
	public String userName = "";
	public String password = "";

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public List<NetSDK_UserAccount> fromXML(byte[] xml) {
		return new ArrayList<NetSDK_UserAccount>();
	}
}
