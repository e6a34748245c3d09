package linktop.bw.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.ChatActivity;
import linktop.bw.activity.DynamicMessageActivity;

import org.litepal.LitePal;

import utils.common.SPUtils;
import utils.common.Utils;
import utils.nets.LtRequest;
import utils.nets.OnTcpCallBackResultListener;
import utils.objects.ChatMessage;
import utils.objects.DynamicMessage;
import utils.objects.TimeLineBean;

/**
 * Shows three chat entry rows: the dynamic-message feed, the one-to-one chat and the group chat.
 * Each row's subtitle, time and red dot are redrawn on resume and whenever a push or history
 * callback arrives.
 */
public class ChatFragment extends Fragment implements View.OnClickListener, OnTcpCallBackResultListener {

    private static final String TAG = ChatFragment.class.getSimpleName();
    /**
     * Selectors for setView. Each one picks its own unread-flag preference key and its own
     * database query.
     */
    private static final int VIEW_CHAT_MESSAGE = 0, VIEW_CHAT_ALONE = 1, VIEW_CHAT_GROUP = 2;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ChatFragment.
     */
    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    private OnChatFragmentInteractionListener mListener;
    private TextView mChatMessageTitle;
    private TextView mChatMessageSubTitle;
    private TextView mChatAloneTitle;
    private TextView mChatAloneSubTitle;
    private TextView mChatGroupTitle;
    private TextView mChatGroupSubTitle;
    private TextView mChatMessageTime;
    private TextView mChatAloneTime;
    private TextView mChatGroupTime;
    private View mChatMessageRedDot;
    private View mChatAloneRedDot;
    private View mChatGroupRedDot;
    private String groupName;

