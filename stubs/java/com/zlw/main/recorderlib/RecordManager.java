// Stands for the recorder library (com.zlw.main.recorderlib): records 16 kHz mono 16-bit PCM from
// android.media.AudioRecord on a worker thread into <dir><name>.wav; callbacks run on the main thread.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState;
import com.zlw.main.recorderlib.recorder.listener.RecordFftDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;
import com.zlw.main.recorderlib.recorder.listener.RecordTimeListener;
import com.zlw.main.recorderlib.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RecordManager {
    private static final int RATE = 16000, BYTES_PER_SEC = RATE * 2;
    private static RecordManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private RecordConfig.RecordFormat format = RecordConfig.RecordFormat.WAV;
    private String dir = "", name = "record";
    private RecordState state = RecordState.IDLE;
    private RecordStateListener stateListener;
    private RecordResultListener resultListener;
    private RecordFftDataListener fftListener;
    private RecordTimeListener timeListener;
    private File file;
    private RandomAccessFile out;
    private long dataBytes;
    private Thread worker;
    private volatile boolean running;

    public static synchronized RecordManager getInstance() {
        if (instance == null) instance = new RecordManager();
        return instance;
    }

    /**
     * The library's init keeps the application for its recording; this stub ignores it and only
     * sets the log flag.
     */
    public void init(Application application, boolean showLog) {
        Logger.debug = showLog;
    }

    public void changeFormat(RecordConfig.RecordFormat format) { this.format = format; }

    public void changeRecordDir(String dir) { this.dir = dir; }

    public void recordFileName(String name) { this.name = name; }

    public void setRecordStateListener(RecordStateListener l) { stateListener = l; }

    public void setRecordResultListener(RecordResultListener l) { resultListener = l; }

    public void setRecordFftDataListener(RecordFftDataListener l) { fftListener = l; }

    public void setRecordTimeListener(RecordTimeListener l) { timeListener = l; }

    /** Starts a new file; ignored while a recording is running or paused. */
    public void start() {
        if (state == RecordState.RECORDING || state == RecordState.PAUSE) return;
        try {
            new File(dir).mkdirs();
            file = new File(dir, name + "." + format.name().toLowerCase());
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            out.write(new byte[44]);
            dataBytes = 0;
        } catch (IOException e) {
            error(e.toString());
            return;
        }
        record();
    }

    public void pause() {
        if (state != RecordState.RECORDING) return;
        halt();
        setState(RecordState.PAUSE);
    }

    public void resume() {
        if (state == RecordState.PAUSE) record();
    }

    /** Ends the file: fixes up the WAV header and reports the file. */
    public void stop() {
        if (state != RecordState.RECORDING && state != RecordState.PAUSE) return;
        halt();
        setState(RecordState.STOP);
        try {
            writeHeader();
            out.close();
        } catch (IOException e) {
            error(e.toString());
        }
        final File result = file;
        setState(RecordState.FINISH);
        onMain(() -> { if (resultListener != null) resultListener.onResult(result); });
    }

    /** Renames the current file (if any) and names the next ones. */
    public void changeFileName(String name) {
        this.name = name;
        if (state == RecordState.RECORDING || state == RecordState.PAUSE) {
            File renamed = new File(dir, name + "." + format.name().toLowerCase());
            if (file.renameTo(renamed)) file = renamed;
        }
    }

    private void record() {
        running = true;
        worker = new Thread(this::loop, "recorder");
        worker.start();
        setState(RecordState.RECORDING);
    }

    private void halt() {
        running = false;
        try {
            worker.join();
        } catch (InterruptedException ignored) {
        }
    }

    private void loop() {
        long begin = System.nanoTime(), read = 0;
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), BYTES_PER_SEC / 10);
        AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
            rec.release();
            error("AudioRecord not initialized");
            return;
        }
        byte[] buf = new byte[size];
        rec.startRecording();
        try {
            while (running) {
                // Reads at most what has been spoken since the start, in blocks of 50 ms or more, so
                // a source that answers at once (an emulated microphone) fills the file at real speed.
                int want = (int) Math.min(size, ((System.nanoTime() - begin) * BYTES_PER_SEC / 1_000_000_000L - read) & ~1L);
                if (want < BYTES_PER_SEC / 20) {
                    Thread.sleep(10);
                    continue;
                }
                int n = rec.read(buf, 0, want);
                if (n <= 0) break;
                read += n;
                out.write(buf, 0, n);
                dataBytes += n;
                final long time = dataBytes * 1000 / BYTES_PER_SEC;
                final byte[] fft = fft(buf, n);
                main.post(() -> {
                    if (timeListener != null) timeListener.onTime(time);
                    if (fftListener != null) fftListener.onFftData(fft);
                });
            }
        } catch (IOException | InterruptedException e) {
            error(e.toString());
        } finally {
            rec.stop();
            rec.release();
        }
    }

    /** Magnitudes (0..127, log scale) of 64 frequency bands over the last 128 samples of the block. */
    private static byte[] fft(byte[] pcm, int len) {
        int n = Math.min(128, len / 2), off = len - n * 2;
        byte[] mag = new byte[64];
        for (int k = 0; k < 64 && n > 0; k++) {
            double re = 0, im = 0;
            for (int i = 0; i < n; i++) {
                double s = (short) ((pcm[off + 2 * i] & 0xff) | (pcm[off + 2 * i + 1] << 8));
                re += s * Math.cos(2 * Math.PI * k * i / n);
                im -= s * Math.sin(2 * Math.PI * k * i / n);
            }
            mag[k] = (byte) Math.min(127, 10 * Math.log10(1 + Math.hypot(re, im) / n) * 2.8);
        }
        return mag;
    }

    private void writeHeader() throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (36 + dataBytes)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(RATE));
        out.writeInt(Integer.reverseBytes(BYTES_PER_SEC));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataBytes));
    }

    private void setState(RecordState s) {
        state = s;
        onMain(() -> { if (stateListener != null) stateListener.onStateChange(s); });
    }

    private void error(String msg) {
        onMain(() -> { if (stateListener != null) stateListener.onError(msg); });
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }
}
