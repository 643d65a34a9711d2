/*
 * Exposes native audio functions for loading, decoding, seeking, querying and closing as static
 * methods; the class keeps no fields, so calls share no state on the Java side.
 */
package com.torvovan;

public class FADecoderJni
{
    
    static {
        // Runs once at class initialization; if the library cannot be loaded, loadLibrary throws
        // UnsatisfiedLinkError and none of these methods can be called.
        System.loadLibrary("FFmpegAudioDecoder");
    }
    
    public static native int     init();

    public static native int     loadFile(String filePath);

    public static native short[] getAudioBuffer(int sizeOfBuffer);

    public static native int     getAudioBuffer2(short[] buffer, int sizeOfBuffer);

    public static native void    nextPacket();

    public static native int     getDecInfo(FADecInfo tInfo);

    public static native void    seekTime(double dPercent);

    public static native double  getDuration();

    public static native void    close();

    public static native int     getAudioInfo(String filePath, FAMetaInfo tInfo);

    public static native int     decodeAudio();

}
