/*
 * Stand-in for the phone's camera (a device) behind the QR scanner. It has no lens: it hands the
 * scanner the next frame it is given, as an NV21 preview frame (luminance plane first), on a
 * preview thread. A test gives a frame with offerImage/offerFrame; a run points the setting
 * camera.frame (-Dcamera.frame=/path/qr.png) at an image file, read when the preview starts.
 */
package com.zxing.camera;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public final class CameraManager {

    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    private static final CameraManager instance = new CameraManager();
    private PreviewCallback callback;
    private byte[] frame;
    private int width, height;

    public static CameraManager get() {
        return instance;
    }

    public synchronized void startPreview(PreviewCallback cb) {
        callback = cb;
        String path = System.getProperty("camera.frame");
        if (frame == null && path != null) {
            try {
                BufferedImage img = ImageIO.read(new File(path));
                int w = img.getWidth(), h = img.getHeight();
                offerImage(img.getRGB(0, 0, w, h, null, 0, w), w, h);
            } catch (Exception e) {
                System.err.println("camera stand-in: cannot read " + path + ": " + e);
            }
        }
        deliver();
    }

    public synchronized void stopPreview() {
        callback = null;
    }

    /** The next frame the camera sees, NV21 of width x height. */
    public synchronized void offerFrame(byte[] nv21, int w, int h) {
        frame = nv21;
        width = w;
        height = h;
        deliver();
    }

    /** The next frame the camera sees, from ARGB pixels. */
    public void offerImage(int[] argb, int w, int h) {
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            int p = argb[i];
            nv21[i] = (byte) (((p >> 16 & 0xff) * 299 + (p >> 8 & 0xff) * 587 + (p & 0xff) * 114) / 1000);
        }
        java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        offerFrame(nv21, w, h);
    }

    private void deliver() {
        if (callback == null || frame == null) return;
        final PreviewCallback cb = callback;
        final byte[] f = frame;
        final int w = width, h = height;
        frame = null;
        new Thread(() -> cb.onPreviewFrame(f, w, h), "camera-preview").start();
    }
}
