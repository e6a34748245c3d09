/*
 * Pushes the list screen's variables into its recycler view and hint. Each setter stores the
 * value, sets its own bit in mDirtyFlags, notifies observers of the variable id and requests a
 * rebind. executeBindings later applies only the views whose masks those bits hit. None of the
 * variables is observed, so no local fields are registered, and a change inside the adapter or
 * listeners never triggers a rebind here.
 */
package com.zendatro.newbonbonbear.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Pushes adapter and click listeners onto the CustomRecyclerView at bindings[1] and shows the
 * empty hint at bindings[2] while isEmpty. srl is the root view at bindings[0].
 */
public class ActivityAlarmClockListBindingImpl extends ActivityAlarmClockListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final linktop.bw.uis.CustomRecyclerView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    private long mDirtyFlags = -1L;

    public ActivityAlarmClockListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the number of tagged views mapBindings collects: srl, the recycler view and the
        // hint.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityAlarmClockListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (linktop.bw.uis.MySwipeRefreshLayout) bindings[0]
            );
        this.mboundView1 = (linktop.bw.uis.CustomRecyclerView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.srl.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 18 itemLongClick, 29 adapter, 31 itemClick, 32 isEmpty
        if (18 == variableId) {
            setItemLongClick((linktop.bw.uis.CustomRecyclerView.RecyclerItemLongClickListener) variable);
        }
        else if (29 == variableId) {
            setAdapter((androidx.recyclerview.widget.RecyclerView.Adapter) variable);
        }
        else if (31 == variableId) {
            setItemClick((linktop.bw.uis.CustomRecyclerView.RecyclerItemClickListener) variable);
        }
        else if (32 == variableId) {
            // The cast unboxes, so variable must be a non-null Boolean; null throws
            // NullPointerException.
            setIsEmpty((boolean) variable);
        }
        else {
            // Unknown ids return false, so the caller learns the variable is not in this layout.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemLongClick(@Nullable linktop.bw.uis.CustomRecyclerView.RecyclerItemLongClickListener ItemLongClick) {
        this.mItemLongClick = ItemLongClick;
        synchronized(this) {
            // Only this bit is set, so the next pass rewrites only the long-click listener.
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
    public void setIsEmpty(boolean IsEmpty) {
        this.mIsEmpty = IsEmpty;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable objects are registered, because the constructor passes 0 local fields, so
        // there is never a field change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each mask is the variable's own bit plus the full-refresh bit 0x10.
        if ((dirtyFlags & 0x12L) != 0) {
            // Setting the adapter is gated on its own bit, so changing a listener does not reset
            // the recycler view's adapter.
            this.mboundView1.setAdapter(mAdapter);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // Fixed size is a constant, so it is applied only on a full refresh, such as the one
            // the constructor's invalidateAll requests.
            this.mboundView1.setHasFixedSize(true);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            this.mboundView1.setOnItemClickListener(mItemClick);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            this.mboundView1.setOnItemLongClickListener(mItemLongClick);
        }
        // Example: setIsEmpty(true) alone sets 0x8. Only this test matches, so the hint becomes
        // visible while the adapter and listeners are not set again.
        if ((dirtyFlags & 0x18L) != 0) {
            // isEmpty ? View.VISIBLE : View.GONE
            this.mboundView2.setVisibility(mIsEmpty ? View.VISIBLE : View.GONE);
        }
    }
    /* flag mapping
        flag 0 (0x1L): itemLongClick
        flag 1 (0x2L): adapter
        flag 2 (0x4L): itemClick
        flag 3 (0x8L): isEmpty
        flag 4 (0x10L): null
    flag mapping end*/
}
