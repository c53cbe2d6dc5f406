/*
 * Scans codes from the camera preview. onResume opens the camera and registers this activity for
 * preview frames, and each frame's luminance is decoded with ZXing. The first decoded text closes
 * the camera and starts ScanResultAct with that text under the "result" extra. onResume and
 * surfaceCreated can run in either order, so hasSurface and the camera field together decide which
 * of them attaches the preview display. onPause releases the camera.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.dalvatra.tzn.gctools.R;

/**
 * 二维码扫描: 取摄像头预览帧解码, 成功后打开 ScanResultAct(result)
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/** 打开的摄像头, 没有时为 null */
	public Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;
	private int previewWidth;
	private int previewHeight;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		holder = preview.getHolder();
		holder.addCallback(this);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() returns null on a device with no back-facing camera, and a
			// RuntimeException here ends the same way, with camera left null.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		// 没有摄像头: 只等待
		if (camera == null) {
			return;
		}
		// The frame size is read once per resume because onPreviewFrame needs it to interpret the
		// raw frame bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		try {
			// If the surface is not ready yet, surfaceCreated attaches it when it arrives.
			if (hasSurface) {
				camera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared first so that no more frames are delivered to a camera that
			// is being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// 预览帧为 YUV, 只用亮度平面
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
				0, 0, previewWidth, previewHeight, false);
		Result result;
		try {
			// A frame without a readable code throws and is skipped; the next frame gets a fresh
			// attempt.
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;
		} finally {
			// Reset runs after both success and failure, so reader state from one frame does not
			// carry into the next.
			reader.reset();
		}
		// Closing the camera before leaving stops further frames, so only one ScanResultAct is
		// started per scan.
		closeCamera();
		Intent intent = new Intent(this, ScanResultAct.class);
		intent.putExtra("result", result.getText());
		startActivity(intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		// 预览已开始但还没有显示面时可以补设一次
		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Only the flag is cleared, so a later onResume skips setPreviewDisplay until
		// surfaceCreated sets the flag again.
		hasSurface = false;
	}
}
