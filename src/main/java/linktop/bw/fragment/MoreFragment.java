/*
 * Builds the More screen's list by pairing each R.array.more_set title with an icon, then turns
 * row taps into navigation. If goneAccItem() is called before onActivityCreated, the second row is
 * dropped, and later taps are mapped back to the original row numbers. Row 0 either opens the
 * add-device screen or closes the host activity. Every other row opens MoreSetActivity, passing
 * the original row number as its "extra".
 */
package linktop.bw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendatro.newbonbonbear.R;
import com.zendatro.newbonbonbear.databinding.FragmentSimpleListBinding;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.activity.AddNewDeviceActivity;
import linktop.bw.activity.MoreSetActivity;
import linktop.bw.adapters.BindingRecyclerAdapter;
import linktop.bw.uis.CustomRecyclerView;

import utils.objects.ListItem;

/**
 * <<更多>>列表.
 */
public class MoreFragment extends SimpleListFragment
        implements CustomRecyclerView.RecyclerItemClickListener {
    /**
     * 添加新设备.
     */
    public static final int EXTRA_ADD_DEVICE = 0;
    /**
     * 账号与安全
     */
    public static final int EXTRA_ACCANDSEC = 1;
    /**
     * 关于.
     */
    public static final int EXTRA_ABOUT = 2;
    /**
     * Holds one icon per row of R.array.more_set; that array must not have more than four
     * entries, or icons[i] throws.
     */
    private final static int[] icons = {
            R.drawable.ic_item_add_device,
            R.drawable.ic_item_acc_safe,
            R.drawable.ic_item_about,
            R.drawable.ic_item_log,
    };
    private boolean isGoneAccItem;
    private BindingRecyclerAdapter<ListItem> mAdapter;

    @Override
    protected void onCreateView(FragmentSimpleListBinding b) {
        mAdapter = new BindingRecyclerAdapter<>(getContext(), R.layout.item_more);
        b.setAdapter(mAdapter);
        b.setItemClick(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<ListItem> items = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.more_set);
        for (int i = 0; i < titles.length; ++i) {
            items.add(ListItem.create(getContext(), i,
                    icons[i], titles[i], "", null, i == 0));
        }
        mAdapter.addItems(items);
        // This removes the row built from index 1. The flag must be set before this lifecycle
        // call, otherwise the row stays in the list.
        if (isGoneAccItem) {
            this.mAdapter.removeItem(1);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position == 0) {
            if (isGoneAccItem) {
                getActivity().finish();
            } else {
                startActivity(new Intent(getContext(), AddNewDeviceActivity.class));
            }
            return;
        }
        Intent intent = new Intent(getActivity(), MoreSetActivity.class);
        // With the row hidden, every visible position after 0 is one below its original index, so
        // 1 is added. For example, tapping visible row 1 sends extra 2, which matches EXTRA_ABOUT.
        intent.putExtra("extra", isGoneAccItem ? position + 1 : position);
        // These are visible positions, so when the row is hidden this result-request branch covers
        // original rows 2 and 3.
        if (position == 1 || position == 2) {
            getActivity().startActivityForResult(intent, 0);
        } else {
            getActivity().startActivity(intent);
        }
    }

    public void goneAccItem() {
        isGoneAccItem = true;
    }
}
