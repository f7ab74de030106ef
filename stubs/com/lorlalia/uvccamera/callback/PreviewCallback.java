package com.lorlalia.uvccamera.callback;

import android.graphics.SurfaceTexture;

/**
 * Stand-in for the USB camera driver's preview callback (the driver is not served): NV21 frames
 * with the camera's LED state, and the preview texture's life.
 */
public interface PreviewCallback {
    void onPreviewFrame(byte[] nv21, int width, int height, int ledState);

    void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);

    void onSurfaceTextureDestroyed();
}
