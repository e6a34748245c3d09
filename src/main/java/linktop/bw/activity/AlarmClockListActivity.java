/*
 * Shows the device's alarm clocks in a swipe-to-refresh list, filled first from DevAlarmManager's
 * cached list and then replaced by a fetch from the device in onRefresh. Tapping an item opens
 * AlarmClockEditorActivity with that clock and its position, and the toolbar add button opens the
 * editor empty unless three alarms are already listed. A long press deletes by removing the clock
 * from the shared cached list, calling DevAlarmManager.post, and putting the clock back at its old
 * index if the post fails. The inner adapter's switch handler posts the whole item list and flips
 * the clock's enable flag back on failure. Back returns the item count under "size" with result
 * code 100.
 */
package linktop.bw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;
import com.zendatro.newbonbonbear.databinding.ActivityAlarmClockListBinding;

import java.util.List;

import linktop.bw.adapters.BindingRecyclerAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.CustomRecyclerView;
import linktop.bw.uis.MySwipeRefreshLayout;
import linktop.bw.uis.ToastUtil;

import utils.nets.DevAlarmManager;
import utils.objects.AlarmClock;
import utils.viewholders.BindingViewHolder;

/**
 *   <code><pre>
 * ClassName:   AlarmClockListActivity
 * Package:    linktop.bw.activity
 * Description:  <添加闹钟界面
 *   </pre></code>
 */
