/*
 * Keeps rv in step with an adapter and an item click listener for fragment_simple_list. The
 * setters store a value, set its bit and request a rebind. executeBindings snapshots and clears
 * the bits under the lock and makes only the matching view calls. Bit 0x4 marks a full refresh.
 */
package com.zendatro.newbonbonbear.databinding;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentSimpleListBindingImpl extends FragmentSimpleListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Starts at -1, with all bits set, until the constructor's invalidateAll assigns 0x4.
     */
    private long mDirtyFlags = -1L;

    public FragmentSimpleListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // One slot only: the recycler view is both the root and the only bound view, and it is
        // passed to the parent as rv.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private FragmentSimpleListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (linktop.bw.uis.CustomRecyclerView) bindings[0]
            );
        // initialize view objects
        this.rv.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is part of every mask, so a full refresh sets the adapter and the listener
                // and applies the fixed-size setting.
                mDirtyFlags = 0x4L;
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
        // Adapter and click listener use the same ids, 29 and 31, as in the message list binding.
        // Any other id returns false.
        if (29 == variableId) {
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
    public void setAdapter(@Nullable androidx.recyclerview.widget.RecyclerView.Adapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }
    @Override
    public void setItemClick(@Nullable linktop.bw.uis.CustomRecyclerView.RecyclerItemClickListener ItemClick) {
        this.mItemClick = ItemClick;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = mAdapter;
        linktop.bw.uis.CustomRecyclerView.RecyclerItemClickListener itemClick = mItemClick;

        // 0x5 is the adapter bit 0x1 plus 0x4. After only setItemClick the flags are 0x2, which
        // misses this mask, so the adapter is not set again.
        if ((dirtyFlags & 0x5L) != 0) {

            this.rv.setAdapter(adapter);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // setHasFixedSize(true) depends on no variable, so it runs only on a full refresh.
            this.rv.setHasFixedSize(true);
        }
        // A null listener is passed to the view as is.
        if ((dirtyFlags & 0x6L) != 0) {

            this.rv.setOnItemClickListener(itemClick);
        }
    }
    /* flag mapping
        flag 0 (0x1L): adapter
        flag 1 (0x2L): itemClick
        flag 2 (0x4L): null
    flag mapping end*/
}
