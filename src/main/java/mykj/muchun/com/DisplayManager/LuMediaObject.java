/*
 * Holds one received media frame: its own copy of the frame bytes, together with size, dimensions,
 * codec, frame type and timestamps. The main constructor copies the data and stamps
 * recordTimestamp at arrival. The string-based constructor maps a codec name onto LuVideoType,
 * delegates to the main one, then overrides isVideo.
 */
package mykj.muchun.com.DisplayManager;

public class LuMediaObject {

    // ----------------------------------媒体流相关数据枚举定义开始----------------------------------

    // 媒体流相关支持的视频编码类型
    public enum LuVideoType {
        LuVideoType_H264,              // H264编码
        LuVideoType_MJPEG,             // MJPEG编码
        LuVideoType_MPEG4,             // MPEG4编码
        LuVideoType_H265               // H265编码
    }

    // 媒体流包的类型
    public enum LuVideoFrameType {
        LuVideoFrameType_IFrame,       // 视频关键帧
        LuVideoFrameType_PFrame,       // 视频预测帧
    }

    // 媒体流相关支持的音频编码类型
    public enum LuAudioType {
        LuAudioType_PCM,               // PCM编码
        LuAudioType_G711A,             // G711A编码
        LuAudioType_G711U,             // G711U编码
        LuAudioType_G726,              // G726编码
        LuAudioType_G729,              // G729编码
        LuAudioType_AAC,               // AAC编码
    }

    // ----------------------------------媒体流相关数据枚举定义结束----------------------------------


    public byte[] mediadata = null;

    // 数据包数据字节大小
    public int length       = 0;

    // 画面实际宽度
    public int width   = 0;

    // 画面实际高度
    public int height  = 0;

    // 是否音视频数据
    public boolean isVideo = true;

    // 视频数据类型
    public LuVideoType videoType = LuVideoType.LuVideoType_H264;

    // 视频帧类型
    public LuVideoFrameType frameType = LuVideoFrameType.LuVideoFrameType_PFrame;

    // 收到媒体流数据的时间戳
    public long recordTimestamp = 0;

    // 帧显示时间戳(毫秒)
    public long timestamp = 0;

    // 帧序号
    public long framenum = 0;


    // -------------------------------------------------------------- 构造方法 - 接收到一帧视频媒体流数据
    public LuMediaObject(byte[] data, int length, int width, int height, LuVideoType type, boolean isKeyFrame) {
        this.width = width;
        this.height = height;
        this.length = length;

        this.videoType = type;

        // 设置帧类型
        this.frameType = LuVideoFrameType.LuVideoFrameType_PFrame;
        // Frames start as P-frames and become I-frames only when isKeyFrame is true; isKeyFrame()
        // reads this back.
        if (isKeyFrame) this.frameType = LuVideoFrameType.LuVideoFrameType_IFrame;

        this.isVideo = true;
        // The buffer is sized to length, not data.length, so only the first length bytes are kept,
        // and data shorter than length makes the arraycopy below throw. recordTimestamp is
        // nanoTime in microseconds, a monotonic clock that is only meaningful as a difference
        // between frames, not as a wall-clock time.
        this.mediadata = new byte[length];

        // 获取当前的时间戳
        this.recordTimestamp = System.nanoTime() / 1000;

        // 从源数据中拷贝数据
        System.arraycopy(data, 0, this.mediadata, 0, length);
    }

    // 接收到一帧视频媒体流数据, vType 为 "MJPEG"、"H264" 或 "H265"
    public LuMediaObject(byte[] data, int size, int w, int h, String vType, boolean isVideo, boolean isKey) {
        // MJPEG and H265 map to their own types; any other value, including null or MPEG4, becomes
        // H264. equals is called on the literal, so a null vType does not throw.
        this(data, size, w, h, "MJPEG".equals(vType) ? LuVideoType.LuVideoType_MJPEG
                : "H265".equals(vType) ? LuVideoType.LuVideoType_H265 : LuVideoType.LuVideoType_H264, isKey);
        // Replaces the true that the delegated constructor always sets.
        this.isVideo = isVideo;
    }

    /********判断是否为关键帧********/
    public boolean isKeyFrame() {
        return frameType == LuVideoFrameType.LuVideoFrameType_IFrame;
    }
}
