package sg.gov.lanvanix.mytransport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import roboguice.util.SafeAsyncTask;

import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils2;
import sg.gov.lanvanix.mytransport.util.LocationHelper;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

/**
 * Plays the part of the Android system for the app under Robolectric: starts activities the app asks for,
 * runs the services it starts, waits for the main looper and background work, and reads what is on screen.
 * Used by the tests and by the Launcher behind ./start.
 */
public class AppDriver {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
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

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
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

    /** Runs the main looper, delayed posts (time moves on), started services and started activities until quiet. */
    public void settle() throws Exception {
        settle(Duration.ofSeconds(3));
    }

    public void settle(Duration simulated) throws Exception {
        long rounds = Math.max(10, simulated.toMillis() / 100);
        int quiet = 0;
        for (long round = 0; round < rounds + 40 && quiet < 10 || round < rounds; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean changed = runStartedServices() | followStartedActivities() | dropFinished() | answerLocationRequests() | finishPageLoads();
            running.removeIf(service -> shadowOf(service).isStoppedBySelf());
            quiet = changed || !running.isEmpty() || backgroundBusy() ? 0 : quiet + 1;
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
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
                    + System.identityHashCode(shadow.getLastLoadDataWithBaseURL()) + shadow.getReloadInvocations();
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
                start(next);
            } else {
                List<ResolveInfo> own = app().getPackageManager().queryIntentActivities(next, 0);
                if (!own.isEmpty() && own.get(0).activityInfo.packageName.equals(app().getPackageName())) {
                    start(new Intent(next).setClassName(app(), own.get(0).activityInfo.name));
                } else {
                    outsideIntents.add(next);
                    System.out.println("(intent for another app: " + next + ")");
                }
            }
            changed = true;
        }
        return changed;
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

    /** Back: the top dialog if one shows, else the top activity. */
    public void back() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    /** The window on top: a showing dialog, else the top activity's. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top() == null ? null : top().getWindow().getDecorView();
    }

    /** Visible texts of the top window, one per line, as "[id] text". */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(screen(), out);
        return out;
    }

    private void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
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
        List<View> all = new ArrayList<>();
        walk(screen(), all);
        if (target.startsWith("@id/")) {
            int id = app().getResources().getIdentifier(target.substring(4), "id", app().getPackageName());
            for (View v : all) {
                if (v.getId() == id && id != 0) return v;
            }
            return null;
        }
        for (int pass = 0; pass < 2; pass++) {
            for (View v : all) {
                if (v instanceof TextView && ((TextView) v).getText() != null) {
                    String t = ((TextView) v).getText().toString().trim();
                    if (pass == 0 ? t.equalsIgnoreCase(target) : t.toLowerCase().contains(target.toLowerCase())) return v;
                }
            }
        }
        return null;
    }

    private void walk(View view, List<View> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) walk(group.getChildAt(i), out);
        }
    }

    /** Taps a view as a finger would: an item of a list or grid goes to the list, else the nearest clickable view. */
    public void tap(String target) throws Exception {
        View view = find(target);
        if (view == null) throw new IllegalStateException("nothing shown matches " + target);
        tap(view);
    }

    public void tap(View view) throws Exception {
        View child = view;
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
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
        child.performClick();
        settle();
    }

    /** A horizontal swipe on the first pager shown: "left" shows the next page, "right" the previous one. */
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
        }
        throw new IllegalStateException("no pager shown to swipe");
    }

    public void type(String target, String text) throws Exception {
        View view = find(target);
        if (!(view instanceof TextView)) throw new IllegalStateException("no text field " + target);
        view.requestFocus();
        ((TextView) view).setText(text);
        settle();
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