public class AlarmClockListActivity extends BaseActivity
        implements CustomRecyclerView.RecyclerItemClickListener,
        CustomRecyclerView.RecyclerItemLongClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    AlarmClockAdapter adapter;
    private MySwipeRefreshLayout srl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        ActivityAlarmClockListBinding binding =
                (ActivityAlarmClockListBinding) setBindingContentLayout(R.layout.activity_alarm_clock_list);
        adapter = new AlarmClockAdapter(this);
        binding.setAdapter(adapter);
        // The initial empty flag is set here because the observer below only reacts to later
        // changes.
        binding.setIsEmpty(adapter.isEmpty());
        // Only onChanged is overridden, so the empty flag is refreshed only on whole-data-set
        // notifications, not on item-range ones.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                binding.setIsEmpty(adapter.isEmpty());
            }
        });
        binding.setItemClick(this);
        binding.setItemLongClick(this);
        srl = binding.srl;
        // srl must be assigned before the onRefresh call at the end of onCreate, which calls
        // setRefreshing on it.
        srl.setOnRefreshListener(this);
        /*首次进入，先确保填充缓存上的数据：*/
        adapter.setItems(DevAlarmManager.getInstance().getList());
        /*再获取设备上的数据来更新*/
        onRefresh();
    }

    /**
     * Only result codes 11 and 22 reload the adapter from the cached list; any other code leaves
     * the shown items as they are.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode ==11||resultCode==22) {
            adapter.setItems(DevAlarmManager.getInstance().getList());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(View v, final int position) {
        //点击进入编辑页面：
        AlarmClock alarmClock = adapter.getItem(position);
        // The position sent with the editor intent is the adapter position, so it matches the
        // cached list only while both hold the same items in the same order.
        Intent intent = new Intent(getBaseContext(), AlarmClockEditorActivity.class);
        //修改原来的闹钟，需告诉修改的是哪个闹钟，便于提交给设备：
        intent.putExtra("position", position);
        //同时传递一份修改的数据：
        intent.putExtra(AlarmClock.KEY, alarmClock);
        // Editing and creating both use request code 0, so onActivityResult decides only by
        // resultCode.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onItemLongClick(View v, final int position) {
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle(R.string.comment);
        baseDialog.setMessage("是否删除闹钟？");
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton((button) -> {
            // The adapter position is used as an index into the shared list, so this relies on the
            // adapter items and DevAlarmManager's list being in the same order.
            final AlarmClock clock = DevAlarmManager.getInstance().getList().get(position);
            // The clock is removed before posting so the request goes out without it; the callback
            // below re-inserts it at the same index unless the device reports success.
            DevAlarmManager.getInstance().getList().remove(clock);
            DevAlarmManager.getInstance().post(button.getContext()
                    , new DevAlarmManager.OnDevAlarmResult() {
                @Override
                protected void onPostResult(CSSResult<Integer, Boolean> result) {
                    switch (result.getStatus()) {
                        // Only status 200 with a true response counts as success; it refreshes the
                        // adapter and returns early, which skips the re-insert after the switch.
                        case 200:
                            //判断处理结果
                            if (result.getResp()) {
                                //设备接收到数据，但未必删除成功，再次判断：
                                //  ->这里默认删除成功：刷新
                                ToastUtil.show(getBaseContext(), "闹钟删除成功");
                                adapter.setItems(DevAlarmManager.getInstance().getList());
                                return;
                            } else {
                                ToastUtil.show(getBaseContext(), "闹钟删除失败");
                            }
                            break;
                        // Status -1 shows the network message; every other non-200 status shows
                        // the "server did not respond" toast, and all of them fall through to
                        // restoring the clock.
                        case -1:
                            ToastUtil.show(getBaseContext(), R.string.check_network);
                            break;
                        default:
                            ToastUtil.show(getBaseContext(), "服务器未响应，请重试");
                            break;
                    }
                    //失败：重新添加回当前集合：
                    DevAlarmManager.getInstance().getList().add(position, clock);
                }
            });
            // The dialog closes as soon as the request is sent, before its result arrives.
            baseDialog.dismiss();
        });
    }

    @Override
    public void onBackPressed() {
        //返回之前，需记录闹钟数量，确定是否可以添加：
        final Intent intent = new Intent();
        intent.putExtra("size", adapter.getItemCount());
        // The item count lets the caller decide whether more alarms can be added.
        setResult(100, intent);
        finish();
    }

    private void initTitleBar() {
        //返回键
        setToolbar(TOOL_LEFT,
                ICON_DEFAULT,
                TEXT_DEFAULT,
                view -> onBackPressed());
        //设置标题
        setToolbar(TOOL_CENTER, 0,
                getString(R.string.alarm_clock), null);
        //添加新的闹钟
        setToolbar(TOOL_RIGHT, R.drawable.icon_add_contact, "",
                view -> {
                    // The limit is three: with 3 or more items this toasts and returns, while with
                    // 2 it opens the editor. The null check covers a click before onCreate has set
                    // the adapter.
                    if (adapter != null && adapter.getItemCount() >= 3) {
                        ToastUtil.show(getBaseContext(), "列表的闹钟个数已达上限，无法添加！");
                        return;
                    }
                    clickCreateNew(null);
                });
    }

    /**
     * 创建新闹钟
     *
     * @param view 按钮
     */
    public void clickCreateNew(View view) {
        // No extras are added, so the editor receives no "position" and no AlarmClock, unlike the
        // edit path in onItemClick.
        startActivityForResult(new Intent(getBaseContext(), AlarmClockEditorActivity.class), 0);
    }

    /*SwipeRefreshLayout 事件回调*/
    @Override
    public void onRefresh() {
        // The spinner is turned on here and cleared only in onGetResult, the one callback this
        // listener overrides.
        srl.setRefreshing(true);
        DevAlarmManager.getInstance().get(this, new DevAlarmManager.OnDevAlarmResult() {
            @Override
            protected void onGetResult(List<AlarmClock> list) {
                srl.setRefreshing(false);
                adapter.setItems(list);
            }
        });
    }

    public class AlarmClockAdapter extends BindingRecyclerAdapter<AlarmClock> {

        private AlarmClockAdapter(Context context) {
            super(context, R.layout.item_alarm_clock);
        }

        @Override
        public void onBindViewHolder(BindingViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            //绑定数据：
            holder.binding.setVariable(17, this);
        }

        /**
         * 点击CheckBox时 触发状态的切换
         *
         * @param clock 闹钟
         */
        public void onItemSwitchClick(final AlarmClock clock) {
            //交给设备处理后，返回结果来做判断：
            DevAlarmManager.getInstance().post(mContext, getItems(), new DevAlarmManager.OnDevAlarmResult() {
                @Override
                protected void onPostResult(CSSResult<Integer, Boolean> result) {
                    // clock.isEnable() is treated as the state the user just chose: success
                    // reports it in the toast, and failure inverts it to restore the old state.
                    switch (result.getStatus()) {
                        case 200:
                            // Success returns early so the restore after the switch is skipped; a
                            // false response, status -1 or any other status all reach the restore.
                            if (result.getResp()) {
                                ToastUtil.show(getBaseContext(), clock.isEnable() ? "开启闹钟" : "关闭闹钟");
                                return;
                            } else {
                                ToastUtil.show(getBaseContext(), clock.isEnable() ? "闹钟开启失败" : "闹钟关闭失败");
                            }
                            break;
                        case -1:
                            ToastUtil.show(getBaseContext(), R.string.check_network);
                            break;
                        default:
                            ToastUtil.show(getBaseContext(), "服务器未响应，请重试");
                            break;
                    }
                    //失败：恢复开关状态
                    clock.setEnable(!clock.isEnable());
                }
            });
        }
    }
}
