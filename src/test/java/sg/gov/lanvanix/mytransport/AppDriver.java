package sg.gov.lanvanix.mytransport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import roboguice.util.SafeAsyncTask;

import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.ui.home.ScrollLayout;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils2;
import sg.gov.lanvanix.mytransport.util.LocationHelper;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

/**
 * Plays the part of the Android system for the app under Robolectric: starts activities the app asks for,
 * runs the services it starts, waits for the main looper and background work, and reads what is on screen.
 * Used by the tests and by the Launcher behind ./start.
 */
public class AppDriver {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each activity of the stack, the windows already shown when it started: they lie beneath it. */
    private final List<List<View>> beneath = new ArrayList<>();
    /** Intent services started and not yet stopped: each runs on its own worker thread, as on a device. */
    private final List<Service> running = new ArrayList<>();
    /** Intents the app started that no activity of this app handles (another app, the store, the dialler). */
    public final List<Intent> outsideIntents = new ArrayList<>();

    public AppDriver() {
        // the device's crash log: an exception that ends a thread of the app is printed
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("Uncaught exception in thread " + thread.getName() + ":");
            e.printStackTrace();
        });
        // the display's frames come with the clock that settle moves, so an endless animation (a tutorial's
        // moving arrows) runs while the phone waits instead of holding the main looper for ever
        ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        // a task's background work starts once the main thread is free: on a phone the main thread's work takes far
        // less than a reply from the network, so what a task posts to it lands in the order it would there
        ShadowPausedAsyncTask.overrideExecutor(work -> new Handler(Looper.getMainLooper()).post(() -> AsyncTask.SERIAL_EXECUTOR.execute(work)));
        // and so a network call from the app's other threads (each connection asks the proxy selector first; a thread
        // of another sandbox has that sandbox's class loader) is answered after the main thread has run what was
        // posted to it before: a loading dialog a worker posts is up before its reply closes it
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                if (Thread.currentThread().getContextClassLoader() == AppDriver.class.getClassLoader() && !Looper.getMainLooper().isCurrentThread()) {
                    CountDownLatch ran = new CountDownLatch(1);
                    new Handler(Looper.getMainLooper()).post(ran::countDown);
                    try {
                        ran.await(1, TimeUnit.MINUTES); // a main thread that nothing runs for so long lets it go on
                    } catch (InterruptedException cancelled) {
                        Thread.currentThread().interrupt();
                    }
                }
                return List.of(Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * As a new app process, which each test is on a device: the app's process-wide singletons and
     * flags start again (Robolectric keeps a class's statics from one test to the next).
     */
    public static void newProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[] {LocationHelper.class, AppPreferences.class, BusArrivalUtils2.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field cached = BusArrivalUtils2.class.getDeclaredField("cachedDetails");
        cached.setAccessible(true);
        cached.set(null, null);
        Field network = NetworkUtils.class.getDeclaredField("connectivityManager");
        network.setAccessible(true);
        network.set(null, null);
        TransportUtils.progressDialog = null;
        MTCContainerActivity.backEnabled = true;
    }

    /** The app's first start: its database helper makes the tables on a thread of its own; waits for the last one. */
    public void awaitDatabase() throws Exception {
        SQLiteDatabase db = DbUtil.getHelper(app()).getWritableDatabase();
        for (int i = 0; i < 200 && DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = ?", new String[] {"SeabSchool"}) == 0; i++) {
            Thread.sleep(50);
        }
    }

    /** Answers yes to every permission the manifest asks for, as the device's user would. */
    public void grantRequestedPermissions() throws Exception {
        String[] requested = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (requested != null) {
            shadowOf(app()).grantPermissions(requested);
        }
    }

    /** The device's position: location services on (GPS and network) with this fix as the last known one and the answer to new location requests. */
    public void setLocation(double latitude, double longitude) {
        android.provider.Settings.Secure.putInt(app().getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE,
                android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        position = new double[] {latitude, longitude};
        for (String provider : PROVIDERS) {
            shadowOf(locationManager()).setProviderEnabled(provider, true);
            shadowOf(locationManager()).setLastKnownLocation(provider, fix(provider));
        }
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    /** Where setLocation put the device; null until then. */
    private double[] position;
    /** Location listeners that had their fix. */
    private final List<LocationListener> answered = new ArrayList<>();

    private LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    private Location fix(String provider) {
        Location fix = new Location(provider);
        fix.setLatitude(position[0]);
        fix.setLongitude(position[1]);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** After setLocation, a new location request gets the device's fix, as from the GPS. */
    private boolean answerLocationRequests() {
        List<LocationListener> registered = shadowOf(locationManager()).getLocationUpdateListeners();
        answered.removeIf(done -> registered.stream().noneMatch(listener -> listener == done));
        boolean changed = false;
        for (String provider : position == null ? new String[0] : new String[] {PROVIDERS[0], PROVIDERS[1], "fused"}) {
            List<LocationListener> waiting = new ArrayList<>(shadowOf(locationManager()).getLocationUpdateListeners(provider));
            waiting.removeIf(listener -> answered.stream().anyMatch(done -> done == listener));
            if (!waiting.isEmpty()) {
                answered.addAll(waiting);
                shadowOf(locationManager()).simulateLocation(fix(provider));
                changed = true;
            }
        }
        return changed;
    }

    /** The manifest's MAIN/LAUNCHER activity class name. */
    public String launcherClassName() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        return found.isEmpty() ? null : found.get(0).activityInfo.name;
    }

    public Activity start(Intent intent) throws ClassNotFoundException {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        beneath.add(windows());
        controller.setup();
        return controller.get();
    }

    /** Opens a home-grid module in the container as the grid's tap handler does (the "viewid" extra), and settles. */
    public Activity openModule(String viewId) throws Exception {
        Activity container = start(new Intent(app(), MTCContainerActivity.class).putExtra("viewid", viewId));
        settle();
        return container;
    }

    public Activity startLauncher() throws ClassNotFoundException {
        // the phone is on a network since boot: a new CONNECTIVITY_ACTION receiver gets that (sticky) state
        app().sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(app(), launcherClassName());
        return start(intent);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * A rotation: the system saves the top activity's state and builds it again, its fragments through their empty
     * constructors (the process and its statics stay); settles.
     */
    public Activity recreate() throws Exception {
        ActivityController<? extends Activity> old = stack.get(stack.size() - 1);
        android.os.Bundle state = new android.os.Bundle();
        old.pause().saveInstanceState(state).stop().destroy();
        ActivityController<? extends Activity> fresh = Robolectric.buildActivity(old.get().getClass(), old.get().getIntent());
        stack.set(stack.size() - 1, fresh);
        fresh.setup(state);
        settle();
        return fresh.get();
    }

    /** Runs the main looper, delayed posts (time moves on), started services and started activities until quiet. */
    public void settle() throws Exception {
        settle(Duration.ofSeconds(3));
    }

    public void settle(Duration simulated) throws Exception {
        long rounds = Math.max(10, simulated.toMillis() / 100);
        int quiet = 0;
        for (long round = 0; round < rounds + 40 && quiet < 10 || round < rounds; round++) {
            frames(100);
            boolean changed = runStartedServices() | followStartedActivities() | dropFinished() | answerLocationRequests() | finishPageLoads();
            running.removeIf(service -> shadowOf(service).isStoppedBySelf());
            quiet = changed || !running.isEmpty() || backgroundBusy() ? 0 : quiet + 1;
            runMainLooper(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits as a phone's main thread does: what the app's other threads post to it runs as it comes (the clock stands). */
    private static void runMainLooper(long millis) throws InterruptedException {
        for (long end = System.nanoTime() + millis * 1_000_000; System.nanoTime() < end; Thread.sleep(1)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The page each shown web view loads: the device's browser engine finishes it a round later (its clients hear it). */
    private final Map<WebView, String> pages = new IdentityHashMap<>();
    private final Map<WebView, String> finishedLoads = new IdentityHashMap<>();

    /** The page a web view loaded last (a "javascript:" URL runs in the page and loads none). */
    public String page(WebView web) {
        return pages.get(web);
    }

    private boolean finishPageLoads() {
        boolean changed = false;
        for (WebView web : webViews(top() == null ? null : top().getWindow().getDecorView(), new ArrayList<>())) {
            ShadowWebView shadow = shadowOf(web);
            String url = shadow.getLastLoadedUrl();
            if (url != null && !url.startsWith("javascript:")) pages.put(web, url);
            String load = pages.get(web) + System.identityHashCode(shadow.getLastLoadData())
                    + System.identityHashCode(shadow.getLastLoadDataWithBaseURL()) + shadow.getReloadInvocations() + "/" + ((PhoneWebView) shadow).loads;
            boolean loaded = pages.get(web) != null || shadow.getLastLoadData() != null || shadow.getLastLoadDataWithBaseURL() != null;
            String before = finishedLoads.get(web);
            if (!load.equals(before) && !(load + " finished").equals(before)) {
                finishedLoads.put(web, load);
                changed = true;
            } else if (loaded && load.equals(before)) {
                if (shadow.getWebViewClient() != null) {
                    shadow.getWebViewClient().onPageStarted(web, pages.get(web), null);
                    shadow.getWebViewClient().onPageFinished(web, pages.get(web));
                }
                if (shadow.getWebChromeClient() != null) shadow.getWebChromeClient().onProgressChanged(web, 100);
                finishedLoads.put(web, load + " finished");
                changed = true;
            }
        }
        return changed;
    }

    private static List<WebView> webViews(View view, List<WebView> out) {
        if (view instanceof WebView) out.add((WebView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) webViews(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** The page a web view loaded, as the server serves it to the device. */
    public String served(WebView web) throws IOException {
        try (InputStream in = new URL(page(web)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * What the web views and video views shown (drawn blank here) show: the page each web view loaded, the start of its
     * text as the server serves it and the script run in it last; the address each video view plays.
     */
    public List<String> media() throws IOException {
        List<String> out = new ArrayList<>();
        List<View> shown = new ArrayList<>();
        for (View window : shownWindows()) walk(window, shown);
        for (View view : shown) {
            if (view instanceof WebView && page((WebView) view) != null) {
                WebView web = (WebView) view;
                String text = served(web).replaceAll("(?is)<(head|script|style)\\b.*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
                out.add("(web view) " + page(web) + " - " + text.substring(0, Math.min(120, text.length())));
                String script = shadowOf(web).getLastLoadedUrl();
                if (script.startsWith("javascript:")) out.add("(script run) " + script);
            } else if (view instanceof VideoView) {
                String uri = ((ShadowVideoView) Shadow.extract(view)).getVideoURIString();
                if (uri != null) out.add("(video view) " + uri);
            }
        }
        return out;
    }

    /** Work of the app still running on the AsyncTask pool or roboguice's task pool. */
    private static boolean backgroundBusy() throws Exception {
        Field roboPool = SafeAsyncTask.class.getDeclaredField("DEFAULT_EXECUTOR");
        roboPool.setAccessible(true);
        for (Object pool : new Object[] {AsyncTask.THREAD_POOL_EXECUTOR, roboPool.get(null)}) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) pool;
            if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) return true;
        }
        return false;
    }

    private boolean dropFinished() {
        boolean changed = false;
        while (stack.size() > 1 && top().isFinishing()) {
            Activity finished = top();
            stack.remove(stack.size() - 1).pause().stop().destroy();
            beneath.remove(beneath.size() - 1);
            Activity below = top();
            try {
                shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // started with startActivity: no result to hand back
            }
            stack.get(stack.size() - 1).restart().resume();
            changed = true;
        }
        return changed;
    }

    private boolean followStartedActivities() throws Exception {
        boolean changed = false;
        Intent next;
        int started = 0;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (++started > 20) throw new IllegalStateException("the app keeps starting activities: " + next);
            if (next.getComponent() != null && next.getComponent().getClassName().startsWith(app().getPackageName())
                    || next.getComponent() != null && classExists(next.getComponent().getClassName())) {
                deliver(next);
            } else {
                List<ResolveInfo> own = app().getPackageManager().queryIntentActivities(next, 0);
                if (!own.isEmpty() && own.get(0).activityInfo.packageName.equals(app().getPackageName())) {
                    deliver(new Intent(next).setClassName(app(), own.get(0).activityInfo.name));
                } else {
                    outsideIntents.add(next);
                    System.out.println("(intent for another app: " + next + ")");
                }
            }
            changed = true;
        }
        return changed;
    }

    /**
     * Starts an activity of the app as the phone does: with CLEAR_TOP, the activities above a running instance of it
     * close (and that one too, unless single-top); a single-top activity on top gets the intent itself.
     */
    private void deliver(Intent next) throws Exception {
        boolean singleTop = (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        try {
            singleTop |= app().getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        } catch (android.content.pm.PackageManager.NameNotFoundException notInTheManifest) {
            // started as a standard activity
        }
        int running = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass().getName().equals(next.getComponent().getClassName()) && !stack.get(i).get().isFinishing()) running = i;
        }
        if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && running >= 0) {
            stack.get(stack.size() - 1).pause().stop();
            while (stack.size() > running + 1) {
                stack.remove(stack.size() - 1).destroy();
                beneath.remove(beneath.size() - 1);
            }
            if (singleTop) {
                stack.get(running).newIntent(next).restart().resume();
                return;
            }
            stack.remove(running).destroy();
            beneath.remove(running);
            open(next);
        } else if (singleTop && top() != null && top().getClass().getName().equals(next.getComponent().getClassName())) {
            stack.get(stack.size() - 1).newIntent(next);
        } else {
            start(next);
        }
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean runStartedServices() throws Exception {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            changed = true;
            if (PUSH_REGISTER.equals(next.getAction())) {
                // the device's push service: it answers a registration request with a token
                deliverPush(new Intent(PUSH_REGISTRATION).putExtra("registration_id", "device-token-" + (++pushTokens)));
                continue;
            }
            if (next.getComponent() == null && next.getAction() != null) {
                List<ResolveInfo> own = app().getPackageManager().queryIntentServices(new Intent(next).setPackage(app().getPackageName()), 0);
                if (!own.isEmpty()) {
                    next = new Intent(next).setClassName(app(), own.get(0).serviceInfo.name);
                }
            }
            if (next.getComponent() == null || !classExists(next.getComponent().getClassName())) {
                System.out.println("(service not found: " + next + ")");
                continue;
            }
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
            Service service = Robolectric.buildService(type, next).create().startCommand(0, 1).get();
            if (IntentService.class.isAssignableFrom(type)) {
                running.add(service);
            }
        }
        return changed;
    }

    static final String PUSH_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    static final String PUSH_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String PUSH_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private int pushTokens;

    /** Hands a push intent to the app's receiver for it, as the device's push service does. */
    public void deliverPush(Intent push) {
        app().startService(push.setPackage(app().getPackageName()).addCategory(app().getPackageName()));
    }

    /** A push message with these extras (svctype, message, ...). */
    public void push(android.os.Bundle extras) throws Exception {
        deliverPush(new Intent(PUSH_RECEIVE).putExtras(extras));
        settle();
    }

    /** Back: the window on top (a dialog or popup window) gets the key, else the top activity. */
    public void back() throws Exception {
        View window = screen();
        if (top() != null && window == top().getWindow().getDecorView()) {
            top().onBackPressed();
        } else if (window != null) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                window.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            }
        }
        settle();
    }

    /** The windows shown now (activities, dialogs, popup windows), in the order they opened. */
    private List<View> windows() {
        List<View> shown = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews());
        shown.removeIf(window -> window.getVisibility() != View.VISIBLE);
        return shown;
    }

    /** The top activity's window and the dialogs and popup windows opened over it, lowest first. */
    private List<View> shownWindows() {
        List<View> shown = new ArrayList<>();
        if (top() == null) return shown;
        shown.add(top().getWindow().getDecorView());
        for (View window : windows()) {
            if (window != shown.get(0) && beneath.get(beneath.size() - 1).stream().noneMatch(below -> below == window)) shown.add(window);
        }
        return shown;
    }

    /** The window on top: the last dialog or popup window opened over the top activity, else the activity's. */
    public View screen() {
        List<View> shown = shownWindows();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Visible texts of the top activity's window, then of each window over it, one per line, as "[id] text". */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        List<View> shown = shownWindows();
        for (int i = 0; i < shown.size(); i++) {
            if (i > 0) out.add("(a dialog or popup window over it:)");
            collect(shown.get(i), out);
        }
        return out;
    }

    private void collect(View view, List<String> out) {
        // a view laid out with no height or width is not seen (a list that the layout gives no room)
        if (view == null || view.getVisibility() != View.VISIBLE || view.isLaidOut() && (view.getWidth() == 0 || view.getHeight() == 0)) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText();
            if ((shown == null || shown.length() == 0) && view instanceof EditText && text.getHint() != null) {
                shown = "(" + text.getHint() + ")";
            }
            if (shown != null && shown.toString().trim().length() > 0) {
                out.add((view.getId() > 0 ? "[" + idName(view) + "] " : "") + shown.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return String.valueOf(view.getId());
        }
    }

    /** Finds a shown view by "@id/name" or by its visible text (exact, then contained). */
    public View find(String target) {
        List<View> found = matches(target);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown views with the id "@id/name", or with the text (exact matches first, then those containing it). */
    private List<View> matches(String target) {
        List<View> all = new ArrayList<>();
        List<View> found = new ArrayList<>();
        walk(screen(), all);
        if (target.startsWith("@id/")) {
            int id = app().getResources().getIdentifier(target.substring(4), "id", app().getPackageName());
            for (View v : all) {
                if (v.getId() == id && id != 0) found.add(v);
            }
            return found;
        }
        for (int pass = 0; pass < 2; pass++) {
            for (View v : all) {
                if (v instanceof TextView && ((TextView) v).getText() != null) {
                    String t = ((TextView) v).getText().toString().trim();
                    if (pass == 0 ? t.equalsIgnoreCase(target) : !t.equalsIgnoreCase(target) && t.toLowerCase().contains(target.toLowerCase())) found.add(v);
                }
            }
        }
        return found;
    }

    private void walk(View view, List<View> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) walk(group.getChildAt(i), out);
        }
    }

    /**
     * Taps a view as a finger would: an item of a list or grid goes to the list, else the nearest clickable view, else
     * a touch on it. Of the views that match, the first that takes a tap (a plain title with the same text does not).
     */
    public void tap(String target) throws Exception {
        List<View> found = matches(target);
        if (found.isEmpty()) throw new IllegalStateException("nothing shown matches " + target);
        for (View view : found) {
            for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
                if (at.isClickable() || at.hasOnClickListeners() || at.getParent() instanceof AdapterView) {
                    tap(view);
                    return;
                }
            }
        }
        tap(found.get(0));
    }

    public void tap(View view) throws Exception {
        View child = view;
        ViewParent parent = view.getParent();
        boolean touchOnly = false;
        while (parent instanceof View) {
            touchOnly |= shadowOf(child).getOnTouchListener() != null && !child.hasOnClickListeners();
            if (child.isClickable() || child.hasOnClickListeners()) {
                break;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            child = (View) parent;
            parent = parent.getParent();
        }
        if (touchOnly || !child.isClickable() && !child.hasOnClickListeners()) {
            // a view on the way listens to touches only, or nothing takes a click: the finger's touch on it
            stroke(view.getRootView(), centre(view), centre(view), 0);
        } else {
            child.performClick();
        }
        settle();
    }

    /** A finger held on a view until the phone takes it as a long press (menus, a home tile's drag), then lifted. */
    public void longPress(String target) throws Exception {
        View view = shown(target);
        stroke(view.getRootView(), centre(view), centre(view), 1000);
        settle();
    }

    /**
     * A horizontal swipe on the first pager shown: "left" shows the next page, "right" the previous one. A ViewPager
     * goes to its page; the home grid's pages (ScrollLayout) get the finger's touch events.
     */
    public void swipe(String direction) throws Exception {
        List<View> all = new ArrayList<>();
        walk(screen(), all);
        for (View v : all) {
            if (v instanceof android.support.v4.view.ViewPager) {
                android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) v;
                pager.setCurrentItem(pager.getCurrentItem() + ("left".equals(direction) ? 1 : -1));
                settle();
                return;
            }
            if (v instanceof ScrollLayout) {
                float[] middle = centre(v);
                float reach = v.getWidth() * 0.3f * ("left".equals(direction) ? 1 : -1);
                stroke(v.getRootView(), new float[] {middle[0] + reach, middle[1]}, new float[] {middle[0] - reach, middle[1]}, 0);
                settle();
                return;
            }
        }
        throw new IllegalStateException("no pager shown to swipe");
    }

    /** A finger held on one view (a home tile) until the long press, moved onto another and lifted there. */
    public void drag(String from, String onto) throws Exception {
        View start = shown(from);
        stroke(start.getRootView(), centre(start), centre(shown(onto)), 1000);
        settle();
    }

    private View shown(String target) {
        View view = find(target);
        if (view == null) throw new IllegalStateException("nothing shown matches " + target);
        return view;
    }

    /** Down at one point, held for the given time, moved in small steps to the other, up there. */
    private void stroke(View root, float[] from, float[] to, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, from);
        frames(holdMillis + 20);
        for (int step = 1; step <= 10; step++) {
            touch(root, down, MotionEvent.ACTION_MOVE, new float[] {from[0] + (to[0] - from[0]) * step / 10, from[1] + (to[1] - from[1]) * step / 10});
            frames(20);
        }
        touch(root, down, MotionEvent.ACTION_UP, to);
    }

    /**
     * Moves the clock on in steps shorter than a frame, so that each frame of an animation comes in its time (one
     * long step would run one frame only). Robolectric's animation runner sizes an animation by the view's parent, which
     * a window's own view (the image of a dragged tile) has none of: such an animation is sized by the screen first.
     */
    private void frames(long millis) {
        for (long passed = 0; passed < millis; passed += 10) {
            for (View window : windows()) {
                android.view.animation.Animation animation = window.getAnimation();
                android.util.DisplayMetrics screen = window.getResources().getDisplayMetrics();
                if (animation != null && !animation.isInitialized()) {
                    animation.initialize(window.getWidth(), window.getHeight(), screen.widthPixels, screen.heightPixels);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The centre of a view, in the coordinates of its window. */
    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    private static void touch(View window, long downTime, int action, float[] at) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    public void type(String target, String text) throws Exception {
        View view = find(target);
        if (!(view instanceof TextView)) throw new IllegalStateException("no text field " + target);
        view.requestFocus();
        ((TextView) view).setText(text);
        typedInto = (TextView) view;
        settle();
    }

    /** The text field typed into last: the keyboard's action key goes to it. */
    private TextView typedInto;

    /** The keyboard's action (search) key, pressed in the field typed into last. */
    public void submit() throws Exception {
        if (typedInto == null) throw new IllegalStateException("nothing typed to submit");
        int action = typedInto.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        typedInto.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        settle();
    }

    /**
     * Types into the search field shown (an action bar's SearchView), or else into the phone's search dialog that the
     * app opened (onSearchRequested, kept by PhoneSearchManager): the dialog lists the suggestions that the activity's
     * searchable provider gives for the text; a tap on one, or the search key (submit), sends the activity the intent
     * the platform's search dialog sends (ACTION_VIEW with the suggestion's data, or ACTION_SEARCH with the query).
     */
    public void search(String text) throws Exception {
        SearchView field = firstShown(SearchView.class);
        if (field != null) {
            typedInto = (TextView) field.findViewById(field.getResources().getIdentifier("search_src_text", "id", "android"));
            typedInto.requestFocus();
            field.setQuery(text, false);
            settle();
            return;
        }
        if (typedInto == null || !typedInto.isShown() || typedInto.getTag() != PhoneSearchManager.class) {
            if (PhoneSearchManager.activity == null) throw new IllegalStateException("no search field shown and no search asked for");
            openSearchDialog();
        }
        typedInto.setText(text);
        settle();
    }

    private void openSearchDialog() {
        Activity host = top();
        ComponentName searchActivity = PhoneSearchManager.activity;
        Bundle appData = PhoneSearchManager.appData;
        String initialQuery = PhoneSearchManager.initialQuery;
        SearchManager manager = (SearchManager) host.getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchable = manager.getSearchableInfo(searchActivity);
        PhoneSearchManager.reset();
        Dialog dialog = new Dialog(host);
        EditText field = new EditText(host);
        field.setSingleLine();
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        field.setTag(PhoneSearchManager.class);
        ListView suggestions = new ListView(host);
        LinearLayout box = new LinearLayout(host);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(field);
        box.addView(suggestions);
        dialog.setContentView(box);
        dialog.setOnDismissListener(manager); // the app hears the dialog close, as from the platform's
        dialog.setOnCancelListener(manager);
        List<Intent> picks = new ArrayList<>();
        field.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            public void afterTextChanged(android.text.Editable text) {
                List<Map<String, String>> rows = new ArrayList<>();
                picks.clear();
                try (Cursor found = text.length() < searchable.getSuggestThreshold() ? null : manager.getSuggestions(searchable, text.toString())) {
                    while (found != null && found.moveToNext()) {
                        rows.add(Map.of("1", column(found, SearchManager.SUGGEST_COLUMN_TEXT_1, ""), "2", column(found, SearchManager.SUGGEST_COLUMN_TEXT_2, "")));
                        String data = column(found, SearchManager.SUGGEST_COLUMN_INTENT_DATA, searchable.getSuggestIntentData());
                        String action = column(found, SearchManager.SUGGEST_COLUMN_INTENT_ACTION, searchable.getSuggestIntentAction());
                        picks.add(new Intent(action == null ? Intent.ACTION_SEARCH : action)
                                .setData(data == null ? null : Uri.parse(data))
                                .putExtra(SearchManager.QUERY, column(found, SearchManager.SUGGEST_COLUMN_QUERY, null)));
                    }
                }
                suggestions.setAdapter(new SimpleAdapter(host, rows, android.R.layout.simple_list_item_2,
                        new String[] {"1", "2"}, new int[] {android.R.id.text1, android.R.id.text2}));
            }
        });
        suggestions.setOnItemClickListener((list, row, position, id) -> launchSearch(dialog, picks.get(position), field, searchActivity, appData));
        field.setOnEditorActionListener((view, action, event) -> launchSearch(dialog, new Intent(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, field.getText().toString()), field, searchActivity, appData));
        dialog.show();
        field.setText(initialQuery);
        field.requestFocus();
        typedInto = field;
    }

    private static boolean launchSearch(Dialog dialog, Intent intent, TextView field, ComponentName searchActivity, Bundle appData) {
        dialog.dismiss();
        dialog.getContext().startActivity(intent.setComponent(searchActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(SearchManager.USER_QUERY, field.getText().toString()).putExtra(SearchManager.APP_DATA, appData));
        return true;
    }

    private static String column(Cursor cursor, String name, String otherwise) {
        int index = cursor.getColumnIndex(name);
        return index < 0 || cursor.isNull(index) ? otherwise : cursor.getString(index);
    }

    /** The first map shown (Google Maps stand-in). */
    private GoogleMap map() {
        MapView map = firstShown(MapView.class);
        if (map == null) throw new IllegalStateException("no map shown");
        return map.getMap();
    }

    /** The first view of this type shown in the window on top, or null. */
    private <T extends View> T firstShown(Class<T> type) {
        List<View> all = new ArrayList<>();
        walk(screen(), all);
        for (View v : all) {
            if (type.isInstance(v)) return type.cast(v);
        }
        return null;
    }

    /** The titles of the markers shown on the map shown (none when no map shows). */
    public List<String> markers() {
        List<String> out = new ArrayList<>();
        try {
            for (Marker marker : map().getMarkers()) {
                if (marker.isVisible()) out.add(marker.getTitle() + (marker.getSnippet() == null ? "" : " - " + marker.getSnippet()));
            }
        } catch (IllegalStateException noMap) {
            // no map shown
        }
        return out;
    }

    /** The lines on the map shown, each as its number of points and its colour (none when no map shows). */
    public List<String> lines() {
        List<String> out = new ArrayList<>();
        try {
            for (Polyline line : map().getPolylines()) {
                out.add(line.getPoints().size() + " points " + String.format("#%06X", line.getColor() & 0xFFFFFF));
            }
        } catch (IllegalStateException noMap) {
            // no map shown
        }
        return out;
    }

    /** A tap on the marker whose title (or snippet) holds the text, or on the Nth marker shown. */
    public void tapMarker(String text) throws Exception {
        GoogleMap map = map();
        List<Marker> shown = new ArrayList<>(map.getMarkers());
        shown.removeIf(marker -> !marker.isVisible());
        for (Marker marker : shown) {
            if ((marker.getTitle() + " - " + marker.getSnippet()).toLowerCase().contains(text.toLowerCase())) {
                map.performMarkerClick(marker);
                settle();
                return;
            }
        }
        if (!text.matches("\\d+") || Integer.parseInt(text) < 1 || Integer.parseInt(text) > shown.size()) throw new IllegalStateException("no marker " + text);
        map.performMarkerClick(shown.get(Integer.parseInt(text) - 1));
        settle();
    }

    /** A tap on the map, away from its markers, at this place. */
    public void tapMap(double latitude, double longitude) throws Exception {
        map().performMapClick(new LatLng(latitude, longitude));
        settle();
    }

    /**
     * Answers the app's last image request as the phone's gallery (ACTION_PICK) or camera (ACTION_IMAGE_CAPTURE) does,
     * with a small JPEG whose GPS tags put it at this place: the camera writes it to the EXTRA_OUTPUT the app asked
     * for, the gallery hands back the picture's media store Uri.
     */
    public void photo(double latitude, double longitude) throws Exception {
        Intent request = null;
        for (Intent asked : outsideIntents) {
            if (Intent.ACTION_PICK.equals(asked.getAction()) || MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) request = asked;
        }
        if (request == null) throw new IllegalStateException("the app asked for no picture");
        outsideIntents.remove(request);
        File file = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "IMG_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, degrees(latitude));
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, degrees(longitude));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
        exif.saveAttributes();
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            try (java.io.OutputStream out = app().getContentResolver().openOutputStream(output)) {
                java.nio.file.Files.copy(file.toPath(), out);
            }
        }
        Intent result = Intent.ACTION_PICK.equals(request.getAction()) ? new Intent().setData(MediaStore.scanFile(app().getContentResolver(), file))
                : output == null ? new Intent().putExtra("data", picture) : null;
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, result);
        settle();
    }

    /** An EXIF angle: degrees, minutes and seconds as rationals. */
    private static String degrees(double angle) {
        long seconds = Math.round(Math.abs(angle) * 3600 * 1000);
        return seconds / 3600000 + "/1," + seconds / 60000 % 60 + "/1," + seconds % 60000 + "/1000";
    }

    /**
     * A loaded page's script calling the app's JavaScript bridge: NAME.METHOD of a shown web view, with the arguments
     * (numbers, true/false, "quoted" or bare strings) on the browser's own thread, as on a phone: any public method of the
     * object, of an anonymous class too, marked @JavascriptInterface if the app targets SDK 17 or later.
     */
    public void bridge(String call, List<String> args) throws Exception {
        String name = call.substring(0, call.indexOf('.'));
        String method = call.substring(call.indexOf('.') + 1);
        for (WebView web : webViews(screen(), new ArrayList<>())) {
            Object bridge = shadowOf(web).getJavascriptInterface(name);
            for (Method m : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.size()
                        && (m.isAnnotationPresent(JavascriptInterface.class) || app().getApplicationInfo().targetSdkVersion < 17)) {
                    m.setAccessible(true);
                    Object[] values = new Object[args.size()];
                    for (int i = 0; i < values.length; i++) values[i] = value(m.getParameterTypes()[i], args.get(i));
                    Thread page = new Thread(() -> {
                        try {
                            m.invoke(bridge, values);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e.getCause());
                        }
                    }, "JavaBridge");
                    page.start();
                    while (page.isAlive()) runMainLooper(5);
                    settle();
                    return;
                }
            }
        }
        throw new IllegalStateException("no page shown has " + call + " for " + args.size() + " arguments");
    }

    private static Object value(Class<?> type, String text) {
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == double.class || type == Double.class) return Double.parseDouble(text);
        if (type == float.class || type == Float.class) return Float.parseFloat(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        return "null".equals(text) ? null : text;
    }

    /** Draws the top window into a PNG. */
    public File screenshot(File dir, String name) throws Exception {
        View root = screen();
        if (root == null) return null;
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            android.util.DisplayMetrics dm = app().getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
