package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

/**
 * Stand-in for TarsosDSP's Android microphone factory, which no registry serves. It records
 * 16-bit mono PCM from the microphone with AudioRecord and hands it to TarsosDSP's own
 * AudioDispatcher; the stream ends when the recording gives no more data.
 */
public final class AudioDispatcherFactory {

    private AudioDispatcherFactory() {
    }

    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int audioBufferSize, int bufferOverlap) {
        int channel = AudioFormat.CHANNEL_IN_MONO;
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        // Too small a buffer is raised to the device minimum here. TarsosDSP's own factory throws
        // IllegalArgumentException when that minimum exceeds audioBufferSize.
        int bufferBytes = Math.max(AudioRecord.getMinBufferSize(sampleRate, channel, encoding), audioBufferSize * 2);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channel, encoding, bufferBytes);
        final TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false);
        audioRecord.startRecording();
        TarsosDSPAudioInputStream stream = new TarsosDSPAudioInputStream() {
            @Override
            public int read(byte[] buffer, int offset, int length) {
                int count = audioRecord.read(buffer, offset, length);
                return count > 0 ? count : -1;
            }

            @Override
            public long skip(long bytes) {
                throw new UnsupportedOperationException("a live recording cannot skip");
            }

            @Override
            public void close() {
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.stop();
                    audioRecord.release();
                }
            }

            @Override
            public TarsosDSPAudioFormat getFormat() {
                return format;
            }

            @Override
            public long getFrameLength() {
                return -1;
            }
        };
        return new AudioDispatcher(stream, audioBufferSize, bufferOverlap);
    }
}
