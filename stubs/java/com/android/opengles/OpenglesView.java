// Stand-in for the camera SDK's OpenGL video view: a plain View holding its renderer; it fills itself
// with the grey level of the last frame's first luma byte.
package com.android.opengles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class OpenglesView extends View {
	private OpenglesRender renderer;
	private int renderMode;

	public OpenglesView(Context context) {
		super(context);
	}

	public OpenglesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRenderer(OpenglesRender renderer) {
		this.renderer = renderer;
	}

	public OpenglesRender getRenderer() {
		return renderer;
	}

	public void setRenderMode(int mode) {
		renderMode = mode;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		byte[] frame = renderer == null ? null : renderer.getLastFrame();
		if (frame != null && frame.length > 0) {
			int y = frame[0] & 0xff;
			canvas.drawColor(Color.rgb(y, y, y));
		}
	}
}
