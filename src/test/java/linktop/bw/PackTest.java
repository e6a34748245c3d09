/*
 * Covers buying data packs and the bills that follow: tests sign in, put goods on sale through the
 * admin endpoint, pay through a PayTask whose answer is set with setAnswerPaid, and then compare
 * the cloud's orders and SIM record with what the screens show. goods and pay drive the buy tab,
 * orders and sim read the cloud, rows turns any ListView into text for equality checks, and
 * keptState reads the bill stored on the phone. PayTask's answer is static, so unpaid resets it
 * after every test.
 */
package linktop.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.zendatro.newbonbonbear.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import linktop.bw.activity.MoreSetActivity;
import linktop.bw.activity.PackActivity;
import linktop.bw.activity.PackBillActivity;
import linktop.bw.activity.PackBillByPidActivity;
import linktop.bw.activity.SubSquarePageActivity;
import utils.db.BillInfoDBManager;
import utils.interfaces.SquareJsInterface;
import utils.nets.HttpUtils;
import utils.objects.BillInfoBean;

/** Data packs and payment: buy, query the SIM, bills and re-pay; the help web page. */
public class PackTest extends AppTest {

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @After
    public void unpaid() {
        // Without this reset a test that answered paid would make the next test's payments succeed
        // as well.
        PayTask.setAnswerPaid(false);
    }

    /** Signs in with the watch and puts two packs on sale; returns the buy tab's list once shown. */
    static ListView goods(String phone, String watch) throws Exception {
        signInWithWatch(phone, watch);
        // Two goods, added in this order, so Talk100 is row 0 at 10.00 and Talk300 is row 1 at
        // 25.00; pay and the tests pick them by that row number.
        admin("admin/pay/goods?code=T100&name=Talk100&describe=100+minutes&price=10.00&minute=100&rec_num=50&month_num=1&img_ref=&img_fn=");
        admin("admin/pay/goods?code=T300&name=Talk300&describe=300+minutes&price=25.00&minute=300&rec_num=100&month_num=3&img_ref=&img_fn=");
        ListView list = start(new Intent(app(), PackActivity.class)).findViewById(R.id.pack_buy_listview);
        // The goods load asynchronously after the activity starts, so the list is returned only
        // once both rows are there.
        assertTrue(until(() -> list.getAdapter().getCount() == 2));
        return list;
    }

    /** Picks the row and pays it, confirming the dialog. */
    static void pay(ListView list, int row) {
        // Picking the row sets the amount; the pay button then opens a confirm dialog, and only
        // its positive button starts the payment, so callers wait on the toast for the outcome.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        list.getRootView().findViewById(R.id.btn_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    static JSONArray orders(String watch) throws Exception {
        return new JSONArray(admin("admin/pay/orders?id=" + watch));
    }

    static JSONObject sim(String watch) throws Exception {
        return new JSONObject(admin("admin/pay/sim?id=" + watch));
    }

