// Stands for the recorder library's (com.zlw.main.recorderlib) format setting; only WAV is used.
package com.zlw.main.recorderlib.recorder;

public class RecordConfig {
    public enum RecordFormat { WAV }
}
