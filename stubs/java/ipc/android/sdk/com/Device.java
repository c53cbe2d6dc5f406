// Stand-in for the camera SDK's Device (cloud device list entry; fromXML parses nothing).
package ipc.android.sdk.com;

import java.util.ArrayList;
import java.util.List;

public class Device {
	public String devId = "";
	public int devType;

	public String getDevId() {
		return devId;
	}

	public int getDevType() {
		return devType;
	}

	public List<Device> fromXML(byte[] xml, String rootTag) {
		return new ArrayList<Device>();
	}
}
