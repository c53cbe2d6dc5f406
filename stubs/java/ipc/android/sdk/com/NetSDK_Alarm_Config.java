// Stand-in for the camera SDK's NetSDK_Alarm_Config (alarm settings; the fromXML methods parse nothing).
package ipc.android.sdk.com;

public class NetSDK_Alarm_Config {
	public static class InputAlarm {
	}

	public static class MotionDetectAlarm {
	}

	public Object fromXML(String xml) {
		return new NetSDK_Alarm_Config();
	}

	public Object fromInputAlarmXML(String xml) {
		return new InputAlarm();
	}

	public Object fromMotionDetectAlarmXML(String xml) {
		return new MotionDetectAlarm();
	}
}
