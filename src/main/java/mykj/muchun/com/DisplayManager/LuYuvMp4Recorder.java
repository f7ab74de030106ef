/*
 * Encodes raw I420 frames to H.264 with MediaCodec and writes them into an MP4 file with
 * MediaMuxer. The constructor picks an AVC encoder (names without google or c2.android first) and
 * a YUV420 input colour format, starts the encoder, opens the muxer and starts a worker thread.
 * appendYUV420pData copies each frame into a pooled buffer and offers it to a two-slot queue, and
 * the worker encodes it with a host-time timestamp and drains output into the muxer. finishWriting
 * or release enqueue an empty array as end marker, after which the worker sends end-of-stream,
 * drains, and releases encoder and muxer under mLock.
 */
package mykj.muchun.com.DisplayManager;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * MJPEG → I420(YUV420P) → H.264 编码（优先硬件编码器）→ MP4 写盘
 * 队列背压：队列满时丢弃新帧，保证实时性
 */
public class LuYuvMp4Recorder {

    private static final String TAG = "LuYuvMp4Recorder";

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Dequeue wait in microseconds, so each input or output wait lasts up to 10 ms.
     */
    private static final int TIMEOUT_US = 10000;

    /** 编码队列容量，队列满时丢弃新帧 */
    private static final int QUEUE_CAPACITY = 2;

    /**
     * Guards encoder and muxer use across the worker and the finish/release callers, and makes the
     * mFinished test-and-set happen once.
     */
    private final Object mLock = new Object();

    private MediaMuxer mMuxer;
    private MediaCodec mEncoder;
    private MediaCodec.BufferInfo mBufferInfo;

    private int mWidth;
    private int mHeight;
    private int mFrameRate;
    private String mFilePath;

    /**
     * Set once when the encoder reports its output format; samples are written only while
     * mMuxerStarted is true.
     */
    private int mTrackIndex = -1;
    private boolean mMuxerStarted = false;
    /**
     * Volatile because the producer thread, the worker and the finishing thread all read them;
     * releaseCodec clears mStarted.
     */
    private volatile boolean mStarted = false;
    private volatile boolean mFinished = false;
    /**
     * True only once the end-of-stream buffer was actually queued; drainEncoder keeps retrying
     * until it is.
     */
    private boolean mEosQueued = false;

    private int mColorFormat;
    private boolean mIsSemiPlanar;
    /**
     * Size of one tight I420 frame at the encode size, e.g. 640x480 gives 640*480*3/2 = 460800
     * bytes.
     */
    private int mFrameBytes;

    private long mStartHostNs = 0;
    /**
     * -1 means no frame has been stamped yet; afterwards each timestamp must exceed this one.
     */
    private long mLastPtsUs = -1;
    private long mFrameIndex = 0;
    private long mDropCount = 0;
    private long mStartWallMs = 0;

    private Thread mEncodeThread;
    private final ArrayBlockingQueue<byte[]> mFrameQueue =
            new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    /**
     * Three buffers: two can wait in the queue while the worker holds the third, and each returns
     * here after encoding or when dropped by offerEndSignal.
     */
    private final ArrayBlockingQueue<byte[]> mBufferPool =
            new ArrayBlockingQueue<>(QUEUE_CAPACITY + 1);

