// Stand-in for the camera SDK's TPS_AUDIO_PARAM (decoder audio header), 40 bytes: stream_index @0,
// audio_encoder[16] @4, samplerate @20, samplebitswitdh @24, channels @28, bitrate @32, framerate @36.
package ipc.android.sdk.com;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TPS_AUDIO_PARAM {
	public static final int SIZE = 40;

	public int stream_index;
	public byte[] audio_encoder = new byte[0];
	public int samplerate, samplebitswitdh, channels, bitrate, framerate;

	public void setStream_index(int v) {
		stream_index = v;
	}

	public void setAudio_encoder(byte[] v) {
		audio_encoder = v;
	}

	public void setSamplerate(int v) {
		samplerate = v;
	}

	public void setSamplebitswitdh(int v) {
		samplebitswitdh = v;
	}

	public void setChannels(int v) {
		channels = v;
	}

	public void setBitrate(int v) {
		bitrate = v;
	}

	public void setFramerate(int v) {
		framerate = v;
	}

	public byte[] getAudio_encoder() {
		return audio_encoder;
	}

	public int getSamplerate() {
		return samplerate;
	}

	public int getChannels() {
		return channels;
	}

	public int getSamplebitswitdh() {
		return samplebitswitdh;
	}

	static TPS_AUDIO_PARAM read(ByteBuffer bb) {
		TPS_AUDIO_PARAM o = new TPS_AUDIO_PARAM();
		o.stream_index = bb.getInt();
		o.audio_encoder = Bytes.getBytes(bb, 16);
		o.samplerate = bb.getInt();
		o.samplebitswitdh = bb.getInt();
		o.channels = bb.getInt();
		o.bitrate = bb.getInt();
		o.framerate = bb.getInt();
		return o;
	}

	void write(ByteBuffer bb) {
		bb.putInt(stream_index);
		Bytes.putBytes(bb, audio_encoder, 16);
		bb.putInt(samplerate).putInt(samplebitswitdh).putInt(channels).putInt(bitrate).putInt(framerate);
	}

	public ByteBuffer objectToByteBuffer(ByteOrder order) {
		ByteBuffer bb = Bytes.allocate(SIZE, order);
		write(bb);
		bb.rewind();
		return bb;
	}

	@Override
	public String toString() {
		return new String(audio_encoder, Bytes.UTF8).trim() + " " + samplerate + "Hz " + samplebitswitdh + "bit " + channels + "ch";
	}
}
