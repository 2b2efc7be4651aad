package sg.gov.lanvanix.mytransport;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Behind ./start: runs the app from its launcher activity under Robolectric (this app's host here), then each
 * step given on the command line, printing the shown texts and writing a screenshot to target/screens/ after
 * each. Steps: "tap TEXT", "tap @id/NAME", "type @id/NAME TEXT", "swipe left|right",
 * "back", "wait SECONDS". Not a test.
 */
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("launcher.steps", String.join("\n", args));
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(AppTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session {
        private final AppDriver driver = new AppDriver();
        private final File screens = new File("target/screens");
        private int shot;

        @Test
        public void run() throws Exception {
            standin.server.StandInServer.ensureStarted();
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
                String[] words = step.split("\\s+", 3);
                switch (words[0]) {
                    case "tap": driver.tap(step.substring(4).trim()); break;
                    case "type": driver.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "back": driver.back(); break;
                    case "swipe": driver.swipe(words.length > 1 ? words[1] : "left"); break;
                    case "wait":
                        Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                        driver.settle(Duration.ofMillis((long) (Double.parseDouble(words[1]) * 1000)));
                        break;
                    default: throw new IllegalArgumentException("unknown step: " + step);
                }
                show(step);
            }
        }

        private void show(String step) throws Exception {
            System.out.println("== " + step);
            if (driver.top() == null) {
                System.out.println("(no activity)");
                return;
            }
            System.out.println(driver.top().getClass().getName() + (driver.top().isFinishing() ? " (finishing)" : ""));
            for (String line : driver.texts()) {
                System.out.println("  " + line);
            }
            File file = driver.screenshot(screens, String.format("%02d-%s", shot++, driver.top().getClass().getSimpleName()));
            System.out.println("  screenshot: " + file);
        }
    }
}
