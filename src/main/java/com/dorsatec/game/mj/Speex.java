package com.dorsatec.game.mj;

import java.io.StreamCorruptedException;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

/** Narrowband Speex at 8 kHz mono: a 320-byte frame of 16-bit little-endian PCM is one packet. */
public class Speex {
    private static final SpeexEncoder encoder = new SpeexEncoder();
    private static final SpeexDecoder decoder = new SpeexDecoder();

    static {
        encoder.init(0, 8, 8000, 1);
        decoder.init(0, 8000, 1, false);
    }

    /** Encodes the 320-byte frame in into out and returns the encoded length. */
    public static int doEncode(byte[] in, byte[] out) {
        synchronized (encoder) {
            encoder.processData(in, 0, 320);
            return encoder.getProcessedData(out, 0);
        }
    }

    /** Decodes one packet to a 320-byte frame; a packet that can't be read is decoded as lost. */
    public static byte[] doDecode(byte[] in, int offset, int len) {
        synchronized (decoder) {
            try {
                decoder.processData(in, offset, len);
            } catch (StreamCorruptedException e) {
                try {
                    decoder.processData(true);
                } catch (StreamCorruptedException lost) {
                    throw new IllegalStateException(lost);
                }
            }
            byte[] out = new byte[decoder.getProcessedDataByteSize()];
            decoder.getProcessedData(out, 0);
            return out;
        }
    }
}