    /** The rows a list shows, laid out, as the texts of the given views joined by "|". */
    static String rows(ListView l, int... ids) {
        // Each row is built afresh with no convert view, so what is read is exactly what the
        // adapter lays out for that position.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            for (int id : ids) {
                TextView t = v.findViewById(id);
                // A missing or hidden view adds nothing, while a visible empty TextView still adds
                // a lone "|"; e.g. a title "Calls made" with an empty value gives "Calls made||",
                // and each row ends with a newline.
                if (t != null && t.getVisibility() == View.VISIBLE) sb.append(t.getText()).append('|');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    @Test
    public void goodsListShowsAndPayingNeedsAPick() throws Exception {
        ListView list = goods("13577030001", "c6f30001");
        assertEquals("Talk100|100 minutes|10.00|\nTalk300|300 minutes|25.00|\n",
                rows(list, R.id.tv_goods_name, R.id.tv_goods_describe, R.id.tv_goods_price));
        View root = list.getRootView();
        // Paying before a row is picked only shows a toast asking for an amount; no dialog opens.
        root.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择充值金额", toast());
        CheckBox alipay = root.findViewById(R.id.cb_alipay);
        alipay.performClick();
        assertTrue(alipay.isChecked());

        // Picking row 1 fills the amount field with that pack's 25.00.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("25.00", ((TextView) root.findViewById(R.id.tv_money)).getText().toString());
        root.findViewById(R.id.btn_pay).performClick();
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        // The confirm message names the watch id in parentheses; as it is not confirmed here, the
        // cloud must still hold no order.
        assertTrue(msg.getText().toString(), msg.getText().toString().contains("(c6f30001)"));
        assertEquals(0, orders("c6f30001").length());
    }

    @Test
    public void unpaidAnswerCreditsNothingAndTheBillRepaysIt() throws Exception {
        ListView list = goods("13577030002", "c6f30002");
        pay(list, 0);
        // An unpaid answer gives the failure toast yet leaves one order at the cloud with state 5,
        // no pack credited and the amount field cleared.
        assertTrue(until(() -> toast().equals("支付失败")));
        JSONArray o = orders("c6f30002");
        assertEquals(1, o.length());
        assertEquals(5, o.getJSONObject(0).getInt("state"));
        assertEquals("", sim("c6f30002").getString("pkg_num"));
        assertEquals("", ((TextView) list.getRootView().findViewById(R.id.tv_money)).getText().toString());

        Activity bills = start(new Intent(app(), PackBillActivity.class));
        ListView bl = bills.findViewById(R.id.pinnedSectionListView);
        // Two entries are one month header row and the single bill row, so the bill is at index 1.
        assertTrue(until(() -> bl.getAdapter().getCount() == 2));
        // An unpaid bill shows its amount in tv_bill_money2, whereas a paid one later shows it in
        // tv_bill_money.
        assertTrue(rows(bl, R.id.tv_bill_money2).contains("+10.00"));

        // paid this time: the bill's order is paid again and credited
        PayTask.setAnswerPaid(true);
        // Tapping the unpaid bill row pays its order again, now with a paid answer, so the state
        // moves from 5 to 0 and pkg_num goes from empty to "1".
        bl.performItemClick(bl.getAdapter().getView(1, null, bl), 1, 1);
        assertTrue(until(() -> orders("c6f30002").getJSONObject(0).getInt("state") == 0));
        assertEquals("1", sim("c6f30002").getString("pkg_num"));
        assertTrue(until(() -> rows(bl, R.id.tv_bill_money).contains("+10.00")));
    }

    @Test
    public void pullingTheBillsDownFetchesAnOrderMadeSinceTheyOpened() throws Exception {
        String account = signInWithWatch("13577030007", "c6f30007");
        admin("admin/pay/goods?code=T100&name=Talk100&describe=100+minutes&price=10.00&minute=100&rec_num=50&month_num=1&img_ref=&img_fn=");
        String goods = "[{\"code\":\"T100\",\"num\":\"1\"}]";
        // One order exists before the bills open, giving a header plus one row; a second order
        // made afterwards is only seen once the list is pulled down, giving three entries under
        // the same header.
        HttpUtils.newInstance(app()).create_tradeno("c6f30007", account, goods);
        Activity bills = start(new Intent(app(), PackBillActivity.class));
        ListView bl = bills.findViewById(R.id.pinnedSectionListView);
        assertTrue(until(() -> bl.getAdapter().getCount() == 2));
        HttpUtils.newInstance(app()).create_tradeno("c6f30007", account, goods);
        refresh(bills.getWindow().getDecorView());
        assertTrue(until(() -> bl.getAdapter().getCount() == 3));
    }

    @Test
    public void paidAnswerCreditsThePackWhichTheQueryShows() throws Exception {
        ListView list = goods("13577030003", "c6f30003");
        PayTask.setAnswerPaid(true);
        pay(list, 1);
        // A paid answer gives the paid-check toast; the order is then state 0 with row 1's total
        // of 25.00, and the SIM is credited the pack's 300 minutes.
        assertTrue(until(() -> toast().equals(app().getString(R.string.pay_check_paid))));
        JSONObject o = orders("c6f30003").getJSONObject(0);
        assertEquals(0, o.getInt("state"));
        assertEquals("25.00", o.getString("total"));
        assertEquals("300", sim("c6f30003").getString("minute"));

        // The "Query" type opens the pack screen on its second page, the SIM query, rather than on
        // buying.
        Activity q = start(new Intent(app(), PackActivity.class).putExtra("type", "Query"));
        assertEquals(1, ((ViewPager) q.findViewById(R.id.ViewPager)).getCurrentItem());
        ListView rows = q.findViewById(R.id.listView);
        // The query rows load asynchronously, so the first check polls; once the pack count shows,
        // the minutes row is already there.
        assertTrue(until(() -> rows(rows, R.id.pack_item_title, R.id.pack_item_value).contains("Packs|1|")));
        assertTrue(rows(rows, R.id.pack_item_title, R.id.pack_item_value).contains("Call minutes left|300|"));

        // the device's bills list its paid top-ups under their month
        q.findViewById(R.id.tv_query_bill).performClick();
        Intent byPid = nextStarted(q);
        assertEquals(PackBillByPidActivity.class.getName(), byPid.getComponent().getClassName());
        ListView bl = start(byPid).findViewById(R.id.pinnedSectionListView);
        assertTrue(until(() -> bl.getAdapter().getCount() == 2));
        // Item view type 1 at position 0 is the month header, and the paid top-up follows it as
        // the second entry.
        assertEquals(1, bl.getAdapter().getItemViewType(0));
        assertTrue(rows(bl, R.id.tv_bill_money).contains("+25.00"));
    }

    @Test
    public void deviceBillsWithNoPaidOrderLeftShowTheEmptyPicture() throws Exception {
        String account = signInWithWatch("13577030006", "c6f30006");
        admin("admin/pay/goods?code=T100&name=Talk100&describe=100+minutes&price=10.00&minute=100&rec_num=50&month_num=1&img_ref=&img_fn=");
        String no = new JSONObject(HttpUtils.newInstance(app()).create_tradeno("c6f30006", account,
                "[{\"code\":\"T100\",\"num\":\"1\"}]").getResp()).getString("trade_no");
        // the bill kept from an earlier look says paid; the cloud lists the order unpaid
        BillInfoDBManager.getInstance(app()).setInfo(new BillInfoBean(no, "c6f30006", account, 0, "[]", "1月", "01-02"));
        BillInfoDBManager.getInstance(app()).saveToDB(no);
        Activity a = start(new Intent(app(), PackBillByPidActivity.class));
        ListView bl = a.findViewById(R.id.pinnedSectionListView);
        // Opening the device's bills must take the cloud's word: the unpaid order is not listed,
        // so the list is empty and the empty picture shows, and the kept bill's state is rewritten
        // to 5.
        assertTrue(until(() -> bl.getAdapter().getCount() == 0 && a.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE
                && keptState("c6f30006") == 5));
        a.finish();
    }

    /** The state of the watch's first bill kept on the phone. */
    static int keptState(String watch) {
        try (Cursor c = BillInfoDBManager.getInstance(app()).selectByPid(watch)) {
            // Gives the first kept bill's state column, or -1 when the phone keeps no bill for the
            // watch; try-with-resources closes the cursor in both cases.
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("state")) : -1;
        }
    }

