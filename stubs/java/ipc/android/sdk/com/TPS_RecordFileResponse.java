// Stand-in for the camera SDK's TPS_RecordFileResponse (record list; fromXML parses nothing).
package ipc.android.sdk.com;

public class TPS_RecordFileResponse {
	public Object fromXML(String xml) {
		return new TPS_RecordFileResponse();
	}
}
