/*
 * Keeps a single long TCP connection up with a watchdog and retries. connect runs the first
 * initialisation and reconnect rebuilds an existing link, each on its own thread. Both close the
 * old link first and set longing so attempts cannot overlap. Both also post runnable 15 seconds
 * ahead, so an attempt that never reports back is retried. Error codes below 15 schedule a retry
 * after 3 seconds, and completion clears longing and cancels the pending runnable.
 */
package utils.nets;

import android.os.Handler;

import com.zendatro.infs.OnTcpInitListener;
import com.zendatro.infs.OnTcpReBuildListener;

import linktop.bw.activity.BearApplication;

public class LtLongConnectUtil {
    private static LtLongConnectUtil ltLongConnectUtil;
    private Handler handler;
    public boolean isInitLong = false;
    private boolean longing = false;

    /**
     * Created lazily. new Handler() binds to the calling thread's Looper, so the first call must
     * come from a thread that has one, and all watchdog retries then run on that thread.
     */
    public static LtLongConnectUtil getInstance() {
        if (ltLongConnectUtil == null) {
            ltLongConnectUtil = new LtLongConnectUtil();
            ltLongConnectUtil.handler = new Handler();
        }
        return ltLongConnectUtil;
    }

    /**
     * Watchdog and retry step: it clears longing so reconnect is not blocked, then reconnects,
     * which falls back to connect if initialisation never completed.
     */
    Runnable runnable = () -> {
        longing = false;
        reconnect();
    };

    public void connect() {
        if (longing) {
            return;
        }
        longing = true;
        System.out.println("长连接正在连接");
        LtRequest.getInstance().closeLinkTopTcp();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 15 * 1000);
        new Thread(){
            @Override
            public void run() {
                LtRequest.getInstance().registerTcpListener(BearApplication.getInstance().getTcpCallBack());
                LtRequest.getInstance().initLongConnectSyn(new OnTcpInitListener() {
                    @Override
                    public void OnError(int stats) {
                        System.out.println("长连接:OnError" + stats);
                        longing = false;
                        // For codes of 15 or more no 3-second retry is posted, but the 15-second
                        // runnable posted by connect is still pending.
                        if (stats < 15) {
                            LtRequest.getInstance().closeLinkTopTcp();
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable, 3 * 1000);
                        }
                    }

                    @Override
                    public void OnNext() {
                        System.out.println("长连接:onnext");
                    }

                    @Override
                    public void OnComplete() {
                        longing = false;
                        System.out.println("长连接:OnComplete");
                        // Set only here, so reconnect keeps falling back to connect until one
                        // initialisation has completed.
                        isInitLong = true;
                        handler.removeCallbacks(runnable);
                    }
                });
            }
        }.start();

    }

    public void reconnect() {
        if (longing) {
            return;
        }
        if (!isInitLong) {
            connect();
            return;
        }
        longing = true;
        System.out.println("长连接正在重连");
        LtRequest.getInstance().closeLinkTopTcp();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 15 * 1000);
        new Thread(){
            @Override
            public void run() {
                LtRequest.getInstance().reConnectLongConnectSyn(new OnTcpReBuildListener() {
                    @Override
                    public void OnError(int stats) {
                        System.out.println("长连接失败" + stats);
                        longing = false;
                        if (stats < 15) {
                            LtRequest.getInstance().closeLinkTopTcp();
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable, 3 * 1000);
                            // connect removes the 3-second callback just posted and posts its own
                            // 15-second one, so the retry starts at once under the longer
                            // watchdog.
                            connect();
                        }
                    }

                    @Override
                    public void OnWait(int stats) {
                        System.out.println("长连接reonwait");
                    }

                    @Override
                    public void OnComplete() {
                        longing = false;
                        System.out.println("长连接reoncomplete");
                        handler.removeCallbacks(runnable);
                    }
                }, BearApplication.getInstance());
            }
        }.start();

    }

    /**
     * After close, the next getInstance builds a fresh instance whose isInitLong is false, so its
     * first reconnect performs a full connect.
     */
    public void close() {
        // The reference is dropped and any runnable already posted on the old handler is removed.
        handler.removeCallbacks(runnable);
        ltLongConnectUtil = null;
    }
}
