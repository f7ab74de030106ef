/*
 * Keeps per-device state in two maps keyed by the device id: decodeVideo decodes each frame with
 * BitmapFactory, crops it to even width and height and stores it as I420 YUV, which
 * getYUBBufferSize and getYUVBuffer then read back. convertYUV2RGB turns such YUV into RGBA with
 * integer BT.601 arithmetic. The recorder writes the initial data and then every frame's raw bytes
 * to one file, and it counts seconds on the elapsed-realtime clock.
 */
package mykj.ppcstool.com;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import stubcamera.StubPicture;

/**
 * Stand-in for the stream library's decoder and recorder (a native library that is not served):
 * MJPEG frames are decoded to YUV 4:2:0 planar and YUV is turned into RGBA for real; the H.264/H.265
 * recorder is a plain stand-in that writes the frames it is given, one after another, to the file.
 */
public class LuMediaDecoder {
    private static class Decoded {
        int width;
        int height;
        byte[] yuv;
    }

    private static class Recorder {
        OutputStream out;
        long startMs;
    }

    private static final Map<String, Decoded> sDecoders = new HashMap<>();
    private static final Map<String, Recorder> sRecorders = new HashMap<>();

    public static synchronized void initDecoder(String devid, int codec) {
        sDecoders.put(devid, new Decoded());
    }

    public static synchronized void deinitDecoder(String devid) {
        sDecoders.remove(devid);
    }

    public static synchronized int decodeVideo(String devid, byte[] data, int w, int h) {
        Decoded decoded = sDecoders.get(devid);
        Bitmap bitmap = decoded == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return -1;
        }
        int bw = bitmap.getWidth() & ~1, bh = bitmap.getHeight() & ~1;
        int[] pixels = new int[bw * bh];
        bitmap.getPixels(pixels, 0, bw, 0, 0, bw, bh);
        decoded.width = bw;
        decoded.height = bh;
        decoded.yuv = StubPicture.yuv(pixels, bw, bh, false);
        return 0;
    }

    public static synchronized int getYUBBufferSize(String devid) {
        Decoded decoded = sDecoders.get(devid);
        return decoded == null || decoded.yuv == null ? 0 : decoded.yuv.length;
    }

    public static synchronized void getYUVBuffer(String devid, int[] w, int[] h, byte[] out) {
        Decoded decoded = sDecoders.get(devid);
        if (decoded == null || decoded.yuv == null) {
            return;
        }
        w[0] = decoded.width;
        h[0] = decoded.height;
        System.arraycopy(decoded.yuv, 0, out, 0, Math.min(out.length, decoded.yuv.length));
    }

    /** YUV 4:2:0 planar to RGBA bytes; returns the bytes written. */
    public static int convertYUV2RGB(byte[] yuv, int w, int h, byte[] rgba, int flag) {
        if (yuv == null || yuv.length < w * h * 3 / 2 || rgba.length < w * h * 4) {
            return 0;
        }
        int uBase = w * h, vBase = uBase + (w / 2) * (h / 2);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = (y / 2) * (w / 2) + x / 2, i = (y * w + x) * 4;
                int Y = (yuv[y * w + x] & 0xff) - 16, U = (yuv[uBase + c] & 0xff) - 128, V = (yuv[vBase + c] & 0xff) - 128;
                rgba[i] = clamp((298 * Y + 409 * V + 128) >> 8);
                rgba[i + 1] = clamp((298 * Y - 100 * U - 208 * V + 128) >> 8);
                rgba[i + 2] = clamp((298 * Y + 516 * U + 128) >> 8);
                rgba[i + 3] = (byte) 0xff;
            }
        }
        return w * h * 4;
    }

    private static byte clamp(int v) {
        return (byte) (v < 0 ? 0 : (v > 255 ? 255 : v));
    }

    public static synchronized int initVideoRecord(String devid, String path, int fps, int codec, int w, int h, byte[] data, int len, int a, int b) {
        try {
            Recorder recorder = new Recorder();
            recorder.out = new FileOutputStream(path);
            recorder.out.write(data, 0, len);
            recorder.startMs = SystemClock.elapsedRealtime();
            sRecorders.put(devid, recorder);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static synchronized int writeVideoData(String devid, byte[] data, int len, long timestamp, int isKey) {
        Recorder recorder = sRecorders.get(devid);
        try {
            if (recorder != null) {
                recorder.out.write(data, 0, len);
                return 0;
            }
        } catch (IOException ignored) {
        }
        return -1;
    }

    public static synchronized int closeVideoRecorder(String devid) {
        Recorder recorder = sRecorders.remove(devid);
        if (recorder == null) {
            return -1;
        }
        try {
            recorder.out.close();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static synchronized int getRecordingSecond(String devid) {
        Recorder recorder = sRecorders.get(devid);
        return recorder == null ? 0 : (int) ((SystemClock.elapsedRealtime() - recorder.startMs) / 1000);
    }
}
