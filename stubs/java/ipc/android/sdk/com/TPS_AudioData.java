// Stand-in for the camera SDK's TPS_AudioData (talk audio sent to a device): length @0, reserver @4, data.
package ipc.android.sdk.com;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TPS_AudioData {
	public int length;
	public byte[] data;
	public int reserver;

	public TPS_AudioData(int length, byte[] data, int reserver) {
		this.length = length;
		this.data = data;
		this.reserver = reserver;
	}

	public ByteBuffer objectToByteBuffer(ByteOrder order) {
		ByteBuffer bb = Bytes.allocate(8 + length, order);
		bb.putInt(length);
		bb.putInt(reserver);
		Bytes.putBytes(bb, data, length);
		bb.rewind();
		return bb;
	}
}
