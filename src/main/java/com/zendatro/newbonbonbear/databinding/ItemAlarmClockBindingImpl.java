/*
 * Binds one alarm row in both directions. Item properties flow into the views through dirty bits,
 * which setItem and onFieldChange set and executeBindings applies. The switch flows back: an
 * inverse listener writes its checked change into item, and its click goes to the adapter through
 * _internalCallbackOnClick. Both listeners are installed once, on the full refresh the constructor
 * requests, and read mItem and mContext only when they fire, so later setItem or setContext calls
 * need no rewiring.
 */
package com.zendatro.newbonbonbear.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import linktop.bw.activity.AlarmClockListActivity;
import utils.objects.AlarmClock;

/**
 * Shows one AlarmClock, observed as local field 0: time (bindings[1]), days (bindings[2]), tag
 * (bindings[3]) and the switch (bindings[4]), which writes item.enable back and then calls
 * context.onItemSwitchClick(item).
 */
public class ItemAlarmClockBindingImpl extends ItemAlarmClockBinding implements com.zendatro.newbonbonbear.generated.callback.OnClickListener.Listener {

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
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final SwitchCompat mboundView4;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // writes the switch state back into item.enable
    private InverseBindingListener mboundView4androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = mboundView4.isChecked();
            AlarmClock item = mItem;
            // With no item bound, the switch's new state is dropped.
            if (item != null) {
                item.setEnable(checked);
            }
        }
    };
    private long mDirtyFlags = -1L;

    public ItemAlarmClockBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemAlarmClockBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, the item, is observed.
        super(bindingComponent, root, 1);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (SwitchCompat) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.zendatro.newbonbonbear.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment drops pending bits, which is harmless because 0x80 is in every mask.
                mDirtyFlags = 0x80L;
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
        // 26 is item and 17 is context.
        if (26 == variableId) {
            setItem((AlarmClock) variable);
        }
        else if (17 == variableId) {
            setContext((AlarmClockListActivity.AlarmClockAdapter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable AlarmClock Item) {
        // Moves observation from the old item to this one; null ends it.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    @Override
    public void setContext(@Nullable AlarmClockListActivity.AlarmClockAdapter Context) {
        // Feeds no view, only the switch's click.
        this.mContext = Context;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        long flag;
        // Example: a minute change arrives as field id 37 and sets 0x8. Of the masks only 0x8d
        // holds it, so only the time text is rewritten. Unknown ids return false.
        switch (fieldId) {
            case 0: flag = 0x1L; break;     // whole object
            case 13: flag = 0x4L; break;    // hour
            case 37: flag = 0x8L; break;    // minute
            case 2: flag = 0x10L; break;    // weeks
            case 21: flag = 0x20L; break;   // tag
            case 14: flag = 0x40L; break;   // enable
            default: return false;
        }
        synchronized(this) {
            mDirtyFlags |= flag;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so changes made during the pass set bits for the next
        // one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AlarmClock item = mItem;
        int hour = 0, minute = 0;
        String weeks = null, tag = null;
        boolean enable = false;
        if (item != null) {
            hour = item.getHour();
            minute = item.getMinute();
            weeks = item.getWeeks();
            tag = item.getTag();
            enable = item.isEnable();
        }
        // Each mask is the property's bit plus 0x1 (item replaced) and 0x80 (full refresh).
        if ((dirtyFlags & 0x8dL) != 0) {
            // AlarmClock.get12fTimeSpan(item.hour, item.minute)
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, AlarmClock.get12fTimeSpan(hour, minute));
        }
        if ((dirtyFlags & 0x91L) != 0) {
            // AlarmClock.getWeekDesc(context, item.weeks)
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, weeks != null ? AlarmClock.getWeekDesc(mboundView2.getContext(), weeks) : null);
        }
        if ((dirtyFlags & 0xa1L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, tag);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            // CompoundButtonBindingAdapter.setChecked changes the switch only when its state
            // differs, so echoing back a value the switch itself wrote does not loop through the
            // inverse listener.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView4, enable);
        }
        // The listeners are constant, so only a full refresh installs them.
        if ((dirtyFlags & 0x80L) != 0) {
            // A tap toggles the switch before this click listener runs, because
            // CompoundButton.performClick toggles first. item therefore already holds the new
            // state when onItemSwitchClick sees it.
            this.mboundView4.setOnClickListener(mCallback1);
            // Passing null as the first listener leaves only the inverse listener reacting to
            // checked changes.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mboundView4, (android.widget.CompoundButton.OnCheckedChangeListener)null, mboundView4androidCheckedAttrChanged);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // context.onItemSwitchClick(item)
        AlarmClockListActivity.AlarmClockAdapter context = mContext;
        if (context != null) {
            // mItem is passed as it stands, null included, and a null context drops the click.
            context.onItemSwitchClick(mItem);
        }
    }
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): context
        flag 2 (0x4L): item.hour
        flag 3 (0x8L): item.minute
        flag 4 (0x10L): item.weeks
        flag 5 (0x20L): item.tag
        flag 6 (0x40L): item.enable
        flag 7 (0x80L): null
    flag mapping end*/
}
