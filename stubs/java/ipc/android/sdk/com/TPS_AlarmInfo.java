// Stand-in for the camera SDK's TPS_AlarmInfo (alarm, message 8202): szDevId[32] @0, szDesc[256] @32;
// any payload length is read as zero-padded.
package ipc.android.sdk.com;

import java.nio.ByteBuffer;

public class TPS_AlarmInfo {
	public static final int SIZE = 288;

	public byte[] szDevId = new byte[32];
	public byte[] szDesc = new byte[256];

	public byte[] getSzDevId() {
		return szDevId;
	}

	public byte[] getSzDesc() {
		return szDesc;
	}

	public static TPS_AlarmInfo createObjectByByteBuffer(ByteBuffer buffer) {
		ByteBuffer bb = Bytes.fixed(buffer, SIZE);
		TPS_AlarmInfo o = new TPS_AlarmInfo();
		o.szDevId = Bytes.getBytes(bb, 32);
		o.szDesc = Bytes.getBytes(bb, 256);
		return o;
	}
}
