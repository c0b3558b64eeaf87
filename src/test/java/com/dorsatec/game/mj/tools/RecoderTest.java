/*
 * Exercises Recoder's record, send, encode and play paths under Robolectric. ShadowAudioRecord
 * sources stand in for the microphone, and a ShadowAudioTrack listener counts the bytes handed to
 * playback. Native calls are read back from ShadowJniCall. @Before creates AppActivity so
 * getGamePath works, and releases the shared Recoder before taking one for this test.
 */
package com.dorsatec.game.mj.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorsatec.game.mj.AppActivity;
import com.dorsatec.game.mj.ShadowJniCall;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class RecoderTest {
    /**
     * Bytes handed to any AudioTrack, summed across playback threads.
     */
    private final AtomicInteger played = new AtomicInteger();
    private Recoder recoder;

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        Recoder.releaseRecoder();
        recoder = Recoder.getRecoder();
        ShadowJniCall.calls.clear();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
    }

    /**
     * Polls every 10 ms for at most 500 tries, about five seconds, then asserts, so a timeout
     * fails the test instead of hanging it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
            Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    private static HashMap<String, String> params(String key, String value) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        return params;
    }

    /** The microphone gives 3200 bytes, 640 a read, then nothing; returns once the thread is past them. */
    private void record() throws InterruptedException {
        AtomicInteger left = new AtomicInteger(3200);
        AtomicInteger emptyReads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read gives at most 640 bytes and never more than is left, so 3200 bytes
                // come as five reads of 640, then reads of 0.
                int n = Math.min(Math.min(size, 640), left.get());
                left.addAndGet(-n);
                if (n == 0)
                    emptyReads.incrementAndGet();
                return n;
            }
        });
        recoder.startRecoder(params("id", "7"));
        // The first empty read shows the recording thread has consumed all 3200 bytes.
        waitFor(() -> emptyReads.get() > 0);
    }

    @Test
    public void recordingIsEncodedAndSentOnlyWhenAsked() throws Exception {
        record();
        recoder.stopRecoder(params("send", "true"));
        List<Object> sent = ShadowJniCall.calls.get(0);
        // 3200 bytes are ten 320-byte frames at 38 bytes each when encoded, so one sendbuf of 380
        // bytes is expected.
        assertEquals(380, ((byte[]) sent.get(1)).length);
        assertEquals(List.of(1, 380), List.of(ShadowJniCall.calls.size(), sent.get(2)));

        ShadowJniCall.calls.clear();
        record();
        recoder.stopRecoder(params("send", "false"));
        // With send false, the later sendMemVoice is still expected to send nothing.
        recoder.sendMemVoice();
        assertTrue(ShadowJniCall.calls.isEmpty());

        CountDownLatch reading = new CountDownLatch(1), stopped = new CountDownLatch(1);
        AtomicReference<Thread> reader = new AtomicReference<Thread>();
        // This read blocks until the test has stopped recording and then returns a full buffer, so
        // the only audio arrives after the stop.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                reader.set(Thread.currentThread());
                reading.countDown();
                try {
                    stopped.await();
                } catch (InterruptedException e) {
                }
                return size;
            }
        });
        recoder.startRecoder(params("id", "8"));
        reading.await();
        recoder.stopRecoder(params("send", "true"));
        stopped.countDown();
        // Joining the reader waits for that late read to finish before checking that nothing was
        // sent.
        reader.get().join();
        recoder.sendMemVoice();
        assertTrue("a read that ends after the stop is dropped", ShadowJniCall.calls.isEmpty());
    }

    @Test
    public void queuedPacketsArePlayedWithMusicOff() throws Exception {
        byte[] packet = recoder.encode(new byte[700]);
        // 700 bytes fill two 320-byte frames and part of a third, so three 38-byte packets are
        // expected.
        assertEquals(3 * 38, packet.length);
        recoder.playData(packet, packet.length);
        recoder.playData(packet, packet.length);
        waitFor(() -> ShadowJniCall.calls.size() == 4);
        // Two packets of three frames each decode to 320 bytes per frame: 6 × 320 = 1920 bytes
        // played.
        assertEquals(6 * 320, played.get());
        List<Object> off = List.of("changeMusic", 0), on = List.of("changeMusic", 1);
        // Music is expected to go off before each queued packet plays and back on after it.
        assertEquals(List.of(off, on, off, on), ShadowJniCall.calls);

        // Four threads each queue 250 packets at the same time. All 1000 plays must still add one
        // off and one on call, 2000 in all.
        for (int n = 0; n < 4; n++) {
            Thread network = new Thread(() -> {
                for (int i = 0; i < 250; i++)
                    recoder.playData(packet, packet.length);
            });
            // Daemon threads can't keep the test JVM running if playback stalls.
            network.setDaemon(true);
            network.start();
        }
        waitFor(() -> ShadowJniCall.calls.size() == 4 + 2 * 1000);
    }

    @Test
    public void hexVoiceIsDecodedAndPlayed() {
        byte[] packet = recoder.encode(new byte[960]);
        // The packet travels as lowercase hex text. 960 bytes are three frames, so 960 bytes are
        // played.
        recoder.playData(Recoder.byte2hex(packet, packet.length));
        assertEquals(960, played.get());
        // A 38-byte packet of 0xff bytes can't be read and is expected to play as one lost
        // 320-byte frame.
        recoder.playData("ff".repeat(38));
        assertEquals("a packet that can't be read is played as lost", 960 + 320, played.get());
        assertEquals("0aff", Recoder.byte2hex(new byte[] {0x0A, (byte) 0xFF}, 2));
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, Recoder.hex2byte("0aff"));
        // hex2byte gives null for an odd length, a non-hex digit, or empty text.
        assertNull(Recoder.hex2byte("abc"));
        assertNull(Recoder.hex2byte("zz"));
        assertNull(Recoder.hex2byte(""));
    }

    @Test
    public void recordingFileIsSentConvertedAndPlayed() throws Exception {
        recoder.startRecoder(params("id", "7"));
        recoder.stopRecoder();
        byte[] pcm = new byte[640];
        Arrays.fill(pcm, (byte) 3);
        // The recording file for id 7 is overwritten with 640 bytes of a known value, so the
        // checks below depend only on this content.
        Files.write(new File(AppActivity.getGamePath() + "cache/rec/7.data").toPath(), pcm);

        recoder.sendVoice();
        List<Object> sent = ShadowJniCall.calls.get(0);
        // sendVoice is expected to send the file's raw bytes: the first len bytes sent equal the
        // file.
        assertArrayEquals(pcm, Arrays.copyOf((byte[]) sent.get(1), (Integer) sent.get(2)));
        // 640 bytes are two frames, so two 38-byte packets at two hex digits per byte make 152
        // characters.
        assertEquals(2 * 38 * 2, recoder.convToStr().length());
        recoder.play();
        recoder.play();
        // Two play calls together are expected to play the 640 bytes only once.
        assertEquals(640, played.get());

        File out = new File(AppActivity.getGamePath(), "out.spx");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            recoder.writeToFile(new byte[700], stream);
        }
        // For 700 bytes, writeToFile is expected to write the same three 38-byte packets that
        // encode returns.
        assertEquals(3 * 38, out.length());
    }
}
