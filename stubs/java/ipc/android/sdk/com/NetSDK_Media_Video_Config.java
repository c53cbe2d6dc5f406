// Stand-in for the camera SDK's NetSDK_Media_Video_Config (video settings; fromXML parses nothing).
package ipc.android.sdk.com;

public class NetSDK_Media_Video_Config {
	public Object fromXML(String xml) {
		return new NetSDK_Media_Video_Config();
	}
}
