package com.lorlalia.uvccamera.callback;

import android.hardware.usb.UsbDevice;

/**
 * Stand-in for the USB camera driver's connection callback (the driver is not served).
 */
public interface ConnectCallback {
    void onAttached(UsbDevice usbDevice);

    void onGranted(UsbDevice usbDevice, boolean granted);

    void onConnected(UsbDevice usbDevice);

    void onCameraOpened();

    void onDetached(UsbDevice usbDevice);
}
