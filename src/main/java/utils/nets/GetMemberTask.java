/*
 * Fetches family members for a device pid and merges three response sections into one map keyed by
 * account: list, cus_wl and invitation. They are processed in that order, and put overwrites, so
 * for an account that appears in several sections, the later section's entry wins.
 * getMemberAccount fires once per account in list. getMember then fires once with the status, pid,
 * "me" and the map; on a non-200 status the map is empty and me is "".
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.objects.MemberBean;

public class GetMemberTask extends AsyncTask<String, Void, CSSResult<Integer, String>>{

    private Context mContext;

    private String mPid;

    private OnGetMembers mOnGetMembers;

    public GetMemberTask(Context mContext, String pid) {
        this.mContext = mContext;
        this.mPid = pid;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {

        return HttpUtils.newInstance(mContext).getFamilyMember(mPid);

    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> cssResult) {
        super.onPostExecute( cssResult);
        int  status = cssResult.getStatus();
        // Created before the status check, so callers always receive a non-null map.
        HashMap<String, MemberBean> memberMaps = new HashMap<String, MemberBean>();
        String me = "";
        if(status == 200) {

            String resp = cssResult.getResp();



            try {
                JSONObject jsonObj = new JSONObject(resp);
                JSONObject list = jsonObj.optJSONObject("list");
                JSONObject cus_wl = jsonObj.optJSONObject("cus_wl");
                JSONArray invitation = jsonObj.optJSONArray("invitation");

                LogUtils.w("jsonObj", "jsonObj:" + jsonObj);
                if(list != null) {
                    Iterator<String>  iterator = list.keys();

                    // "me" and "primary" are read only when list exists; otherwise me stays "" and
                    // no flags 0 to 2 are ever assigned.
                    me = jsonObj.optString("me");
                    String primary = jsonObj.optString("primary");

                    while(iterator.hasNext()) {
                        String account = iterator.next();
                        if(mOnGetMembers != null){
                            mOnGetMembers.getMemberAccount(mContext, account);
                        }
                        String relation = list.optString(account);
                        // optString yields "" for a missing or null relation, which is replaced by
                        // the localized elder label.
                        if("".equals(relation) || relation == null) {
                            relation = mContext.getString(R.string.elder);
                        }

                        MemberBean member = new MemberBean();
                        member.setAccount(account);
                        member.setRelation(relation);
                        member.setCanEdit(false);
                        // Flags: 2 when the account is both me and primary, 0 for me only, 1 for
                        // primary only, 4 for everyone else. For example, with me = primary = "a",
                        // account "a" gets 2 and account "b" gets 4.
                        if(account.equals(me) && account.equals(primary)) {
                            member.setFlag(2);
                        }else if(account.equals(me)) {
                            member.setFlag(0);
                        }else if(account.equals(primary)){
                            member.setFlag(1);
                        }else{
                            member.setFlag(4);
                        }
                        memberMaps.put(account, member);
                    }
                }
                if(cus_wl != null) {
                    Iterator<String> e = cus_wl.keys();
                    while(e.hasNext()) {
                        String account = e.next();
                        String relation =  cus_wl.optString(account);
                        MemberBean member = new MemberBean();
                        member.setAccount(account);
                        member.setRelation(relation);
                        // Custom entries are the only ones from a keyed section marked editable,
                        // and they always carry flag 4.
                        member.setCanEdit(true);
                        member.setFlag(4);
                        memberMaps.put(account, member);
                    }
                }
                if(invitation != null) {
                    for(int i = 0; i < invitation.length(); i ++) {
                        String account = invitation.getString(i);
                        MemberBean member = new MemberBean();
                        member.setAccount(account);
                        // Invitees get a fixed relation label, flag 3 and the editable mark.
                        member.setRelation("邀请成员");
                        member.setCanEdit(true);
                        member.setFlag(3);
                        memberMaps.put(account, member);
                    }
                }
            } catch (JSONException e) {
                // A parse error part-way keeps entries already added, and the status passed on
                // stays 200.
                e.printStackTrace();
            }
        }
        if(mOnGetMembers != null){
            mOnGetMembers.getMember(mContext, status, mPid,me, memberMaps);
        }
    }

    public void setOnGetMembers(OnGetMembers callback) {
        this.mOnGetMembers = callback;
    }
    public interface OnGetMembers {
        void getMemberAccount(Context ctx, String account);
        void getMember(Context ctx, int status,String pid, String me,HashMap<String, MemberBean> maps);
    }
}
