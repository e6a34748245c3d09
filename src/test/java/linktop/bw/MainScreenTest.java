/*
 * Drives the main screen under Robolectric: each test signs in with its own phone number and watch
 * id, seeds cloud state through HttpUtils and admin calls, starts MainActivity by the launcher's
 * route, then checks views, toasts and static app state. The helpers name, startMain, leftText and
 * pick are shared, and leftText and pick both work on the toolbar's left text, which shows the
 * current watch's name. RealTimeTrackFragment.isStartCmd and BearApplication.deviceId are static,
 * so the popup test sets isStartCmd back to false before its second pick.
 */
package linktop.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;
import linktop.bw.activity.BearApplication;
import linktop.bw.activity.ChatActivity;
import linktop.bw.activity.MainActivity;
import linktop.bw.activity.MoreSetActivity;
import linktop.bw.activity.SMSLoginActivity;
import linktop.bw.fragment.RealTimeTrackFragment;
import linktop.bw.uis.CustomViewPager;
import utils.common.DevListUtil;
import utils.nets.HttpUtils;

/** The main screen: tabs, switching watches, network state, long connection, push registration. */
public class MainScreenTest extends AppTest {

    /** The kid's name that the watch's document gives. */
    static void name(String id, String name) throws Exception {
        // Uploads a small JSON document holding only devName, encoded as UTF-8, passing the watch
        // id for all three id arguments and 1 as the last one; the main screen later shows that
        // name for the watch.
        HttpUtils.newInstance(app()).syncToServer(id, id, id, new JSONObject().put("devName", name).toString().getBytes("UTF-8"), 1);
    }

    /** The launcher's route for the signed-in account, as on a new start of the app. */
    static MainActivity startMain() throws Exception {
        // Emptying the cached device list first means the screen's list has to be filled from this
        // test's account, not left over from an earlier test's watches.
        DevListUtil.getInstance().clear();
        // For a signed-in account the launcher must route to MainActivity, which is checked before
        // the intent is started.
        Intent main = nextStarted(launch());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return (MainActivity) start(main);
    }

    static String leftText(Activity a) {
        return ((TextView) a.findViewById(R.id.text_left)).getText().toString();
    }

    @Test
    public void mainScreenShowsFourTabsAndTheKidsName() throws Exception {
        signInWithWatch("13555020001", "c5b02001");
        name("c5b02001", "Lily");
        MainActivity main = startMain();
        // The pager holds one page per tab, so four pages means four tabs; tab4 is the last and
        // selects TAB_MORE.
        assertEquals(4, ((CustomViewPager) main.findViewById(R.id.tabs_viewPager)).getAdapter().getCount());
        // The name arrives only after the device list and watch document load, so the check polls
        // instead of reading once.
        assertTrue(until(() -> leftText(main).equals("Lily")));
        main.findViewById(R.id.tab4).performClick();
        assertEquals(MainActivity.TAB_MORE, main.currentTab);
    }

    @Test
    public void pickingTheOtherWatchInThePopupMakesItCurrentUnlessACommandRuns() throws Exception {
        signInWithWatch("13555020002", "c5b02002");
        name("c5b02002", "Ann");
        // Registers a second watch at the cloud and binds it to the same account, so the popup
        // offers two names.
        admin("admin/watch?id=c5b02003&akey=a5b02003&sim=13555029003");
        HttpUtils.newInstance(app()).bindByPid("c5b02003", "a5b02003");
        name("c5b02003", "Ben");
        MainActivity main = startMain();
        // Waits until both the second watch is known and the first is shown as current, so the
        // popup has both rows and a switch can be seen.
        assertTrue(until(() -> DevListUtil.getInstance().deviceMap.containsKey("c5b02003") && leftText(main).equals("Ann")));

        // While a real-time track command is flagged as running, the pick is refused: deviceId
        // stays on the first watch and a toast is shown instead.
        RealTimeTrackFragment.isStartCmd = true;
        pick(main, "Ben");
        assertEquals("c5b02002", BearApplication.deviceId);
        assertEquals("手表正在执行命令,请稍候切换", String.valueOf(ShadowToast.getTextOfLatestToast()));

        // With the flag cleared, the same pick switches the current watch and the toolbar follows.
        RealTimeTrackFragment.isStartCmd = false;
        pick(main, "Ben");
        assertEquals("c5b02003", BearApplication.deviceId);
        assertTrue(until(() -> leftText(main).equals("Ben")));
    }

