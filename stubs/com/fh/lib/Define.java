package com.fh.lib;

/**
 * Stand-in for the FH Wi-Fi camera SDK's definitions (the SDK is a native device library that is
 * not served): the encode and time records and the callback interfaces that the app uses.
 */
public class Define {
    public class VideoEncode {
        public int res;
        public int quality;
        public int ctrlType;
        public int maxFRate;
        public int maxBitRate;
        public int iFrameInterval;
        public int denoise;
        public int deinter;
    }

    public class DeviceTime {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;
        public int second;
        public int msecond;
    }

    public interface GPIODataCallBackInterface {
        void gpioEventCallback(int gpioType);
    }

    public interface CbDataInterface {
        void cb_data(int cmd, byte[] data, int len);
    }
}
