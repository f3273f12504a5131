package com.evdalix.ekinglink.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/**
 * Runs the app under Robolectric the way a device would: the backend stand-in on 127.0.0.1:18080 (where the app's
 * server addresses point), the app installed with a signing certificate from the stand-in's data, the user's answers
 * to the system permission dialogs, and the activities the app starts followed one after another (Robolectric itself
 * launches none). Each screen reached is printed (activity, visible texts, dialog, toast) and saved as a PNG under
 * target/screens/&lt;test&gt;/.
 */
public class AppHost implements TestRule {
    public static final int PORT = 18080;
    public static final long WAIT_MS = 20_000;
    /** What a user allows at first start: storage, phone state, location, contacts. */
    public static final String[] START_PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS"};

    private boolean acceptedCertificate = true;
    /** Off: the stand-in runs no home activity, whose page the app opens over the main screen after sign-in. */
    private boolean homeActivity = false;
    private final Set<String> allowed = new HashSet<>(Arrays.asList(START_PERMISSIONS));
    private BackendServer server;
    private Application app;
    private Path storage;
    private String name = "run";
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int serviceStarts;
    private final Set<Activity> resumed = new HashSet<>();
    private final Set<Activity> stopped = new HashSet<>();
    private final Map<Activity, Activity> callers = new HashMap<>();
    /** The screen whose window has focus (on a device the resumed top screen's), or null. */
    private ActivityController<? extends Activity> focused;
    private Activity outsideCaller;
    private Intent outsideIntent;
    private String lastScreen = "";
    private int screens;

    /** Installs the app signed with a certificate the stand-in does not list. */
    public AppHost withUnlistedCertificate() {
        acceptedCertificate = false;
        return this;
    }

    /** The stand-in runs the home activity of its data ("homeActivities"); the app shows its page once after sign-in. */
    public AppHost withHomeActivity() {
        homeActivity = true;
        return this;
    }

    /** The user denies these permissions when the system asks. */
    public AppHost denying(String... permissions) {
        allowed.removeAll(Arrays.asList(permissions));
        return this;
    }

