/*
 * Keeps the editor's four text views in step with its AlarmClock. setModel and observed property
 * changes set bits in mDirtyFlags and request a rebind. executeBindings later takes and clears
 * those bits and rewrites only the views whose masks they hit. The model is registered as
 * observable local field 0, so its property changes arrive through onFieldChange, which maps each
 * property id to one bit.
 */
package com.zendatro.newbonbonbear.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import utils.objects.AlarmClock;

/**
 * Shows the AlarmClock model, observed as local field 0: its time (bindings[1]), repeat days
 * (bindings[2]), tag (bindings[3]) and ringtone name (bindings[4]).
 */
public class ActivityAlarmClockEditorBindingImpl extends ActivityAlarmClockEditorBinding  {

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
    private final TextView mboundView4;
    private long mDirtyFlags = -1L;

    public ActivityAlarmClockEditorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityAlarmClockEditorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1);
        // Indices 0 to 4 follow mapBindings' order for the five tagged views. Clearing each tag
        // removes the markers the layout used to find them.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment drops any other pending bits. This is harmless because 0x40 is
                // in every mask.
                mDirtyFlags = 0x40L;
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
        // 19 is the model variable id.
        if (19 == variableId) {
            setModel((AlarmClock) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setModel(@Nullable AlarmClock Model) {
        // Stops observing the previous model and starts observing this one, so a null model simply
        // ends observation.
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            // 0x1 is in every mask, so a new model rewrites all four views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only the model is registered, as local field 0, because the constructor declares one
        // local field.
        if (localFieldId != 0) {
            return false;
        }
        long flag;
        // Example: a minute change arrives as field id 37 and sets 0x4. On the next pass only the
        // time view's mask 0x47 holds it, while the days, tag and ringtone masks miss it. Unknown
        // ids return false and request nothing.
        switch (fieldId) {
            case 0: flag = 0x1L; break;     // whole object
            case 13: flag = 0x2L; break;    // hour
            case 37: flag = 0x4L; break;    // minute
            case 2: flag = 0x8L; break;     // weeks
            case 21: flag = 0x10L; break;   // tag
            case 33: flag = 0x20L; break;   // ringtone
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
        // The bits are taken and cleared under the lock, so a change that arrives while the views
        // are being written sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AlarmClock model = mModel;
        int hour = 0, minute = 0, ringtone = 0;
        String weeks = null, tag = null;
        if (model != null) {
            hour = model.getHour();
            minute = model.getMinute();
            weeks = model.getWeeks();
            tag = model.getTag();
            ringtone = model.getRingtone();
        }
        // Each mask is the property's bit plus 0x1 (model replaced) and 0x40 (full refresh).
        if ((dirtyFlags & 0x47L) != 0) {
            // AlarmClock.get12fTimeSpan(model.hour, model.minute)
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, AlarmClock.get12fTimeSpan(hour, minute));
        }
        // With a null model, weeks stays null and this view keeps its old text, while the tag view
        // is cleared.
        if ((dirtyFlags & 0x49L) != 0 && weeks != null) {
            // AlarmClock.getWeekDesc(context, model.weeks)
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, AlarmClock.getWeekDesc(mboundView2.getContext(), weeks));
        }
        if ((dirtyFlags & 0x51L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, tag);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            // @stringArray/alarm_ringtone_list[model.ringtone]
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, getFromArray(mboundView4.getResources().getStringArray(com.zendatro.newbonbonbear.R.array.alarm_ringtone_list), ringtone));
        }
    }
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): model.hour
        flag 2 (0x4L): model.minute
        flag 3 (0x8L): model.weeks
        flag 4 (0x10L): model.tag
        flag 5 (0x20L): model.ringtone
        flag 6 (0x40L): null
    flag mapping end*/
}
