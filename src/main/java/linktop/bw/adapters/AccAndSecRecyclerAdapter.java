/*
 * Row 0 is always the head image, and rows 1 to n map to labels[0] to labels[n-1], so every info
 * position is shifted by one. The head ImageView is kept from creation, so setHeadImageBitmap can
 * update it directly and getHeadImg can hand it out.
 */
package linktop.bw.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.newbonbonbear.R;

import linktop.bw.fragment.AccAndSecFragment;
import utils.viewholders.BaseViewHolder;

/**
 * The rows of the account screen: the head image first, then one row per label with its value.
 * New values that are not the initial ones mark the account as changed.
 */
public class AccAndSecRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_HEAD = 0, TYPE_INFO = 1;
    private final AccAndSecFragment fragment;
    private BaseViewHolder.RecyclerItemClickListener listener;
    /**
     * Empty arrays rather than null, so getItemCount gives 1 (the head only) before setData runs.
     */
    private String[] labels = new String[0], values = new String[0];
    private Bitmap headBitmap;
    private ImageView headImg;

    public AccAndSecRecyclerAdapter(AccAndSecFragment fragment) {
        this.fragment = fragment;
    }

    public void setOnItemClickListerner(BaseViewHolder.RecyclerItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * values may be shorter than labels; onBindViewHolder shows a blank for each missing value.
     */
    public void setData(boolean initial, String[] labels, String[] values) {
        this.labels = labels;
        this.values = values;
        if (!initial) {
            fragment.setChangeInfo(true);
        }
        notifyDataSetChanged();
    }

    public void setHeadImageBitmap(Bitmap bitmap) {
        headBitmap = bitmap;
        // Before the head row is created, headImg is null. The bitmap is then only stored and is
        // applied when row 0 binds.
        if (headImg != null) {
            headImg.setImageBitmap(bitmap);
        }
    }

    public View getHeadImg() {
        return headImg;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_INFO;
    }

    @Override
    public int getItemCount() {
        // One extra row for the head: three labels give four rows.
        return labels.length + 1;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == TYPE_HEAD ? R.layout.item_acc_head : R.layout.item_acc_info, parent, false);
        if (viewType == TYPE_HEAD) {
            headImg = view.findViewById(R.id.img_head);
            // The fragment itself handles taps on the head image, apart from the row click
            // listener.
            headImg.setOnClickListener(fragment);
        }
        return new BaseViewHolder(view, listener, null);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position == 0) {
            // A recycled bitmap is skipped, so the view keeps whatever it showed before.
            if (headBitmap != null && !headBitmap.isRecycled()) {
                headImg.setImageBitmap(headBitmap);
            }
            return;
        }
        View item = holder.itemView;
        ((TextView) item.findViewById(R.id.tv_acc_label)).setText(labels[position - 1]);
        // Position 3 with two values gives index 2, past the end, so that value shows as empty.
        String value = position - 1 < values.length ? values[position - 1] : null;
        ((TextView) item.findViewById(R.id.tv_acc_value)).setText(value == null ? "" : value);
    }
}