    @Override
    public Statement apply(final Statement base, final Description d) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                name = d.getTestClass().getSimpleName() + "." + d.getMethodName();
                server = startServer();
                if (!homeActivity) {
                    server.getStore().list("homeActivities").clear();
                }
                try {
                    base.evaluate();
                } finally {
                    close();
                }
            }
        };
    }

    /** The stand-in on 127.0.0.1:18080; waits (up to 5 min) while another run on this machine holds the port. */
    private static BackendServer startServer() {
        long end = System.currentTimeMillis() + 300_000;
        while (true) {
            try {
                return BackendServer.start(PORT);
            } catch (IllegalStateException e) {
                if (!(e.getCause() instanceof java.net.BindException) || System.currentTimeMillis() > end) {
                    throw e;
                }
                sleep(500);
            }
        }
    }

    public BackendServer server() {
        return server;
    }

    /** The application; the first call starts the app's process (MainApplication) with the package installed. */
    public Application app() {
        if (app == null) {
            install();
        }
        return app;
    }

    /** The application (MainApplication, from the manifest) and the package as a device install leaves it. */
    private void install() {
        // a phone's shared storage is mounted (Robolectric's default: removed)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // at a short path, as a phone's /storage/emulated/0: under Robolectric's deep temp folder, xUtils' lock names
        // (a hash of the file's path) of two downloads into one folder come out the same and one download fails
        try {
            storage = Files.createTempDirectory("sd");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // the shared storage's root, with its public folders (Download, ...) under it as on a phone
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        app = RuntimeEnvironment.getApplication();
        // a phone set to the app's language, Simplified Chinese (res/values): Robolectric's device is en-US, which
        // picks res/values-en; the JVM's default locale is the phone's, as on a device
        RuntimeEnvironment.setQualifiers("+zh-rCN");
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        List<byte[]> certs = server.getSigningCertificates(acceptedCertificate);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(certs.get(0))};
    }

    private void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                Activity a = stack.get(i).get();
                if (!a.isDestroyed()) {
                    if (resumed.remove(a)) {
                        pause(stack.get(i));
                    }
                    if (!stopped.remove(a)) {
                        stack.get(i).stop();
                    }
                    stack.get(i).destroy();
                }
            } catch (Throwable ignored) {
                // the test's result stands; a teardown failure of a screen is not it
            }
        }
        if (app == null) {
            server.stop();
            return;
        }
        for (ServiceController<? extends Service> c : services.values()) {
            try {
                c.destroy();
            } catch (Throwable ignored) {
            }
        }
        try {
            com.yuntongxun.ecsdk.ECDevice.unInitial();
        } catch (Throwable ignored) {
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        try (java.util.stream.Stream<Path> files = Files.walk(storage)) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    // ------------------------------------------------------------------ running

    /** Starts the app from the manifest's launcher (MAIN/LAUNCHER), as a tap on its icon does. */
    public Activity launch() {
        app();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new AssertionError("the manifest names no launcher activity");
        }
        follow(intent);
        pump();
        return top();
    }

    /**
     * Registers the receivers that the manifest declares for this action, as the system does for a broadcast
     * (Robolectric, given only the resource apk, delivers broadcasts to registered receivers alone).
     */
    public void registerManifestReceivers(String action) {
        List<ResolveInfo> found = app().getPackageManager()
                .queryBroadcastReceivers(new Intent(action).setPackage(app.getPackageName()), 0);
        if (found.isEmpty()) {
            throw new AssertionError("no receiver in the manifest for " + action);
        }
        for (ResolveInfo r : found) {
            try {
                app.registerReceiver((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance(),
                        new IntentFilter(action));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The phone's GPS is on and its last position fix is here. */
    public void gpsFix(double latitude, double longitude) {
        android.location.LocationManager lm = (android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
    }

    /** As gpsFix(latitude, longitude), and the phone's geocoder names the place of the fix (and its city code). */
    public void gpsFix(double latitude, double longitude, String province, String city, String cityCode, String district,
            String address) {
        gpsFix(latitude, longitude);
        android.location.Address place = new android.location.Address(java.util.Locale.CHINA);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        place.setCountryName("中国");
        place.setAdminArea(province);
        place.setLocality(city);
        // where the Baidu location stand-in reads the city code from
        place.setPostalCode(cityCode);
        place.setSubLocality(district);
        place.setAddressLine(0, address);
        HostGeocoder.places.add(place);
    }

    /** A string of the app's resources, as the user reads it. */
    public String string(int id, Object... args) {
        return app().getString(id, args);
    }

    /** The activity on top of the app's stack. */
    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** Waits (up to 20 s) until cls is the top activity. */
    public <T extends Activity> T waitFor(final Class<T> cls) {
        waitUntil("screen " + cls.getSimpleName(), new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return cls.isInstance(top());
            }
        });
        return cls.cast(top());
    }

    /** Waits (up to 20 s) until the screen (activity, dialog or toast) shows text. */
    public void waitForText(final String text) {
        waitUntil("text \"" + text + "\"", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                for (String t : texts()) {
                    if (t.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Waits (up to 20 s) while the app runs: main looper, background threads, started activities. */
    public void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            pump();
            frame();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited 20 s for " + what + "; the screen is " + describe()
                        + "\n  the server received: " + server.getReceived());
            }
            sleep(50);
            // the app's clock goes on as time passes (posted delays, countdowns)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * What the display's next frame does for a pager: its smooth scroll (a tab tapped) moves on only when it is drawn,
     * which Robolectric does not do by itself.
     */
    private void frame() {
        Activity a = top();
        if (a != null) {
            scrollPagers(a.getWindow().getDecorView());
        }
    }

    private static void scrollPagers(View v) {
        if (v instanceof android.support.v4.view.ViewPager) {
            v.computeScroll();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollPagers(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Runs what is due on the main looper, follows started activities and finishes, prints a changed screen. */
    public void pump() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                follow(next);
                moved = true;
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                startService(next);
                moved = true;
            }
            while ((next = shadowOf(app).getNextStoppedService()) != null) {
                moved |= stopService(next);
            }
            moved |= settleFinished();
            if (!moved && !focusTop()) {
                break;
            }
        }
        printIfChanged();
    }

    /** The service an intent names, or the one that answers it; null when none does. */
    private ComponentName serviceOf(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo r = app.getPackageManager().resolveService(intent, 0);
            component = r == null ? null : new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
        }
        return component;
    }

    /** A started service runs as on a device: created once, then onStartCommand for each start. */
    private void startService(Intent intent) {
        ComponentName component = serviceOf(intent);
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            System.out.println("[host] service started outside the app: " + intent);
            return;
        }
        ServiceController<? extends Service> c = services.get(component.getClassName());
        if (c == null) {
            try {
                c = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new AssertionError("the app started the service " + component.getClassName() + ", which is not in the build", e);
            }
            services.put(component.getClassName(), c);
            c.create();
        }
        c.withIntent(intent).startCommand(0, ++serviceStarts);
    }

    /** A stopped service is destroyed as on a device; a later start creates it anew. */
    private boolean stopService(Intent intent) {
        ComponentName component = serviceOf(intent);
        ServiceController<? extends Service> c = component == null ? null : services.remove(component.getClassName());
        if (c != null) {
            c.destroy();
        }
        return c != null;
    }

    /** As on a device, the window of the resumed top screen gains focus once the screens have settled. */
    private boolean focusTop() {
        Activity top = top();
        if (focused != null && focused.get() == top || !resumed.contains(top)) {
            return false;
        }
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == top) {
                if (focused != null) {
                    focused.windowFocusChanged(false);
                }
                focused = c;
                c.windowFocusChanged(true);
                return true;
            }
        }
        return false;
    }

    /** Pauses the screen; as on a device, its window loses focus. */
    private void pause(ActivityController<? extends Activity> c) {
        c.pause();
        if (focused == c) {
            focused = null;
            c.windowFocusChanged(false);
        }
    }

    private void follow(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app.getPackageManager());
        }
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            return; // the system permission dialog, answered in answerPermissionDialog
        }
        // as on a device, a screen that finished itself pauses before the next one starts (settleFinished ends it)
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().isFinishing() && resumed.remove(c.get())) {
                pause(c);
            }
        }
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            // another app's screen (settings, dialer, browser) comes to the front until the user comes back
            System.out.println("[host] started outside the app: " + intent);
            outsideCaller = top();
            outsideIntent = intent;
            pauseTop(true);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the app started " + component.getClassName() + ", which is not in the build", e);
        }
        if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                Activity a = c.get();
                if (cls.isInstance(a) && !a.isFinishing() && !a.isDestroyed()) {
                    pauseTop(true);
                    stack.remove(c);
                    stack.add(c);
                    c.newIntent(intent);
                    bringBack(c);
                    return;
                }
            }
        }
        // the permission dialog is translucent: the screen under it stays visible (paused, not stopped)
        Activity caller = top();
        pauseTop(!cls.getName().equals("com.yanzhenjie.permission.PermissionActivity"));
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        if (caller != null) {
            callers.put(c.get(), caller);
        }
        stack.add(c);
        c.setup();
        resumed.add(c.get());
        if (c.get().getClass().getName().equals("com.yanzhenjie.permission.PermissionActivity")) {
            answerPermissionDialog(c.get());
        }
    }

    /** The system permission dialog: the user allows the permissions in the allowed set and denies the rest. */
    private void answerPermissionDialog(Activity a) {
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        if (req == null) {
            return;
        }
        int[] results = new int[req.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String p = req.requestedPermissions[i];
            boolean allow = allowed.contains(p);
            if (allow) {
                shadowOf(app).grantPermissions(p);
            } else {
                shadowOf(app).denyPermissions(p);
            }
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            System.out.println("[host] permission " + p + ": " + (allow ? "allowed" : "denied") + " by the user");
        }
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
    }

    private void pauseTop(boolean stop) {
        Activity top = top();
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == top) {
                if (resumed.remove(top)) {
                    pause(c);
                }
                if (stop && stopped.add(top)) {
                    c.stop();
                }
            }
        }
    }

    /** An activity started for a result hands it to the activity that started it (its onActivityResult). */
    private void deliverResult(Activity finished) {
        Activity caller = callers.remove(finished);
        if (caller == null || caller.isDestroyed()) {
            return;
        }
        try {
            shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started with startActivity: no result goes back
        }
    }

    private void bringBack(ActivityController<? extends Activity> c) {
        if (stopped.remove(c.get())) {
            c.restart();
        }
        c.resume();
        resumed.add(c.get());
    }

    /** Drives finishing activities to onDestroy and resumes the one below. */
    private boolean settleFinished() {
        boolean moved = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            Activity a = c.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                if (resumed.remove(a)) {
                    pause(c);
                }
                deliverResult(a);
                if (!stopped.remove(a)) {
                    c.stop();
                }
                c.destroy();
                moved = true;
            }
            if (a.isDestroyed()) {
                stack.remove(c);
            }
        }
        Activity top = top();
        if (moved && top != null && !resumed.contains(top)) {
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get() == top) {
                    bringBack(c);
                }
            }
        }
        return moved;
    }

    // ------------------------------------------------------------------ what the user sees

    /** The dialog on screen, or null. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        // a dialog goes with its activity's window: one left on a finished activity is no longer on screen
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return !(c instanceof Activity) || c == top() ? d : null;
    }

    /** The popup menu or window on screen, or null. */
    public android.widget.PopupWindow popup() {
        android.widget.PopupWindow p = shadowOf(app).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    /** The visible texts of the top activity, the dialog on it and the last toast. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Activity top = top();
        if (top != null && top.getWindow() != null) {
            collect(top.getWindow().getDecorView(), out);
        }
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            collect(d.getWindow().getDecorView(), out);
        }
        if (popup() != null && popup().getContentView() != null) {
            collect(popup().getContentView(), out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.add(toast);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // shown and on the screen (not a page scrolled out of a ViewPager)
        if (v.getVisibility() != View.VISIBLE || v.getWidth() > 0 && !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            if (s != null && s.length() > 0) {
                out.add(t instanceof EditText && isPassword(t) ? "••••" : s.toString());
            } else if (t.getHint() != null && t.getHint().length() > 0) {
                out.add("[" + t.getHint() + "]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private static int pictures(View v) {
        int n = v instanceof android.widget.ImageView && v.isShown() && ((android.widget.ImageView) v).getDrawable() != null ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += pictures(((ViewGroup) v).getChildAt(i));
            }
        }
        return n;
    }

    private static boolean isPassword(TextView t) {
        int cls = t.getInputType() & 0xfff;
        return (cls & 0x80) != 0 || (cls & 0x10) != 0 && (cls & 0xf) == 2
                || t.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod;
    }

    private String describe() {
        Activity top = top();
        StringBuilder b = new StringBuilder(top == null ? "(no activity)" : top.getClass().getSimpleName());
        if (dialog() != null) {
            b.append(" + dialog");
        }
        b.append(": ").append(texts());
        return b.toString();
    }

    private void printIfChanged() {
        Activity top = top();
        if (top == null) {
            return;
        }
        String now = describe();
        // a picture arriving (an ad, an avatar) is a change of the screen too
        // a ticking countdown is not a new screen: numbers are left out of the comparison
        String key = now.replaceAll("[0-9]+", "#") + pictures(top.getWindow().getDecorView());
        if (key.equals(lastScreen)) {
            return;
        }
        lastScreen = key;
        screens++;
        String file = String.format("%02d_%s%s.png", screens, top.getClass().getSimpleName(), dialog() != null ? "_dialog" : "");
        System.out.println("[screen " + screens + "] " + now + "  -> target/screens/" + name + "/" + file);
        try {
            save(top, new File("target/screens/" + name, file));
        } catch (Throwable e) {
            System.out.println("[host] no PNG: " + e);
        }
    }

    /** Draws the activity's window, and a shown dialog over it, into a PNG. */
    private void save(Activity top, File file) throws Exception {
        View decor = top.getWindow().getDecorView();
        int w = decor.getWidth(), h = decor.getHeight();
        if (w == 0 || h == 0) {
            w = app.getResources().getDisplayMetrics().widthPixels;
            h = app.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            View dv = d.getWindow().getDecorView();
            if (dv.getWidth() == 0) {
                dv.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
            }
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ------------------------------------------------------------------ the user's hands

    /** Types text into the view with this id on the top activity. */
    public void type(int id, String text) {
        TextView t = top().findViewById(id);
        t.setText(text);
        pump();
    }

    /** Starts the app from its launcher and signs in on ACT_Login as the user does; returns ACT_Main. */
    public com.evdalix.ekinglink.activity.ACT_Main signIn(String account, String password) {
        signInStarted(account, password);
        return waitFor(com.evdalix.ekinglink.activity.ACT_Main.class);
    }

    /** Starts the app from its launcher, types the account and password on ACT_Login and taps sign-in. */
    public void signInStarted(String account, String password) {
        launch();
        waitFor(com.evdalix.ekinglink.activity.ACT_Login.class);
        type(com.evdalix.ekinglink.R.id.et_user_name, account);
        type(com.evdalix.ekinglink.R.id.et_user_password, password);
        tap(com.evdalix.ekinglink.R.id.btn_sign_in);
    }

    /** Taps what shows this text on the top activity (or the dialog on it): a row of a list, or a tappable view. */
    public void tapText(String text) {
        Dialog d = dialog();
        View v = d != null ? find(d.getWindow().getDecorView(), text) : null;
        if (v == null && popup() != null) {
            v = find(popup().getContentView(), text);
        }
        if (v == null) {
            v = find(top().getWindow().getDecorView(), text);
        }
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on the screen: " + describe());
        }
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            if (parent instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                pump();
                return;
            }
            if (child.isClickable()) {
                child.performClick();
                pump();
                return;
            }
        }
        throw new AssertionError("nothing happens on a tap of \"" + text + "\"");
    }

    /** The last intent the app sent to another app's screen (settings, installer, dialer), or null. */
    public Intent outside() {
        return outsideIntent;
    }

    /** The user allows these permissions (in the system settings, or when asked next). */
    public void allow(String... permissions) {
        allowed.addAll(Arrays.asList(permissions));
        shadowOf(app()).grantPermissions(permissions);
    }

    /** The user comes back from another app's screen that the app opened (its result: cancelled). */
    public void comeBack() {
        Activity caller = outsideCaller;
        if (caller == null) {
            throw new AssertionError("no screen of another app is open");
        }
        outsideCaller = null;
        try {
            shadowOf(caller).receiveResult(outsideIntent, Activity.RESULT_CANCELED, null);
        } catch (RuntimeException notForResult) {
            // opened with startActivity: no result goes back
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get() == top() && !resumed.contains(c.get())) {
                bringBack(c);
            }
        }
        pump();
    }

    /** The back key on the top activity. */
    public void back() {
        top().onBackPressed();
        pump();
    }

    /** Taps the view with this id on the top activity. */
    public void tap(int id) {
        View v = top().findViewById(id);
        // a switch or check box toggles on a tap even when nothing else listens to clicks
        if (!v.performClick() && !(v instanceof android.widget.CompoundButton)) {
            throw new AssertionError("nothing happens on a tap of " + app.getResources().getResourceEntryName(id));
        }
        pump();
    }

    /** Taps the dialog's button with this text. */
    public void tapDialogButton(String text) {
        Dialog d = dialog();
        if (d == null) {
            throw new AssertionError("no dialog on screen: " + describe());
        }
        View b = find(d.getWindow().getDecorView(), text);
        if (b == null) {
            throw new AssertionError("the dialog has no button \"" + text + "\": " + describe());
        }
        b.performClick();
        pump();
    }

    /** The view of the top activity showing this text (or tag) on the screen (the on-screen page of a pager), or null. */
    public View onScreen(String text) {
        return find(top().getWindow().getDecorView(), text);
    }

    /** A finger's tap (down, up) on the text: grids, lists and tags that take taps through touch, not clicks. */
    public void touch(String text) {
        apart();
        Activity a = top();
        View v = onScreen(text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on the screen: " + texts());
        }
        touchAt(a, v, v.getWidth() / 2f);
    }

    /** A finger's tap on v of activity a, x pixels in from its left end, half-way down. */
    public void touchAt(Activity a, View v, float x) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + x, y, 0));
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, at[0] + x, y, 0));
        pump();
    }

    /** The phone's clock passes a double tap's timeout: a person's taps are apart, not one double tap. */
    public static void apart() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() > 0 && !v.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())
                || v instanceof com.evdalix.ekinglink.widget.tagview.TagView
                && text.equals(((com.evdalix.ekinglink.widget.tagview.TagView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The visible buttons of the dialog on screen. */
    public List<String> dialogButtons() {
        List<String> out = new ArrayList<>();
        Dialog d = dialog();
        if (d != null) {
            buttons(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void buttons(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if ((v instanceof android.widget.Button || v.getClass().getSimpleName().equals("MDButton"))
                && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                buttons(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
