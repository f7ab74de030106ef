package stubcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in part: the picture that the camera stand-ins (FH, GoPlus, USB) show. It is the JPEG
 * named by the system property "stub.camera.image", else eight colour bars made here. The FH and
 * USB stand-ins save their photos and recordings through it.
 */
public final class StubPicture {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;
    private static final int[] BARS = {0xffffffff, 0xffffff00, 0xff00ffff, 0xff00ff00, 0xffff00ff, 0xffff0000, 0xff0000ff, 0xff000000};

    private StubPicture() {
    }

    public static int[] argb(int w, int h) {
        int[] pixels = new int[w * h];
        String path = System.getProperty("stub.camera.image");
        Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
        if (image != null) {
            Bitmap.createScaledBitmap(image, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
            return pixels;
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = BARS[x * BARS.length / w];
            }
        }
        return pixels;
    }

    public static Bitmap bitmap(int w, int h) {
        return Bitmap.createBitmap(argb(w, h), w, h, Bitmap.Config.ARGB_8888);
    }

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Saves the picture as a JPEG file; false when the file can't be written. */
    public static boolean save(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(jpeg(bitmap));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A recording: each frame written as a JPEG into one file (motion JPEG). */
    public static final class Recording {
        public final String path;
        private final OutputStream mOut;
        private boolean mFailed = false;

        private Recording(String path, OutputStream out) {
            this.path = path;
            mOut = out;
        }

        /** Null when the file can't be made. */
        public static Recording start(String path) {
            try {
                return new Recording(path, new FileOutputStream(path));
            } catch (IOException e) {
                return null;
            }
        }

        public void write(Bitmap frame) {
            try {
                mOut.write(jpeg(frame));
            } catch (IOException e) {
                mFailed = true;
            }
        }

        /** Closes the file; false when a frame or the file could not be written. */
        public boolean stop() {
            try {
                mOut.close();
            } catch (IOException e) {
                mFailed = true;
            }
            return !mFailed;
        }
    }

    /** YUV 4:2:0 planar (I420) of the given pixels; nv21 interleaves V and U after Y instead. */
    public static byte[] yuv(int[] argb, int w, int h, boolean nv21) {
        byte[] out = new byte[w * h * 3 / 2];
        int quarter = (w / 2) * (h / 2);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                out[y * w + x] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int u = (-38 * r - 74 * g + 112 * b + 128 >> 8) + 128, v = (112 * r - 94 * g - 18 * b + 128 >> 8) + 128;
                    int i = (y / 2) * (w / 2) + x / 2;
                    if (nv21) {
                        out[w * h + 2 * i] = (byte) v;
                        out[w * h + 2 * i + 1] = (byte) u;
                    } else {
                        out[w * h + i] = (byte) u;
                        out[w * h + quarter + i] = (byte) v;
                    }
                }
            }
        }
        return out;
    }
}
