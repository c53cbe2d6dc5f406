// Stand-in for the camera SDK's FrameBuffer: one decoded YUV420 frame handed to the renderer.
package com.android.opengles;

public class FrameBuffer {
	public int width;
	public int height;
	public byte[] fData;

	public FrameBuffer(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
