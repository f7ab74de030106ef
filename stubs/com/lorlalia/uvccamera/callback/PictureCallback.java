package com.lorlalia.uvccamera.callback;

/**
 * Stand-in for the USB camera driver's picture and recording callback (the driver is not served).
 */
public interface PictureCallback {
    void onPictureTaken(String path);

    void didEndRecord(int ret, String path);
}
