/*
 * Exposes native soundcast library calls that initialise it, set a song and time, and fetch float
 * audio blocks.
 */
package com.alnoza.soundcast;

public class MainSoundCast {
    static {
        System.loadLibrary("soundcast");
    }

    public native void soundcastinit();
    public native void soundcastSetData(int songid, double time);
    public native float[] finalsenddata(int buffsize);
}
