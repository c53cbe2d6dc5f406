// Stand-in for the camera SDK's TPS_NotifyInfo (device notices), 548 bytes:
// szDevId[32] @0, nResult @32, szInfo[512] @36. Shorter payloads read as zero-padded.
package ipc.android.sdk.com;

import java.nio.ByteBuffer;

public class TPS_NotifyInfo {
	public static final int SIZE = 548;

	public byte[] szDevId = new byte[32];
	public int nResult;
	public byte[] szInfo = new byte[512];

	public int getnResult() {
		return nResult;
	}

	public byte[] getSzDevId() {
		return szDevId;
	}

	public byte[] getSzInfo() {
		return szInfo;
	}

	public static TPS_NotifyInfo createObjectByByteBuffer(ByteBuffer buffer) {
		ByteBuffer bb = Bytes.fixed(buffer, SIZE);
		TPS_NotifyInfo o = new TPS_NotifyInfo();
		o.szDevId = Bytes.getBytes(bb, 32);
		o.nResult = bb.getInt();
		o.szInfo = Bytes.getBytes(bb, 512);
		return o;
	}

	@Override
	public String toString() {
		return "devId=" + new String(szDevId, Bytes.UTF8).trim() + " result=" + nResult + " info="
				+ new String(szInfo, Bytes.UTF8).trim();
	}
}
