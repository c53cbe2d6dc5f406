// Stand-in for the camera SDK's NetSDK_Media_Capability (media capabilities; fromXML parses nothing).
package ipc.android.sdk.com;

public class NetSDK_Media_Capability {
	public Object fromXML(String xml) {
		return new NetSDK_Media_Capability();
	}
}