    public ChatFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume so that push and history callbacks reach this fragment while
        // it is shown.
        BearApplication.getInstance().listenTcpCallBack(this);
        upgradeItemMenu();
    }

    /**
     * Refreshes the cached groupName, which onRefresh(true) reads later. A group refresh therefore
     * uses whatever name was last loaded here.
     */
    public void upgradeItemMenu() {
        groupName = BearApplication.getInstance().getGroupName();

        String name = BearApplication.getInstance().getNameOfkid(BearApplication.deviceId);

        mChatMessageTitle.setText(String.format(getString(R.string.chat_message_title), name));
        mChatAloneTitle.setText(name);
        mChatGroupTitle.setText(String.format(getString(R.string.chat_group_title), name));

        setView(VIEW_CHAT_MESSAGE, mChatMessageSubTitle, mChatMessageTime, mChatMessageRedDot);
        setView(VIEW_CHAT_ALONE, mChatAloneSubTitle, mChatAloneTime, mChatAloneRedDot);
        setView(VIEW_CHAT_GROUP, mChatGroupSubTitle, mChatGroupTime, mChatGroupRedDot);

    }

    /**
     * Synchronized because it runs from onResume and from the TCP callbacks. isRead actually holds
     * the stored "has unread" flag, so true shows the red dot.
     */
    private synchronized void setView(int view, TextView subTitle, TextView time, View redDot) {
        boolean isRead = false;
        ChatMessage chatMessage = null;
        switch (view) {
            case VIEW_CHAT_MESSAGE:
                isRead = (boolean) SPUtils.get(getContext(), BearApplication.deviceId, "key_has_unread_dynamic_msg", false);
                // The feed row takes its text and time straight from the newest DynamicMessage.
                // chatMessage stays null, so the shared block below is skipped for this row.
                DynamicMessage dynamicMessage = LitePal.where("pid = ?", BearApplication.deviceId).findLast(DynamicMessage.class);
                if (dynamicMessage != null) {
                    Log.e(TAG, "" + dynamicMessage.toString());
                    subTitle.setText(dynamicMessage.getText());
                    time.setText(TimeLineBean.getTime(dynamicMessage.getTs()));
                }
                break;
            case VIEW_CHAT_ALONE:
                isRead = (boolean) SPUtils.get(getContext(), BearApplication.deviceId, "key_has_unread_chat_alone_msg", false);
                // An empty grp marks one-to-one messages. The group query below counts any
                // non-empty grp as a group message.
                chatMessage = LitePal.where("dev = ? and grp = ?", BearApplication.deviceId, "").findLast(ChatMessage.class);
                break;
            case VIEW_CHAT_GROUP:
                isRead = (boolean) SPUtils.get(getContext(), BearApplication.deviceId, "key_has_unread_chat_group_msg", false);
                chatMessage = LitePal.where("dev = ? and grp != ?", BearApplication.deviceId, "").findLast(ChatMessage.class);
                break;
        }
        redDot.setVisibility(isRead ? View.VISIBLE : View.GONE);
        // If no message is found, the subtitle and time keep whatever text they showed before.
        if (chatMessage != null) {
            int cat = chatMessage.getCat();
            String snd = chatMessage.getSnd();
            // cat 0 is text, 1 is media chosen by MIME type, and 2 is an operation. Any other cat,
            // or a MIME type that is neither audio nor image, leaves the subtitle unchanged but
            // still updates the time.
            if (cat == 0) {
                String txt = chatMessage.getTxt();
                // Text that starts with either emoji prefix is shown as a placeholder instead of
                // the raw emoji code.
                if (txt.startsWith(BearApplication.EMOJI_KIDDY) || txt.startsWith(BearApplication.EMOJI_LT)) {
                    subTitle.setText(getBy(snd) + "[表情]");
                } else {
                    subTitle.setText(getBy(snd) + chatMessage.getTxt());
                }
            } else if (cat == 1) {
                String mime = chatMessage.getMime();
                if (mime.contains("audio"))
                    subTitle.setText(getBy(snd) + "[语音]");
                else if (mime.contains("image")) {
                    subTitle.setText(getBy(snd) + "[图片]");
                }
            } else if (cat == 2) {
                if ("like".equals(chatMessage.getOp())) {
                    subTitle.setText(getBy(snd) + "[点赞]");
                }
            }
            time.setText(TimeLineBean.getTime(chatMessage.getTs()));
        }
    }

    /**
     * Sender prefix for the subtitle. It is empty for the logged-in account, "kidName:" for the
     * device itself, and "relation:" for any other member.
     */
    private String getBy(String snd) {
        if (SPUtils.getAccountString(getContext(), "_userI").equals(snd))
            return "";
        if (BearApplication.deviceId.equals(snd)) {
            return BearApplication.getInstance().getNameOfkid(snd) + ":";
        }
        return BearApplication.getInstance().getRelation(BearApplication.deviceId, snd) + ":";
    }

    /**
     * All three rows use the same child ids, so each lookup must be scoped to its own row view.
     */
    private void initView(View view) {
        View chatMessageItem = view.findViewById(R.id.item_chat_message);
        chatMessageItem.setOnClickListener(this);
        ((ImageView) chatMessageItem.findViewById(R.id.chat_menu_img)).setImageResource(R.drawable.chat_message);
        mChatMessageTitle = chatMessageItem.findViewById(R.id.chat_menu_title);
        mChatMessageSubTitle = chatMessageItem.findViewById(R.id.chat_menu_subtitle);
        mChatMessageTime = chatMessageItem.findViewById(R.id.chat_menu_time);
        mChatMessageRedDot = chatMessageItem.findViewById(R.id.iv_red_dot);

        View chatAloneItem = view.findViewById(R.id.item_chat_alone);
        chatAloneItem.setOnClickListener(this);
        ((ImageView) chatAloneItem.findViewById(R.id.chat_menu_img)).setImageResource(R.drawable.chat_alone);
        mChatAloneTitle = chatAloneItem.findViewById(R.id.chat_menu_title);
        mChatAloneSubTitle = chatAloneItem.findViewById(R.id.chat_menu_subtitle);
        mChatAloneTime = chatAloneItem.findViewById(R.id.chat_menu_time);
        mChatAloneRedDot = chatAloneItem.findViewById(R.id.iv_red_dot);

        View chatGroupItem = view.findViewById(R.id.item_chat_group);
        chatGroupItem.setOnClickListener(this);
        ((ImageView) chatGroupItem.findViewById(R.id.chat_menu_img)).setImageResource(R.drawable.chat_group);
        mChatGroupTitle = chatGroupItem.findViewById(R.id.chat_menu_title);
        mChatGroupSubTitle = chatGroupItem.findViewById(R.id.chat_menu_subtitle);
        mChatGroupTime = chatGroupItem.findViewById(R.id.chat_menu_time);
        mChatGroupRedDot = chatGroupItem.findViewById(R.id.iv_red_dot);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching throws ClassCastException.
        if (context instanceof OnChatFragmentInteractionListener) {
            mListener = (OnChatFragmentInteractionListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnChatFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_chat_message:
                // The unread flag is cleared before the next screen opens, so the dot is already
                // hidden when onResume redraws this row.
                SPUtils.put(getContext(), BearApplication.deviceId, "key_has_unread_dynamic_msg", false);
                startActivity(new Intent(getActivity(), DynamicMessageActivity.class));
                break;
            case R.id.item_chat_alone:
                SPUtils.put(getContext(), BearApplication.deviceId, "key_has_unread_chat_alone_msg", false);
                Intent intent0 = new Intent(getActivity(), ChatActivity.class);
                // The type extra selects the chat mode: 0 is one-to-one and 1 is group.
                intent0.putExtra("type", 0);
                startActivity(intent0);
                break;
            case R.id.item_chat_group:
                SPUtils.put(getContext(), BearApplication.deviceId, "key_has_unread_chat_group_msg", false);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onHasPushChatMessage(boolean isGroup) {
        if (isGroup) {
            mListener.hasNewChatGroupMessage();
        } else {
            mListener.hasNewChatAloneMessage();
        }
        onRefresh(isGroup);
    }

    public synchronized void onRefresh(boolean isGroup) {
        if (isGroup) {
            String grpName = groupName;
            int chatGroupIndex = Utils.getChatGroupIndex(getContext(), BearApplication.deviceId, System.currentTimeMillis());
            // The group history is requested by groupName, while the empty name below selects
            // one-to-one history, matching grp = '' in setView. Each index is derived from the
            // current time.
            LtRequest.getInstance().getHistoryMsgList(grpName, chatGroupIndex);
        } else {
            String grpName = "";
            int chatDevIndex = Utils.getChatDevIndex(getContext(), BearApplication.deviceId, System.currentTimeMillis());
            LtRequest.getInstance().getHistoryMsgList(grpName, chatDevIndex);
        }
    }

    @Override
    public void onChatHistory(ArrayList<ChatMessage> chatMessageList) {
        upgradeItemMenu();
    }

    public interface OnChatFragmentInteractionListener {
        void hasNewChatAloneMessage();

        void hasNewChatGroupMessage();
    }

}
