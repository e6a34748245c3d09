/*
 * Checks the app's start flow. On a first start the launcher hands off to the guide, and the
 * guide's start button opens SMS login and finishes itself. Once the first-start flag is stored as
 * false, the launcher goes straight to login. Each test checks only the next intent an activity
 * started, and starts that intent only where the following screen is itself inspected.
 */
package linktop.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zendatro.newbonbonbear.R;

import org.junit.Test;

import linktop.bw.activity.SMSLoginActivity;
import linktop.bw.activity.SpanlishActivity;
import linktop.bw.activity.WelcomeActivity;
import utils.common.SPUtils;

/** The start: launcher, first-run guide, login. */
public class StartTest extends AppTest {

    @Test
    public void launcherShowsTheGuideOnFirstStart() throws Exception {
        Activity welcome = launch();
        assertTrue(welcome instanceof WelcomeActivity);
        assertEquals(SpanlishActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }

    @Test
    public void finishingTheGuideOpensLogin() throws Exception {
        Activity guide = start(new Intent(app(), SpanlishActivity.class));
        guide.findViewById(R.id.btn_start_exper).performClick();
        assertEquals(SMSLoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void secondStartGoesStraightToLogin() throws Exception {
        // Stored before launch so the welcome screen reads it and skips the guide.
        SPUtils.put(app(), "isNewFirst_1", false);
        Intent login = nextStarted(launch());
        assertEquals(SMSLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(start(login).findViewById(R.id.btn_nr_ms).isShown());
    }
}
