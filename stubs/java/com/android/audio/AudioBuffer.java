// Stand-in for the camera SDK's AudioBuffer: one decoded PCM block for AudioPlayer.
package com.android.audio;

public class AudioBuffer {
	public byte[] data;
	public int len;
	public boolean flag;

	public AudioBuffer(byte[] data, int len) {
		this.data = data;
		this.len = len;
	}

	public AudioBuffer(byte[] data, int len, boolean flag) {
		this(data, len);
		this.flag = flag;
	}
}
