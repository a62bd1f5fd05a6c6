/*
 * Decodes an MP3 file to 16-bit PCM with jlayer. The constructor reads the first frame header,
 * which fixes the channel count and rate for the whole file. readSamples decodes one frame at a
 * time into the output buffer and copies samples out two bytes each. It reads the next header
 * ahead, so a null header means the stream has ended.
 */
package com.badlogic.gdx.audio.io;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.MP3Decoder;
import javazoom.jl.decoder.OutputBuffer;

/**
 * Stand-in for libGDX's former native MP3 decoder (removed from libGDX): hands the file to the
 * pure-Java jlayer decoder.
 */
public class Mpg123Decoder extends Decoder {

    private final Bitstream bitstream;
    private final MP3Decoder decoder = new MP3Decoder();
    private final OutputBuffer output;
    private final int channels;
    private final int rate;
    private Header header;
    private byte[] frame = new byte[0];
    private int frameLength;
    private int framePosition;

    public Mpg123Decoder(FileHandle file) {
        bitstream = new Bitstream(file.read());
        try {
            header = bitstream.readFrame();
        } catch (JavaLayerException e) {
            throw new GdxRuntimeException("Couldn't read " + file, e);
        }
        if (header == null) {
            throw new GdxRuntimeException("No MP3 frame in " + file);
        }
        channels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
        rate = header.frequency();
        output = new OutputBuffer(channels, false);
        decoder.setOutputBuffer(output);
    }

    @Override
    public int readSamples(short[] samples, int offset, int numSamples) {
        int read = 0;
        try {
            while (read < numSamples) {
                if (framePosition >= frameLength) {
                    if (header == null) {
                        break;
                    }
                    decoder.decodeFrame(header, bitstream);
                    bitstream.closeFrame();
                    frameLength = output.reset();
                    frame = output.getBuffer();
                    framePosition = 0;
                    header = bitstream.readFrame();
                    continue;
                }
                // little-endian 16-bit samples
                samples[offset + read++] = (short) ((frame[framePosition] & 0xff) | (frame[framePosition + 1] << 8));
                framePosition += 2;
            }
        } catch (JavaLayerException e) {
            throw new GdxRuntimeException("Couldn't decode MP3", e);
        }
        return read;
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public int getRate() {
        return rate;
    }

    @Override
    public void dispose() {
        try {
            bitstream.close();
        } catch (JavaLayerException e) {
            throw new GdxRuntimeException(e);
        }
    }
}
