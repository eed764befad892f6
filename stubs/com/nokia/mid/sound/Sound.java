/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves: a device's sound, played
 * here as silence. It is never heard, so it never reports the playing state (0).
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    private static final int STOPPED = 1;

    public Sound(byte[] data, int type) {
    }

    public void setGain(int gain) {
    }

    /**
     * An empty body, so nothing is heard, unlike Nokia's Sound, which plays the data.
     */
    public void play(int loop) {
    }

    public int getState() {
        return STOPPED;
    }
}
