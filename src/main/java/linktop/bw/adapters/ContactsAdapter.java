/*
 * Lists member entries, each with an avatar, a decorated name, a phone number and an edit or
 * delete button, on two screens chosen by setItemViewType (0 or 1). Editable entries get the
 * button and a highlighted background. The first editable entry after a non-editable one also
 * shows a group header whose count is the list size minus unWhiteSize, over limit, both set
 * through setUnWhiteSize. The button passes the entry back to the hosting activity's edit or
 * delete dialog, depending on the activity's type.
 */
package linktop.bw.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.newbonbonbear.R;
import com.zendatro.oauth.MiscUtil;

import java.io.File;
import java.util.ArrayList;

import linktop.bw.activity.ContactsActivity;
import linktop.bw.activity.MemberActivity;

import utils.common.Config;
import utils.common.LogUtils;
import utils.common.UserHeadIconUtils;
import utils.objects.MemberBean;
import utils.viewholders.BaseViewHolder;
import utils.viewholders.ContactsViewHolder;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsViewHolder> {
    private ArrayList<MemberBean> mList;
    private Activity activity;
    private BaseViewHolder.RecyclerItemLongClickListener mClickLongListener;
    /**
     * 0 selects the edit-screen wording and 1 the invitation wording; any other value takes the 0
     * path in some steps and the 1 path in others.
     */
    private int itemViewType = 0;
    /**
     * Subtracted from the list size to give the header count: 8 entries with 3 gives 5/limit.
     */
    private int unWhiteSize;
    private int limit;

    public ContactsAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setList(ArrayList<MemberBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Only stores the values; they take effect at the next bind.
     */
    public void setUnWhiteSize(int unWhiteSize, int limit) {
        this.limit =limit;
        this.unWhiteSize = unWhiteSize;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onBindViewHolder(ContactsViewHolder holder, int position) {
        MemberBean bean = mList.get(position);
        String name = bean.getRelation();
        boolean canEdit = bean.isCanEdit();
        String account = bean.getAccount();
        int flag = bean.getFlag();
        showHeadIcon(holder.ivHeadImg, account, name);
        LogUtils.e("position:"+position,"relation:"+name+" flag:"+flag);
        // On screen 1, flag 0 marks the user, flag 2 the user who is also the main account, and
        // flag 1 the main account; other screens prefix only flags 0 and 2. For example, relation
        // Dad with flag 2 becomes 我(Dad)主帐号.
        if (itemViewType == 1) {
            if (flag == 0) {
                name = "我(" + name + ")";
            } else if (flag == 2) {
                name = "我(" + name + ")" + "主帐号";
            } else if (flag == 1) {
                name = "主帐号(" + name + ")";
            }
        } else {
            if (flag == 0 || flag == 2) {
                name = "(我)" + name;
            }
        }
        holder.tvName.setText(name);
        // The number is taken from the account, and only screen 0 adds the phone label in front of
        // it.
        String phone = MiscUtil.getNumber(account);
        if (itemViewType == 0) {
            phone = "电话:" + phone;
            holder.tvEdit.setText(R.string.edit);
        } else {
            holder.tvEdit.setText(R.string.delete);
        }
        // The header is hidden first because holders are recycled; it reappears only where a
        // non-editable entry is followed by an editable one, never at position 0.
        holder.tvGroup.setVisibility(View.GONE);
        holder.tvPhoneNum.setText(phone);
        if (canEdit) {
            if (position > 0 && !mList.get(position - 1).isCanEdit()) {
                holder.tvGroup.setVisibility(View.VISIBLE);
                String title = itemViewType == 1 ? "邀请列表" : "自定义白名单";
                holder.tvGroup.setText(title + "(" + (mList.size() - unWhiteSize) + "/" + limit + ")");
            }
            holder.tvEdit.setVisibility(View.VISIBLE);
            doEdite(position, holder.tvEdit);
            holder.layoutItem.setBackgroundResource(R.drawable.bg_shape_geofence_list);
        } else {
            holder.tvEdit.setVisibility(View.GONE);
            holder.layoutItem.setBackgroundResource(R.drawable.bg_shape_geofence_list_normal);
        }
    }

    /**
     * Uses the saved image named after the account's number. When that file is missing or fails to
     * decode, it uses the per-account default, unless the relation text equals one of six family
     * strings, each of which picks a fixed icon.
     */
    private void showHeadIcon(ImageView ivHead, String account, String relation) {
        String number = MiscUtil.getNumber(account);
        String filePath = Config.getAppFilePath(Config.imagePath, number);
        boolean isExist = new File(filePath).exists();
        if (isExist) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap == null) {
                int id = UserHeadIconUtils.newInstance(activity).getIcon(account);
                if (relation.equals(activity.getString(R.string.dad))) {
                    id = R.drawable.checkbox_dad_normal;
                } else if (relation.equals(activity.getString(R.string.mom))) {
                    id = R.drawable.checkbox_mom_normal;
                } else if (relation.equals(activity.getString(R.string.grandfather))) {
                    id = R.drawable.checkbox_grandfather_normal;
                } else if (relation.equals(activity.getString(R.string.grandmother))) {
                    id = R.drawable.checkbox_grandmother_normal;
                } else if (relation.equals(activity.getString(R.string.grandpa))) {
                    id = R.drawable.checkbox_grandpa_normal;
                } else if (relation.equals(activity.getString(R.string.grandma))) {
                    id = R.drawable.checkbox_grandma_normal;
                }
                ivHead.setImageResource(id);
                return;
            }
            ivHead.setImageBitmap(bitmap);
        } else {
            int id = UserHeadIconUtils.newInstance(activity).getIcon(account);
            if (relation.equals(activity.getString(R.string.dad))) {
                id = R.drawable.checkbox_dad_normal;
            } else if (relation.equals(activity.getString(R.string.mom))) {
                id = R.drawable.checkbox_mom_normal;
            } else if (relation.equals(activity.getString(R.string.grandfather))) {
                id = R.drawable.checkbox_grandfather_normal;
            } else if (relation.equals(activity.getString(R.string.grandmother))) {
                id = R.drawable.checkbox_grandmother_normal;
            } else if (relation.equals(activity.getString(R.string.grandpa))) {
                id = R.drawable.checkbox_grandpa_normal;
            } else if (relation.equals(activity.getString(R.string.grandma))) {
                id = R.drawable.checkbox_grandma_normal;
            }
            ivHead.setImageResource(id);
        }
    }

    /**
     * The entry is read at click time from the bound position. A ContactsActivity host opens the
     * edit dialog, a MemberActivity host opens the invitation delete dialog, and any other host
     * does nothing.
     */
    private void doEdite(final int position, TextView view) {
        view.setOnClickListener(v -> {
            final MemberBean bean = mList.get(position);
            if (activity instanceof ContactsActivity) {
                ((ContactsActivity) activity).showEditMembersDialog("修改", bean, position);
            }
            if (activity instanceof MemberActivity) {
                ((MemberActivity) activity).showDeletInvitatesDialog(bean, position);
            }
        });
    }

    /**
     * The int argument is the view type and is ignored, since one layout serves all rows; the
     * long-click listener is passed in here, so setOnItemLongClickListener must be called before
     * rows are created.
     */
    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_contact, viewGroup, false);
        return new ContactsViewHolder(view, null, mClickLongListener);
    }

    public void setOnItemLongClickListener(BaseViewHolder.RecyclerItemLongClickListener listener) {
        this.mClickLongListener = listener;
    }

    /**
     * Binding reads this value, so set it before setList or rebind after changing it.
     */
    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }
}