    @Test
    public void queryTabShowsTheSimRowsWithLowValuesMarked() throws Exception {
        signInWithWatch("13577030004", "c6f30004");
        // Seeds the SIM with a balance of 5.5, zero minutes, 20 messages and an end date, so the
        // first two rows carry values the screen marks as low.
        admin("admin/pay/sim?id=c6f30004&money=5.5&minute=0&sen_num=20&end_time=2027-01-31");
        Activity a = start(new Intent(app(), PackActivity.class));
        a.findViewById(R.id.pack_rb_right).performClick();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.ViewPager)).getCurrentItem());
        ListView l = a.findViewById(R.id.listView);
        // The SIM query is shown as twelve rows, including ones with no value, such as calls made.
        assertTrue(until(() -> l.getAdapter().getCount() == 12));
        String shown = rows(l, R.id.pack_item_title, R.id.pack_item_value);
        assertTrue(shown, shown.startsWith("Balance|5.5|\nCall minutes left|0|\n"));
        assertTrue(shown, shown.contains("Messages left|20|\nCalls made||") && shown.contains("Pack ends|2027-01-31|"));
        // the colours stay however often a row is drawn
        for (int n = 0; n < 2; n++) {
            assertEquals(app().getColor(R.color.lownTown), ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.pack_item_value)).getCurrentTextColor());
            assertEquals(app().getColor(R.color.lownZero), ((TextView) l.getAdapter().getView(1, null, l).findViewById(R.id.pack_item_value)).getCurrentTextColor());
        }
        // Row 0's coloured view is handed back as the convert view for row 4; the value must then
        // take row 4's plain colour, so a reused view drops the low-value colour.
        View recycled = l.getAdapter().getView(0, null, l);
        int plain = ((TextView) l.getAdapter().getView(4, null, l).findViewById(R.id.pack_item_value)).getCurrentTextColor();
        assertEquals(plain, ((TextView) l.getAdapter().getView(4, recycled, l).findViewById(R.id.pack_item_value)).getCurrentTextColor());
    }

    @Test
    public void helpPageOpensAndItsBridgeAnswers() throws Exception {
        signInWithWatch("13577030005", "c6f30005");
        Activity a = start(new Intent(app(), SubSquarePageActivity.class).putExtra("title", app().getString(R.string.faq))
                .putExtra("pageUrl", "http://help.example/api/help/"));
        WebView wv = a.findViewById(R.id.webView);
        // The page loads pageUrl as given, and the user agent carries a marker the page can check.
        assertEquals("http://help.example/api/help/", shadowOf(wv).getLastLoadedUrl());
        assertTrue(wv.getSettings().getUserAgentString().contains("Android_Square_Linktop"));
        // The page reaches the app through the object registered under this JavaScript name, so
        // the test calls its methods directly.
        SquareJsInterface bridge = (SquareJsInterface) shadowOf(wv).getJavascriptInterface("androidSquareInterface");

        // Asking for user info opens the settings screen's account page (extra 1); when a result
        // with code 733 comes back, the page is told by loading javascript:userInfoHasSet().
        bridge.showNoUserInfoDialog();
        Intent more = nextStarted(a);
        assertEquals(MoreSetActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(1, more.getIntExtra("extra", 0));
        shadowOf(a).receiveResult(more, 733, null);
        assertEquals("javascript:userInfoHasSet()", shadowOf(wv).getLastLoadedUrl());

        // The good count is held until submitWorkSuccess, which finishes the activity with
        // UPDATE_RESULT and passes the count back under UPDATE_WORK_GOOD.
        bridge.updateGoodNum("w7");
        bridge.submitWorkSuccess();
        assertTrue(until(a::isFinishing));
        assertEquals(SubSquarePageActivity.UPDATE_RESULT, shadowOf(a).getResultCode());
        assertEquals("w7", shadowOf(a).getResultIntent().getStringExtra(SubSquarePageActivity.UPDATE_WORK_GOOD));
    }
}
