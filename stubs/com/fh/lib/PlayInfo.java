package com.fh.lib;

/**
 * Stand-in for the FH camera SDK's play settings (the SDK is a native device library that is not
 * served).
 */
public class PlayInfo {
    public static long userID = 0;
    public static int decodeType = 0;
    public static int locateRecType = 0;
    public static int streamType = 0;
}
