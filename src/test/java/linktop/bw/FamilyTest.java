/*
 * Drives the family and contact screens under Robolectric: inviting guardians from MemberActivity,
 * a follower's restricted view, picking a number from the phone's contacts, revoking invitations,
 * and editing the watch phonebook in ContactsActivity before syncing it. Setup goes through the
 * app's own HttpUtils calls and the server's admin routes. Checks read the server's state through
 * family() and compare it with the rows on screen. Dialog helpers always act on the latest shown
 * dialog, so each step must open its dialog before enter() or ok() runs. PhoneContacts serves a
 * fixed set of contacts under the com.android.contacts authority so the contact picker has data to
 * list.
 */
package linktop.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.newbonbonbear.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.ContactsActivity;
import linktop.bw.activity.MemberActivity;
import linktop.bw.activity.SystemContactListActivity;
import utils.nets.HttpUtils;

/** Family and contacts: guardians and invitations, the watch's phonebook, the phone's contacts. */
public class FamilyTest extends AppTest {

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Pressing the positive button only posts some work, so the main looper is idled right after
     * to run it before the next assertion.
     */
    static void ok() {
        dialog().findViewById(R.id.dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the stand-in keeps for the watch: members, invitations, phonebook. */
    static JSONObject family(String id) throws Exception {
        return new JSONObject(admin("admin/members?id=" + id));
    }

    /** The phonebook the watch held before, as the cloud keeps it. */
    static void phonebook(String id, String... numberAndName) throws Exception {
        // Arguments come in pairs of number then name; each pair becomes one entry with action 2.
        JSONArray list = new JSONArray();
        for (int i = 0; i < numberAndName.length; i += 2)
            list.put(new JSONObject().put("account", numberAndName[i]).put("name", numberAndName[i + 1]).put("action", 2));
        // The list is sent through the app's own editWhiteList call, so the watch has a phonebook
        // before ContactsActivity opens.
        HttpUtils.newInstance(app()).editWhiteList(id, list.toString());
    }

    static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The shown row whose name or number contains the text. */
    static android.view.View row(RecyclerView rv, String text) {
        // Only children currently laid out are searched, so a row off screen must be scrolled into
        // view first, as the first test does for position 5.
        for (int i = 0; i < rv.getChildCount(); i++) {
            android.view.View r = rv.getChildAt(i);
            if (((TextView) r.findViewById(R.id.tv_contact_name)).getText().toString().contains(text)
                    || ((TextView) r.findViewById(R.id.tv_contact_phone)).getText().toString().contains(text)) return r;
        }
        // Throws rather than returning null, so a missing row fails the test where it is looked
        // up.
        throw new AssertionError("no row " + text);
    }

    /** Types the entry into the dialog on screen and confirms it. */
    static void enter(String name, String number) {
        // A null name leaves the name field untouched; the invite dialog is filled this way with a
        // number only.
        if (name != null) ((EditText) dialog().findViewById(R.id.et_name)).setText(name);
        ((EditText) dialog().findViewById(R.id.et_tel_num)).setText(number);
        ok();
    }

    static MemberActivity members(String id) throws Exception {
        // Waits until the list shows one row per member plus one per pending invitation, as the
        // server reports them.
        MemberActivity m = (MemberActivity) start(new Intent(app(), MemberActivity.class));
        assertTrue(until(() -> list(m, R.id.recycler_members).getAdapter().getItemCount()
                == family(id).getJSONObject("members").length() + family(id).getJSONArray("invitations").length()));
        return m;
    }

    @Test
    public void theBinderInvitesATypedNumberOfElevenDigits() throws Exception {
        signInWithWatch("13621000001", "c6f21001");
        // Four invitations are made up front, so with the binder the list holds 5 rows before the
        // typed invitation.
        for (int i = 1; i <= 4; i++) HttpUtils.newInstance(app()).invitation("c6f21001", "0", "1362100008" + i);
        MemberActivity m = members("c6f21001");
        m.findViewById(R.id.btn_invitation).performClick();
        // A 10-digit number and the binder's own number are refused with toasts; the 11-digit
        // 13621000091 is invited.
        enter(null, "1362100009");
        assertEquals("请输入11位手机号码", toast());
        enter(null, "13621000001");
        assertEquals("您邀请的号码已是监护成员", toast());
        enter(null, "13621000091");
        assertTrue(until(() -> family("c6f21001").getJSONArray("invitations").toString().contains("13621000091")));
        assertTrue(until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.dialog_message) != null
                && ((TextView) d.findViewById(R.id.dialog_message)).getText().toString().contains("13621000091  邀请成功"))));
        // The server's SMS log shows the invitee was texted.
        assertTrue(admin("admin/sms?phone=13621000091").contains("invites you"));
        RecyclerView rows = list(m, R.id.recycler_members);
        // 1 member and 5 invitations give 6 rows; position 5 is scrolled into view so row() can
        // find the new invitee.
        assertTrue(until(() -> rows.getAdapter().getItemCount() == 6));
        rows.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("邀请成员", ((TextView) row(rows, "13621000091").findViewById(R.id.tv_contact_name)).getText().toString());
        // With five pending invitations the invite button refuses another with a "list full"
        // toast.
        m.findViewById(R.id.btn_invitation).performClick();
        assertEquals("邀请列表已满", toast());
    }

    @Test
    public void aFollowerSeesTheGuardiansButOnlyTheBinderInvitesOrEditsTheProfile() throws Exception {
        signInWithWatch("13621000006", "c6f21007");
        String follower = signIn("13621000007");
        // The second account asks to follow the watch with its key, and the verification code is
        // taken from the binder's latest SMS.
        HttpUtils.newInstance(app()).follow_req("c6f21007", "a6f21007");
        JSONArray sms = new JSONArray(admin("admin/sms?phone=13621000006"));
        // The regex keeps the first run of six digits that follows any leading non-digits in the
        // message.
        String code = sms.getString(sms.length() - 1).replaceAll("^\\D*(\\d{6}).*$", "$1");
        HttpUtils.newInstance(app()).check_val_code("c6f21007", follower, code);
        // Saving the synced device list and selecting the watch makes the app treat the signed-in
        // follower as a member of it.
        utils.common.DevListUtil.getInstance().setDevListJson(app(), HttpUtils.newInstance(app()).deviceListSync().getResp());
        BearApplication.getInstance().setCurrentDevice("c6f21007");
        assertTrue(until(() -> utils.common.DevListUtil.getInstance().deviceMap.containsKey("c6f21007")));

        MemberActivity m = members("c6f21007");
        // A follower has no invite button, and the list shows two rows: the binder's with one name
        // prefix and the follower's own with another.
        assertEquals(android.view.View.GONE, m.findViewById(R.id.btn_invitation).getVisibility());
        RecyclerView rows = list(m, R.id.recycler_members);
        assertTrue(until(() -> rows.getChildCount() == 2));
        assertTrue(((TextView) row(rows, "13621000006").findViewById(R.id.tv_contact_name)).getText().toString().startsWith("主帐号("));
        assertTrue(((TextView) row(rows, "13621000007").findViewById(R.id.tv_contact_name)).getText().toString().startsWith("我("));

        Activity baby = start(new Intent(app(), linktop.bw.activity.BabyInfoActivity.class));
        // Baby info hides the save button for a follower and answers an edit tap with a refusal
        // toast.
        assertEquals(android.view.View.GONE, baby.findViewById(R.id.babyinfo_btn_save).getVisibility());
        baby.findViewById(R.id.babyinfo_nicknamelayout).performClick();
        assertEquals("您是宝贝的关注成员，无法修改宝贝信息", toast());
    }

    /** A person's phone: contacts with a display name, numbers and a sort key (one has two numbers). */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Each row follows COLUMNS; both Alice rows share contact id 1 and sort key ALICE, so one
         * person has two numbers.
         */
        static final Object[][] ROWS = {
                {1L, "Bob", "13621000092", "BOB", 2, 0L, "k2"},
                {2L, "Alice", "13621000094", "ALICE", 1, 0L, "k1"},
                {3L, "Alice", "13621000095", "ALICE", 1, 0L, "k1"},
                {4L, "Mobile service", "10086", "MOBILE SERVICE", 3, 0L, "k3"}};
        /**
         * Column names the queries may project; query() maps each requested name to its index
         * here.
         */
        static final List<String> COLUMNS = Arrays.asList("_id", "display_name", "data1", "sort_key", "contact_id", "photo_id", "lookup");

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The selection and arguments are ignored: every query returns all four rows.
            List<Object[]> rows = new ArrayList<>(Arrays.asList(ROWS));
            // A sort order that starts with sort_key orders rows by that string: Alice, Alice,
            // Bob, Mobile service; List.sort is stable, so the two Alice rows keep their order.
            if (order != null && order.startsWith("sort_key")) rows.sort((a, b) -> ((String) a[3]).compareTo((String) b[3]));
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] r : rows) {
                Object[] out = new Object[projection.length];
                // Builds each output row in the order of the projection, looking up every
                // requested column by name.
                for (int i = 0; i < projection.length; i++) out[i] = r[COLUMNS.indexOf(projection[i])];
                c.addRow(out);
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Opens the phone's contacts from the invite dialog and picks the row; returns the picker's answer. */
    static Intent pick(MemberActivity m, int row) throws Exception {
        // The invite dialog's neutral button opens SystemContactListActivity; its result comes
        // back to MemberActivity by hand through receiveResult.
        m.findViewById(R.id.btn_invitation).performClick();
        dialog().findViewById(R.id.dialog_neutral).performClick();
        Intent open = nextStarted(m);
        assertEquals(SystemContactListActivity.class.getName(), open.getComponent().getClassName());
        Activity contacts = start(open);
        ListView lv = contacts.findViewById(R.id.contact_list);
        // The four contact rows show as three entries, so Alice's two numbers share one; the test
        // waits until the adapter has them.
        assertTrue(until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3));
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        ok();
        // A confirmed pick finishes the picker with result code 100 and the number in the "tel"
        // extra.
        assertEquals(100, shadowOf(contacts).getResultCode());
        shadowOf(m).receiveResult(open, 100, shadowOf(contacts).getResultIntent());
        return shadowOf(contacts).getResultIntent();
    }

    @Test
    public void aNumberPickedFromThePhonesContactsIsInvited() throws Exception {
        // Registers PhoneContacts under the contacts authority, so the picker's queries reach the
        // rows above.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.contacts";
        Robolectric.buildContentProvider(PhoneContacts.class).create(info);
        signInWithWatch("13621000002", "c6f21002");
        MemberActivity m = members("c6f21002");

        // Position 2 is Mobile service with 10086, which is refused because it is not an 11-digit
        // mobile number; position 1 is Bob, whose number becomes the only invitation.
        assertEquals("10086", pick(m, 2).getStringExtra("tel"));
        assertEquals("请以11位手机号码作为邀请号码", toast());
        assertEquals("13621000092", pick(m, 1).getStringExtra("tel"));
        assertTrue(until(() -> family("c6f21002").getJSONArray("invitations").toString().equals("[\"13621000092\"]")));
        assertTrue(until(() -> list(m, R.id.recycler_members).getAdapter().getItemCount() == 2));
    }

    @Test
    public void anInvitationIsRevoked() throws Exception {
        signInWithWatch("13621000003", "c6f21003");
        HttpUtils.newInstance(app()).invitation("c6f21003", "0", "13621000093");
        MemberActivity m = members("c6f21003");
        RecyclerView rows = list(m, R.id.recycler_members);
        // 1 member and 1 invitation give two rows; confirming the edit action on the invitee's row
        // revokes it, leaving one row.
        assertTrue(until(() -> rows.getChildCount() == 2));
        row(rows, "13621000093").findViewById(R.id.tv_contact_edit).performClick();
        ok();
        assertTrue(until(() -> family("c6f21003").getJSONArray("invitations").length() == 0));
        assertTrue(until(() -> rows.getAdapter().getItemCount() == 1));
    }

    @Test
    public void phonebookEntriesAreAddedEditedAndDeletedThenSyncedInOneRequest() throws Exception {
        signInWithWatch("13621000004", "c6f21004");
        // The watch starts with two entries, so the list shows 3 rows: one more than the entries.
        phonebook("c6f21004", "10086", "Gran", "10010", "Uncle");
        ContactsActivity c = (ContactsActivity) start(new Intent(app(), ContactsActivity.class));
        RecyclerView rows = list(c, R.id.recycler_contacts);
        assertTrue(until(() -> rows.getChildCount() == 3));

        // The add, rename and delete below only change the list on screen; the server still holds
        // the original two entries until sync.
        c.findViewById(R.id.text_right).performClick();
        enter("Aunt", "12345");
        row(rows, "Gran").findViewById(R.id.tv_contact_edit).performClick();
        enter("Nana", "10086");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        row(rows, "Uncle").performLongClick();
        ok();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Two entries plus Aunt, less Uncle, leave two entries and so 3 rows.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("{\"10086\":\"Gran\",\"10010\":\"Uncle\"}", family("c6f21004").getJSONObject("phonebook").toString());

        c.findViewById(R.id.btn_sync_list).performClick();
        // One sync sends the whole edited list: Gran renamed to Nana, Uncle removed, Aunt added.
        assertTrue(until(() -> family("c6f21004").getJSONObject("phonebook").length() == 2 && !dialog().isShowing()));
        JSONObject book = family("c6f21004").getJSONObject("phonebook");
        assertEquals("Nana", book.getString("10086"));
        assertEquals("Aunt", book.getString("12345"));
        // Syncing again with no changes only shows the "already up to date" toast.
        c.findViewById(R.id.btn_sync_list).performClick();
        assertEquals("当前通讯录已是最新的", toast());
    }

    @Test
    public void thePhonebookKeepsItsLimitsAndOnlySomeModelsHaveOne() throws Exception {
        signInWithWatch("13621000005", "c6f21005");
        // 19 number and name pairs, numbers 10010 to 10028, fill the phonebook.
        String[] book = new String[38];
        for (int i = 0; i < 19; i++) {
            book[2 * i] = "100" + (10 + i);
            book[2 * i + 1] = "N" + i;
        }
        phonebook("c6f21005", book);
        ContactsActivity c = (ContactsActivity) start(new Intent(app(), ContactsActivity.class));
        RecyclerView rows = list(c, R.id.recycler_contacts);
        // 19 entries give 20 rows, so the add button answers with the contact_list_full toast.
        assertTrue(until(() -> rows.getAdapter().getItemCount() == 20));
        c.findViewById(R.id.text_right).performClick();
        assertEquals(app().getString(R.string.contact_list_full), toast());

        // Deleting one entry frees a slot; an existing number and name from another row are kept
        // to test duplicates.
        rows.getChildAt(1).performLongClick();
        ok();
        String number = ((TextView) rows.getChildAt(2).findViewById(R.id.tv_contact_phone)).getText().toString().replaceAll("\\D", "");
        String taken = ((TextView) rows.getChildAt(2).findViewById(R.id.tv_contact_name)).getText().toString();
        c.findViewById(R.id.text_right).performClick();
        EditText name = dialog().findViewById(R.id.et_name);
        // The name field keeps at most five characters, so "Grandma" becomes "Grand".
        name.setText("Grandma");
        assertEquals("Grand", name.getText().toString());
        // Each case pairs a name and number with the toast expected: a number too short, a
        // duplicate number, a duplicate name, an empty name and an emoji in the name.
        String[][] refused = {{"Aunt", "12", "请输入3~12位的号码"}, {"Aunt", number, "该号码已存在"}, {taken, "12345", "名字重复了，换一个吧"},
                {"", "12345", "名字不能为空"}, {"A\uD83D\uDE00", "12345", "输入包含非法字符,请重新输入"}};
        for (String[] r : refused) {
            enter(r[0], r[1]);
            assertEquals(r[1], r[2], toast());
        }
        // A 12-digit number is accepted, so 18 entries become 19 and the rows are back to 20.
        enter("Aunt", "123456789012");
        assertEquals(20, rows.getAdapter().getItemCount());

        // a watch of another model has no phonebook to edit
        admin("admin/watch?id=c5a21006&akey=a5a21006");
        HttpUtils.newInstance(app()).bindByPid("c5a21006", "a5a21006");
        BearApplication.getInstance().setCurrentDevice("c5a21006");
        start(new Intent(app(), ContactsActivity.class)).findViewById(R.id.text_right).performClick();
        assertEquals(app().getString(R.string.no_support_contact), toast());
    }
}
