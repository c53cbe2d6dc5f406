// Part of the camera SDK stand-in: reads and writes the fixed-size NUL-padded fields of its byte structs.
package ipc.android.sdk.com;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

class Bytes {
	static final Charset UTF8 = Charset.forName("UTF-8");

	/** 复制为恰好 size 字节的缓冲（不足补 0），字节序不变 */
	static ByteBuffer fixed(ByteBuffer bb, int size) {
		ByteBuffer out = ByteBuffer.allocate(size).order(bb.order());
		ByteBuffer src = bb.duplicate();
		src.limit(Math.min(src.limit(), src.position() + size));
		out.put(src);
		out.rewind();
		return out;
	}

	static ByteBuffer allocate(int size, ByteOrder order) {
		return ByteBuffer.allocate(size).order(order);
	}

	static byte[] getBytes(ByteBuffer bb, int len) {
		byte[] b = new byte[len];
		bb.get(b);
		return b;
	}

	/** 读定长字段，到第一个 0 为止 */
	static String getString(ByteBuffer bb, int len) {
		byte[] b = getBytes(bb, len);
		int n = 0;
		while (n < len && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n, UTF8);
	}

	/** 写定长字段，超长截断，不足补 0 */
	static void putBytes(ByteBuffer bb, byte[] b, int len) {
		int n = b == null ? 0 : Math.min(b.length, len);
		if (n > 0) {
			bb.put(b, 0, n);
		}
		for (int i = n; i < len; i++) {
			bb.put((byte) 0);
		}
	}

	static void putString(ByteBuffer bb, String s, int len) {
		putBytes(bb, s == null ? null : s.getBytes(UTF8), len);
	}
}
