// Stand-in for the camera SDK's UserRight (cloud login answer, message 8193), 48 bytes:
// szUserName[32] @0, nRight @32, zero to 48.
package ipc.android.sdk.com;

import java.nio.ByteBuffer;

public class UserRight {
	public static final int SIZE = 48;

	public String szUserName = "";
	public int nRight;

	public static UserRight createObjectByByteBuffer(ByteBuffer buffer) {
		ByteBuffer bb = Bytes.fixed(buffer, SIZE);
		UserRight o = new UserRight();
		o.szUserName = Bytes.getString(bb, 32);
		o.nRight = bb.getInt();
		return o;
	}

	@Override
	public String toString() {
		return "user=" + szUserName + " right=" + nRight;
	}
}
