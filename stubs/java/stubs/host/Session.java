// The start's run of the app under Robolectric (a JUnit class only so that Robolectric's runner hosts it; Start runs it):
// follows every activity the app starts, prints each screen and dialog, and carries out commands from standard input.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.braverix.speechtotext.ui.MyApplication;
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = MediaScanner.class, qualifiers = "w411dp-h891dp")
public class Session {
    private static final long STEP = 50;
    private static final String HELP = "commands: tap <id or text> | type <id> <text> | back | wait <seconds> | show | quit";

    /** An activity the run keeps, as the phone's task does. */
    private static final class Entry {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Intent intent;
        Entry requester;
        boolean forResult;
        boolean resumed = true;
    }

    private final List<Entry> stack = new ArrayList<>();
    private Application app;
    private PrintStream out;
    private String shown = "";
    private String lastRender = "";
    private String lastKey = "";
    private int toasts;

    @Test
    public void run() throws Exception {
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        app = RuntimeEnvironment.getApplication();
        Host.install(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch != null ? launch : new Intent().setClassName(app, "com.braverix.speechtotext.ui.SplashActivity"), false);
        lastRender = render();
        lastKey = key();
        settle(2000, 15000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            out.println("> " + line);
            String[] w = line.split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            if (w[0].equals("quit")) return;
            if (w[0].equals("show")) {
                step();
                out.print(shown = lastRender);
            } else if (w[0].equals("wait") && arg.matches("\\d+(\\.\\d+)?")) {
                settle(Long.MAX_VALUE, (long) (Double.parseDouble(arg) * 1000));
            } else if (w[0].equals("tap") || w[0].equals("type") || w[0].equals("back")) {
                if (w[0].equals("tap")) tap(arg);
                else if (w[0].equals("type")) type(arg);
                else back();
                settle(1000, 4000);
            } else {
                out.println(HELP);
            }
        }
        if (stack.isEmpty()) out.println("(the app has closed)");
    }

    // ---- time: the main looper runs in small steps, its clock kept with real time so that replies and timers both come

    /** Runs until the screen has not changed for quiet ms, or max ms have passed; then prints it if it changed. */
    private void settle(long quiet, long max) throws Exception {
        long start = SystemClock.uptimeMillis();
        long stable = start;
        while (!stack.isEmpty() && SystemClock.uptimeMillis() - start < max && SystemClock.uptimeMillis() - stable < quiet) {
            String before = lastRender;
            step();
            if (!lastRender.equals(before)) stable = SystemClock.uptimeMillis();
        }
        emit(lastRender);
    }

