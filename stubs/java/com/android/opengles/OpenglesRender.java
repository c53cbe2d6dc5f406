// Stand-in for the camera SDK's OpenGL YUV renderer: records the frames it is given (count, last size).
package com.android.opengles;

public class OpenglesRender {
	public OpenglesView view;
	public int index;
	public int videoMode;
	public boolean started;

	private int frameCount;
	private int lastWidth, lastHeight;
	private byte[] lastFrame;

	public OpenglesRender(OpenglesView view, int index) {
		this.view = view;
		this.index = index;
	}

	public void setVideoMode(int mode) {
		videoMode = mode;
	}

	public void start() {
		started = true;
	}

	/** 解码线程调用：记下这一帧，并让视图重画 */
	public void updateView(FrameBuffer buf) {
		synchronized (this) {
			frameCount++;
			lastWidth = buf.width;
			lastHeight = buf.height;
			lastFrame = buf.fData;
		}
		if (view != null) {
			view.postInvalidate();
		}
	}

	public synchronized int getFrameCount() {
		return frameCount;
	}

	public synchronized int getLastWidth() {
		return lastWidth;
	}

	public synchronized int getLastHeight() {
		return lastHeight;
	}

	public synchronized byte[] getLastFrame() {
		return lastFrame;
	}
}
