// Stand-in for the camera SDK's NetSDK_STREAM_AV_PARAM (LAN stream parameters), 204 bytes:
// bHaveAudio @0; video {codec[16], width, height, framerate, bitrate, vol_length, vol_data[128]} @4;
// audio {codec[16], samplerate, bitspersample, channels, bitrate, framerate} @168.
package ipc.android.sdk.com;

import java.nio.ByteBuffer;

public class NetSDK_STREAM_AV_PARAM {
	public static final int SIZE = 204;

	public int bHaveAudio;
	public VideoParam videoParam = new VideoParam();
	public AudioParam audioParam = new AudioParam();

	public static class VideoParam {
		public String codec = "";
		public int width, height, framerate, bitrate, vol_length;
		public String vol_data = "";

		public String getCodec() {
			return codec;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public int getFramerate() {
			return framerate;
		}

		public int getBitrate() {
			return bitrate;
		}

		public String getVol_data() {
			return vol_data;
		}

		public int getVol_length() {
			return vol_length;
		}

		@Override
		public String toString() {
			return codec + " " + width + "x" + height + " " + framerate + "fps " + bitrate + "kbps";
		}
	}

	public static class AudioParam {
		public String codec = "";
		public int samplerate, bitspersample, channels, bitrate, framerate;

		public String getCodec() {
			return codec;
		}

		public int getSamplerate() {
			return samplerate;
		}

		public int getBitspersample() {
			return bitspersample;
		}

		public int getChannels() {
			return channels;
		}

		public int getBitrate() {
			return bitrate;
		}

		public int getFramerate() {
			return framerate;
		}

		@Override
		public String toString() {
			return codec + " " + samplerate + "Hz " + bitspersample + "bit " + channels + "ch";
		}
	}

	public int getbHaveAudio() {
		return bHaveAudio;
	}

	public VideoParam getVideoParam() {
		return videoParam;
	}

	public AudioParam getAudioParam() {
		return audioParam;
	}

	public static NetSDK_STREAM_AV_PARAM createObjectByByteBuffer(ByteBuffer buffer) {
		ByteBuffer bb = Bytes.fixed(buffer, SIZE);
		NetSDK_STREAM_AV_PARAM o = new NetSDK_STREAM_AV_PARAM();
		o.bHaveAudio = bb.getInt();
		VideoParam v = o.videoParam;
		v.codec = Bytes.getString(bb, 16);
		v.width = bb.getInt();
		v.height = bb.getInt();
		v.framerate = bb.getInt();
		v.bitrate = bb.getInt();
		v.vol_length = bb.getInt();
		v.vol_data = Bytes.getString(bb, 128);
		AudioParam a = o.audioParam;
		a.codec = Bytes.getString(bb, 16);
		a.samplerate = bb.getInt();
		a.bitspersample = bb.getInt();
		a.channels = bb.getInt();
		a.bitrate = bb.getInt();
		a.framerate = bb.getInt();
		return o;
	}

}
