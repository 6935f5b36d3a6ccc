// Stands in for the android-recording library's AudioRecordingThread: records the microphone with
// AudioRecord into a 16-bit mono WAV file, handing each buffer's magnitudes to the handler.
package com.skd.androidrecording.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioRecordingThread extends Thread {
    private static final int RATE = 44100;
    private static final int BANDS = 64;
    private final String fileName;
    private final AudioRecordingHandler handler;
    private volatile boolean recording = true;

    public AudioRecordingThread(String fileName, AudioRecordingHandler handler) {
        this.fileName = fileName;
        this.handler = handler;
    }

    @Override
    public void run() {
        int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            recorder.startRecording();
        } catch (Exception e) {
            // reported below
        }
        if (recorder == null || recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (recorder != null) {
                recorder.release();
            }
            handler.onRecordingError();
            return;
        }
        try {
            write(recorder, size / 2);
        } catch (IOException e) {
            recorder.release();
            handler.onRecordSaveError();
            return;
        }
        recorder.release();
        handler.onRecordSuccess();
    }

    private void write(AudioRecord recorder, int samples) throws IOException {
        RandomAccessFile file = new RandomAccessFile(fileName, "rw");
        try {
            file.setLength(0);
            file.write(header(0));
            short[] buffer = new short[samples];
            ByteBuffer bytes = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
            int length = 0;
            while (recording) {
                long start = System.nanoTime();
                int n = recorder.read(buffer, 0, samples);
                if (n > 0) {
                    bytes.asShortBuffer().put(buffer, 0, n);
                    file.write(bytes.array(), 0, n * 2);
                    length += n * 2;
                    // These are per-band peak amplitudes, not an FFT as in the library. Each of
                    // the 64 bands takes the loudest sample in its slice of the buffer, shifted
                    // down 8 bits and capped at 127. For example, 1024 samples give 16 per band,
                    // and a sample of -20000 gives 78.
                    byte[] magnitudes = new byte[BANDS];
                    for (int i = 0; i < n; i++) {
                        int band = i * BANDS / n;
                        magnitudes[band] = (byte) Math.max(magnitudes[band], Math.min(127, Math.abs(buffer[i]) >> 8));
                    }
                    handler.onFftDataCapture(magnitudes);
                }
                // Keeps to the sample rate where read() returns at once instead of waiting for sound.
                long wait = samples * 1000L / RATE - (System.nanoTime() - start) / 1000000;
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            file.seek(0);
            file.write(header(length));
        } finally {
            file.close();
        }
    }

    private static byte[] header(int length) {
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes()).putInt(36 + length).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(length).array();
    }

    /** Ends the recording and waits until the file is written. */
    public void stopRecording() {
        recording = false;
        try {
            join();
        } catch (InterruptedException e) {
            // the file is finished by the thread itself
        }
    }
}
