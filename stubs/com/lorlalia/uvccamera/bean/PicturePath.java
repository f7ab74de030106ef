package com.lorlalia.uvccamera.bean;

/**
 * Stand-in for the USB camera driver's picture folder choice (the driver is not served).
 */
public enum PicturePath {
    APPCACHE,
}
