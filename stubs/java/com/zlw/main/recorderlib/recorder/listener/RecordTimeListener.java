// Stands for the recorder library's (com.zlw.main.recorderlib) RecordTimeListener, called on the main thread.
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordTimeListener {
    void onTime(long time);
}
