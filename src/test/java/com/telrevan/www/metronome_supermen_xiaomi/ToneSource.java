package com.telrevan.www.metronome_supermen_xiaomi;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * Robolectric's microphone, fed tone by tone: the recording waits for each block of samples, and
 * the caller waits until the block has been read whole. An empty block ends the recording.
 */
class ToneSource implements ShadowAudioRecord.AudioRecordSource {
    static final int SAMPLE_RATE = 22050;
    static final int BUFFER = 1024;

    private final BlockingQueue<byte[]> blocks = new LinkedBlockingQueue<>();
    private final Semaphore consumed = new Semaphore(0);
    private byte[] current;
    private int position;

    ToneSource() {
        ShadowAudioRecord.setSource(this);
    }

    /** 16-bit little-endian samples of a sine, whole buffers long; 0 Hz gives silence. */
    static byte[] tone(double hz, double seconds) {
        int buffers = (int) Math.ceil(seconds * SAMPLE_RATE / BUFFER);
        byte[] bytes = new byte[buffers * BUFFER * 2];
        for (int i = 0; i < bytes.length / 2; i++) {
            short sample = (short) (12000 * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE));
            bytes[2 * i] = (byte) sample;
            bytes[2 * i + 1] = (byte) (sample >> 8);
        }
        return bytes;
    }

    void play(byte[] block) throws InterruptedException {
        blocks.put(block);
        consumed.acquire();
    }

    /** Ends the recording and waits for every reading thread to finish. */
    void end() throws InterruptedException {
        blocks.put(new byte[0]);
        for (Thread thread : dispatcherThreads()) {
            thread.join();
        }
    }

    static Thread[] dispatcherThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("Audio Dispatcher")).toArray(Thread[]::new);
    }

    @Override
    public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        try {
            while (current == null || position == current.length) {
                if (current != null && current.length == 0) {
                    return -1;
                }
                if (current != null) {
                    consumed.release();
                }
                current = blocks.take();
                position = 0;
            }
        } catch (InterruptedException e) {
            return -1;
        }
        int count = Math.min(size, current.length - position);
        System.arraycopy(current, position, data, offset, count);
        position += count;
        return count;
    }
}
