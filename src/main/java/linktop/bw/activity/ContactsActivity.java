/*
 * Shows and edits the contact list of the current device. onCreate sets up a RecyclerView and
 * shows any cached member map from the application, then requests a fresh copy from the server in
 * every case. getMember replaces the map and rebuilds the list through doList. Additions, edits
 * and deletions change mList at once and are queued in syncList, which startSyncList sends.
 * editResult applies the queue to memberMap, clears it and fetches again. Leaving with a nonempty
 * queue, by the back key or the toolbar arrow, first asks whether to sync.
 */
package linktop.bw.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.newbonbonbear.R;
import com.zendatro.oauth.MiscUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import linktop.bw.adapters.ContactsAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.CheckUtil;
import utils.common.DevicePermission;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.nets.EditWhiteListTask;
import utils.nets.GetMemberTask;
import utils.objects.MemberBean;
import utils.viewholders.BaseViewHolder;

public class ContactsActivity extends BaseActivity implements GetMemberTask.OnGetMembers,
    View.OnClickListener, EditWhiteListTask.OnCallBackResult,
    BaseViewHolder.RecyclerItemLongClickListener {
  /**
   * Keyed by account. It is replaced on each successful fetch and patched by editResult.
   */
  private HashMap<String, MemberBean> memberMap;
  private BaseDialog dialog;
  /**
   * Display order is own member, special member, non-editable members, then editable ones.
   * Long-click positions index straight into this list.
   */
  private ArrayList<MemberBean> mList = new ArrayList<>();
  /**
   * Changes not yet sent. Each bean's action marks its kind: 1 is a delete and 2 is an add.
   */
  private ArrayList<MemberBean> syncList = new ArrayList<>();
  private ContactsAdapter mAdapter;
  /**
   * Number of fixed entries shown before the editable ones.
   */
  private int unWhiteSize;
  /**
   * Stays 0 until doList runs, so AddContact rejects every add before the first list build.
   */
  private int maxSize;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentLayout(R.layout.activity_contact_list);
    initTitleBar();
    RecyclerView rvContacts = findViewById(R.id.recycler_contacts);
    findViewById(R.id.btn_sync_list).setOnClickListener(this);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    rvContacts.setLayoutManager(layoutManager);
    rvContacts.setItemAnimator(new DefaultItemAnimator());
    rvContacts.setHasFixedSize(true);
    mAdapter = new ContactsAdapter(this);
    mAdapter.setOnItemLongClickListener(this);
    rvContacts.setAdapter(mAdapter);

    memberMap = BearApplication.getInstance().getMemberMap();
    // Cached entries are shown at once. The server fetch runs in all three branches.
    if ((null != memberMap)) {
      if (memberMap.size() != 0) {
        doList();
        getMemberFromServer();
      } else {
        getMemberFromServer();
      }
    } else {
      LogUtils.e("getMemberFromServer", "memberMap is null");
      getMemberFromServer();
    }
  }

  private void initTitleBar() {
    setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, (View v) -> {
      if (syncList.size() != 0) {
        showExistDialog();
      } else {
        finish();
      }
    });
    setToolbar(TOOL_CENTER, 0, getString(R.string.contact), null);
    setToolbar(TOOL_RIGHT, R.drawable.icon_add_contact, "", (View v) -> AddContact());
  }

  protected void AddContact() {
    // The permission check comes before the device-type check, and each failure shows its own
    // toast.
    if (!DevicePermission.isCanEditContacts(BearApplication.deviceId)) {
      ToastUtil.show(getBaseContext(), R.string.no_support_contact);
      return;
    }
    int deviceType = BearApplication.getInstance().getDeviceSupport(
        BearApplication.deviceId);
    if (deviceType == 1 || deviceType == 3) {
      if (mList.size() < maxSize) {
        // Position -1 matches no row, so the dialog's duplicate-name check covers every entry.
        showEditMembersDialog(getString(R.string.add), null, -1);
      } else {
        ToastUtil.show(getBaseContext(), R.string.contact_list_full);
      }
    } else {
      ToastUtil.show(getBaseContext(), R.string.no_support_contact);
    }
  }

  /**
   * Buckets memberMap by flag: 0 or 2 is the own member (a later match overwrites), 1 is special,
   * 4 is split by isCanEdit, and other flags are dropped. Editable entries whose number (via
   * MiscUtil.getNumber) equals the number of a fixed entry are then removed.
   */
  private void doList() {
    Iterator<String> iterator = memberMap.keySet().iterator();
    MemberBean ownBean = null;
    MemberBean specialBean = null;
    ArrayList<MemberBean> unFixList = new ArrayList<>();
    ArrayList<MemberBean> fixList = new ArrayList<>();
    while (iterator.hasNext()) {
      String key = iterator.next();
      MemberBean bean = memberMap.get(key);
      int flag = bean.getFlag();
      if (flag == 0 || flag == 2) {
        ownBean = bean;
      } else if (flag == 1) {
        specialBean = bean;
      } else if (flag == 4) {
        if (bean.isCanEdit()) {
          fixList.add(bean);
        } else {
          unFixList.add(bean);
        }
      }
    }
    if (fixList.size() != 0) {
      for (int i = 0; i < fixList.size(); i++) {
        boolean isExit = false;
        String account = fixList.get(i).getAccount();
        String replacePattern = MiscUtil.getNumber(account);
        if (ownBean != null) {
          String account1 = ownBean.getAccount();
          String number = MiscUtil.getNumber(account1);
          if (number.equals(replacePattern)) {
            fixList.remove(i);
            isExit = true;
          }
        }
        if (!isExit) {
          if (specialBean != null) {
            String account1 = specialBean.getAccount();
            String number = MiscUtil.getNumber(account1);
            if (number.equals(replacePattern)) {
              fixList.remove(i);
              isExit = true;
            }
          }
        }
        if (!isExit) {
          int i1 = unFixList.size();
          if (i1 != 0) {
            for (int j = 0; j < i1; j++) {
              String account1 = unFixList.get(j).getAccount();
              String number = MiscUtil.getNumber(account1);
              if (number.equals(replacePattern)) {
                fixList.remove(i);
                isExit = true;
                break;
              }
            }
          }
        }
        // after a removal the scan starts again from index 0
        if (isExit) {
          // The loop's i++ turns -1 into 0. Example: fixList [a,b,c], b matches the own number at
          // i=1, so b is removed and the scan rechecks a and then c.
          i = -1;
        }
      }
    }
    // ownBean or specialBean may be null here. Each remove(null) call drops one null.
    mList.add(0, ownBean);
    mList.add(1, specialBean);
    mList.addAll(2, unFixList);
    mList.remove(null);
    unWhiteSize = mList.size();
    mList.addAll(mList.size(), fixList);
    mList.remove(null);
    // Example: 23 entries give maxSize 23. 12 entries with unWhiteSize 4 give maxSize 20, and the
    // adapter gets 4 and 16.
    if (mList.size() > 20) {
      maxSize = mList.size();
    } else {
      maxSize = 20;
    }
    mAdapter.setUnWhiteSize(unWhiteSize, maxSize - unWhiteSize);
    mAdapter.setList(mList);
  }

  private void getMemberFromServer() {
    showProgressDialog("获取通讯录列表...", true);
    // The "" literal's equals is called first, so a null deviceId does not throw. With no id, no
    // fetch is made and the progress dialog is closed.
    if (!("".equals(BearApplication.deviceId)) && null != BearApplication.deviceId) {
      // do get members
      GetMemberTask getMemberTask = new GetMemberTask(getBaseContext(),
          BearApplication.deviceId);
      getMemberTask.setOnGetMembers(this);
      getMemberTask.execute();
    } else {
      ToastUtil.show(getBaseContext(), "列表获取失败");
      dismissProgressDialog();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_sync_list:
        startSyncList(true);
        break;
    }
  }

  private void startSyncList(boolean shoDialog) {
    // With an empty queue, no request is sent and only a toast is shown.
    if (syncList.size() == 0) {
      ToastUtil.show(getBaseContext(), "当前通讯录已是最新的");
      return;
    }
    if (shoDialog) {
      showProgressDialog("同步中...", true);
    }
    String deviceId = BearApplication.deviceId;
    EditWhiteListTask editContactsTask = new EditWhiteListTask(getBaseContext(), deviceId);
    // The whole queue is sent. It stays in place until editResult sees code 200.
    editContactsTask.setParams(syncList);
    editContactsTask.setOnCallBackResult(this);
    editContactsTask.execute();
  }

  public void showEditMembersDialog(String action, MemberBean oldMember, int position) {
    dialog = new BaseDialog(this);

    View view = LayoutInflater.from(this).inflate(R.layout.layout_add_contact, null);
    final EditText et_name = view.findViewById(R.id.et_name);
    final EditText et_tel_num = view.findViewById(R.id.et_tel_num);

    CheckUtil.insertLimit(et_name, 5);
    CheckUtil.insertLimit(et_tel_num, 12);

    if (oldMember != null) {
      dialog.setTitle("修改成员信息");
      et_name.setText(oldMember.getRelation());
      et_tel_num.setText(oldMember.getAccount());
    } else {
      dialog.setTitle("添加手表通讯录");
    }
    dialog.setNegativeButton("取消", view1 -> dialog.dismiss());
    dialog.setPositiveButton(action, view12 -> {
      String name = et_name.getText().toString();
      String account = et_tel_num.getText().toString();
      if (CheckUtil.isCharIllegal(name)) {
        ToastUtil.show(getBaseContext(), "输入包含非法字符,请重新输入");
        return;
      }
      if (name.length() == 0) {
        ToastUtil.show(getBaseContext(), "名字不能为空");
        return;
      }
      // Numbers shorter than 3 characters are rejected.
      if (account.length() < 3) {
        ToastUtil.show(getBaseContext(), "请输入3~12位的号码");
        return;
      }
      // 判断是否跟当前已有的号码重复
      boolean isInSamePhone = false;
      int size = mList.size();
      // Checks every row, including the row being edited. The typed number is compared with the
      // number extracted from each stored account.
      for (int i = 0; i < size; i++) {
        MemberBean bean = mList.get(i);
        String name1 = bean.getRelation();
        String number = bean.getAccount();
        String replacePattern = MiscUtil.getNumber(number);
        if (account.equals(replacePattern) && name.equals(name1)) {
          ToastUtil.show(getBaseContext(), "该成员已存在");
          return;
        }
        // When adding, a matching number alone rejects the entry.
        if (oldMember == null && account.equals(replacePattern)) {
          ToastUtil.show(getBaseContext(), "该号码已存在");
          return;
        }
        // When editing, a name clash is ignored only at the edited row's own position.
        if (i != position && name.equals(name1)) {
          ToastUtil.show(getBaseContext(), "名字重复了，换一个吧");
          return;
        }
      }
      if (oldMember != null) {
        if (oldMember.getAccount().equals(account)
            && oldMember.getRelation().equals(name)) {
          // 没更改直接返回，
          dialog.dismiss();
          return;
        }
        // Only a changed number queues a delete of the old entry. A rename alone queues just the
        // new bean.
        if (!oldMember.getAccount().equals(account)) {
          isInSamePhone = true;
        }
      } else {
        isInSamePhone = true;
      }
      MemberBean newBean = new MemberBean();
      newBean.setRelation(name);
      newBean.setAccount(account);
      newBean.setCanEdit(true);
      newBean.setFlag(4);
      newBean.setAction(2);
      // For an add, oldMember is null, so nothing is removed from a list without nulls. The new or
      // edited entry is appended at the end.
      mList.remove(oldMember);
      mList.add(newBean);
      if (oldMember != null) {
        if (isInSamePhone) {
          oldMember.setAction(1);
          syncList.add(oldMember);
        }
      }
      syncList.add(newBean);
      dialog.dismiss();
      mAdapter.setList(mList);
    });
    dialog.setCustomView(view);
  }

  @Override
  public void onItemLongClick(View view, int position) {
    // The position comes from the adapter and is used directly as an mList index, so both must
    // keep the same order.
    final MemberBean bean = mList.get(position);
    if (!bean.isCanEdit()) {
      return;
    }
    dialog = new BaseDialog(this);
    dialog.setTitle("提示");
    dialog.setMessage("成员" + "(" + bean.getRelation() + ")" + "将从通讯列表里删除！");
    dialog.setNegativeButton(getString(R.string.cancel), view1 -> dialog.dismiss());
    dialog.setPositiveButton(getString(R.string.delete), view12 -> {
      // Deleting an entry still waiting in the queue, such as one just added, only drops it from
      // the queue and sends no delete.
      if (syncList.contains(bean)) {
        syncList.remove(bean);
      } else {
        bean.setAction(1);
        syncList.add(bean);
      }

      mList.remove(bean);
      // This uses the same capacity rule as doList. unWhiteSize is left unchanged because only
      // editable rows reach this point.
      if (mList.size() > 20) {
        maxSize = mList.size();
      } else {
        maxSize = 20;
      }
      mAdapter.setList(mList);
      dialog.dismiss();
    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Returning false without calling super keeps the activity open. The dialog then decides
      // whether to leave or sync.
      if (syncList.size() != 0) {
        showExistDialog();
        return false;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void editResult(int respCode, String response) {
    // 修改成员列表已完成
    LogUtils.wtf("status:" + respCode, "resp:" + response);
    // On 200, each queued delete (action 1) is removed from memberMap by account, and every other
    // action is put under its account. The refetch then replaces the map and rebuilds mList.
    if (respCode == 200) {
      //修改成员列表信息到本地
      int size = syncList.size();
      for (int i = 0; i < size; i++) {
        MemberBean bean = syncList.get(i);
        int action = bean.getAction();
        if (action == 1) {
          memberMap.remove(syncList.get(i).getAccount());
        } else {
          memberMap.put(bean.getAccount(), bean);
        }
      }
      syncList.clear();
      showProgressDialog("更新通讯录列表...", true);
      getMemberFromServer();
    } else {
      // On failure the queue is kept, so a later sync resends the same changes.
      ToastUtil.show(getBaseContext(), "同步失败");
      dismissProgressDialog();
    }
  }

  private void showExistDialog() {
    this.dialog = new BaseDialog(this);

    this.dialog.setTitle("提示");
    this.dialog.setMessage("通讯录列表已改变，仍然不同步退出吗？");
    // Choosing exit finishes the activity and discards the pending changes.
    this.dialog.setNegativeButton("退出", view -> {
      finish();
      dialog.dismiss();
    });

    this.dialog.setPositiveButton("同步", view -> {
      // The sync starts but the activity stays open. It does not close automatically after
      // success.
      startSyncList(true);
      dialog.dismiss();
    });
  }

  @Override
  public void getMemberAccount(Context context, String account) {

  }

  @Override
  public void getMember(Context context, int respCode, String deviceId, String account,
      HashMap<String, MemberBean> members) {
    // On success the received map is cached in the application under deviceId. The relation of the
    // member keyed by account is also saved through SPUtils.
    if (respCode == 200) {
      memberMap = members;
      BearApplication.getInstance().addReLationMap(deviceId, memberMap);
      MemberBean bean = memberMap.get(account);
      if (bean != null) {
        SPUtils.storeUserNDevRelation(context, account, deviceId, bean.getRelation());
      }
      // doList only appends, so the old rows must be cleared first or they would appear twice.
      if (mList.size() != 0) {
        mList.clear();
      }
      doList();
    } else {
      ToastUtil.show(getBaseContext(), "列表获取失败");
    }
    // The progress dialog is closed on both success and failure.
    dismissProgressDialog();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }
}
