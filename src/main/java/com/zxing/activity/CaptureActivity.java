/*
 * onCreate limits the shared MultiFormatReader to QR codes. onResume and onPause start and stop
 * the CameraManager preview, and every frame it delivers is decoded in onPreviewFrame. A frame
 * without a code is dropped; a decoded one is posted to the UI thread to end the screen.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.zendatro.newbonbonbear.R;
import com.zxing.camera.CameraManager;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import linktop.bw.activity.BaseActivity;

/**
 * Scans a watch's QR code: each camera preview frame is decoded with ZXing, and the first code
 * found is returned as RESULT_OK with the extra "result".
 */
public class CaptureActivity extends BaseActivity implements CameraManager.PreviewCallback {

    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_capture);
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, getDefaultClickListener(this));
        setToolbar(TOOL_CENTER, 0, getString(R.string.scan_qrcode), null);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Restricting the reader to QR_CODE skips the other formats. TRY_HARDER trades speed for
        // finding codes in poor frames.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CameraManager.get().startPreview(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping in onPause keeps frames from arriving after the screen leaves the foreground.
        CameraManager.get().stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        String text;
        try {
            // The crop starts at 0,0 and spans the full width and height, unmirrored, so the whole
            // frame is searched.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // ReaderException covers no code found as well as checksum and format failures. It
            // ends this frame only, and the next frame tries again.
            return;
        } finally {
            // The finally block resets the reader's decode state after every frame, whether or not
            // a code was found.
            reader.reset();
        }
        // setResult and finish go through runOnUiThread, so they run on the main thread whatever
        // thread delivered the frame.
        runOnUiThread(() -> {
            setResult(Activity.RESULT_OK, new Intent().putExtra("result", text));
            finish();
        });
    }
}