    /**
     * One step of STEP ms: the main looper runs each task as it falls due (one at a time, so that a task that posts
     * itself again spins as on a phone instead of running ahead of the clock), the step's real time passes, and
     * the clock moves to its end.
     */
    private void step() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + STEP;
        long realEnd = Instant.now().toEpochMilli() + STEP;
        while (Instant.now().toEpochMilli() < realEnd) {
            long next = main.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > end) {
                Thread.sleep(Math.max(0, realEnd - Instant.now().toEpochMilli()));
                break;
            }
            main.runOneTask();
        }
        SystemClock.setCurrentTimeMillis(end);
        follow();
        if (!stack.isEmpty()) frame(top().activity.getWindow().getDecorView());
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        String render = render();
        String key = key();
        // a screen the app left before the run settled on it is printed as it was last seen
        if (!key.equals(lastKey)) emit(lastRender);
        lastRender = render;
        lastKey = key;
    }

    /** What the phone's drawing of a frame does for scrolls in progress (Robolectric draws none): computeScroll. */
    private static void frame(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frame(((ViewGroup) v).getChildAt(i));
        }
    }

    private void emit(String render) {
        if (!render.equals(shown)) {
            out.print(render);
            shown = render;
        }
    }

    // ---- activities

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Takes the activities the app has started (oldest first) and closes those that have finished. */
    private void follow() throws Exception {
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) started.add(0, r);
        for (IntentForResult r : started) open(r.intent, r.requestCode >= 0);
        closeFinished();
    }

    private void open(Intent intent, boolean forResult) throws Exception {
        Entry requester = top();
        ComponentName cn = intent.resolveActivity(app.getPackageManager());
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            out.println("(the app asked the phone for " + intent + "; nothing here answers it)");
            if (forResult && requester != null) shadowOf(requester.activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
            return;
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(cn, 0);
        int flags = intent.getFlags();
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        Entry same = null;
        for (Entry e : stack) {
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) e.activity.finish();
            else if (e.activity.getClass().getName().equals(cn.getClassName()) && !e.activity.isFinishing()) same = e;
        }
        if (same != null && (clearTop || same == requester)) {
            for (int i = stack.indexOf(same) + 1; clearTop && i < stack.size(); i++) stack.get(i).activity.finish();
            if (singleTop) {
                closeFinished();
                same.controller.pause().newIntent(intent).resume();
                return;
            }
            if (clearTop) same.activity.finish();
        }
        Class<? extends Activity> cls = Class.forName(cn.getClassName(), true, app.getClassLoader()).asSubclass(Activity.class);
        if (requester != null && requester.resumed) requester.controller.pause();
        Entry e = new Entry();
        e.intent = intent;
        e.forResult = forResult;
        e.requester = requester;
        e.controller = Robolectric.buildActivity(cls, new Intent(intent).setComponent(cn)).setup();
        e.activity = e.controller.get();
        if (requester != null && requester.resumed) {
            requester.controller.stop();
            requester.resumed = false;
        }
        stack.add(e);
        closeFinished();
    }

    /** Destroys finished activities, hands a result to whoever asked for it, and resumes the one now on top. */
    private void closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.activity.isFinishing()) continue;
            stack.remove(i);
            if (e.resumed) e.controller.pause().stop();
            if (e.forResult && stack.contains(e.requester) && !e.requester.activity.isFinishing()) {
                shadowOf(e.requester.activity).receiveResult(e.intent,
                        shadowOf(e.activity).getResultCode(), shadowOf(e.activity).getResultIntent());
            }
            e.controller.destroy();
        }
        Entry top = top();
        if (top != null && !top.resumed) {
            top.controller.restart().resume();
            top.resumed = true;
        }
    }

    // ---- what the screen shows

    private List<Dialog> dialogs(Activity activity) {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (c == activity || !(c instanceof Activity))) list.add(d);
        }
        return list;
    }

    /** The window a person's finger or back key reaches: the top dialog, else the top activity. */
    private View window() {
        List<Dialog> d = dialogs(top().activity);
        return d.isEmpty() ? top().activity.getWindow().getDecorView() : d.get(d.size() - 1).getWindow().getDecorView();
    }

    private String key() {
        Entry top = top();
        if (top == null) return "";
        StringBuilder sb = new StringBuilder(String.valueOf(System.identityHashCode(top.activity)));
        for (Dialog d : dialogs(top.activity)) sb.append(' ').append(System.identityHashCode(d));
        return sb.toString();
    }

    private String render() {
        Entry top = top();
        if (top == null) return "";
        StringBuilder sb = new StringBuilder("== screen " + top.activity.getClass().getName() + "\n");
        dump(top.activity.getWindow().getDecorView(), sb);
        for (Dialog d : dialogs(top.activity)) {
            sb.append("== dialog ").append(d.getClass().getName()).append('\n');
            dump(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) != 0x7f) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static CharSequence text(View v) {
        if (!(v instanceof TextView)) return "";
        CharSequence t = ((TextView) v).getText();
        CharSequence hint = ((TextView) v).getHint();
        return t.length() == 0 && v instanceof EditText && hint != null ? "(hint) " + hint : t;
    }

    /** Whether a person sees the view: visible and not outside the screen (as the pages beside a ViewPager's are). */
    private static boolean seen(View v) {
        return v.getVisibility() == View.VISIBLE && v.getGlobalVisibleRect(new Rect());
    }

    /** One line for each view on screen that has an id of the app or a text, in the order of the view tree. */
    private static void dump(View v, StringBuilder sb) {
        if (!seen(v)) return;
        String id = idName(v);
        String text = text(v).toString().replace("\n", "\\n");
        if (id != null || !text.isEmpty()) {
            sb.append("  ");
            if (id != null) sb.append('#').append(id).append(' ');
            if (!text.isEmpty()) sb.append('"').append(text).append("\" ");
            if (v instanceof Checkable) sb.append(((Checkable) v).isChecked() ? "[checked] " : "[unchecked] ");
            if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) {
                sb.append("progress=").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax()).append(' ');
            }
            Drawable img = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
            if (img != null && shadowOf(img).getCreatedFromResId() > 0) {
                sb.append("image=").append(v.getResources().getResourceEntryName(shadowOf(img).getCreatedFromResId())).append(' ');
            }
            if (v.isSelected()) sb.append("[selected] ");
            if (!v.isEnabled()) sb.append("[disabled] ");
            sb.setLength(sb.length() - 1);
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    // ---- commands

    /** The first view on screen with that id, else with that text, else whose text holds it. */
    private static View find(View v, String what, int pass) {
        if (!seen(v)) return null;
        String text = text(v).toString();
        if (pass == 0 ? what.equals(idName(v)) : pass == 1 ? text.trim().equals(what) : text.contains(what)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), what, pass);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View find(String what) {
        View root = window();
        for (int pass = 0; pass < 3; pass++) {
            View v = find(root, what, pass);
            if (v != null) return v;
        }
        out.println("(nothing on this screen is '" + what + "')");
        return null;
    }

    private void tap(String what) {
        View v = find(what);
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v == null || !v.isClickable()) {
            if (v != null) out.println("('" + what + "' does not respond to a tap)");
        } else if (!v.isEnabled()) {
            out.println("('" + what + "' is disabled)");
        } else {
            v.performClick();
        }
    }

    /** Types the text into the field, then presses the keyboard's action key, as a person does. */
    private void type(String arg) {
        String[] w = arg.split("\\s+", 2);
        View v = find(w[0]);
        if (!(v instanceof TextView)) {
            if (v != null) out.println("('" + w[0] + "' takes no text)");
            return;
        }
        TextView field = (TextView) v;
        field.requestFocus();
        field.setText(w.length > 1 ? w[1] : "");
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action <= EditorInfo.IME_ACTION_NONE ? EditorInfo.IME_ACTION_DONE : action);
    }

    /** The back key, to the top dialog or else the top activity. */
    private void back() {
        List<Dialog> d = dialogs(top().activity);
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (d.isEmpty()) top().activity.dispatchKeyEvent(event);
            else d.get(d.size() - 1).dispatchKeyEvent(event);
        }
    }
}