    public LuYuvMp4Recorder(String filePath, int w, int h, int frameRate) throws Exception {
        if (filePath == null || filePath.length() == 0 || w <= 0 || h <= 0) {
            throw new IllegalArgumentException("invalid args");
        }
        // Sizes are rounded down to even so chroma planes are exactly half size: 641x481 becomes
        // 640x480, and a width of 1 becomes 0 and throws.
        mWidth = w & ~1;
        mHeight = h & ~1;
        if (mWidth <= 0 || mHeight <= 0) {
            throw new IllegalArgumentException("invalid size");
        }
        mFrameRate = frameRate > 0 ? frameRate : 15;
        mFrameBytes = mWidth * mHeight * 3 / 2;
        mFilePath = filePath;

        // The extension is forced to .mp4, so "clip.avi" becomes "clip.mp4" and "clip" becomes
        // "clip.mp4". A dot in a folder name is no extension.
        if (!mFilePath.toLowerCase().endsWith(".mp4")) {
            int dot = mFilePath.lastIndexOf('.');
            if (dot > 0 && dot > mFilePath.lastIndexOf('/')) {
                mFilePath = mFilePath.substring(0, dot) + ".mp4";
            } else {
                mFilePath += ".mp4";
            }
        }

        File f = new File(mFilePath);
        if (f.exists()) {
            //noinspection ResultOfMethodCallIgnored
            f.delete();
        }

        // All frame buffers are allocated once here, so producing frames allocates nothing per
        // frame.
        for (int i = 0; i < QUEUE_CAPACITY + 1; i++) {
            mBufferPool.offer(new byte[mFrameBytes]);
        }

        mBufferInfo = new MediaCodec.BufferInfo();

        MediaCodecInfo codecInfo = selectCodec(MIME_TYPE);
        if (codecInfo == null) {
            throw new IllegalStateException("no AVC encoder");
        }

        mColorFormat = selectColorFormat(codecInfo, MIME_TYPE);
        if (mColorFormat == 0) {
            throw new IllegalStateException("no supported color format");
        }
        // Flexible counts as semi-planar, so a flexible encoder whose Image path fails gets NV12
        // layout in the raw buffer path.
        mIsSemiPlanar =
                mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                        || mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar
                        || mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;

        // Bit rate is ten bits per pixel per second, e.g. 640x480 gives 3,072,000; a key frame is
        // requested every 2 seconds.
        int bitRate = mWidth * mHeight * 10;
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);

