// Stands for the recorder library's (com.zlw.main.recorderlib) recording states.
package com.zlw.main.recorderlib.recorder;

public class RecordHelper {
    public enum RecordState { IDLE, RECORDING, PAUSE, STOP, FINISH }
}
