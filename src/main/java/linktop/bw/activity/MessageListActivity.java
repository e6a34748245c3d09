/*
 * Lists stored dynamic messages for the current device, either as security events or as device
 * SMS, depending on the "type" extra. Messages are read from the LitePal table by device id,
 * sorted newest first, then filtered by command in MessageListAdapter.setItems. A pull to refresh
 * starts two DownloadDynamicMsgUtil downloads; their callbacks stop the spinner and reload from
 * the database, and EventBus posts of DynamicMessage also reload it. The adapter also plays voice
 * records through AudioUtils and downloads them again on request.
 */
package linktop.bw.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ObservableBoolean;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendatro.newbonbonbear.R;
import com.zendatro.newbonbonbear.databinding.ActivityMessageListBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import linktop.bw.adapters.BindingRecyclerAdapter;
import linktop.bw.uis.CustomRecyclerView;
import linktop.bw.uis.MySwipeRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import utils.common.AudioUtils;
import utils.common.Config;
import utils.nets.DownloadDynamicMsgUtil;
import utils.nets.DownloadFileUtils;
import utils.objects.DynamicMessage;
import utils.viewholders.BindingViewHolder;

public class MessageListActivity extends BaseActivity implements CustomRecyclerView.RecyclerItemClickListener,
        CustomRecyclerView.RecyclerItemLongClickListener, SwipeRefreshLayout.OnRefreshListener,
        DownloadFileUtils.OnDownloadResultListener, DownloadDynamicMsgUtil.OnDownloadResuleListener {

    public static final String CMD_DEV_SMS = "dev_sms_ul";// 设备短信
    public static final int TYPE_DEVICE_SMS = 1;// 设备短信
    public static final int TYPE_SECURITY_DYNAMIC = 0;// 安全动态
    /**
     * Set by onRefresh so stopRefreshing holds the spinner one more second before it clears the
     * flag.
     */
    private boolean isRefreshFromServer;// 是否是从服务器刷新
    /**
     * Shared between playRecord and its completion listener so a second tap can stop playback that
     * is running.
     */
    private boolean isPlaying;
    private MySwipeRefreshLayout srl;// 下拉刷新
    private MessageListAdapter adapter;
    /**
     * The same list object is handed to the adapter, and setItems filters it in place, so
     * positions in click callbacks match this list.
     */
    private ArrayList<DynamicMessage> messageList = new ArrayList<>();

    private int currentPageType;
    private String deviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so onMessageUpgrade gets events only while
        // the activity exists.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        currentPageType = intent.getIntExtra("type", TYPE_SECURITY_DYNAMIC);
        deviceName = BearApplication.getInstance().getNameOfkid(BearApplication.deviceId);

        initToolBar();

        ActivityMessageListBinding mListBinding = (ActivityMessageListBinding)
                setBindingContentLayout(R.layout.activity_message_list);
        // 列表适配
        adapter = new MessageListAdapter(this);
        mListBinding.setAdapter(adapter);
        mListBinding.setItemClick(this);
        mListBinding.setItemLongClick(this);

        // init SwipeRefresh
        srl = mListBinding.srl;
        srl.setOnRefreshListener(this);

        adapter.setItems(messageList);
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, including the first after onCreate, so the list also shows messages
        // written while another screen was open.
        readDataFromDb();
    }

    private void readDataFromDb() {
        messageList.clear();
        messageList.addAll(LitePal.where("pid = ?", BearApplication.deviceId)
                .find(DynamicMessage.class));

        updateList(messageList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initToolBar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, view -> {
            finish();
        });
        if (currentPageType == TYPE_SECURITY_DYNAMIC)
            setToolbar(TOOL_CENTER, 0, String.format(getString(R.string.title_device_security), deviceName), null);
        else if (currentPageType == TYPE_DEVICE_SMS)
            setToolbar(TOOL_CENTER, 0, String.format(getString(R.string.title_device_sms), deviceName), null);
    }

    @Override
    public void onItemClick(View view, int position) {
        DynamicMessage dynamicMessage = messageList.get(position);
        // A message with from 0 and both coordinates exactly 0.0 has no position to show, so the
        // tap is ignored.
        if (dynamicMessage.getFrom() == 0 && dynamicMessage.getLatitude() == 0.0
                && dynamicMessage.getLongitude() == 0.0)
            return;
        Intent intent = new Intent();
        intent.setClass(this, LogsSysMapsActivity.class);
        intent.putExtra("lat", dynamicMessage.getLatitude());
        intent.putExtra("lng", dynamicMessage.getLongitude());
        intent.putExtra("radius", dynamicMessage.getRange());
        intent.putExtra("time", dynamicMessage.getTs());
        intent.putExtra("title", DynamicMessage.getTitleByCmd(this, dynamicMessage.getCmd()));
        intent.putExtra("message", dynamicMessage.getText());
        intent.putExtra("from", dynamicMessage.getFrom());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onRefresh() {
        isRefreshFromServer = true;
        srl.setRefreshing(true);
        // Starts two separate downloads with this activity as listener; each of them can call
        // onResultEmpty or onHasNewMessage.
        new DownloadDynamicMsgUtil(this, BearApplication.deviceId,
                this).downloadSzEventMessage();
        new DownloadDynamicMsgUtil(this, BearApplication.deviceId,
                this).downloadTimeLineMessage();
    }

    private void updateList(ArrayList<DynamicMessage> list) {
        Collections.sort(list, new Comparator<DynamicMessage>() {
            @Override
            public int compare(DynamicMessage o1, DynamicMessage o2) {
                long l = o1.getTs() - o2.getTs();
                // Maps the long difference to its sign so the order comes out descending: ts 200
                // against 100 gives -1, so the newer message comes first.
                if (l > 0) { // 不能返回l 否则无效
                    return -1;
                }
                if (l < 0) {
                    return 1;
                }
                return 0;
            }
        });
        adapter.setItems(list);
    }

    private void stopRefreshing() {
        // Does nothing if the spinner is not showing, so repeated callbacks from the two downloads
        // are harmless.
        if (srl != null && srl.isRefreshing()) {
            if (isRefreshFromServer) {
                srl.postDelayed(() -> {
                    srl.setRefreshing(false);
                    isRefreshFromServer = false;
                }, 1000);
            } else srl.setRefreshing(false);
        }
    }

    @Override
    public void onDownloadResult(boolean b) {
        // Called after a record file download; rebinding lets items show the state of the new
        // file.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResultEmpty() {
        stopRefreshing();
    }

    @Override
    public void onHasNewMessage() {
        stopRefreshing();
        readDataFromDb();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUpgrade(DynamicMessage dynamicMessage) {
        readDataFromDb();
    }

    public class MessageListAdapter extends BindingRecyclerAdapter<DynamicMessage> {

        private ImageView lastImgRecView;

        private MessageListAdapter(Context context) {
            super(context, R.layout.layout_message_list_item);
        }

        @Override
        public void onBindViewHolder(BindingViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Gives each item binding this adapter, for the playRecord and reloadRecord handlers,
            // and a flag that is true on the SMS page.
            holder.binding.setVariable(29, this);
            holder.binding.setVariable(25, new ObservableBoolean(
                    currentPageType == TYPE_DEVICE_SMS));
        }

        @Override
        public void setItems(List<DynamicMessage> items) {
            // The security page keeps only commands listed in origin_cmd other than dev_sms_ul;
            // the SMS page keeps only dev_sms_ul. Everything else is collected in temp and removed
            // from the list passed in.
            List<String> stringArray = Arrays.asList(mContext.getResources().getStringArray(R.array.origin_cmd));
            List<DynamicMessage> temp = new ArrayList<>();
            if (currentPageType == TYPE_SECURITY_DYNAMIC) {
                for (DynamicMessage message : items) {
                    if (stringArray.contains(message.getCmd()) && !CMD_DEV_SMS.equals(message.getCmd())) {
                        continue;
                    }
                    temp.add(message);

                }
            } else if (currentPageType == TYPE_DEVICE_SMS) {
                for (DynamicMessage message : items) {
                    if (!CMD_DEV_SMS.equals(message.getCmd())) {
                        temp.add(message);
                    }
                }
            }
            // Removing from the passed list, not from a copy, keeps messageList the same as what
            // the adapter shows.
            items.removeAll(temp);

            super.setItems(items);
        }

        public void playRecord(View view, DynamicMessage message) {
            // A tap while audio plays stops it and resets the last icon; if the tap is on that
            // same icon, playback just stops, otherwise the new record starts.
            if (isPlaying) {
                isPlaying = false;
                AudioUtils.mediaplayer().release();
                if (lastImgRecView != null) lastImgRecView.setImageResource(R.drawable.anim_play_2);

                if (lastImgRecView == view) return;
            }

            // change UI icon
            lastImgRecView = (ImageView) view;
            AnimationDrawable ad = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.anim_play);
            lastImgRecView.setImageDrawable(ad);
            ad.start();

            isPlaying = true;
            // The file is looked up by the message's file name under Config.recordPath.
            String path = Config.getAppFilePath(Config.recordPath, message.getFn());
            AudioUtils.newIntance().playAudio(mContext, path);
            // When playback ends, the player is released and the icon reset, so the next tap
            // starts fresh.
            AudioUtils.mediaplayer().setOnCompletionListener(mp -> {
                AudioUtils.mediaplayer().release();
                isPlaying = false;

                if (lastImgRecView != null) lastImgRecView.setImageResource(R.drawable.anim_play_2);
            });
        }

        public void reloadRecord(View view, DynamicMessage message) {
            // Hides the tapped view while the file downloads; the result comes back through
            // onDownloadResult.
            view.setVisibility(View.INVISIBLE);
            new DownloadFileUtils().excute(mContext, BearApplication.deviceId, message, MessageListActivity.this);
        }
    }
}