        mEncoder = MediaCodec.createByCodecName(codecInfo.getName());
        try {
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.start();

            mMuxer = new MediaMuxer(mFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            // The encoder is released when the rest of the set-up fails.
            releaseCodec();
            throw e;
        }
        mStarted = true;
        // Timestamps and recorded seconds both count from this point, after the encoder and muxer
        // are up.
        mStartHostNs = System.nanoTime();
        mStartWallMs = System.currentTimeMillis();

        mEncodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                encodeLoop();
            }
        }, "LuYuvMp4Encoder");
        mEncodeThread.start();

        Log.d(TAG, "start MJPEG→H264→MP4 path=" + mFilePath
                + " " + mWidth + "x" + mHeight + " fps=" + mFrameRate
                + " color=" + mColorFormat + " semi=" + mIsSemiPlanar
                + " codec=" + codecInfo.getName()
                + " bitrate=" + bitRate);
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Whole seconds since start; returns 0 before start and after releaseCodec clears mStarted.
     */
    public int getRecordSeconds() {
        if (!mStarted || mStartWallMs <= 0) {
            return 0;
        }
        return (int) ((System.currentTimeMillis() - mStartWallMs) / 1000);
    }

    /**
     * 投递 I420 帧，按编码宽高紧凑拷贝后入队
     */
    public boolean appendYUV420pData(byte[] data, int width, int height) {
        // The source may be larger than the encode size (padded or odd-sized frames are cropped)
        // but never smaller, and its length must cover a full I420 frame at the source size.
        // Returns true only when the frame was queued; every refusal after the size checks counts
        // as a drop.
        if (!mStarted || mFinished) {
            return false;
        }
        if (data == null || width < mWidth || height < mHeight) {
            return false;
        }
        if (data.length < width * height * 3 / 2) {
            return false;
        }

        // 背压：队列满则丢弃当前帧
        if (mFrameQueue.remainingCapacity() == 0) {
            mDropCount++;
            return false;
        }

        byte[] buf = mBufferPool.poll();
        if (buf == null) {
            mDropCount++;
            return false;
        }

        copyI420Tight(data, width, height, buf);

        // Another producer may fill the queue between the capacity check and here, so the buffer
        // goes back to the pool on failure.
        if (!mFrameQueue.offer(buf)) {
            mBufferPool.offer(buf);
            mDropCount++;
            return false;
        }
        return true;
    }

    /**
     * Only the first call of this or release does the work; later calls just report whether any
     * frame was queued. The encoder and muxer are released by the worker's finally, and this waits
     * up to 5 s for that. Returns true when at least one frame reached the encoder.
     */
    public boolean finishWriting() {
        synchronized (mLock) {
            if (mFinished) {
                return mFrameIndex > 0;
            }
            mFinished = true;
        }

        offerEndSignal();

        if (mEncodeThread != null) {
            try {
                mEncodeThread.join(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mEncodeThread = null;

        Log.d(TAG, "finish ok frames=" + mFrameIndex + " drop=" + mDropCount + " path=" + mFilePath);
        return mFrameIndex > 0;
    }

    /**
     * Does nothing if finishing already started. Otherwise ends the stream like finishWriting but
     * waits only 2 s for the worker.
     */
    public void release() {
        synchronized (mLock) {
            if (mFinished) {
                return;
            }
            mFinished = true;
        }

        offerEndSignal();

        if (mEncodeThread != null) {
            try {
                mEncodeThread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        boolean draining = mEncodeThread != null && mEncodeThread.isAlive();
        mEncodeThread = null;
        // releaseCodec nulls the encoder and muxer, so whichever of this call and the encode
        // thread's finally runs second finds nothing left to release. A thread still draining
        // releases them itself when it ends.
        if (!draining) {
            releaseCodec();
        }
    }

    /**
     * Pushes the empty end marker, evicting queued frames back to the pool until it fits; e.g.
     * with two frames queued, the first offer fails, frame A returns to the pool and the marker
     * takes its slot, so A is never encoded. It stops evicting on an empty queue or on another
     * marker.
     */
    private void offerEndSignal() {
        byte[] eos = new byte[0];
        while (!mFrameQueue.offer(eos)) {
            byte[] drop = mFrameQueue.poll();
            if (drop == null || drop.length <= 0) {
                break;
            }
            mBufferPool.offer(drop);
        }
    }

    /**
     * Polls every 200 ms; a timeout only drains ready output, unless finishing has begun. The loop
     * ends on interrupt, on the marker, or on a timeout after mFinished, each time sending
     * end-of-stream and draining fully. A failing frame is logged and skipped, and its buffer
     * always returns to the pool. The finally releases encoder and muxer however the loop ends,
     * including an exception from drainEncoder.
     */
    private void encodeLoop() {
        try {
            while (true) {
                byte[] frame;
                try {
                    frame = mFrameQueue.poll(200, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    signalEndOfStream();
                    drainEncoder(true);
                    break;
                }

                if (frame == null) {
                    if (mFinished) {
                        signalEndOfStream();
                        drainEncoder(true);
                        break;
                    }
                    drainEncoder(false);
                    continue;
                }

                if (frame.length == 0) {
                    signalEndOfStream();
                    drainEncoder(true);
                    break;
                }

                try {
                    encodeOneFrame(frame);
                } catch (Exception e) {
                    Log.e(TAG, "encodeOneFrame: " + e);
                } finally {
                    mBufferPool.offer(frame);
                }
            }
        } finally {
            releaseCodec();
        }
    }

    /**
     * Drains first so output buffers are free; if no input buffer frees within 10 ms the frame is
     * counted as dropped and not encoded.
     */
    private void encodeOneFrame(byte[] i420) {
        synchronized (mLock) {
            if (mEncoder == null) {
                return;
            }

            drainEncoder(false);

            int inputIndex = mEncoder.dequeueInputBuffer(TIMEOUT_US);
            if (inputIndex < 0) {
                mDropCount++;
                return;
            }

            long nowNs = System.nanoTime();
            // Timestamp is microseconds since start; a value not above the last one is bumped by 1
            // ms, e.g. last 33000 and computed 33000 gives 34000.
            long ptsUs = (nowNs - mStartHostNs) / 1000L;
            if (ptsUs < 0) {
                ptsUs = 0;
            }
            if (mLastPtsUs >= 0 && ptsUs <= mLastPtsUs) {
                ptsUs = mLastPtsUs + 1000L;
            }
            mLastPtsUs = ptsUs;

            int dataLen;
            // When filled through the Image, the whole input buffer capacity is reported as the
            // data length, or mFrameBytes if no buffer is returned.
            if (fillInputByImage(inputIndex, i420)) {
                ByteBuffer inBuf = mEncoder.getInputBuffer(inputIndex);
                dataLen = inBuf != null ? inBuf.capacity() : mFrameBytes;
            } else {
                dataLen = fillInputByByteBuffer(inputIndex, i420);
                if (dataLen <= 0) {
                    mDropCount++;
                    return;
                }
            }

            mEncoder.queueInputBuffer(inputIndex, 0, dataLen, ptsUs, 0);
            mFrameIndex++;
            drainEncoder(false);
        }
    }

    /**
     * 优先通过 getInputImage 按各平面的行/像素步长写入
     */
    private boolean fillInputByImage(int inputIndex, byte[] data) {
        Image image;
        try {
            image = mEncoder.getInputImage(inputIndex);
        } catch (Exception e) {
            return false;
        }
        if (image == null) {
            return false;
        }

        try {
            Image.Plane[] planes = image.getPlanes();
            if (planes == null || planes.length < 3) {
                return false;
            }

            int ySize = mWidth * mHeight;
            int uOffset = ySize;
            int vOffset = ySize + ySize / 4;

            copyI420PlaneToImage(data, 0, mWidth, planes[0], mWidth, mHeight);

            int uPixelStride = planes[1].getPixelStride();
            int vPixelStride = planes[2].getPixelStride();

            if (uPixelStride == 1 && vPixelStride == 1) {
                copyI420PlaneToImage(data, uOffset, mWidth / 2, planes[1], mWidth / 2, mHeight / 2);
                copyI420PlaneToImage(data, vOffset, mWidth / 2, planes[2], mWidth / 2, mHeight / 2);
            } else {
                fillInterleavedUvFromI420(data, uOffset, vOffset, planes[1], planes[2]);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "fillInputByImage failed: " + e);
            return false;
        }
    }

    /**
     * Each chroma sample goes to row*rowStride + x*pixelStride in its plane, skipping positions
     * beyond capacity; e.g. row 1, x 3, row stride 640, pixel stride 2 gives 646. If both planes
     * return the same buffer object, V is written right after U, and only when V's pixel stride is
     * 2.
     */
    private void fillInterleavedUvFromI420(byte[] i420, int uOffset, int vOffset,
                                           Image.Plane uPlane, Image.Plane vPlane) {
        ByteBuffer uBuf = uPlane.getBuffer();
        ByteBuffer vBuf = vPlane.getBuffer();
        int uRowStride = uPlane.getRowStride();
        int vRowStride = vPlane.getRowStride();
        int uPixelStride = uPlane.getPixelStride();
        int vPixelStride = vPlane.getPixelStride();
        int cw = mWidth / 2;
        int ch = mHeight / 2;
        boolean sameBuffer = (uBuf == vBuf);

        for (int row = 0; row < ch; row++) {
            int srcRowOff = row * cw;
            int dstU = row * uRowStride;
            for (int x = 0; x < cw; x++) {
                byte u = i420[uOffset + srcRowOff + x];
                byte v = i420[vOffset + srcRowOff + x];
                int uPos = dstU + x * uPixelStride;
                if (uPos < uBuf.capacity()) {
                    uBuf.put(uPos, u);
                }
                if (sameBuffer) {
                    int uvPos = uPos + 1;
                    if (vPixelStride == 2 && uvPos < uBuf.capacity()) {
                        uBuf.put(uvPos, v);
                    }
                } else {
                    int vPos = row * vRowStride + x * vPixelStride;
                    if (vPos < vBuf.capacity()) {
                        vBuf.put(vPos, v);
                    }
                }
            }
        }
    }

    /**
     * A tightly packed plane (pixel stride 1, row stride equal to width) is copied in one put.
     * Otherwise rows start at row*rowStride; with pixel stride 1 each row is cut to what remains
     * in the buffer, else each sample is placed by pixel stride and out-of-capacity samples are
     * skipped.
     */
    private static void copyI420PlaneToImage(byte[] src, int srcOff, int srcStride,
                                              Image.Plane dstPlane, int w, int h) {
        ByteBuffer dst = dstPlane.getBuffer();
        int dstStride = dstPlane.getRowStride();
        int pixelStride = dstPlane.getPixelStride();

        if (pixelStride == 1 && dstStride == w) {
            dst.position(0);
            dst.put(src, srcOff, w * h);
            return;
        }

        for (int row = 0; row < h; row++) {
            int srcPos = srcOff + row * srcStride;
            int dstPos = row * dstStride;
            if (pixelStride == 1) {
                dst.position(dstPos);
                int len = Math.min(w, dst.remaining());
                if (len > 0) {
                    dst.put(src, srcPos, len);
                }
            } else {
                for (int x = 0; x < w; x++) {
                    int p = dstPos + x * pixelStride;
                    if (p < dst.capacity()) {
                        dst.put(p, src[srcPos + x]);
                    }
                }
            }
        }
    }

    /**
     * Used when no Image is available. For planar formats, a capacity within 64 bytes of the tight
     * size gets the tight frame as is; otherwise rows are laid out on a 16-byte-aligned stride,
     * e.g. width 636 gives stride 640. If that layout does not fit and the width is already
     * aligned, the tight frame is copied, truncated to capacity.
     */
    private int fillInputByByteBuffer(int inputIndex, byte[] i420) {
        ByteBuffer inBuf = mEncoder.getInputBuffer(inputIndex);
        if (inBuf == null) {
            return -1;
        }
        inBuf.clear();
        int capacity = inBuf.capacity();

        if (!mIsSemiPlanar) {
            int planarNeed = mFrameBytes;
            if (capacity <= planarNeed + 64) {
                inBuf.put(i420, 0, mFrameBytes);
                return mFrameBytes;
            }
            int stride = align16(mWidth);
            int needStride = stride * mHeight + (stride / 2) * (mHeight / 2) * 2;
            if (needStride > capacity && stride <= mWidth) {
                inBuf.put(i420, 0, Math.min(mFrameBytes, capacity));
                return Math.min(mFrameBytes, capacity);
            }
            return fillPlanarWithStride(inBuf, i420, stride);
        }

        // For semi-planar formats a larger buffer suggests a padded stride, guessed from capacity
        // as one and a half planes over the height: 640x480 with capacity 491520 gives 327680/480
        // = 682. A guess below the width falls back to the aligned width, so the stride is never
        // below mWidth.
        int stride = mWidth;
        if (capacity > mFrameBytes + 64) {
            int guess = (capacity * 2 / 3) / mHeight;
            if (guess >= stride) {
                stride = guess;
            } else {
                stride = align16(stride);
            }
        }
        return fillNv12WithStride(inBuf, i420, stride);
    }

    /**
     * Writes NV12: Y rows at r*stride with zeroed padding, then one plane of interleaved U,V pairs
     * starting at stride*height. Callers pass a stride of at least mWidth, so the row copies fit.
     * Each put is cut to the remaining space. Returns stride*height*3/2, e.g. 460800 for stride
     * 640 at 640x480, and leaves the position there.
     */
    private int fillNv12WithStride(ByteBuffer inBuf, byte[] i420, int stride) {
        int ySize = mWidth * mHeight;
        int uOffset = ySize;
        int vOffset = ySize + ySize / 4;
        byte[] row = new byte[stride];

        for (int r = 0; r < mHeight; r++) {
            System.arraycopy(i420, r * mWidth, row, 0, mWidth);
            if (mWidth < stride) {
                for (int i = mWidth; i < stride; i++) {
                    row[i] = 0;
                }
            }
            inBuf.position(r * stride);
            inBuf.put(row, 0, Math.min(stride, inBuf.remaining()));
        }
        int uvBase = stride * mHeight;
        int cw = mWidth / 2;
        int ch = mHeight / 2;
        byte[] uv = new byte[stride];
        for (int r = 0; r < ch; r++) {
            int srcU = uOffset + r * cw;
            int srcV = vOffset + r * cw;
            for (int x = 0; x < cw; x++) {
                uv[x * 2] = i420[srcU + x];
                uv[x * 2 + 1] = i420[srcV + x];
            }
            for (int x = cw * 2; x < stride; x++) {
                uv[x] = 0;
            }
            inBuf.position(uvBase + r * stride);
            inBuf.put(uv, 0, Math.min(stride, inBuf.remaining()));
        }
        int wrote = uvBase + stride * ch;
        inBuf.position(wrote);
        return wrote;
    }

    /**
     * Writes I420 with Y rows on stride and U then V rows on stride/2. The row arrays start zeroed
     * and only their first width bytes are overwritten, so padding is zero. For stride 640 at
     * 640x480, U starts at 307200, V at 384000, and 460800 is returned.
     */
    private int fillPlanarWithStride(ByteBuffer inBuf, byte[] i420, int stride) {
        int ySize = mWidth * mHeight;
        int uSize = ySize / 4;
        int chromaStride = stride / 2;
        byte[] row = new byte[stride];

        for (int r = 0; r < mHeight; r++) {
            System.arraycopy(i420, r * mWidth, row, 0, mWidth);
            inBuf.position(r * stride);
            inBuf.put(row, 0, Math.min(stride, inBuf.remaining()));
        }
        int uvY = stride * mHeight;
        byte[] chroma = new byte[chromaStride];
        int cw = mWidth / 2;
        int ch = mHeight / 2;
        int srcU = ySize;
        int srcV = ySize + uSize;
        for (int r = 0; r < ch; r++) {
            System.arraycopy(i420, srcU + r * cw, chroma, 0, cw);
            inBuf.position(uvY + r * chromaStride);
            inBuf.put(chroma, 0, Math.min(chromaStride, inBuf.remaining()));
        }
        int vY = uvY + chromaStride * ch;
        for (int r = 0; r < ch; r++) {
            System.arraycopy(i420, srcV + r * cw, chroma, 0, cw);
            inBuf.position(vY + r * chromaStride);
            inBuf.put(chroma, 0, Math.min(chromaStride, inBuf.remaining()));
        }
        int wrote = vY + chromaStride * ch;
        inBuf.position(wrote);
        return wrote;
    }

    /**
     * Queues an empty buffer flagged end-of-stream with the last timestamp, or 0 if none. If no
     * input buffer frees within 10 ms, mEosQueued stays false and drainEncoder tries again; errors
     * are only logged.
     */
    private void signalEndOfStream() {
        synchronized (mLock) {
            if (mEncoder == null) {
                return;
            }
            try {
                int inputIndex = mEncoder.dequeueInputBuffer(TIMEOUT_US);
                if (inputIndex >= 0) {
                    long pts = mLastPtsUs > 0 ? mLastPtsUs : 0;
                    mEncoder.queueInputBuffer(inputIndex, 0, 0, pts,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    mEosQueued = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "signal EOS: " + e);
            }
        }
    }

    /**
     * Moves every ready encoded buffer into the muxer. The single format change must come before
     * any sample: it adds the track and starts the muxer, and a second one throws.
     */
    private void drainEncoder(boolean endOfStream) {
        if (mEncoder == null) {
            return;
        }
        while (true) {
            // When ending, each try waits 10 ms and the loop runs until the end-of-stream flag,
            // queuing the end-of-stream buffer again if no input buffer was free for it.
            // Otherwise it returns as soon as no output is ready.
            int outIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, endOfStream ? TIMEOUT_US : 0);
            if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
                if (!mEosQueued) {
                    signalEndOfStream();
                }
                continue;
            }
            if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = mEncoder.getOutputFormat();
                mTrackIndex = mMuxer.addTrack(newFormat);
                mMuxer.start();
                mMuxerStarted = true;
                continue;
            }
            // Any other negative status ends this drain pass.
            if (outIndex < 0) {
                break;
            }

            ByteBuffer outBuf = mEncoder.getOutputBuffer(outIndex);
            if (outBuf == null) {
                throw new RuntimeException("encoderOutputBuffer null");
            }
            // Codec config buffers get size 0, so they are released but not written as samples.
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                mBufferInfo.size = 0;
            }
            if (mBufferInfo.size != 0) {
                if (!mMuxerStarted) {
                    throw new RuntimeException("muxer hasn't started");
                }
                outBuf.position(mBufferInfo.offset);
                outBuf.limit(mBufferInfo.offset + mBufferInfo.size);
                mMuxer.writeSampleData(mTrackIndex, outBuf, mBufferInfo);
            }
            mEncoder.releaseOutputBuffer(outIndex, false);
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
        }
    }

    /**
     * Stops and releases the encoder, then the muxer, each in its own guard so one failure does
     * not skip the other. The muxer is stopped only if it was started, since MediaMuxer throws on
     * stopping an unstarted muxer. Fields are nulled, so a second call does nothing beyond
     * resetting the flags.
     */
    private void releaseCodec() {
        synchronized (mLock) {
            try {
                if (mEncoder != null) {
                    try {
                        mEncoder.stop();
                    } catch (Exception ignored) {
                    }
                    mEncoder.release();
                    mEncoder = null;
                }
            } catch (Exception e) {
                Log.e(TAG, "release encoder: " + e);
            }
            try {
                if (mMuxer != null) {
                    if (mMuxerStarted) {
                        try {
                            mMuxer.stop();
                        } catch (Exception ignored) {
                        }
                    }
                    mMuxer.release();
                    mMuxer = null;
                }
            } catch (Exception e) {
                Log.e(TAG, "release muxer: " + e);
            }
            mMuxerStarted = false;
            mStarted = false;
        }
    }

    /**
     * 去掉源数据 stride：按编码宽高紧凑 I420
     */
    private void copyI420Tight(byte[] src, int srcW, int srcH, byte[] dst) {
        int ySize = mWidth * mHeight;
        int uSize = ySize / 4;
        int srcYSize = srcW * srcH;
        int srcUSize = srcYSize / 4;

        if (srcW == mWidth && srcH == mHeight) {
            System.arraycopy(src, 0, dst, 0, ySize + uSize * 2);
            return;
        }

        for (int r = 0; r < mHeight; r++) {
            System.arraycopy(src, r * srcW, dst, r * mWidth, mWidth);
        }
        int dstU = ySize;
        int dstV = ySize + uSize;
        int srcU = srcYSize;
        int srcV = srcYSize + srcUSize;
        int cw = mWidth / 2;
        int ch = mHeight / 2;
        int scw = srcW / 2;
        for (int r = 0; r < ch; r++) {
            System.arraycopy(src, srcU + r * scw, dst, dstU + r * cw, cw);
            System.arraycopy(src, srcV + r * scw, dst, dstV + r * cw, cw);
        }
    }

    /**
     * Keeps the first encoder of each kind that lists the MIME type, treating names with google or
     * c2.android as software. Returns the first other encoder if any, else the software one, else
     * null, which makes the constructor throw.
     */
    private static MediaCodecInfo selectCodec(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo hardware = null;
        MediaCodecInfo software = null;
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mimeType)) {
                    String name = codecInfo.getName().toLowerCase();
                    if (name.contains("google") || name.contains("c2.android")
                            || name.startsWith("omx.google")) {
                        if (software == null) {
                            software = codecInfo;
                        }
                    } else {
                        if (hardware == null) {
                            hardware = codecInfo;
                        }
                    }
                    break;
                }
            }
        }
        return hardware != null ? hardware : software;
    }

    /**
     * Prefers flexible YUV420, then semi-planar, then planar, taking the first match of each kind;
     * returns 0 when none is listed, which makes the constructor throw.
     */
    private static int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        MediaCodecInfo.CodecCapabilities caps =
                codecInfo.getCapabilitiesForType(mimeType);
        int[] formats = caps.colorFormats;
        int flexible = 0;
        int semiPlanar = 0;
        int planar = 0;
        for (int fmt : formats) {
            if (fmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
                if (flexible == 0) {
                    flexible = fmt;
                }
            } else if (fmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                    || fmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
                if (semiPlanar == 0) {
                    semiPlanar = fmt;
                }
            } else if (fmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                    || fmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
                if (planar == 0) {
                    planar = fmt;
                }
            }
        }
        if (flexible != 0) {
            return flexible;
        }
        if (semiPlanar != 0) {
            return semiPlanar;
        }
        return planar;
    }

    /**
     * Rounds up to a multiple of 16, e.g. 636 gives 640 and 640 stays 640.
     */
    private static int align16(int value) {
        return (value + 15) & ~15;
    }
}
