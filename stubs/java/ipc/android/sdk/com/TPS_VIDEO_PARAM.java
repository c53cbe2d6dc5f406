// Stand-in for the camera SDK's TPS_VIDEO_PARAM (decoder video header), 300 bytes: stream_index @0,
// video_encoder[16] @4, width @20, height @24, framerate @28, intraframerate @32, bitrate @36,
// config_len @40, config[256] @44.
package ipc.android.sdk.com;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TPS_VIDEO_PARAM {
	public static final int SIZE = 300;

	public int stream_index;
	public byte[] video_encoder = new byte[0];
	public int width, height, framerate, intraframerate, bitrate, config_len;
	public byte[] config = new byte[0];

	public void setStream_index(int v) {
		stream_index = v;
	}

	public void setVideo_encoder(byte[] v) {
		video_encoder = v;
	}

	public void setWidth(int v) {
		width = v;
	}

	public void setHeight(int v) {
		height = v;
	}

	public void setFramerate(int v) {
		framerate = v;
	}

	public void setIntraframerate(int v) {
		intraframerate = v;
	}

	public void setBitrate(int v) {
		bitrate = v;
	}

	public void setConfig(byte[] v) {
		config = v;
	}

	public void setConfig_len(int v) {
		config_len = v;
	}

	static TPS_VIDEO_PARAM read(ByteBuffer bb) {
		TPS_VIDEO_PARAM o = new TPS_VIDEO_PARAM();
		o.stream_index = bb.getInt();
		o.video_encoder = Bytes.getBytes(bb, 16);
		o.width = bb.getInt();
		o.height = bb.getInt();
		o.framerate = bb.getInt();
		o.intraframerate = bb.getInt();
		o.bitrate = bb.getInt();
		o.config_len = bb.getInt();
		o.config = Bytes.getBytes(bb, 256);
		return o;
	}

	void write(ByteBuffer bb) {
		bb.putInt(stream_index);
		Bytes.putBytes(bb, video_encoder, 16);
		bb.putInt(width).putInt(height).putInt(framerate).putInt(intraframerate).putInt(bitrate).putInt(config_len);
		Bytes.putBytes(bb, config, 256);
	}

	public ByteBuffer objectToByteBuffer(ByteOrder order) {
		ByteBuffer bb = Bytes.allocate(SIZE, order);
		write(bb);
		bb.rewind();
		return bb;
	}

	@Override
	public String toString() {
		return new String(video_encoder, Bytes.UTF8).trim() + " " + width + "x" + height + " " + framerate + "fps";
	}
}
