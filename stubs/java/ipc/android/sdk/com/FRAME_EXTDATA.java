// Stand-in for the camera SDK's FRAME_EXTDATA: 16 bytes {int bIsKey; int reserved; long timestamp}.
package ipc.android.sdk.com;

import java.nio.ByteBuffer;

public class FRAME_EXTDATA {
	public static final int SIZE = 16;

	public int bIsKey;
	public long timestamp;

	public int getbIsKey() {
		return bIsKey;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public static FRAME_EXTDATA createObjectByByteBuffer(ByteBuffer buffer) {
		ByteBuffer bb = Bytes.fixed(buffer, SIZE);
		FRAME_EXTDATA o = new FRAME_EXTDATA();
		o.bIsKey = bb.getInt();
		bb.getInt();
		o.timestamp = bb.getLong();
		return o;
	}

}
