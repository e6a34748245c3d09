package linktop.bw;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

    /** Each test has a new Application: drop the singletons that keep the last test's context and account. */
    @org.junit.Before
    public void freshSingletons() throws Exception {
        utils.db.SQLiteDBHelper.destoryInstance();
        java.lang.reflect.Field lc = utils.nets.LtRequest.class.getDeclaredField("mCssHttpUtils");
        lc.setAccessible(true);
        ((com.zendatro.csslibrary.CssHttpUtils) lc.get(utils.nets.LtRequest.getInstance())).stopLongConnet();
        for (String c : new String[]{"utils.nets.HttpUtils", "com.zendatro.csslibrary.CssHttpUtils", "utils.nets.LtLongConnectUtil",
                "utils.nets.GeneralSettingManager", "utils.nets.DevAlarmManager", "utils.nets.FindDeviceManager",
                "utils.db.BillInfoDBManager", "utils.db.DeviceDBManager", "utils.db.GoodsInfoDBManager",
                "utils.db.PedometerDBManager", "utils.db.ProfileDBManager", "utils.db.TimeLineDBManager",
                "utils.db.SQLiteDBHelper", "utils.db.StoreMonitorLog"}) {
            for (java.lang.reflect.Field f : Class.forName(c).getDeclaredFields()) {
                int m = f.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        lc.set(utils.nets.LtRequest.getInstance(), com.zendatro.csslibrary.CssHttpUtils.getInstance(app()));
        com.zendatro.API.CSSApi.clearCache(app());
        utils.common.DevListUtil.getInstance().clear();
        linktop.bw.activity.BearApplication.deviceId = "";
        linktop.bw.fragment.RealTimeTrackFragment.isStartCmd = false;
        linktop.bw.broadcast.NetWorkConnectionStateReceiver.connect = true;
    }

    /** The screens that the test started, to be ended as the app ends them. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    protected static <T extends Activity> ActivityController<T> track(ActivityController<T> screen) {
        started.add(screen);
        return screen;
    }

    /**
     * Ends the app as its process ends: the test's screens newest first (their onDestroy stops
     * timers and receivers) and the long connection; then runs the looper until no thread is still
     * running the app's code, so that what they began is done before the next test.
     */
    @After
    public void endScreens() throws Exception {
        for (int i = started.size() - 1; i >= 0; i--) started.get(i).close();
        started.clear();
        utils.nets.LtRequest.getInstance().closeLinkTopTcp();
        until(() -> {
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (t.getKey() == Thread.currentThread() || t.getKey().getState() != Thread.State.RUNNABLE) continue;
                for (StackTraceElement f : t.getValue()) {
                    if (f.getClassName().matches("(linktop|utils|com\\.zendatro)\\..*")) return false;
                }
            }
            return true;
        });
    }

    protected static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity that the launcher intent of the manifest starts. */
    protected static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return track(Robolectric.buildActivity(c, intent)).setup().get();
    }

    /**
     * Runs the main looper, with the app's background threads, until the activity starts another
     * of the app's screens (system ones, such as the permission request, are passed over; within ten seconds of the app's clock and of real time); returns that intent or null.
     */
    protected static Intent nextStarted(Activity from) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    protected interface Cond {
        boolean ok() throws Exception;
    }

    /**
     * Runs the looper and the app's threads until the condition holds (at most 15 s). A condition
     * that throws, as on a row or a record that is not there yet, does not hold yet; if it still
     * throws at the end, that is thrown.
     */
    protected static boolean until(Cond c) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                if (c.ok()) return true;
                last = null;
            } catch (Exception e) {
                last = e;
            }
            Thread.sleep(20);
        }
        if (last != null) throw last;
        return false;
    }

    /** Posts to the stand-in (e.g. "admin/watch?id=1"); returns the answer's body. */
    protected static String admin(String pathAndQuery) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(cloud + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Puts wrap(the stand-in's route of the path) in its place; returns the stand-in's route, to be put back. */
    @SuppressWarnings("unchecked")
    protected static CloudStub.Route reroute(String path, java.util.function.UnaryOperator<CloudStub.Route> wrap) throws Exception {
        java.lang.reflect.Field running = CloudStub.class.getDeclaredField("running"), routes = CloudStub.class.getDeclaredField("routes");
        running.setAccessible(true);
        routes.setAccessible(true);
        CloudStub stub = (CloudStub) running.get(null);
        CloudStub.Route own = ((java.util.Map<String, CloudStub.Route>) routes.get(stub)).get(path);
        stub.route(path, wrap.apply(own));
        return own;
    }

    /** Posts a body (e.g. a recording) to the stand-in; returns the answer's body. */
    protected static String admin(String pathAndQuery, byte[] body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(cloud + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        c.getOutputStream().write(body);
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Registers and activates the phone's account, then signs it in as LoadingActivity does; returns the account. */
    protected static String signIn(String phone) throws Exception {
        linktop.bw.activity.BearApplication a = linktop.bw.activity.BearApplication.getInstance();
        new com.zendatro.csslibrary.RegisterInterface();
        com.zendatro.csslibrary.RegisterInterface.register(a.appKey, a.appSecret, phone, phone, null);
        org.json.JSONArray sms = new org.json.JSONArray(admin("admin/sms?phone=" + phone));
        String code = sms.getString(sms.length() - 1).replaceAll("\\D", "");
        com.zendatro.csslibrary.RegisterInterface.activeAccount(a.appKey, a.appSecret, phone, "pw" + phone, code);
        String account = phone + "@zendatro.com.cn";
        utils.nets.HttpUtils.newInstance(app()).nullCssApi();
        utils.nets.HttpUtils.newInstance(app()).SetUserInfo(account, "pw" + phone).getToken();
        utils.common.SPUtils.put(app(), "isNewFirst_1", false);
        utils.common.SPUtils.put(app(), "isNewLogin", true);
        return account;
    }

    /** signIn, then the watch (an id like "c0a00001") comes online, is bound and becomes the current device. */
    protected static String signInWithWatch(String phone, String watchId) throws Exception {
        String account = signIn(phone);
        admin("admin/watch?id=" + watchId + "&akey=a" + watchId.substring(1) + "&sim=1" + phone.substring(1));
        utils.nets.HttpUtils.newInstance(app()).bindByPid(watchId, "a" + watchId.substring(1));
        utils.common.DevListUtil.getInstance().setDevListJson(app(), utils.nets.HttpUtils.newInstance(app()).deviceListSync().getResp());
        linktop.bw.activity.BearApplication.getInstance().setCurrentDevice(watchId);
        // the list downloads each watch's document; the screens read the watch from it
        org.junit.Assert.assertTrue(until(() -> utils.common.DevListUtil.getInstance().deviceMap.containsKey(watchId)));
        return account;
    }

    /** Pulls the view's list down: the layout shows its spinner, then tells its listener, as a drag does. */
    protected static void refresh(android.view.View page) throws Exception {
        java.lang.reflect.Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = page.findViewById(com.zendatro.newbonbonbear.R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /** The screen comes to the front again, as when the user goes back to it. */
    protected static void reopen(Activity screen) {
        for (ActivityController<?> s : started) {
            if (s.get() == screen) s.pause().resume();
        }
    }

    /** Starts the activity that the intent names; the screen it covers is paused, as on a phone. */
    protected static Activity start(Intent intent) throws Exception {
        for (ActivityController<?> screen : started) {
            if (screen.get().isResumed()) screen.pause();
        }
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return track(Robolectric.buildActivity(c, intent)).setup().get();
    }
}
