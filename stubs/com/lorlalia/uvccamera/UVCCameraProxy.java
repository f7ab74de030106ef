/*
 * Unlike the library, no frames come from a USB device: startPreview builds one picture at the
 * chosen size, and the tick sends those same NV21 bytes and the stored hue every 100 ms until
 * stopPreview or closeCamera.
 */
package com.lorlalia.uvccamera;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import androidx.core.content.ContextCompat;

import com.lorlalia.uvccamera.bean.PicturePath;
import com.lorlalia.uvccamera.callback.ConnectCallback;
import com.lorlalia.uvccamera.callback.PictureCallback;
import com.lorlalia.uvccamera.callback.PreviewCallback;

import java.util.Arrays;
import java.util.List;

import stubcamera.StubPicture;

/**
 * Stand-in for the USB (UVC) camera driver (a native device library that is not served). Devices
 * come from UsbManager (its device list and attach/detach broadcasts) and its permission; the
 * opened camera sends NV21 preview frames of the stand-in picture every 100 ms with its LED state
 * (the hue control, 0..3), takes pictures as JPEG and records its frames (motion JPEG).
 */
public class UVCCameraProxy {
    private static final String ACTION_USB_PERMISSION = "com.lorlalia.uvccamera.USB_PERMISSION";
    public static String autoCaptureFilepath = null;
    private static final String[] SIZES = {"1280x720", "640x480"};
    private final Context mContext;
    private final Config mConfig = new Config();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ConnectCallback mConnectCallback = null;
    private PreviewCallback mPreviewCallback = null;
    private PictureCallback mPictureCallback = null;
    private boolean mOpen = false;
    private boolean mPreviewing = false;
    private int mWidth = 640, mHeight = 480;
    private int mHue = 0;
    private Bitmap mFrame = null;
    private byte[] mNV21 = null;
    private StubPicture.Recording mRecord = null;

    public static class Config {
        private int mVendorId = 0, mProductId = 0;

        /**
         * isDebug, setPicturePath and setDirName ignore their arguments in this stub, while the
         * library applies them.
         */
        public Config isDebug(boolean debug) {
            return this;
        }

        public Config setPicturePath(PicturePath path) {
            return this;
        }

        public Config setDirName(String name) {
            return this;
        }

        public Config setProductId(int id) {
            mProductId = id;
            return this;
        }

        public Config setVendorId(int id) {
            mVendorId = id;
            return this;
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null || !matches(device) || mConnectCallback == null) {
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                mConnectCallback.onAttached(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                closeCamera();
                mConnectCallback.onDetached(device);
            } else if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                mConnectCallback.onGranted(device, intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
            }
        }
    };

    private final Runnable mFrameTick = new Runnable() {
        @Override
        public void run() {
            if (!mPreviewing) {
                return;
            }
            if (mRecord != null) {
                mRecord.write(mFrame);
            }
            if (mPreviewCallback != null) {
                mPreviewCallback.onPreviewFrame(mNV21, mWidth, mHeight, mHue);
            }
            mHandler.postDelayed(this, 100);
        }
    };

    public UVCCameraProxy(Context context) {
        mContext = context.getApplicationContext();
    }

    public Config getConfig() {
        return mConfig;
    }

    private boolean matches(UsbDevice device) {
        return (mConfig.mVendorId == 0 || device.getVendorId() == mConfig.mVendorId)
                && (mConfig.mProductId == 0 || device.getProductId() == mConfig.mProductId);
    }

    private UsbManager usbManager() {
        return (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
    }

    public void setConnectCallback(ConnectCallback callback) {
        mConnectCallback = callback;
    }

    public void checkDevice() {
        for (UsbDevice device : usbManager().getDeviceList().values()) {
            if (matches(device) && mConnectCallback != null) {
                mConnectCallback.onAttached(device);
            }
        }
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        ContextCompat.registerReceiver(mContext, mReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    public void requestPermission(UsbDevice device) {
        if (device == null) {
            return;
        }
        if (usbManager().hasPermission(device)) {
            mConnectCallback.onGranted(device, true);
            return;
        }
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
        usbManager().requestPermission(device, PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_MUTABLE));
    }

    public void connectDevice(UsbDevice device) {
        usbManager().openDevice(device);
        mConnectCallback.onConnected(device);
    }

    public void openCamera() {
        mOpen = true;
        mConnectCallback.onCameraOpened();
    }

    public boolean isCameraOpen() {
        return mOpen;
    }

    public List<String> getSupportedPreviewSizes() {
        return Arrays.asList(SIZES);
    }

    public boolean applyBestPreviewSize(int width, int height) {
        for (String size : SIZES) {
            String[] wh = size.split("x");
            int w = Integer.parseInt(wh[0]), h = Integer.parseInt(wh[1]);
            if (w <= width && h <= height) {
                mWidth = w;
                mHeight = h;
                return true;
            }
        }
        return false;
    }

    public void setPreviewTexture(final TextureView textureView) {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (mPreviewCallback != null) {
                    mPreviewCallback.onSurfaceTextureAvailable(surface, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (mPreviewCallback != null) {
                    mPreviewCallback.onSurfaceTextureDestroyed();
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * The body is empty, so nothing is drawn to this Surface, whereas the library draws its
     * preview there.
     */
    public void setPreviewDisplay(Surface surface) {
    }

    public void setPreviewCallback(PreviewCallback callback) {
        mPreviewCallback = callback;
    }

    public void setPictureTakenCallback(PictureCallback callback) {
        mPictureCallback = callback;
    }

    public void startPreview() {
        if (!mOpen || mPreviewing) {
            return;
        }
        int[] argb = StubPicture.argb(mWidth, mHeight);
        mFrame = Bitmap.createBitmap(argb, mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mNV21 = StubPicture.yuv(argb, mWidth, mHeight, true);
        mPreviewing = true;
        mHandler.post(mFrameTick);
    }

    public void stopPreview() {
        mPreviewing = false;
        mHandler.removeCallbacks(mFrameTick);
    }

    public void closeCamera() {
        stopPreview();
        mOpen = false;
    }

    public void takePicture(String path) {
        if (mFrame == null || !StubPicture.save(mFrame, path)) {
            return;
        }
        if (mPictureCallback != null) {
            mPictureCallback.onPictureTaken(path);
        }
    }

    public void startRecord(String path) {
        mRecord = StubPicture.Recording.start(path);
    }

    public void stopRecord() {
        if (mRecord == null) {
            return;
        }
        int ret = mRecord.stop() ? 0 : -1;
        String path = mRecord.path;
        mRecord = null;
        if (mPictureCallback != null) {
            mPictureCallback.didEndRecord(ret, path);
        }
    }

    public int getHueRaw() {
        return mHue;
    }

    /**
     * This stub only stores the value while the camera is open: no hue control reaches a device,
     * and the frames keep their colours.
     */
    public boolean setHueRaw(int hue) {
        if (!mOpen) {
            return false;
        }
        mHue = hue;
        return true;
    }
}
