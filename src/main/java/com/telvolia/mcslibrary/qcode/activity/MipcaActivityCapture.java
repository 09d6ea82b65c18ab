/*
 * Opens the camera in onResume and releases it in onPause, shows the preview on the layout's
 * SurfaceView once its surface exists, and feeds each preview frame to one ZXing
 * MultiFormatReader. A frame is decoded as it comes and, failing that, turned a quarter turn. New
 * non-empty text is appended to results and the count text is redrawn. Reaching the requested
 * number closes the camera and returns the list. A failure to set up the camera leads to at most
 * one runtime permission request per activity instance, after which onResume tries again.
 */
package com.telvolia.mcslibrary.qcode.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telvolia.mcslibrary.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**
 * Camera scan screen. Collects up to the int extra "size" distinct codes (default 1) from preview
 * frames, then finishes with RESULT_OK and the ArrayList<String> extra "results". The done button
 * returns what has been collected so far; back returns RESULT_CANCELED.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Codes in the order first seen; a code already here is not added again, so one code held
	 * before the lens counts once.
	 */
	private final ArrayList<String> results = new ArrayList<>();
	/**
	 * Shared by all frames; decode resets it after every attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private int size;
	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;
	private boolean askedPermission;
	private int previewWidth, previewHeight;
	private TextView tv_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_capture);
		// Values below 1, such as 0 or -3, become 1, so one code is enough to finish.
		size = Math.max(1, getIntent().getIntExtra("size", 1));
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		// Decodes the bytes inside a code as UTF-8 text.
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
		tv_result = (TextView) findViewById(R.id.capture_result);
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.capture_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResults();
			}
		});
		// Shows a count of 0 before any frame arrives.
		showResults();
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		// Released before super so the camera is free while another screen is in front; onResume
		// opens it again.
		closeCamera();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void openCamera() {
		// Keeps a camera that is still held from being opened a second time.
		if (camera != null)
			return;
		try {
			camera = Camera.open();
			// Camera.open() gives null when there is no back-facing camera; the first camera, of
			// any facing, is tried instead.
			if (camera == null && Camera.getNumberOfCameras() > 0)
				camera = Camera.open(0);
			if (camera == null)
				throw new RuntimeException("no camera");
			Camera.Parameters parameters = camera.getParameters();
			try {
				if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
						.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					camera.setParameters(parameters);
				}
			} catch (RuntimeException e) {
				// If the focus mode cannot be applied, the parameters are read again so the
				// preview size below matches the camera's actual settings.
				parameters = camera.getParameters();
			}
			Camera.Size previewSize = parameters.getPreviewSize();
			previewWidth = previewSize.width;
			previewHeight = previewSize.height;
			// Matches the locked portrait screen; it turns only the on-screen preview, not the
			// frame bytes given to onPreviewFrame.
			camera.setDisplayOrientation(90);
			// The surface may not exist yet; surfaceCreated attaches it later.
			if (hasSurface)
				camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases whatever part of the camera did open.
			closeCamera();
			// Without the runtime permission the camera does not open: ask once, onResume retries.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !askedPermission
					&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				askedPermission = true;
				requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
			} else {
				// Permission already asked for once, or the failure had another cause: the screen
				// shows the no-camera text.
				tv_result.setText(R.string.capture_nocamera);
			}
		}
	}

	private void closeCamera() {
		if (camera == null)
			return;
		// The callback is cleared first so no frame reaches this activity after release.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Preview frames are NV21 by default, whose first width*height bytes are the luminance
		// plane; a shorter buffer cannot hold it, and a zero width means the preview size is not
		// known yet.
		if (isFinishing() || data == null || previewWidth <= 0 || data.length < previewWidth * previewHeight)
			return;
		String code = decode(data, previewWidth, previewHeight);
		if (code == null) {
			// In portrait a bar code lies across the landscape sensor frame: try the frame turned.
			code = decode(rotate(data, previewWidth, previewHeight), previewHeight, previewWidth);
		}
		// Failed decodes, empty text and codes already collected are ignored.
		if (code == null || code.length() == 0 || results.contains(code))
			return;
		results.add(code);
		showResults();
		// With size 2, for example, the second distinct code ends the screen.
		if (results.size() >= size)
			finishWithResults();
	}

	private String decode(byte[] data, int width, int height) {
		try {
			// Reads only the first width*height bytes as the grey image, with the whole frame as
			// the crop.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			return null;
		} finally {
			// Clears the reader's per-image state so the next frame starts fresh, whether this one
			// decoded or threw.
			reader.reset();
		}
	}

	/** The luminance plane turned 90 degrees clockwise. */
	private static byte[] rotate(byte[] data, int width, int height) {
		// Pixel (x, y) moves to row x, column height-1-y of an image height wide and width tall.
		// For a 4x2 frame, (0,0) lands at index 0*2+2-0-1 = 1, the top-right of the 2x4 result.
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++)
				rotated[x * height + height - y - 1] = data[y * width + x];
		}
		return rotated;
	}

	private void showResults() {
		// capture_count is filled with the found count and the target, then each code follows on
		// its own numbered line, such as "1. ABC".
		StringBuilder text = new StringBuilder(getString(R.string.capture_count, results.size(), size));
		for (int i = 0; i < results.size(); i++)
			text.append('\n').append(i + 1).append(". ").append(results.get(i));
		tv_result.setText(text);
	}

	private void finishWithResults() {
		// Stops frames first so nothing is added while finishing.
		closeCamera();
		Intent intent = new Intent();
		intent.putStringArrayListExtra("results", new ArrayList<>(results));
		setResult(RESULT_OK, intent);
		finish();
	}
}
