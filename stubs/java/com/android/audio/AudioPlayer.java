// Stand-in for the camera SDK's AudioPlayer: records the buffers and settings it is given; plays and
// records no sound.
package com.android.audio;

public class AudioPlayer {
	public int index;
	public MyAudioParameter parameter;
	public boolean outStarted = true;
	public boolean talking;
	public MyRecordCallback recordCallback;

	private int bufferCount;
	private AudioBuffer lastBuffer;

	public static class MyAudioParameter {
		public int sampleRate;
		public int channels;
		public int bitsPerSample;

		public MyAudioParameter(int sampleRate, int channels, int bitsPerSample) {
			this.sampleRate = sampleRate;
			this.channels = channels;
			this.bitsPerSample = bitsPerSample;
		}
	}

	public interface MyRecordCallback {
		void recvRecordData(byte[] data, int length, int reserver);
	}

	public AudioPlayer(int index) {
		this.index = index;
	}

	public void initAudioParameter(MyAudioParameter parameter) {
		this.parameter = parameter;
	}

	public synchronized void addToBuf(AudioBuffer buf) {
		bufferCount++;
		lastBuffer = buf;
	}

	public synchronized int getBufferCount() {
		return bufferCount;
	}

	public synchronized AudioBuffer getLastBuffer() {
		return lastBuffer;
	}

	public void startOutAudio() {
		outStarted = true;
	}

	public void stopOutAudio() {
		outStarted = false;
	}

	public void startTalk() {
		talking = true;
	}

	public void stopInAudio() {
		talking = false;
	}

	public void addRecordCallback(MyRecordCallback callback) {
		recordCallback = callback;
	}

	public void removeRecordCallback() {
		recordCallback = null;
	}
}
