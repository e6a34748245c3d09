/*
 * Concrete binding for the repeat row. setItem and onFieldChange only set bits in mDirtyFlags and
 * request a rebind. executeBindings later takes those bits under the lock and rewrites just the
 * views they affect, so several changes before a frame cost a single pass.
 */
package com.zendatro.newbonbonbear.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import utils.objects.ChoiceItem;

/**
 * Shows the ChoiceItem, observed as local field 0: item.dec in bindings[1] and item.choice as the
 * check of bindings[2]. The row itself takes the taps.
 */
public class ItemAlarmClockRepeatBindingImpl extends ItemAlarmClockRepeatBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final CompoundButton mboundView2;
    /**
     * Starts as all ones. invalidateAll in the constructor narrows it to 0x4, which both masks in
     * executeBindings include.
     */
    private long mDirtyFlags = -1L;

    public ItemAlarmClockRepeatBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers the layout's 3 bound views into an array by tag: 0 is the row, 1 the
        // text, 2 the check.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemAlarmClockRepeatBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (CompoundButton) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone is enough for a full pass, because every mask in executeBindings
                // contains it.
                mDirtyFlags = 0x4L;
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
        // 26 is the item variable id.
        if (26 == variableId) {
            setItem((ChoiceItem) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setItem(@Nullable ChoiceItem Item) {
        // Moves slot 0's observer from the old item to this one, so later property changes on it
        // reach onFieldChange.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // 0 is the whole object, 39 is choice.
        if (localFieldId != 0 || (fieldId != 0 && fieldId != 39)) {
            return false;
        }
        synchronized(this) {
            // A whole-object change sets 0x1, which redoes both text and check. A choice change
            // sets only 0x2, which redoes just the check.
            mDirtyFlags |= fieldId == 0 ? 0x1L : 0x2L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Swapping the bits out under the lock means a change that arrives mid-pass sets fresh
            // bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ChoiceItem item = mItem;
        // 0x5 means the item changed or this is the initial pass. A choice-only change gives 0x2 &
        // 0x5 = 0, so the text is left alone.
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, item != null ? item.dec : null);
        }
        // 0x7 takes any bit. A null item leaves the box unchecked, just as it blanks the text
        // above.
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView2, item != null && item.isChoice());
        }
    }
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): item.choice
        flag 2 (0x4L): null
    flag mapping end*/
}
