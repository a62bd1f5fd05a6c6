/*
 * Declares a pull decoder of 16-bit PCM: callers read interleaved samples and ask for the channel
 * count and rate.
 */
package com.badlogic.gdx.audio.io;

import com.badlogic.gdx.utils.Disposable;

/**
 * Stand-in for libGDX's former audio decoder interface (removed from libGDX): reads 16-bit PCM
 * samples, interleaved by channel.
 */
public abstract class Decoder implements Disposable {

    /**
     * Fills the buffer from the offset; fewer samples than asked only at the end of the stream.
     *
     * @return the number of samples read
     */
    public abstract int readSamples(short[] samples, int offset, int numSamples);

    public abstract int getChannels();

    public abstract int getRate();
}
