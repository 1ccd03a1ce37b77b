/*
 * Scans QR codes from the camera preview and hands the first readable text to whichever listeners
 * are set. The camera opens in onResume, after a runtime CAMERA grant on API 23 and later, and is
 * released in onPause. The preview starts either in openCamera or in surfaceCreated, whichever
 * runs second. Frames come one at a time through one-shot preview callbacks: a frame without a
 * code schedules the next one 100 ms later. A decoded frame stops the loop until
 * restartPreviewAfterDelay is called. Subclasses can reach nextBtn, which starts hidden, and can
 * override decode or handleDecode.
 */
package com.evtator.smartpark_as.installDevice.scanner;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR scanner: camera preview, each preview frame decoded with zxing until a code is read. The
 * text goes to the CaptureResultListener as it is, and to the CaptureCompleteListener read apart
 * as a terminal code ("type;bluetooth mac;terminal id").
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = "CaptureActivity";
    /**
     * The hidden next-step button, protected so subclasses can show it and attach a click handler.
     */
    protected View nextBtn;
    private TextView titleView;
    private SurfaceView preview;
    private Camera camera;
    private CaptureCompleteListener completeListener;
    private CaptureResultListener resultListener;
    /**
     * Created on the main thread, where the delayed frame requests run; onPause clears it, so no
     * request fires after the camera is gone.
     */
    private final Handler handler = new Handler();
    /**
     * One reader is reused for every frame; decode resets it after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setText("扫描二维码");
        titleView.setPadding(24, 24, 24, 24);
        root.addView(titleView);
        preview = new SurfaceView(this);
        // A height of 0 with weight 1 gives the preview all the space the title and button leave.
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button next = new Button(this);
        next.setText("下一步");
        next.setVisibility(View.GONE);
        root.addView(next);
        nextBtn = next;
        setContentView(root);
        // Surface callbacks arrive later, and the camera can only draw once the surface exists.
        preview.getHolder().addCallback(this);
    }

    public void setCustomTitle(String title) {
        titleView.setText(title);
    }

    public void setCaptureCompleteListerner(CaptureCompleteListener listener) {
        completeListener = listener;
    }

    public void setCaptureResultListener(CaptureResultListener listener) {
        resultListener = listener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the grant the camera is not opened here; the permission result callback opens it
        // instead.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            return;
        }
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, since CAMERA is the only permission requested; a
        // denial leaves the preview blank.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) openCamera();
    }

    private void openCamera() {
        // A second call, from onResume or from the permission result, leaves an already open
        // camera as it is.
        if (camera != null) return;
        try {
            camera = Camera.open();
            if (camera == null) return;
            // If the surface is not ready yet, the camera stays open without a preview, and
            // surfaceCreated starts it later.
            if (!preview.getHolder().getSurface().isValid()) return;
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
            // A one-shot callback delivers a single frame and then has to be set again.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            Log.e(TAG, "camera " + e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Sets the one-shot callback again after delayMs, or does nothing if the camera has been
     * released in the meantime.
     */
    public void restartPreviewAfterDelay(long delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (camera != null) camera.setOneShotPreviewCallback(CaptureActivity.this);
            }
        }, delayMs);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The frame size comes from the camera's current parameters, and decode needs it to read
        // the YUV buffer.
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text == null) {
            // Waiting 100 ms between attempts limits decoding work. There is no restart after a
            // success, so each scan reports once.
            restartPreviewAfterDelay(100);
        } else {
            handleDecode(text);
        }
    }

    /** the QR text in a preview frame (luminance first), or null */
    protected String decode(byte[] yuv, int width, int height) {
        try {
            // The whole frame is used as the crop (left 0, top 0, full width and height) with no
            // flip, and only the luminance plane at the start of the buffer is read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // reset runs after every attempt, successful or not, so reader state from one frame
            // does not carry into the next.
            reader.reset();
        }
    }

    protected void handleDecode(String text) {
        Log.i(TAG, "decoded " + text);
        if (resultListener != null) {
            // Both listeners may be set; the raw text goes out first.
            resultListener.onCapture(text);
        }
        if (completeListener != null) {
            // "x;y;z" gives termType x, btMac y and termName z. Text without ';' is passed whole
            // as termType with two nulls, and pieces after the third are ignored.
            String[] parts = text.split(";");
            completeListener.onCapture(parts[0], parts.length > 1 ? parts[1] : null, parts.length > 2 ? parts[2] : null);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the camera is not open yet (for example while permission is pending), openCamera
        // starts the preview once the surface is valid.
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            Log.e(TAG, "camera " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
