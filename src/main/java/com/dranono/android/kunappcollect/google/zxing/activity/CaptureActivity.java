/*
 * Scans a QR code from one still frame rather than a live preview. On create and on each rescan
 * tap, scan opens the camera through CameraManager, takes one frame, closes the camera and shows
 * the frame. decode turns the frame's pixels into luminance and asks ZXing to find a barcode. A
 * hit ends the activity with the text, and a failure shows a tip and waits for another tap.
 * CameraManager.init must run before scan calls CameraManager.get.
 */
package com.dranono.android.kunappcollect.google.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranono.android.kunappcollect.CommonActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.google.zxing.camera.CameraManager;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner. Decodes the camera's frame and returns its text with result code
 * config.RESULT_SCAN_OK and extra "qr_scan_result"; without a frame or a code it stays and says so.
 */
public class CaptureActivity extends CommonActivity {
    private CustomToolbarView Ctoolbar;
    private ImageView mPreview;
    private TextView mTips;
    private View mRescan;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_capture);
        Ctoolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, "扫一扫");
        mPreview = findViewById(R.id.capture_preview);
        mTips = findViewById(R.id.capture_tips);
        mRescan = findViewById(R.id.capture_rescan);
        mRescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        // Initialised before the first scan, which reads the shared instance through get.
        CameraManager.init(getApplication());
        scan();
    }

    private void scan() {
        CameraManager cameraManager = CameraManager.get();
        // When the driver cannot open, the old preview is cleared and nothing is decoded.
        if (!cameraManager.openDriver()) {
            mPreview.setImageDrawable(null);
            mTips.setText("未取到画面，请对准二维码后重新扫描");
            return;
        }
        Bitmap frame = cameraManager.requestFrame();
        // The camera is released right after one frame, whether or not a code is then found, so
        // each scan reopens it.
        cameraManager.closeDriver();
        // Here the previous preview stays on screen, unlike in the failed-open case.
        if (frame == null) {
            mTips.setText("未取到画面，请对准二维码后重新扫描");
            return;
        }
        mPreview.setImageBitmap(frame);
        String text = decode(frame);
        if (text == null) {
            mTips.setText("未识别到二维码，请重新扫描");
            return;
        }
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("qr_scan_result", text);
        resultIntent.putExtras(bundle);
        // The caller matches this result code and reads the text from the qr_scan_result extra.
        setResult(config.RESULT_SCAN_OK, resultIntent);
        finish();
    }

    private String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel for the whole image; for example, 640 by 480 gives 307200 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for accuracy, and CHARACTER_SET tells ZXing how to read
        // byte-mode text.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (NotFoundException e) {
            // No code found gives null, which scan turns into a retry tip.
            return null;
        } finally {
            // reset clears the reader's state after both outcomes.
            reader.reset();
        }
    }
}
