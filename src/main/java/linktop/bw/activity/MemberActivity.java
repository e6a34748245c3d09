/*
 * Shows and manages the guardian members of the current device and sends invitations or
 * cancellations for them. It first shows the member map cached by BearApplication, then always
 * asks the server again through GetMemberTask, and getMember rebuilds the list from the reply.
 * Invitations start from the add button or from a picked system contact, and both go through
 * startInvitateOrCancel. The InvitationTask answer comes back in invitationResult, which updates
 * mList, memberMap and the application cache, then asks the server again. mList, memberMap and
 * deletPosition are shared between these callbacks.
 */
package linktop.bw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.nets.GetMemberTask;
import utils.nets.InvitationTask;
import utils.objects.MemberBean;
import utils.viewholders.BaseViewHolder;

public class MemberActivity extends BaseActivity implements View.OnClickListener,BaseViewHolder.RecyclerItemLongClickListener,
        GetMemberTask.OnGetMembers,InvitationTask.OnInvitationResult{

    private ContactsAdapter mAdapter;
    /**
     * Kept in display order by doList: the flag 0/2 member, then the flag 1 member, then flag 4
     * entries, then flag 3 entries.
     */
    private ArrayList<MemberBean> mList=new ArrayList<>();
    private HashMap<String,MemberBean> memberMap;
    /**
     * Number of entries in mList before the flag 3 entries; together with maxSzie it tells the
     * adapter how many slots are left.
     */
    private int unInvitateListSize;
    /**
     * Index in mList of the entry waiting for a confirmed cancellation; -1 means none.
     * invitationResult reads it and resets it.
     */
    private int deletPosition=-1;
    /**
     * Capacity of the list. It is never below 6 and grows to the current size when the server
     * returns more members.
     */
    private int maxSzie=6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.layout_member);
        initToolbar();
        initView();
    }

    private void initToolbar() {
        setToolbar(TOOL_LEFT,ICON_DEFAULT,TEXT_DEFAULT,view ->
                finish());
        setToolbar(TOOL_CENTER,0,"监护成员",null);
    }

    private void initView() {
        RecyclerView recyclerView=findViewById(R.id.recycler_members);
        Button bt_add=findViewById(R.id.btn_invitation);
        // Only a bound device gets a working invite button; otherwise the button is hidden, so
        // onClick can only run on a bound device.
        if(BearApplication.getInstance().isBindDev(BearApplication.deviceId)){
            bt_add.setOnClickListener(this);
        }else {
            bt_add.setVisibility(View.GONE);
        }
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        mAdapter=new ContactsAdapter(this);
        mAdapter.setItemViewType(1);
        mAdapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(mAdapter);
        // The cached map may be null or empty. In every case the server is asked, but a non-empty
        // cache is drawn first so the screen is not blank while the request runs.
        memberMap= BearApplication.getInstance().getMemberMap();
        if(memberMap!=null){
            if(memberMap.size()!=0){
                doList();
                getMemberFromServer();
            }else {
                LogUtils.e("getMemberFromServer","memberMap.size is 0");
                getMemberFromServer();
            }
        }else {
            LogUtils.e("getMemberFromServer","memberMap is null");
            getMemberFromServer();
        }
    }

    @Override
    public void onClick(View v) {
        // Stops new invitations once the list holds maxSzie entries, flag 3 entries included.
        if(mList.size()>=maxSzie){
            ToastUtil.show(getBaseContext(),"邀请列表已满");
            return;
        }
        BaseDialog builder=new BaseDialog(this);
        builder.setTitle("邀请号码");
        View view= LayoutInflater.from(this).inflate(R.layout.layout_add_contact,null);
        view.findViewById(R.id.et_name).setVisibility(View.GONE);
        EditText phone=view.findViewById(R.id.et_tel_num);
        phone.setHint(getString(R.string.input_11phone));
        // The input accepts up to 12 characters, but only exactly 11 digits pass the check in the
        // positive button.
        CheckUtil.insertLimit(phone,12);
        builder.setCanceledOnTouchOutside(false);
        builder.setNeutralButton("电话本",( v1) -> {
            Intent intent=new Intent(MemberActivity.this,SystemContactListActivity.class);
            // Picks a number from the phone book; the picked number arrives in onActivityResult
            // when the result code is 100.
            startActivityForResult(intent,1);
            builder.dismiss();
        });
        builder.setPositiveButton( v1 -> {
            String s_phone=phone.getText().toString();
            if(s_phone.length()==11){
                int size=mList.size();
                // true while the number is not yet a member
                boolean isContain=true;
                // Entries with flag 3 are skipped, so that number can be invited again. The else
                // branch only keeps the flag true, and the break keeps a match from being reset.
                // For example, "13800000000" against an entry whose account MiscUtil.getNumber
                // turns into the same digits sets the flag to false, and a toast is shown.
                for(int i=0;i<size;i++){
                    MemberBean bean=mList.get(i);
                    if(bean.getFlag()!=3&&s_phone.equals(MiscUtil.getNumber(bean.getAccount()))){
                        isContain=false;
                        break;
                    }else {
                        isContain=true;
                    }
                }
                if(!isContain){
                    ToastUtil.show(getBaseContext(),"您邀请的号码已是监护成员");
                    return;
                }
                startInvitateOrCancel(s_phone,"0");
                builder.dismiss();
            }else {
                ToastUtil.show(getBaseContext(),"请输入11位手机号码");
            }
        });
        builder.setCustomView(view);
    }
    /**
     * type "0" invites and type "1" cancels, as invitationResult tells them apart. The reply comes
     * back through this activity's invitationResult.
     */
    private void startInvitateOrCancel(String phone,String type) {
        InvitationTask invitationTask=new InvitationTask(getBaseContext(),type,phone);
        invitationTask.setOnInvitationReuslt(this);
        invitationTask.execute();
    }

    /**
     * Expects mList to be empty, because the fixed slots are inserted at index 0 and 1. getMember
     * clears the list first. Keys are walked in HashMap order, so if several members share flag
     * 0/2 or flag 1, the last one seen takes the slot. Flag 4 members that are editable, and flags
     * not listed here, are not shown.
     */
    private void doList() {
        Iterator<String> iterable=memberMap.keySet().iterator();
        MemberBean w1_bean=null;
        MemberBean w2_bean=null;
        ArrayList<MemberBean> whiteArrayList=new ArrayList<>();
        ArrayList<MemberBean> noWhiteArrayList=new ArrayList<>();
        while (iterable.hasNext()){
            String phone=iterable.next();
            MemberBean bean=memberMap.get(phone);
            switch (bean.getFlag()){
                case 0:
                case 2:
                    w1_bean=bean;
                    break;
                case 1:
                    w2_bean=bean;
                    break;
                case 4:
                    if(!bean.isCanEdit()){
                        whiteArrayList.add(bean);
                    }
                    break;
                case 3:
                    noWhiteArrayList.add(bean);
                    break;
            }
        }
        mList.add(0,w1_bean);
        mList.add(1,w2_bean);
        mList.addAll(2,whiteArrayList);
        // Drops a null left by an empty fixed slot, so the count taken next covers only real
        // members.
        mList.remove(null);
        int size=mList.size();
        unInvitateListSize=size;
        mList.addAll(size,noWhiteArrayList);
        mList.remove(null);
        // Example: flags 0, 1, 4, 4, 3 give 5 entries with unInvitateListSize 4, so maxSzie is 6
        // and the adapter gets (4, 2). Eight entries would raise maxSzie to 8 and give
        // (unInvitateListSize, 8 − unInvitateListSize).
        if(mList.size()>6){
            maxSzie=mList.size();
        }else {
            maxSzie=6;
        }
        mAdapter.setUnWhiteSize(unInvitateListSize,maxSzie-unInvitateListSize);
        mAdapter.setList(mList);
    }

    /**
     * 刷新列表
     */
    private void getMemberFromServer() {
        // The progress dialog shown here is closed by getMember, or by the error branches of
        // invitationResult when a task fails.
        showProgressDialog("更新列表...",true);
        if(!"".equals(BearApplication.deviceId)&&BearApplication.deviceId!=null){
            GetMemberTask getMemberTask=new GetMemberTask(getBaseContext(),BearApplication.deviceId);
            getMemberTask.setOnGetMembers(this);
            getMemberTask.execute();
        }else {
            ToastUtil.show(getBaseContext(),"列表更新失败");
            dismissProgressDialog();
        }

    }

    @Override
    public void invitationResult(int code, int orderType, String type,
                                 HashMap<String, Boolean> map, ArrayList<MemberBean> invitateList) {
        // code 200 with orderType 0 is a success for both invite and cancel; orderType 2 reports a
        // bad number; code -1 means no network, and any other code a server error.
        if(code==200){
            if(orderType==0){
                if(type.equals("0")){
                    Iterator<String> iterator=map.keySet().iterator();
                    // Builds one line per phone from the task's result map, for example
                    // "号码:13800000000  邀请成功".
                    StringBuffer stringBuffer=new StringBuffer();
                    while (iterator.hasNext()){
                        String phone=iterator.next();
                        boolean re=map.get(phone);
                        stringBuffer.append("号码:");
                        stringBuffer.append(phone);
                        stringBuffer.append(re?"  邀请成功":"  邀请失败");
                        stringBuffer.append("\n");
                    }
                    showInvitattionResultDialog(stringBuffer.toString());
                    // drop invitees that are already in the list
                    int i=0;
                    // i only advances when nothing is removed, because removing shifts the next
                    // item into index i. Accounts are compared directly here, not through
                    // MiscUtil.getNumber.
                    while (i<invitateList.size()){
                        MemberBean bean=invitateList.get(i);
                        String phone=bean.getAccount();
                        boolean isContain=false;
                        for(int j=0;j<mList.size();j++){
                            MemberBean _bean=mList.get(j);
                            if(phone.equals(_bean.getAccount())){
                                isContain=true;
                                break;
                            }
                        }
                        if(isContain){
                            invitateList.remove(bean);
                        }else {
                            i++;
                        }
                    }
                    mList.addAll(mList.size(),invitateList);
                    mList.remove(null);
                    mAdapter.setList(mList);
                    int size= invitateList.size();
                    String devId=BearApplication.deviceId;
                    // New invitees are also put into memberMap under their account and pushed to
                    // the application cache, so a later screen sees them before the server refresh
                    // comes back.
                    if(size!=0){
                        if(memberMap==null){
                            memberMap=new HashMap<>();
                        }
                        for(int k=0;k<size;k++){
                            MemberBean bean=invitateList.get(k);
                            if(bean!=null){
                                memberMap.put(bean.getAccount(),bean);
                            }
                        }
                        BearApplication.getInstance().addReLationMap(devId,memberMap);
                    }
                    getMemberFromServer();
                }
                if(type.equals("1")){
                    // Removes the entry that showDeletInvitatesDialog recorded, from both the list
                    // and the map, then clears the pending index so the same position is not
                    // removed twice.
                    if(deletPosition!=-1){
                        MemberBean bean=mList.get(deletPosition);
                        mList.remove(deletPosition);
                        deletPosition=-1;
                        mAdapter.setList(mList);
                        memberMap.remove(bean.getAccount());
                        String devId=BearApplication.deviceId;
                        BearApplication.getInstance().addReLationMap(devId,memberMap);
                    }
                    getMemberFromServer();
                }
            }else if(orderType==2){
                ToastUtil.show(getBaseContext(),"手机号码错误");
                dismissProgressDialog();
            }
        }else if(code==-1){
            ToastUtil.show(getBaseContext(),"网络未连接");
            dismissProgressDialog();
        }else {
            ToastUtil.show(getBaseContext(),"服务器异常");
            dismissProgressDialog();
        }

    }

    /**
     * Only sets the title and message of a BaseDialog; it has no buttons.
     */
    private void showInvitattionResultDialog(String s_phone) {
        BaseDialog builder=new BaseDialog(this);
        builder.setTitle("邀请结果");
        builder.setMessage(s_phone);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code; 100 is the code the contact picker
        // returns with the "tel" extra.
        switch (resultCode){
            case 100:
                String phone=data.getStringExtra("tel");
                if(phone.length()==11){
                    // true while the number is not yet a member
                    boolean isContain=true;
                    int size=mList.size();
                    for(int i=0;i<size;i++){
                        MemberBean bean=mList.get(i);
                        // Same duplicate check as the dialog: flag 3 entries do not count as
                        // members.
                        if(bean.getFlag()!=3&&phone.equals(MiscUtil.getNumber(bean.getAccount()))){
                            isContain=false;
                            break;
                        }else {
                            isContain=true;
                        }

                    }
                    if(!isContain){
                        ToastUtil.show(getBaseContext(),"您邀请的号码已是监护成员");
                        return;
                    }
                    startInvitateOrCancel(phone,"0");
                }else {
                    ToastUtil.show(getBaseContext(),"请以11位手机号码作为邀请号码");
                }
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void getMember(Context context, int code, String deviceId, String account, HashMap<String, MemberBean> map) {
        // A 200 reply with a null map leaves the list unchanged but still closes the progress
        // dialog.
        if(code==200){
            if(map!=null){
                memberMap=map;
                BearApplication.getInstance().addReLationMap(deviceId, memberMap);
                // Stores the logged-in account's relation to this device in SPUtils, but only when
                // that account is in the reply.
                if (memberMap.containsKey(account)) {
                    SPUtils.storeUserNDevRelation(this, account,
                            deviceId, memberMap.get(account)
                                    .getRelation());
                }
                // Clearing is needed because doList inserts at fixed indexes and appends to what
                // is already there.
                if(mList.size()!=0){
                    mList.clear();
                }
                doList();
            }
        }else {
            ToastUtil.show(getBaseContext(),"列表更新失败");
        }
        dismissProgressDialog();
    }

    @Override
    public void getMemberAccount(Context context, String phone) {
    }
    /**
     * Records the position before asking. The cancel request and the removal in invitationResult
     * happen only after the user confirms.
     */
    public void showDeletInvitatesDialog(MemberBean bean, int position){
        deletPosition=position;
        BaseDialog builder=new BaseDialog(this);
        builder.setTitle("提示");
        builder.setMessage("您将撤销该成员的关注资格！");
        builder.setPositiveButton(getString(R.string.ok), (v)->{
            showProgressDialog("删除中...",true);
            startInvitateOrCancel(bean.getAccount(),"1");
            builder.dismiss();
        });
    }
}
