package sg.gov.lanvanix.mytransport;

import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Behind ./start: runs the app from its launcher activity under Robolectric (this app's host here), then each
 * step given on the command line, printing the shown texts, toasts, web views' pages, video views' addresses, map
 * markers and lines and writing a screenshot to target/screens/ after each. Steps (README, "Start the app"): "tap TEXT", "tap @id/NAME", "longpress TEXT",
 * "type @id/NAME TEXT", "submit", "search TEXT", "swipe left|right", "drag TEXT onto TEXT", "marker TEXT",
 * "map LAT LNG", "photo LAT LNG", "bridge NAME.METHOD ARG ...", "back", "wait SECONDS". Not a test.
 */
public class Launcher {

    public static void main(String[] args) {
        // JUnitCore runs Session by class and method name, so the steps cannot be passed as
        // arguments. They travel as one newline-joined property that run splits again, so a single
        // step cannot hold a line break.
        System.setProperty("launcher.steps", String.join("\n", args));
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 1 when any failure was recorded, including a thrown unknown step, so a
        // calling script can tell that the session failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(AppTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session {
        private final AppDriver driver = new AppDriver();
        private final File screens = new File("target/screens");
        /**
         * Numbers the screenshots; its two-digit prefix (00-, 01-, ...) keeps the files in step
         * order.
         */
        private int shot;
        /**
         * Counts the application's shown toasts that have already been printed, so that show
         * prints each toast once.
         */
        private int toastsShown;

        @Test
        public void run() throws Exception {
            standin.server.StandInServer.ensureStarted();
            // A manifest without a launcher activity, or one naming a class absent from the build,
            // ends the session with a message but without a test failure.
            String launcher = driver.launcherClassName();
            if (launcher == null) {
                System.out.println("The manifest names no launcher activity.");
                return;
            }
            try {
                Class.forName(launcher);
            } catch (ClassNotFoundException e) {
                System.out.println("The launcher activity " + launcher + " is missing (no such class in the build).");
                return;
            }
            driver.grantRequestedPermissions();
            driver.setLocation(1.3040, 103.8318); // the device stands on Orchard Road
            driver.startLauncher();
            driver.settle();
            show("start");
            String steps = System.getProperty("launcher.steps", "");
            for (String step : steps.split("\n")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                // Splits into at most three parts, so words[2] keeps the rest of the step with its
                // spaces; e.g. "type @id/query Lau Pa Sat" gives @id/query and "Lau Pa Sat".
                String[] words = step.split("\\s+", 3);
                switch (words[0]) {
                    // Free-text steps drop their keyword by its length and trim what follows, so
                    // the text may hold spaces: "tap Bus Arrival" taps "Bus Arrival".
                    case "tap": driver.tap(step.substring(4).trim()); break;
                    case "longpress": driver.longPress(step.substring(9).trim()); break;
                    // The source is the text between "drag " and " onto ", and the target is
                    // everything after " onto "; the step must contain " onto ".
                    case "drag": driver.drag(step.substring(5, step.indexOf(" onto ")).trim(), step.substring(step.indexOf(" onto ") + 6).trim()); break;
                    case "search": driver.search(step.substring(6).trim()); break;
                    case "submit": driver.submit(); break;
                    case "marker": driver.tapMarker(step.substring(6).trim()); break;
                    case "map": driver.tapMap(Double.parseDouble(words[1]), Double.parseDouble(words[2])); break;
                    case "photo": driver.photo(Double.parseDouble(words[1]), Double.parseDouble(words[2])); break;
                    case "bridge": driver.bridge(words[1], arguments(words.length > 2 ? words[2] : "")); break;
                    case "type": driver.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "back": driver.back(); break;
                    case "swipe": driver.swipe(words.length > 1 ? words[1] : "left"); break;
                    case "wait":
                        // "wait 1.5" sleeps 1500 ms of real time and then lets the driver settle
                        // over the same 1500 ms.
                        Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                        driver.settle(Duration.ofMillis((long) (Double.parseDouble(words[1]) * 1000)));
                        break;
                    default: throw new IllegalArgumentException("unknown step: " + step);
                }
                show(step);
            }
        }

        /** Bridge arguments: "quoted" (may hold spaces) or bare, separated by spaces. */
        private static List<String> arguments(String text) {
            List<String> out = new ArrayList<>();
            Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(text);
            while (m.find()) out.add(m.group(1) != null ? m.group(1) : m.group(2));
            return out;
        }

        private void show(String step) throws Exception {
            System.out.println("== " + step);
            List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            // Prints only the toasts shown since the previous call; each toast's text is read from
            // a field of its Robolectric shadow.
            for (; toastsShown < toasts.size(); toastsShown++) {
                System.out.println("(toast) " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
            }
            // With no activity on top nothing more is printed and no screenshot is taken, so the
            // shot counter does not advance.
            if (driver.top() == null) {
                System.out.println("(no activity)");
                return;
            }
            System.out.println(driver.top().getClass().getName() + (driver.top().isFinishing() ? " (finishing)" : ""));
            for (String line : driver.texts()) {
                System.out.println("  " + line);
            }
            for (String line : driver.media()) {
                System.out.println("  " + line);
            }
            for (String marker : driver.markers()) {
                System.out.println("  (marker) " + marker);
            }
            for (String line : driver.lines()) {
                System.out.println("  (line) " + line);
            }
            // A non-null activity here means the app has requested a search that no "search" step
            // has taken yet.
            if (PhoneSearchManager.activity != null) {
                System.out.println("  (the search dialog is open: \"search TEXT\" types into it)");
            }
            // The file name joins the counter and the top activity's simple name; e.g. shot 3 on
            // MainActivity gives 03-MainActivity.
            File file = driver.screenshot(screens, String.format("%02d-%s", shot++, driver.top().getClass().getSimpleName()));
            System.out.println("  screenshot: " + file);
        }
    }
}
