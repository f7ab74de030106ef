package mykj.ppcstool.com;

import generalplus.com.GPCamLib.CamWrapper;
import stubcamera.StubPicture;

/**
 * Stand-in for the stream library's RTSP player (a native library that is not served): with no
 * network I/O, an open stream of the GoPlus camera stand-in yields an MJPEG frame (codec 20) of the
 * stand-in picture every 100 ms; with the camera not streaming, or the system property
 * "stub.camera.stream" set to "off" (a camera that sends no stream), opening fails.
 */
public class LuRtspPlayer {
    private static volatile boolean sOpened = false;
    private static byte[] sFrame = null;
    private static long sNextFrameTime = 0;

    public static int openRtspUrl(String url, int tcp) {
        if (!CamWrapper.isStreaming() || "off".equals(System.getProperty("stub.camera.stream"))) {
            return -1;
        }
        sOpened = true;
        return 0;
    }

    public static void closeRtsp() {
        sOpened = false;
    }

    public static void doCloseRtsp() {
        sOpened = false;
    }

    /** Blocks until the next frame; returns its size, or 0 when no stream is open. */
    public static int getMediaData(int[] w, int[] h, int[] codec, byte[] buf) {
        long wait = sNextFrameTime - System.currentTimeMillis();
        try {
            Thread.sleep(sOpened ? Math.max(1, wait) : 20);
        } catch (InterruptedException e) {
            return 0;
        }
        if (!sOpened || !CamWrapper.isStreaming()) {
            return 0;
        }
        sNextFrameTime = System.currentTimeMillis() + 100;
        synchronized (LuRtspPlayer.class) {
            if (sFrame == null) {
                sFrame = StubPicture.jpeg(StubPicture.bitmap(StubPicture.WIDTH, StubPicture.HEIGHT));
            }
        }
        System.arraycopy(sFrame, 0, buf, 0, sFrame.length);
        w[0] = StubPicture.WIDTH;
        h[0] = StubPicture.HEIGHT;
        codec[0] = 20;
        return sFrame.length;
    }
}
