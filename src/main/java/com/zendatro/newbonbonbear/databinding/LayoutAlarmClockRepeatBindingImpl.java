/*
 * Binds the repeat layout, whose only view is the root CustomRecyclerView. Each setter stores its
 * value, ORs a bit into mDirtyFlags under the instance lock, notifies observers and requests a
 * rebind. executeBindings later takes and clears the bits and pushes only the matching values to
 * the view. The 0x4 bit marks a full pass: invalidateAll, called from the constructor, sets it so
 * the first pass applies the adapter, the listener and setHasFixedSize(true).
 */
package com.zendatro.newbonbonbear.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LayoutAlarmClockRepeatBindingImpl extends LayoutAlarmClockRepeatBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final linktop.bw.uis.CustomRecyclerView mboundView0;

    public LayoutAlarmClockRepeatBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // A count of 1 collects just the root at index 0, since there are no includes and no views
        // found only by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private LayoutAlarmClockRepeatBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (linktop.bw.uis.CustomRecyclerView) bindings[0];
        // Clears the tag that was used to locate this view while mapping.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flags are assigned rather than OR-ed, which replaces the initial all-ones
                // value. 0x4 lies in both masks 0x5 and 0x6, so it forces every output.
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
        // 29 and 31 are the binding variable ids of adapter and itemClick
        if (29 == variableId) {
            setAdapter((androidx.recyclerview.widget.RecyclerView.Adapter) variable);
        }
        else if (31 == variableId) {
            setItemClick((linktop.bw.uis.CustomRecyclerView.RecyclerItemClickListener) variable);
        }
        else {
            // Returning false lets a caller learn that the id is not a variable of this layout.
            variableSet = false;
        }
            return variableSet;
    }

    public void setAdapter(@Nullable androidx.recyclerview.widget.RecyclerView.Adapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }
    public void setItemClick(@Nullable linktop.bw.uis.CustomRecyclerView.RecyclerItemClickListener itemClick) {
        this.mItemClick = itemClick;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Neither variable is observable, so no field registrations exist (the count is 0) and
        // there is nothing to react to here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and clearing under the lock means a setter that runs during this pass sets a
            // fresh bit and requests another pass, so its change is not lost.
            mDirtyFlags = 0;
        }
        androidx.recyclerview.widget.RecyclerView.Adapter Adapter = mAdapter;
        linktop.bw.uis.CustomRecyclerView.RecyclerItemClickListener itemClick = mItemClick;
        long flags6 = dirtyFlags & 0x6L;

        // Example: after only setItemClick, dirtyFlags is 0x2. Because 0x2 & 0x5 is 0, the adapter
        // is left alone, and because 0x2 & 0x6 is nonzero, the listener is set.
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView0.setAdapter(Adapter);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView0.setHasFixedSize(true);
        }
        if (flags6 != 0) {
            this.mboundView0.setOnItemClickListener(itemClick);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): adapter
        flag 1 (0x2L): itemClick
        flag 2 (0x4L): null
    flag mapping end*/
}
