/*
 * Contact row holder that inherits row-level click and long-click delivery from BaseViewHolder. It
 * looks up the row's views from their item_contact ids once, in the constructor.
 */
package utils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

/**
 * A row of item_contact: a member or phonebook entry with its head image, name, number, the
 * edit/delete button and the group header shown above the first editable row.
 */
public class ContactsViewHolder extends BaseViewHolder {
    public ImageView ivHeadImg;
    public TextView tvName, tvPhoneNum, tvEdit, tvGroup;
    /**
     * layoutItem is a view of its own, looked up by id, separate from itemView.
     */
    public View layoutItem;

    public ContactsViewHolder(View itemView, RecyclerItemClickListener clickListener,
                              RecyclerItemLongClickListener longClickListener) {
        // The super call registers the row listeners before the lookups. A null listener leaves
        // that gesture unhandled.
        super(itemView, clickListener, longClickListener);
        ivHeadImg = itemView.findViewById(R.id.iv_contact_head);
        tvName = itemView.findViewById(R.id.tv_contact_name);
        tvPhoneNum = itemView.findViewById(R.id.tv_contact_phone);
        tvEdit = itemView.findViewById(R.id.tv_contact_edit);
        tvGroup = itemView.findViewById(R.id.tv_contact_group);
        layoutItem = itemView.findViewById(R.id.layout_contact_item);
    }
}
