/*
 * Stand-in for the phone's Nokia sound API (com.nokia.mid.sound): the speaker is a device,
 * so this keeps the sound's data and whether it is playing, and makes no noise.
 */
package com.nokia.mid.sound;

public class Sound {
    private final byte[] data;
    private final int type;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    /**
     * loops is ignored here; Nokia's Sound plays the tone that many times.
     */
    public void play(int loops) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
