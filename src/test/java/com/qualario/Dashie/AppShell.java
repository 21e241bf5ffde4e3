package com.qualario.Dashie;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import com.qualario.Dashie.halite.license.LicenseServerClient;
import licenseserver.LicenseServerStub;
import homeassistant.HomeAssistantStub;
import com.qualario.Dashie.halite.voice.SampleUploader;
import standin.AssistPipelineStandIn;
import standin.HaVoiceStandInServer;
import standin.SampleUploadStandIn;
import org.robolectric.shadows.ShadowActivity;
import java.util.Arrays;
import android.view.MotionEvent;
import android.os.SystemClock;
import org.robolectric.RuntimeEnvironment;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.pm.PackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: hosts the launcher activity under Robolectric in one long-lived process, driven from
 * standard input one line at a time (tree, click, longclick, text, back, wait, shot, quit).
 * Run it with JUnitCore (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppShell {
    /**
     * The top of the stack is the activity shown and the rest lie paused beneath it. settle pushes
     * activities the app starts and pops finished ones, but never the bottom one, so current()
     * always has an activity.
     */
    private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * The permission request already answered by "grant", so it is neither answered twice nor
     * announced again after each command.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * How many toasts have been printed. When several toasts appear between two settles, only the
     * latest one's text is printed.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        // bindService creates and binds the app's own services (the kiosk API service)
        System.setProperty("robolectric.bindRealServices", "true");
        // Standard input is read on its own thread so the main thread can keep running the main
        // looper while no command arrives.
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) lines.put(l);
            } catch (Exception ignored) {
            }
            // At end of input or on a read error, "quit" is queued, so the loop ends and the
            // activities are destroyed instead of polling forever.
            lines.add("quit");
        });
        // As a daemon, a reader still blocked on standard input does not keep the JVM alive after
        // quit.
        reader.setDaemon(true);
        reader.start();
        // Port 0 lets the server pick a free port. Its URL reaches the client before any activity
        // is built.
        LicenseServerClient.setServerUrl(new LicenseServerStub(0).start().url());
        // -Ddevice.manufacturer=Amazon: the emulated tablet's maker (the code gives Amazon tablets the native login)
        if (System.getProperty("device.manufacturer") != null) org.robolectric.shadows.ShadowBuild.setManufacturer(System.getProperty("device.manufacturer"));
        // Home Assistant on 127.0.0.1:8123; its users come from -Dha.users=name:password,...
        HomeAssistantStub ha = new HomeAssistantStub(0);
        // Each entry is split at its first colon only, so a password may hold colons: "demo:a:b"
        // gives user demo with password "a:b". An entry with no colon throws and ends the run.
        for (String user : System.getProperty("ha.users", "demo:demo").split(",")) ha.addUser(user.split(":", 2)[0], user.split(":", 2)[1]);
        // and its media source, the folder of -Dha.media=<folder> (the screensaver's Home Assistant photos)
        if (System.getProperty("ha.media") != null) homeassistant.HaMediaStandIn.register(ha, new java.io.File(System.getProperty("ha.media")));
        ha.start();
        // The microphone (-Ddashie.mic.wav, which also grants it to the app) and Deepgram stand-ins for the page's voice stack
        StandInHooks.install();
        // The permission is granted before the activity is built, so the app already holds it at
        // start.
        if (System.getProperty(standin.WavMicrophone.SETTING) != null) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // A URL given with -D is kept; one is only made up when none was given.
        if (System.getProperty(capture.StreamingClient.URL_SETTING) == null) System.setProperty(capture.StreamingClient.URL_SETTING, new standin.DeepgramStandIn(0).url());
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.US);
        // its assist pipeline (WebSocket API) on the same URL, taking the tokens Home Assistant gave
        new HaVoiceStandInServer(new AssistPipelineStandIn(t -> ha.accessTokens.getOrDefault(t, 0L) > System.currentTimeMillis()), 8123, ha.port());
        // microphone (-Ddashie.mic.wav=file.wav) and answer audio; wake-word samples go to the upload stand-in
        if (System.getProperty(SampleUploader.UPLOAD_URL_SETTING) == null) {
            // Here too an explicit URL wins. The daily limit defaults to 20 when
            // samples.dailyLimit is unset.
            System.setProperty(SampleUploader.UPLOAD_URL_SETTING, new SampleUploadStandIn(Integer.getInteger("samples.dailyLimit", 20)).url());
        }
        // The device has a light sensor (the lux command feeds it)
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        // The activity is built only after every server and property above is in place, since its
        // setup may read them.
        stack.push(Robolectric.buildActivity(MainActivity.class).setup());
        settle();
        System.out.println("activity: " + name());
        while (true) {
            // While idle, each 50 ms wait also moves the looper clock on by 50 ms, so the app's
            // timers run at about real speed.
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                settle();
                continue;
            }
            // At most three parts: the command, its first argument and the rest of the line. This
            // lets "text" and "js" keep spaces in their last argument.
            String[] a = line.trim().split("\\s+", 3);
            try {
                if (a[0].equals("quit")) break;
                command(a);
            } catch (Exception e) {
                // A failing command, including an unknown id in find, is printed and the shell
                // goes on.
                System.out.println("error: " + e);
            }
            settle();
            System.out.println("activity: " + name());
            ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
            if (request != null && request != answered) System.out.println("asks for permission: " + String.join(", ", request.requestedPermissions));
        }
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
    }

    private void command(String[] a) throws Exception {
        switch (a[0]) {
            case "tree" -> {
                for (View root : roots()) tree(root, "");
            }
            case "click" -> find(a[1]).performClick();
            case "longclick" -> find(a[1]).performLongClick();
            case "hold" -> {
                View v = find(a[1]);
                // Down and up are sent to the view itself, with the looper clock moved on by the
                // given ms between them, so hold-length timers in the view fire.
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(a[2])));
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
            }
            case "touch" -> {
                // A finger down and up on the view's centre, through the activity (as a real touch)
                View v = find(a[1]);
                int[] at = new int[2];
                v.getLocationInWindow(at);
                // The view's centre in window coordinates. A view at (100, 40) sized 200x80 gives
                // (200, 80).
                float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
                current().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                current().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
            }
            // With no text given, the field is cleared.
            case "text" -> ((TextView) find(a[1])).setText(a.length > 2 ? a[2] : "");
            case "back" -> {
                List<Dialog> dialogs = ShadowDialog.getShownDialogs();
                // The newest shown dialog takes back first. The list may hold dialogs no longer
                // showing, hence the isShowing check.
                Dialog top = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
                if (top != null && top.isShowing()) top.onBackPressed();
                else current().onBackPressed();
            }
            case "swipe" -> {
                // swipe x1 y1 x2 y2 (pixels in the activity's window)
                String[] p = (a[1] + " " + a[2]).split("\\s+");
                float x1 = Float.parseFloat(p[0]), y1 = Float.parseFloat(p[1]), x2 = Float.parseFloat(p[2]), y2 = Float.parseFloat(p[3]);
                long t = SystemClock.uptimeMillis();
                View root = current().getWindow().getDecorView();
                root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
                // Five moves, 10 ms apart, at even steps. Going from x 0 to 100 they pass 20, 40,
                // 60, 80 and 100, and the up follows at t + 60.
                for (int i = 1; i <= 5; i++) root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
                root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
            }
            case "js" -> {
                // js <method> [args]: the page calls the registered JsBridge; the last arguments fill
                // the trailing parameters, the first takes the remaining words
                Object bridge = jsBridge();
                // The first public method with that name is taken, so overloads are not told
                // apart.
                java.lang.reflect.Method m = java.util.Arrays.stream(bridge.getClass().getMethods())
                        .filter(x -> x.getName().equals(a[1])).findFirst().orElseThrow();
                Class<?>[] types = m.getParameterTypes();
                String[] words = a.length > 2 ? a[2].split("\\s+") : new String[0];
                Object[] args = new Object[types.length];
                // Parameters are filled from the last backwards, each from the last unused word,
                // and the first parameter gets every word left. For (String, int) with "hello
                // world 3" the arguments are "hello world" and 3.
                for (int i = types.length - 1, w = words.length - 1; i >= 0; i--, w--) {
                    String v = i == 0 ? String.join(" ", java.util.Arrays.copyOfRange(words, 0, w + 1)) : words[w];
                    if (v.equals("\"\"")) v = ""; // "" is an empty argument
                    // Only int, float and boolean are converted. Every other parameter gets the
                    // word as a String.
                    args[i] = types[i] == int.class ? Integer.valueOf(v) : types[i] == float.class ? Float.valueOf(v)
                            : types[i] == boolean.class ? Boolean.valueOf(v) : v;
                }
                System.out.println("returned: " + m.invoke(bridge, args));
            }
            case "page" -> {
                // page <url>: the dashboard page goes to url, as Home Assistant's frontend does (to /auth/authorize
                // when it has no tokens); Robolectric's WebView runs no page, so the shell says where it went
                android.webkit.WebView web = webView(current().getWindow().getDecorView());
                // Only onPageStarted is called, so the app sees the navigation start but never a
                // finished page.
                shadowOf(web).getWebViewClient().onPageStarted(web, a[1], null);
            }
            case "grant" -> {
                // grant <permission>: the user allows it, answering the activity's request as the system dialog would
                String permission = a[1].contains(".") ? a[1] : "android.permission." + a[1];
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                ShadowActivity.PermissionsRequest r = shadowOf(current()).getLastRequestedPermission();
                // Only the latest request, if it includes this permission and is not yet answered,
                // gets an answer. Its results come from checkSelfPermission, so the other
                // permissions it asked for stay denied unless granted before.
                if (r != null && r != answered && Arrays.asList(r.requestedPermissions).contains(permission)) {
                    answered = r;
                    int[] results = Arrays.stream(r.requestedPermissions).mapToInt(current()::checkSelfPermission).toArray();
                    current().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
                }
            }
            case "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(a[1])));
            case "shot" -> {
                View root = roots().get(0);
                // The bitmap takes the size of the activity's window, at least 1x1 because a
                // bitmap cannot be zero-sized. Dialogs are then drawn over it from its top-left
                // corner, in the order shown.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                for (View r : roots()) r.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(a[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("wrote " + a[1]);
            }
            case "permit" -> {
                // The user's answer (yes/no) to the last permission request of the activity
                ShadowActivity.PermissionsRequest r = shadowOf(current()).getLastRequestedPermission();
                // "no" revokes nothing granted before; it only reports every permission of the
                // request as denied.
                if (a[1].equals("yes")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
                int[] results = new int[r.requestedPermissions.length];
                java.util.Arrays.fill(results, a[1].equals("yes") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                current().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
            }
            case "result" -> {
                // What the activity that was started for a result and not hosted (e.g. the folder picker) hands back: result ok <uri> | result cancel
                Intent data = a.length > 2 ? new Intent().setData(android.net.Uri.parse(a[2])) : null;
                // The result goes to the last intent settle could not host.
                shadowOf(current()).receiveResult(unhosted, a[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            }
            case "lux" -> {
                // The light sensor reads <value> lux
                SensorManager sm = (SensorManager) current().getSystemService(android.content.Context.SENSOR_SERVICE);
                shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_LIGHT), new float[]{Float.parseFloat(a[1])}).build());
            }
            case "boot" -> {
                // The device finished booting: the broadcast, then the app's services it started
                Application app = RuntimeEnvironment.getApplication();
                while (shadowOf(app).getNextStartedService() != null) ; // started before, already running
                app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                // Runs the boot receiver, which may start services.
                shadowOf(Looper.getMainLooper()).idle();
                for (Intent svc; (svc = shadowOf(app).getNextStartedService()) != null; ) {
                    System.out.println("service started: " + svc.getComponent().getShortClassName());
                    // Each service is created and given one start command, with flags 0 and start
                    // id 1.
                    Robolectric.buildService(Class.forName(svc.getComponent().getClassName()).asSubclass(android.app.Service.class), svc).create().startCommand(0, 1);
                }
            }
            case "wifi" -> {
                // wifi <ssid> <level dBm> [capabilities]: one more network in the Wi-Fi scan results, then a scan completes
                String[] p = a[2].split("\\s+", 2);
                // The BSSID's last byte is the count of networks so far, so each one differs: 00
                // for the first, 0a for the eleventh. Capabilities default to "[ESS]". 2412 is the
                // frequency in MHz.
                scanned.add(org.robolectric.shadows.ShadowScanResult.newInstance(a[1], "00:11:22:33:44:" + String.format("%02x", scanned.size()), p.length > 1 ? p[1] : "[ESS]", Integer.parseInt(p[0]), 2412));
                android.net.wifi.WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(android.net.wifi.WifiManager.class);
                // A fresh copy of the list is handed over each time, so later additions do not
                // reach results already set.
                shadowOf(wifi).setScanResults(new ArrayList<>(scanned));
                wifi.startScan();
            }
            case "keyboard" -> {
                // keyboard show|hide: the soft keyboard opens or closes (the window's IME insets change)
                int ime = android.view.WindowInsets.Type.ime();
                boolean shown = a[1].equals("show");
                current().getWindow().getDecorView().dispatchApplyWindowInsets(new android.view.WindowInsets.Builder()
                        .setInsets(ime, android.graphics.Insets.of(0, 0, 0, shown ? 300 : 0)).setVisible(ime, shown).build());
            }
            default -> System.out.println("commands: tree, click <id>, longclick <id>, hold <id> <ms>, touch <id>, swipe <x1> <y1> <x2> <y2>, text <id> <text>, back, wait <ms>, shot <file.png>, js <method> [args], page <url>, grant <permission>, permit yes|no, result ok <uri>|cancel, lux <value>, wifi <ssid> <level> [capabilities], keyboard show|hide, boot, quit");
        }
    }

    private String lastJs;

    /** The JsBridge registered on the dashboard's WebView. */
    private Object jsBridge() {
        // Reads the WebView shadow's private field by name, so this depends on that field of
        // Robolectric.
        java.util.Map<?, ?> interfaces = org.robolectric.util.ReflectionHelpers.getField(shadowOf(((MainActivity) current()).webView), "javascriptInterfaces");
        return interfaces.values().stream().filter(o -> o instanceof app.bridge.JsBridge).findFirst().orElseThrow();
    }

    /** Prints the script the dashboard page was last given, when it changed. */
    private void printPageJs() {
        if (!(current() instanceof MainActivity main) || main.getVoiceCoordinator() == null) return;
        // The TextToSpeech engine's service comes up (Robolectric binds none)
        tts.TextToSpeechManager speech = main.getVoiceCoordinator().getTts();
        // The voice coordinator's engine gets its init answer here, once it exists and is not
        // ready yet.
        if (!speech.isReady() && speech.getTextToSpeech() != null) shadowOf(speech.getTextToSpeech()).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        String js = shadowOf(main.webView).getLastEvaluatedJavascript();
        // Printed on one line, cut to 240 characters with "..." after.
        if (js != null && !js.equals(lastJs)) System.out.println("page js: " + (js.length() > 240 ? js.substring(0, 240) + "..." : js).replace('\n', ' '));
        lastJs = js;
    }

    /** Runs the main looper, then follows activities the app started or finished. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        printPageJs();
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (reorderToFront(next)) continue;
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                stack.push(Robolectric.buildActivity(cls, next).setup());
            } catch (Exception e) {
                unhosted = next;
                System.out.println("started (not hosted): " + next);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Finished activities are popped from the top and the one beneath resumes. The bottom
        // activity stays even when finishing.
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            stack.peek().resume();
        }
        // The TTS engine answers its start as a device's engine does; what it speaks is printed
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // (only on the dashboard: answering it on the setup screen stalled the voice licence check there)
        if (tts != null && tts != startedTts && current() instanceof MainActivity) {
            startedTts = tts;
            // A new engine starts its spoken list from zero.
            spoken = 0;
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Only the entries added since the last settle are printed.
        if (tts != null && shadowOf(tts).getSpokenTextList().size() > spoken) {
            List<String> said = shadowOf(tts).getSpokenTextList();
            for (; spoken < said.size(); spoken++) System.out.println("spoken: " + said.get(spoken));
        }
    }

    private Intent unhosted;
    private final List<android.net.wifi.ScanResult> scanned = new ArrayList<>();
    private TextToSpeech startedTts;
    private int spoken;

    /** An activity started with REORDER_TO_FRONT that is already in the stack comes to the front (no new instance). */
    private boolean reorderToFront(Intent next) {
        if ((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) == 0) return false;
        for (ActivityController<? extends Activity> c : stack) {
            if (!c.get().getClass().getName().equals(next.getComponent().getClassName())) continue;
            // A match below the top comes to the top: the old top pauses, and the match gets the
            // intent and resumes. A match already on top only gets the new intent.
            if (c != stack.peek()) {
                stack.peek().pause();
                stack.remove(c);
                stack.push(c);
                c.newIntent(next).resume();
            } else c.newIntent(next);
            // The loop returns right after changing the stack, so iteration never goes on over the
            // changed deque.
            return true;
        }
        return false;
    }

    private Activity current() {
        return stack.peek().get();
    }

    private String name() {
        return current().getClass().getName() + (current().isFinishing() ? " (finishing)" : "");
    }

    /** The activity's window, then each dialog shown on top of it. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(current().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    private android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView w) return w;
        // Depth-first search that returns the first WebView found, or null when there is none.
        for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) {
            android.webkit.WebView w = webView(g.getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    private View find(String idName) {
        // "#hex" names a view that has only a generated id, as tree prints it
        int id = idName.startsWith("#") ? Integer.parseInt(idName.substring(1), 16)
                : current().getResources().getIdentifier(idName, "id", current().getPackageName());
        List<View> roots = roots();
        // Newest root first, so a visible view in a dialog wins over one with the same id in the
        // activity behind it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        throw new IllegalArgumentException("no visible view " + idName);
    }

    private void tree(View v, String indent) {
        // Invisible and gone views are skipped along with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder(indent);
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(v.getResources().getResourceEntryName(v.getId())).append(' ');
            } catch (Exception e) {
                // An id with no resource entry is printed as "#hex", a form find accepts back.
                sb.append('#').append(Integer.toHexString(v.getId())).append(' ');
            }
        }
        sb.append(v.getClass().getSimpleName());
        if (v instanceof TextView t && t.getText().length() > 0) sb.append(" \"").append(t.getText()).append('"');
        if (v instanceof EditText t && t.getHint() != null) sb.append(" hint=\"").append(t.getHint()).append('"');
        if (v instanceof Checkable c) sb.append(c.isChecked() ? " [x]" : " [ ]");
        System.out.println(sb);
        if (v instanceof ViewGroup g) {
            for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), indent + "  ");
        }
    }
}
