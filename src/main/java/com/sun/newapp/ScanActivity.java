/*
 * Full-screen barcode scanner launched for a result: it opens the camera when resumed and starts
 * the preview once both the camera and the drawing surface exist. Each preview frame goes through
 * one shared ZXing reader. The first decoded text ends the activity with RESULT_OK, carrying the
 * text as "data" and the "scan" float it was started with. Formats are limited by the stored
 * "CODE" preference, and the beep by "SOUND". If the camera cannot be opened, the activity
 * finishes with RESULT_CANCELED.
 */
package com.sun.newapp;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫码界面：摄像头预览，逐帧识别，识别到后返回 data（url）和 scan（扫码间隔）
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader serves every frame; its hints are set once in onCreate and reused by
     * decodeWithState, and it is reset after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * The interval from the launching intent (0 when absent), returned unchanged in the result so
     * the caller can schedule the next scan.
     */
    private float scan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        scan = getIntent().getFloatExtra("scan", 0f);
        // Hints are fixed at creation, so a "CODE" change made while the scanner is open only
        // applies to the next scanner.
        reader.setHints(decodeHints(SharedPreferencesUtils.getInt(this, "CODE", 0)));
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
    }

    // CODE：0 全部，1 只识别二维码，2 只识别条形码
    private static Map<DecodeHintType, Object> decodeHints(int code) {
        // Any code other than 1 or 2, including the default 0, leaves the map empty, so the reader
        // tries every format it supports.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (code == 1) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        } else if (code == 2) {
            // Only one-dimensional formats, so with code 2 a QR code in the frame is never
            // reported.
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR,
                    BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));
        }
        return hints;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() throws when the camera is busy or unavailable, and returns null on a
            // device with no back-facing camera; both cases reach the null check below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e("TAG", "摄像头打开失败" + e);
        }
        if (camera == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        camera.setPreviewCallback(this);
        // onResume and surfaceCreated can come in either order, so each starts the preview only
        // when the other's resource is already there.
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on every pause frees the camera for other apps; onResume opens it again.
        releaseCamera();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            Log.e("TAG", "预览失败" + e);
        }
        // The preview is started even if binding the display failed; frames still reach the
        // callback registered in onResume.
        camera.startPreview();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame is delivered to this activity while or
            // after the camera is torn down; the null guard makes a second call (after onScanned,
            // then onPause) harmless.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder stops a later onResume from binding the preview to a destroyed
        // surface.
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read on every frame; a PlanarYUVLuminanceSource over the full width and
        // height uses only the first width*height bytes, the luminance plane of the default NV21
        // frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            onScanned(reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText());
        } catch (NotFoundException e) {
            // 这一帧没有可识别的码，等下一帧
        } finally {
            // Reset runs on success and failure alike, so no state from one frame affects the
            // next.
            reader.reset();
        }
    }

    private void onScanned(String text) {
        if (SharedPreferencesUtils.getBoolean(this, "SOUND", true)) {
            // Volume 100 is the maximum for ToneGenerator; the beep lasts 150 ms. Sound is on
            // unless "SOUND" was stored as false.
            new ToneGenerator(AudioManager.STREAM_MUSIC, 100).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        Intent intent = new Intent();
        // http开头的是完整地址，否则是服务器上的路径
        intent.putExtra("data", text.startsWith("http") ? text : "/" + Uri.encode(text));
        intent.putExtra("scan", scan);
        setResult(RESULT_OK, intent);
        // Releasing here, before finish, stops further frames from calling onScanned a second
        // time.
        releaseCamera();
        finish();
    }
}
