/*
 * Pushes an adapter and two item listeners into the CustomRecyclerView inside the swipe-refresh
 * root of activity_message_list. Each setter stores its value, sets one bit in mDirtyFlags and
 * requests a rebind. executeBindings then takes and clears the bits and calls only the view
 * setters whose bits are set. None of the variables is observed, so only the setters cause
 * rebinds.
 */
package com.zendatro.newbonbonbear.databinding;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ActivityMessageListBindingImpl extends ActivityMessageListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final linktop.bw.uis.CustomRecyclerView mboundView1;
    /**
     * Starts at -1, with all bits set, until the constructor's invalidateAll assigns 0x8.
     */
    private long mDirtyFlags = -1L;

    public ActivityMessageListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // Two slots: index 0 is the swipe-refresh root, handed to the parent as srl, and index 1
        // is the recycler view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActivityMessageListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (linktop.bw.uis.MySwipeRefreshLayout) bindings[0]
            );
        // initialize view objects
        this.mboundView1 = (linktop.bw.uis.CustomRecyclerView) bindings[1];
        this.mboundView1.setTag(null);
        this.srl.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 appears in every mask in executeBindings, so this refreshes all three
                // values and applies the fixed-size setting once.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 18, 29 and 31 select the long-click listener, the adapter and the click listener.
        // Any other id returns false and leaves state alone.
        if (18 == variableId) {
            setItemLongClick((linktop.bw.uis.CustomRecyclerView.RecyclerItemLongClickListener) variable);
        }
        else if (29 == variableId) {
            setAdapter((androidx.recyclerview.widget.RecyclerView.Adapter) variable);
        }
        else if (31 == variableId) {
            setItemClick((linktop.bw.uis.CustomRecyclerView.RecyclerItemClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemLongClick(@Nullable linktop.bw.uis.CustomRecyclerView.RecyclerItemLongClickListener ItemLongClick) {
        this.mItemLongClick = ItemLongClick;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    @Override
    public void setAdapter(@Nullable androidx.recyclerview.widget.RecyclerView.Adapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }
    @Override
    public void setItemClick(@Nullable linktop.bw.uis.CustomRecyclerView.RecyclerItemClickListener ItemClick) {
        this.mItemClick = ItemClick;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observable registered, there is never a field change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        linktop.bw.uis.CustomRecyclerView.RecyclerItemLongClickListener itemLongClick = mItemLongClick;
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = mAdapter;
        linktop.bw.uis.CustomRecyclerView.RecyclerItemClickListener itemClick = mItemClick;

        // 0xA is the adapter bit 0x2 plus the full-refresh bit 0x8. For example, after
        // setItemClick alone the flags are 0x4, and 0x4 & 0xA is 0, so the adapter is not reset.
        if ((dirtyFlags & 0xAL) != 0) {

            this.mboundView1.setAdapter(adapter);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Applied only on a full refresh, because it depends on no variable.
            this.mboundView1.setHasFixedSize(true);
        }
        if ((dirtyFlags & 0xCL) != 0) {

            this.mboundView1.setOnItemClickListener(itemClick);
        }
        // 0x9 pairs the long-click bit 0x1 with 0x8. A null listener is passed through to the view
        // as is.
        if ((dirtyFlags & 0x9L) != 0) {

            this.mboundView1.setOnItemLongClickListener(itemLongClick);
        }
    }
    /* flag mapping
        flag 0 (0x1L): itemLongClick
        flag 1 (0x2L): adapter
        flag 2 (0x4L): itemClick
        flag 3 (0x8L): null
    flag mapping end*/
}
