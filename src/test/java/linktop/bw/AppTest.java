package linktop.bw;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import cloudstub.CloudStub;

/**
 * Base of the app's tests: the cloud stand-in runs in this process on free loopback ports, and the
 * app (its real Application and manifest) runs in Robolectric against it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The stand-in's base URL, where its admin entry answers. */
    protected static String cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStub.startForTests();
    }

    protected static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity that the launcher intent of the manifest starts. */
    protected static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * Runs the main looper, with the app's background threads, until the activity starts another
     * one (within ten seconds of the app's clock and of real time); returns that intent or null.
     */
    protected static Intent nextStarted(Activity from) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Starts the activity that the intent names. */
    protected static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }
}
