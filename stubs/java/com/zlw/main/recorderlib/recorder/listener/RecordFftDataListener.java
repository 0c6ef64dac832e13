// Stands for the recorder library's (com.zlw.main.recorderlib) RecordFftDataListener, called on the main thread.
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordFftDataListener {
    void onFftData(byte[] data);
}