    /** Taps the kid's name in the toolbar, then the popup's row with that name. */
    static void pick(MainActivity main, String name) {
        main.findViewById(R.id.text_left).performClick();
        // The popup is not reachable through the activity's views, so the app shadow's latest
        // popup window is used.
        PopupWindow pop = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView list = pop.getContentView().findViewById(R.id.listView1);
        // The adapter's items are the names themselves, so every row equal to the name is clicked;
        // with distinct names that is one row, and if none matches nothing is clicked and the
        // caller's asserts fail.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Advances the main looper by 300 ms so work that the click posts with a delay runs before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void losingTheNetworkShowsTheBannerAndGettingItBackHidesIt() throws Exception {
        signInWithWatch("13555020004", "c5b02004");
        MainActivity main = startMain();
        View banner = main.findViewById(R.id.tv_unconnect);
        // While the network is up the not-connected banner is hidden.
        assertFalse(banner.isShown());
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // Keeps the current network so it can be restored to end the test connected.
        NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Changing the shadow's network alone does nothing visible; the connectivity broadcast is
        // what makes the screen look again, and idling the looper lets that delivery run.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(banner.isShown());
        shadowOf(cm).setActiveNetworkInfo(on);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(banner.isShown());
    }

    @Test
    public void longConnectionComesUpAndItsLossShowsInTheChat() throws Exception {
        String account = signInWithWatch("13555020005", "c5b02005");
        startMain();
        // Polls until the admin session list names the account and the app itself reports the long
        // connection as up; both are needed, since either side alone may lag.
        assertTrue(until(() -> new JSONArray(admin("admin/longconn/sessions")).toString().contains(account)
                && BearApplication.getInstance().getConnectStatus()));
        Activity chat = start(new Intent(app(), ChatActivity.class));
        TextView title = chat.findViewById(R.id.text_center);
        // While connected, the chat title carries no not-connected suffix.
        assertFalse(title.getText().toString().contains("(未连接)"));
        // Dropping the account's session at the cloud makes the title gain the suffix; the app
        // then reconnects by itself, so the suffix disappears again without any action from the
        // test.
        admin("admin/longconn/drop?acc=" + account);
        assertTrue(until(() -> title.getText().toString().contains("(未连接)")));
        // it is rebuilt
        assertTrue(until(() -> !title.getText().toString().contains("(未连接)")));
    }

    @Test
    public void pushRegistrationIsBoundAtTheCloudAndUnboundAtSignOut() throws Exception {
        String account = signInWithWatch("13555020006", "c5b02006");
        startMain();
        String rid = JPushInterface.getRegistrationID(app());
        // The cloud's push binding maps each registration id to an account, so the lookup by rid
        // must give this account.
        assertTrue(until(() -> account.equals(new JSONObject(admin("admin/push/bound")).optString(rid))));

        // Extra 1 opens the account page of the settings screen, which holds the sign-out button.
        Activity acc = start(new Intent(app(), MoreSetActivity.class).putExtra(MoreSetActivity.EXTRA, 1));
        acc.findViewById(R.id.btn_signout).performClick();
        assertEquals(SMSLoginActivity.class.getName(), nextStarted(acc).getComponent().getClassName());
        // Sign-out must remove the binding by the time SMSLoginActivity is started, since this
        // check does not wait.
        assertFalse(new JSONObject(admin("admin/push/bound")).has(rid));
    }
}
