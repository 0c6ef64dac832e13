// Stands for the native ffmpeg library the app linked: runs Debian's `ffmpeg` program with the same
// argument array and reports begin, progress (output time= against the input Duration:) and end.
package stubs.ffmpeg;

import com.braverix.speechtotext.listener.IHandlerListener;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegEngine {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /** Runs the command in the calling thread; cmd[0] ("ffmpeg") is the program. */
    public static void execute(String[] cmd, IHandlerListener listener) {
        listener.onBegin();
        int code;
        String last = "";
        try {
            Process p = new ProcessBuilder(cmd).redirectInput(new File("/dev/null")).redirectOutput(new File("/dev/null")).start();
            // ffmpeg ends its progress lines with '\r', so both '\r' and '\n' end a line.
            Reader in = new InputStreamReader(p.getErrorStream());
            StringBuilder line = new StringBuilder();
            long total = limit(cmd), duration = 0;
            for (int c; (c = in.read()) != -1; ) {
                if (c != '\r' && c != '\n') { line.append((char) c); continue; }
                if (line.length() == 0) continue;
                last = line.toString();
                line.setLength(0);
                Matcher m = DURATION.matcher(last);
                if (duration == 0 && m.find()) {
                    duration = millis(m);
                    if (total <= 0 || total > duration) total = duration;
                }
                m = TIME.matcher(last);
                if (total > 0 && m.find()) {
                    listener.onProgress((int) Math.min(100, millis(m) * 100 / total), (int) total);
                }
            }
            code = p.waitFor();
        } catch (Exception e) {
            code = -1;
            last = e.toString();
        }
        listener.onEnd(code, last);
    }

    /** The output length a "-t" option asks for, in ms, or 0. */
    private static long limit(String[] cmd) {
        for (int i = 0; i + 1 < cmd.length; i++) {
            if ("-t".equals(cmd[i]) && cmd[i + 1].matches("\\d+(\\.\\d+)?")) return (long) (Double.parseDouble(cmd[i + 1]) * 1000);
        }
        return 0;
    }

    private static long millis(Matcher m) {
        return (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60) * 1000
                + (long) (Double.parseDouble(m.group(3)) * 1000);
    }
}
