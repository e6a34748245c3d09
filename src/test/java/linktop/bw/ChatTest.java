/*
 * Drives the app's chat features end to end against the cloud stub: each test signs a new phone in
 * with its own watch, opens screens the way a user does, and then checks three things. These are
 * what the screen shows, what the stub's admin entry recorded, and what LitePal stored. The static
 * helpers share one flow: main brings up the main screen, open starts the screen a row leads to,
 * and rows, last and lastText read the laid-out chat list. Messages from the watch or other
 * members are injected through admin calls, and until polls until the app has reacted.
 */
package linktop.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendatro.newbonbonbear.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.ChatActivity;
import linktop.bw.activity.DynamicMessageActivity;
import linktop.bw.activity.LogsSysMapsActivity;
import linktop.bw.activity.MainActivity;
import linktop.bw.activity.ShowBigImageActivity;
import linktop.bw.activity.SubSquarePageActivity;
import linktop.bw.fragment.InteractiveFragment;
import utils.common.AudioUtils;
import utils.common.Config;
import utils.common.DevListUtil;
import utils.objects.ChatMessage;
import utils.objects.TimeLineBean;
import utils.viewholders.ChatViewHolder;

/** Chat with the watch and the family group, the chat tab, the message lists and the timeline. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTest {

    /**
     * Moves the main looper's clock forward by ms, running every task due in that time, without
     * waiting for background threads.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks, then lets ButterKnife's debouncer take the next click. */
    static void click(View v) {
        v.performClick();
        idle(50);
    }

    /**
     * Kept so tests can pause and resume the main screen, which makes the chat tab reload its rows
     * and red dots.
     */
    static ActivityController<MainActivity> mainCtl;

    /** Signs in with the watch and starts the main screen on the chat tab, with the long connection up. */
    static MainActivity main(String phone, String watch) throws Exception {
        // Binds the watch and sets it as the current device before any screen exists, so the
        // screens find the account and watch already set up.
        signInWithWatch(phone, watch);
        // Empties the device list that signInWithWatch filled, so the main screen has to build the
        // list itself.
        DevListUtil.getInstance().clear();
        // The launcher screen forwards to the main screen; that forwarded intent is built into a
        // tracked controller, so the After step closes it.
        mainCtl = track(Robolectric.buildActivity(MainActivity.class, nextStarted(launch()))).setup();
        MainActivity main = mainCtl.get();
        // Chat sends need the long connection, so the tests wait for it before going on.
        assertTrue(until(() -> BearApplication.getInstance().getConnectStatus()));
        click(main.findViewById(R.id.tab1));
        return main;
    }

    /** Opens a row of the chat tab and returns the screen it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int row) throws Exception {
        // The clicked row starts a screen that Robolectric only records; start builds it and
        // pauses the screens it covers.
        click(from.findViewById(row));
        return (T) start(nextStarted(from));
    }

    static JSONArray history(String dev, String grp) throws Exception {
        // Empty grp means the one-to-one chat with the watch; a group id such as "ccf90007A"
        // selects the family group.
        return new JSONArray(admin("admin/chat/history?dev=" + dev + "&grp=" + grp));
    }

    /** The list, laid out tall enough to show every row. */
    static RecyclerView laid(RecyclerView rv) {
        // Without a measure and layout pass the RecyclerView has no child views. The 4000 px
        // height leaves room for every row the tests create, so getChildCount equals the number of
        // rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    /** The list of a MessageListActivity. */
    static RecyclerView list(Activity a) {
        // The list is the first child of the SwipeRefreshLayout with id srl.
        return (RecyclerView) ((android.view.ViewGroup) a.findViewById(R.id.srl)).getChildAt(0);
    }

    /** The shown rows of the chat, oldest first. */
    static List<ChatViewHolder> rows(Activity chat) {
        RecyclerView rv = laid(chat.findViewById(R.id.recycler_interactive));
        List<ChatViewHolder> out = new ArrayList<>();
        // Children come out in layout order, top to bottom, which is oldest message first.
        for (int i = 0; i < rv.getChildCount(); i++) out.add((ChatViewHolder) rv.getChildViewHolder(rv.getChildAt(i)));
        return out;
    }

    static ChatViewHolder last(Activity chat) {
        List<ChatViewHolder> r = rows(chat);
        // Returns null on an empty chat, so until conditions can test for null rather than catch
        // an index error.
        return r.isEmpty() ? null : r.get(r.size() - 1);
    }

    static String lastText(Activity chat) {
        ChatViewHolder h = last(chat);
        // An empty chat gives "", which never equals an expected text, so until keeps polling.
        return h == null ? "" : h.tvMsg.getText().toString();
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.edit_input)).setText(text);
        click(chat.findViewById(R.id.send_text));
    }

    /** Picks the cell of the panel (stickers, or like and picture) shown under the input. */
    static void pick(Activity chat, int position) {
        GridView grid = chat.findViewById(R.id.gv_emotion);
        // A fresh cell view is built from the adapter at that position and passed to the
        // item-click listener with id 0, as a tap on that cell would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        idle(50);
    }

    static String toast() {
        // String.valueOf turns a missing toast into "null", so assertEquals compares strings in
        // every case.
        return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    static void touch(View v, int action, float y) {
        // Down and event time are both now, x is fixed at 10 and only y varies, so tests can
        // simulate sliding up; the short idle lets the handlers posted by the event run.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
        idle(10);
    }

    /** An AMR-NB clip of that many 20 ms frames. */
    static byte[] amr(int frames) {
        // The 6-byte "#!AMR\n" header plus 32 bytes per frame. Per the AMR standard, 0x3c heads a
        // 12.2 kbit/s frame, which is 32 bytes long. For example, amr(149) is 6 + 149 × 32 = 4774
        // bytes and lasts 149 × 20 ms = 2.98 s.
        byte[] b = new byte[6 + frames * 32];
        System.arraycopy("#!AMR\n".getBytes(), 0, b, 0, 6);
        for (int i = 0; i < frames; i++) b[6 + i * 32] = 0x3c;
        return b;
    }

    static View row(Activity a, int row, int child) {
        // Finds a child view inside one row of a screen, such as the subtitle or red dot of a chat
        // tab entry.
        return a.findViewById(row).findViewById(child);
    }

    @Test
    public void aTextIsSentToTheWatchAndShownFromTheHistoryButEmptyOrIllegalTextIsRefused() throws Exception {
        MainActivity main = main("13599090001", "ccf90001");
        ChatActivity chat = open(main, R.id.item_chat_alone);
        // Blank text is refused with a toast before any send.
        send(chat, "   ");
        assertEquals("发送内容不能为空", toast());
        // A surrogate-pair emoji is refused as illegal text; neither refused send reaches the
        // stub's history.
        send(chat, "hi \uD83D\uDE00");
        assertEquals("输入的文字包含非法字符", toast());
        assertEquals(0, history("ccf90001", "").length());

        send(chat, "Dinner at six");
        assertTrue(until(() -> "Dinner at six".equals(lastText(chat))));
        JSONObject e = history("ccf90001", "").getJSONObject(0);
        assertEquals("Dinner at six", e.getString("txt"));
        assertEquals("13599090001@zendatro.com.cn", e.getString("snd"));
        // A successful send clears the input.
        assertEquals("", ((EditText) chat.findViewById(R.id.edit_input)).getText().toString());
        // The sent message is also stored locally, under the watch with an empty group.
        assertEquals(1, LitePal.where("dev = ? and grp = ?", "ccf90001", "").find(ChatMessage.class).size());
    }

    @Test
    public void aVoiceClipOfAtMostTenSecondsIsUploadedThenSentButShortOrCancelledClipsAreDropped() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = main("13599090002", "ccf90002");
        ChatActivity chat = open(main, R.id.item_chat_alone);
        // Switches the input to the press-to-talk button.
        click(chat.findViewById(R.id.imageRecord));
        View press = chat.findViewById(R.id.btn_press);
        assertTrue(press.isShown());

        touch(press, MotionEvent.ACTION_DOWN, 500);
        // A press released at once is too short and is dropped with the give-up toast.
        touch(press, MotionEvent.ACTION_UP, 500);
        assertEquals(chat.getString(R.string.giveuprecord), toast());

        touch(press, MotionEvent.ACTION_DOWN, 500);
        // a slow slide up gives up once the finger is 10 px above where it went down
        touch(press, MotionEvent.ACTION_MOVE, 496);
        touch(press, MotionEvent.ACTION_MOVE, 492);
        touch(press, MotionEvent.ACTION_MOVE, 488);
        assertEquals(chat.getString(R.string.warnningfinishrecord), ((TextView) chat.findViewById(R.id.text_up2gu)).getText().toString());
        // Further up, the warning text stays as it is.
        touch(press, MotionEvent.ACTION_MOVE, 480);
        assertEquals(chat.getString(R.string.warnningfinishrecord), ((TextView) chat.findViewById(R.id.text_up2gu)).getText().toString());
        // The clip is held long enough not to be short, so the release at 480 is dropped only
        // because the finger is still above the limit.
        Thread.sleep(2500);
        touch(press, MotionEvent.ACTION_UP, 480);

        // held on: the recorder stops by itself after ten seconds and the clip is sent
        touch(press, MotionEvent.ACTION_DOWN, 500);
        // The recorder writes nothing under Robolectric, so the test writes the clip itself at the
        // file name the screen chose for this press.
        java.lang.reflect.Field name = ChatActivity.class.getDeclaredField("fileAudioName");
        name.setAccessible(true);
        // 149 frames make 2.98 s, which the row is expected to show as 3".
        byte[] clip = amr(149);
        Files.write(new File(Config.getAppFilePath(Config.recordPath, (String) name.get(chat))).toPath(), clip);
        assertTrue(until(() -> "录音时间已到,正在发送".equals(toast())));
        touch(press, MotionEvent.ACTION_UP, 500);
        // Only this third press reaches the stub, so the history and the chat each hold exactly
        // one entry.
        assertTrue(until(() -> history("ccf90002", "").length() == 1 && last(chat) != null && "3\"".equals(last(chat).tvLen.getText().toString())));
        JSONObject e = history("ccf90002", "").getJSONObject(0);
        // cat 1 marks a voice entry, and the stub reports the size of the uploaded file.
        assertEquals(1, e.getInt("cat"));
        assertTrue(e.getString("mime").startsWith("audio"));
        assertEquals(clip.length, e.getInt("size"));
        assertEquals(1, rows(chat).size());
    }

    @Test
    public void aStickerIsSentAsItsCodeAndShownAsItsPicture() throws Exception {
        MainActivity main = main("13599090003", "ccf90003");
        ChatActivity chat = open(main, R.id.item_chat_alone);
        click(chat.findViewById(R.id.iv_expression));
        // Cell 2 of the sticker panel is sent as the code "lt-003".
        pick(chat, 2);
        assertTrue(until(() -> history("ccf90003", "").length() == 1 && last(chat) != null));
        assertEquals("lt-003", history("ccf90003", "").getJSONObject(0).getString("txt"));
        Spanned shown = (Spanned) last(chat).tvMsg.getText();
        // The row shows the sticker code replaced by a single picture span.
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
        // Resuming the main screen makes the chat tab reread the last message, which it shows as a
        // placeholder for a sticker.
        mainCtl.pause().resume();
        assertEquals("[表情]", ((TextView) row(main, R.id.item_chat_alone, R.id.chat_menu_subtitle)).getText().toString());
    }

    @Test
    public void aLikeIsSentAndShown() throws Exception {
        MainActivity main = main("13599090004", "ccf90004");
        ChatActivity chat = open(main, R.id.item_chat_alone);
        click(chat.findViewById(R.id.iv_others));
        // Cell 0 of the other panel sends a like.
        pick(chat, 0);
        assertTrue(until(() -> lastText(chat).endsWith("赞一个")));
        JSONObject e = history("ccf90004", "").getJSONObject(0);
        // A like is sent as cat 2 with a JSON object as its text, naming the operation.
        assertEquals(2, e.getInt("cat"));
        assertEquals("like", e.getJSONObject("txt").getString("op"));
    }

    @Test
    public void aPictureFromTheGalleryIsCompressedUploadedSentAndOpensBig() throws Exception {
        MainActivity main = main("13599090005", "ccf90005");
        ChatActivity chat = open(main, R.id.item_chat_alone);
        File photo = new File(app().getCacheDir(), "beach.png");
        // A 3000 × 2000 picture is bigger than the app's limit, so it has to be scaled down before
        // upload.
        Bitmap big = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        big.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(chat.findViewById(R.id.iv_others));
        // Cell 1 of the other panel opens the gallery picker for a result.
        pick(chat, 1);
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // The picker's answer is fed back as the photo's file URI.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertTrue(until(() -> history("ccf90005", "").length() == 1
                && new File(Config.getAppFilePath(Config.imagePath, "beach")).exists() && last(chat) != null));
        JSONObject e = history("ccf90005", "").getJSONObject(0);
        assertEquals("image", e.getString("mime"));
        byte[] sent = Files.readAllBytes(new File(Config.getAppFilePath(Config.imagePath, "beach")).toPath());
        // The stub recorded the size of the compressed file, not of the original.
        assertEquals(sent.length, e.getInt("size"));
        Bitmap got = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(1280, got.getWidth());
        // Scaled to 1280 wide with the aspect ratio kept: 2000 × 1280 / 3000 = 853.3, so a height
        // of 853 within 1 px.
        assertEquals(853, got.getHeight(), 1);

        click(last(chat).llMsg);
        Intent shown = nextStarted(chat);
        assertEquals(ShowBigImageActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(Config.getAppFilePath(Config.imagePath, "beach"), shown.getStringExtra("image"));
    }

    @Test
    public void aVoiceClipFromTheWatchIsDownloadedPlayedAndFetchedAgainWhenItsFileIsGone() throws Exception {
        MainActivity main = main("13599090006", "ccf90006");
        ChatActivity chat = open(main, R.id.item_chat_alone);
        byte[] clip = amr(99);
        // The stub pushes a clip from the watch named w6.amr, which the app downloads into its
        // record directory.
        admin("admin/chat/voice?dev=ccf90006&fn=w6.amr", clip);
        File file = new File(Config.getAppFilePath(Config.recordPath, "w6.amr"));
        // 99 frames last 1.98 s, shown as 2".
        assertTrue(until(() -> file.exists() && last(chat) != null && "2\"".equals(last(chat).tvLen.getText().toString())));
        // The shadow player plays only data sources it has media info for; here it has a 2000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        click(last(chat).llMsg);
        assertTrue(AudioUtils.mediaplayer().isPlaying());
        // Playing the clip marks its stored message as read.
        assertTrue(LitePal.where("fn = ?", "w6.amr").findFirst(ChatMessage.class).isRead());

        // Stops and releases the player before the file is deleted.
        AudioUtils.newIntance().MediaplayerRelease();
        assertTrue(file.delete());
        ChatActivity again = open(main, R.id.item_chat_alone);
        // A newly opened chat sees the file gone and marks the row for reloading.
        assertTrue(last(again).tvReload.isShown());
        click(last(again).llMsg);
        // Tapping the row downloads the clip again, byte for byte the same length.
        assertTrue(until(() -> file.exists()));
        assertEquals(clip.length, file.length());
    }

    @Test
    public void theFamilyGroupKeepsItsOwnChatWithTheOtherMembers() throws Exception {
        MainActivity main = main("13599090007", "ccf90007");
        ChatActivity group = open(main, R.id.item_chat_group);
        send(group, "Who picks him up?");
        assertTrue(until(() -> "Who picks him up?".equals(lastText(group))));
        // A member the app has no name for sends to the group; the row is expected to show the
        // elder label as the nickname.
        admin("admin/chat/member?dev=ccf90007&grp=ccf90007A&snd=13599099999@zendatro.com.cn&txt=I%20do");
        assertTrue(until(() -> "I do".equals(lastText(group))));
        assertEquals(group.getString(R.string.elder), last(group).tvNickName.getText().toString());
        assertEquals(2, history("ccf90007", "ccf90007A").length());
        // Group traffic stays out of the one-to-one history, on the stub and in LitePal alike.
        assertEquals(0, history("ccf90007", "").length());
        assertEquals(0, LitePal.where("dev = ? and grp = ?", "ccf90007", "").find(ChatMessage.class).size());
    }

    @Test
    public void theChatTabShowsTheLatestMessagesAndRedDotsUntilTheChatIsOpened() throws Exception {
        MainActivity main = main("13599090008", "ccf90008");
        String kid = BearApplication.getInstance().getNameOfkid("ccf90008");
        // A message from the watch while the chat tab is shown marks its row and the tab, prefixed
        // with the kid's name.
        admin("admin/chat?dev=ccf90008&txt=I%20am%20at%20school");
        assertTrue(until(() -> row(main, R.id.item_chat_alone, R.id.iv_red_dot).isShown()));
        assertTrue(until(() -> (kid + ":I am at school").equals(((TextView) row(main, R.id.item_chat_alone, R.id.chat_menu_subtitle)).getText().toString())));
        assertTrue(main.findViewById(R.id.iv_tab1_dot).isShown());
        assertFalse(row(main, R.id.item_chat_group, R.id.iv_red_dot).isShown());

        // with the one-to-one chat open, a group message still marks the group
        ChatActivity chat = open(main, R.id.item_chat_alone);
        admin("admin/chat/member?dev=ccf90008&grp=ccf90008A&snd=13599099998@zendatro.com.cn&txt=Hello");
        // While the one-to-one chat is in front, the group's unread mark is kept as a per-device
        // preference rather than shown.
        assertTrue(until(() -> (boolean) utils.common.SPUtils.get(app(), "ccf90008", "key_has_unread_chat_group_msg", false)));
        chat.finish();
        // Coming back to the main screen clears the dot of the chat that was opened and shows the
        // group's pending dot.
        mainCtl.pause().resume();
        idle(100);
        assertFalse(row(main, R.id.item_chat_alone, R.id.iv_red_dot).isShown());
        assertTrue(row(main, R.id.item_chat_group, R.id.iv_red_dot).isShown());
        assertEquals(main.getString(R.string.elder) + ":Hello",
                ((TextView) row(main, R.id.item_chat_group, R.id.chat_menu_subtitle)).getText().toString());
    }

    @Test
    public void theMessageListsShowTheWatchsEventsWithTheirPlaceAndTheTextsItGot() throws Exception {
        MainActivity main = main("13599090009", "ccf90009");
        // One leave event with a place, and one text the watch received from another number, are
        // added before the feed opens.
        admin("admin/loc/event?id=ccf90009&event=leave&desc=Left%20school&lat=39.9&lng=116.4&from=2");
        admin("admin/timeline/add?id=ccf90009&cmd=dev_sms_ul&text=Your%20bill%20is%20due&by=10086");
        DynamicMessageActivity feed = open(main, R.id.item_chat_message);
        // The security row of the feed opens the event list.
        Activity events = open(feed, R.id.item_device_security);
        RecyclerView list = list(events);
        assertTrue(until(() -> list.getAdapter().getItemCount() == 1));
        SwipeRefreshLayout srl = events.findViewById(R.id.srl);
        // Waits for the first load to finish before calling the refresh listener itself; the count
        // staying 1 shows a refresh does not duplicate the event.
        assertTrue(until(() -> !srl.isRefreshing()));
        ((SwipeRefreshLayout.OnRefreshListener) events).onRefresh();
        assertTrue(until(() -> !srl.isRefreshing()));
        assertEquals(1, list.getAdapter().getItemCount());
        View item = laid(list).getChildAt(0);
        assertEquals("Left school", ((TextView) item.findViewById(R.id.item_subtitle)).getText().toString());
        click(item);
        Intent map = nextStarted(events);
        // Tapping the event opens the map at the event's place.
        assertEquals(LogsSysMapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(39.9, map.getDoubleExtra("lat", 0), 1e-9);

        Activity sms = open(feed, R.id.item_device_sms);
        assertTrue(until(() -> list(sms).getAdapter().getItemCount() == 1));
        assertEquals("Your bill is due", ((TextView) laid(list(sms)).getChildAt(0).findViewById(R.id.item_subtitle)).getText().toString());
        // The feed is opened again so its rows show the latest SMS and event.
        feed = open(main, R.id.item_chat_message);
        assertEquals("Your bill is due", ((TextView) row(feed, R.id.item_device_sms, R.id.chat_menu_subtitle)).getText().toString());
        assertEquals("Left school", ((TextView) row(feed, R.id.item_device_security, R.id.chat_menu_subtitle)).getText().toString());
    }

    @Test
    public void aRecordingOfTheWatchInTheEventListIsDownloadedAndPlaysAgainAfterItEnds() throws Exception {
        MainActivity main = main("13599090012", "ccf90012");
        // The stub stores a 2 s recording as an event with a place and answers with the file name
        // it gave it.
        String fn = new JSONObject(admin("admin/loc/record?id=ccf90012&op=hello_record&len=2&lat=39.9&lng=116.4", amr(99))).getString("fn");
        File file = new File(Config.getAppFilePath(Config.recordPath, fn));
        Activity events = open(open(main, R.id.item_chat_message), R.id.item_device_security);
        // The play button shows only after the file is downloaded.
        assertTrue(until(() -> file.exists() && laid(list(events)).getChildCount() == 1
                && list(events).getChildAt(0).findViewById(R.id.iv_item_play).isShown()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        View play = list(events).getChildAt(0).findViewById(R.id.iv_item_play);
        click(play);
        assertTrue(AudioUtils.mediaplayer().isPlaying());
        // 2500 ms passes the 2000 ms duration, so the player finishes; the next click starts it
        // again.
        idle(2500);
        assertFalse(AudioUtils.mediaplayer().isPlaying());
        click(play);
        assertTrue(AudioUtils.mediaplayer().isPlaying());
    }

    @Test
    public void theTimelineSendsATextToTheWatchOrBySmsWhenTheWatchIsOffAndItsPromptOpensTheHelp() throws Exception {
        MainActivity main = main("13599090010", "ccf90010");
        View timeline = main.findViewById(R.id.fragment_interactive);
        ((EditText) timeline.findViewById(R.id.edit_input)).setText("Come home");
        click(timeline.findViewById(R.id.send_text));
        // While the watch is online the text goes out as a command to the watch.
        assertTrue(until(() -> admin("admin/loc/commands?id=ccf90010").contains("\"op\":\"hello_lt\",\"text\":\"Come home\"")));

        // With the watch offline the app asks before sending the text by SMS instead.
        admin("admin/settings?id=ccf90010&online=0");
        ((EditText) timeline.findViewById(R.id.edit_input)).setText("Call me");
        click(timeline.findViewById(R.id.send_text));
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        // signInWithWatch gives the watch the SIM "1" + the phone without its first digit, which
        // for 13599090010 is that same number.
        assertEquals("13599090010", sms.getDestinationAddress());
        assertEquals("Call me", sms.getText());

        // The prompt about missing pushes opens the help page.
        click(timeline.findViewById(R.id.ll_no_push_prompt));
        Intent help = nextStarted(main);
        assertEquals(SubSquarePageActivity.class.getName(), help.getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void twoTimelineClipsRecordedBeforeTheFirstUploadEndsAreEachMarkedSentWithTheirOwnReceipt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = main("13599090013", "ccf90013");
        View timeline = main.findViewById(R.id.fragment_interactive);
        click(timeline.findViewById(R.id.imageRecord));
        View press = timeline.findViewById(R.id.btn_press);
        assertTrue(until(press::isShown));
        InteractiveFragment fragment = null;
        // The timeline is a child fragment: the main fragment whose view holds it is found first,
        // then the timeline is looked up in its child manager.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.fragment_interactive) == timeline) {
                fragment = (InteractiveFragment) f.getChildFragmentManager().findFragmentById(R.id.fragment_interactive);
            }
        }
        java.lang.reflect.Field name = InteractiveFragment.class.getDeclaredField("fileAudioName");
        java.lang.reflect.Field beans = InteractiveFragment.class.getDeclaredField("beanList");
        name.setAccessible(true);
        beans.setAccessible(true);
        // the uploads wait until both clips are recorded
        java.util.concurrent.CountDownLatch recorded = new java.util.concurrent.CountDownLatch(1);
        // Blocks the serial AsyncTask executor, so every task queued after this one waits until
        // both clips are recorded.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                recorded.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        for (int i = 0; i < 2; i++) {
            touch(press, MotionEvent.ACTION_DOWN, 500);
            // Each press gets its own file name; clips of 100 and 101 frames are written there.
            Files.write(new File(Config.getAppFilePath(Config.recordPath, (String) name.get(fragment))).toPath(), amr(100 + i));
            // Holding 2.5 s keeps each clip above the short-press limit.
            Thread.sleep(2500);
            touch(press, MotionEvent.ACTION_UP, 500);
        }
        recorded.countDown();
        List<TimeLineBean> list = (List<TimeLineBean>) beans.get(fragment);
        // The two clips are the last two timeline entries, in recording order.
        TimeLineBean first = list.get(list.size() - 2), second = list.get(list.size() - 1);
        assertTrue(until(() -> !first.isSendFailer() && !second.isSendFailer()));
        assertFalse(first.isNeedProgress() || second.isNeedProgress());
        // Each upload ends with its own receipt reference, so neither entry is left failed or
        // still showing progress.
        assertFalse(first.getRef().equals(second.getRef()));
    }

    @Test
    public void theChatRefusesVoiceOnAWatchWithoutItAndSendingWhileTheLongConnectionIsDown() throws Exception {
        MainActivity main = main("13599090011", "c5a90011");
        ChatActivity chat = open(main, R.id.item_chat_alone);
        // This watch has no voice, so the record button only shows a toast.
        click(chat.findViewById(R.id.imageRecord));
        assertEquals("当前设备不支持语音功能", toast());
        assertFalse(chat.findViewById(R.id.btn_press).isShown());

        // Drops the long connection, so sending the text fails at once, with nothing reaching the
        // stub.
        utils.nets.LtRequest.getInstance().closeLinkTopTcp();
        send(chat, "Are you there?");
        assertEquals("发送失败，请重试", toast());
        assertEquals(0, history("c5a90011", "").length());
    }
}
