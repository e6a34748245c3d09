/*
 * Keeps a layout of three switches with text labels, plus one more text view, in step with a
 * single DisableClassBean. Setting the bean, or a change to one of its fields, sets bits in
 * mDirtyFlags and requests a rebind. executeBindings then snapshots and clears those bits, reads
 * only the bean properties whose bits are set, and pushes them into the views. The three
 * InverseBindingListener fields work the other way, copying each switch's checked state back into
 * the bean. Every read and write of mDirtyFlags happens under the instance lock, so a bit set
 * during a rebind is kept for the next pass.
 */
package com.zendatro.newbonbonbear.databinding;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import utils.objects.DisableClassBean;

/**
 * Holds the seven views found by mapBindings in fields named by their index in the bindings array.
 * Index 7 goes to the parent class as tv, which shows the text built from the bean's repeat value.
 */
public class ActivityDisableClassBindingImpl extends ActivityDisableClassBinding  {

    /**
     * Both static tables are null, so mapBindings has no included layouts and no extra id-to-index
     * mapping to resolve.
     */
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
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final androidx.appcompat.widget.SwitchCompat mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final androidx.appcompat.widget.SwitchCompat mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final androidx.appcompat.widget.SwitchCompat mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    // writes the switch state back into disableClass.amChecked
    private InverseBindingListener mboundView1androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the switch first and then the current bean. When no bean is set, the state
            // lives only in the switch and nothing is written back. The pmChecked and nightChecked
            // listeners below follow the same pattern for mboundView3 and mboundView5.
            boolean contextAmChecked = mboundView1.isChecked();
            DisableClassBean context = mDisableClass;
            // context != null
            boolean contextJavaLangObjectNull = false;

            contextJavaLangObjectNull = (context) != (null);
            if (contextJavaLangObjectNull) {
                context.setAmChecked(((boolean) (contextAmChecked)));
            }
        }
    };
    // writes the switch state back into disableClass.pmChecked
    private InverseBindingListener mboundView3androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean contextPmChecked = mboundView3.isChecked();
            DisableClassBean context = mDisableClass;
            // context != null
            boolean contextJavaLangObjectNull = false;

            contextJavaLangObjectNull = (context) != (null);
            if (contextJavaLangObjectNull) {
                context.setPmChecked(((boolean) (contextPmChecked)));
            }
        }
    };
    // writes the switch state back into disableClass.nightChecked
    private InverseBindingListener mboundView5androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean contextNightChecked = mboundView5.isChecked();
            DisableClassBean context = mDisableClass;
            // context != null
            boolean contextJavaLangObjectNull = false;

            contextJavaLangObjectNull = (context) != (null);
            if (contextJavaLangObjectNull) {
                context.setNightChecked(((boolean) (contextNightChecked)));
            }
        }
    };
    /**
     * Starts with every bit set. The constructor's invalidateAll replaces this with 0x100 before
     * any rebind is requested.
     */
    private long mDirtyFlags = -1L;

    public ActivityDisableClassBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // The count 8 sizes the bindings array for indexes 0 through 7, which the private
        // constructor casts view by view. A layout change that moves a view to another index
        // breaks these casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityDisableClassBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The 1 is the number of observable slots this binding can register, matching the single
        // slot 0 used by setDisableClass.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[7]
            );
        // initialize view objects
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that mapBindings used to locate this view, now that the view is held in a
        // field.
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.SwitchCompat) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (androidx.appcompat.widget.SwitchCompat) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (androidx.appcompat.widget.SwitchCompat) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.tv.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings fills every view and attaches the
        // switch listeners, even before a bean is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x100, which every view-update mask in executeBindings contains,
                // so this alone forces a full refresh. Assigning rather than OR-ing drops the
                // other bits, which add nothing once this one is set.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including one left by a field change after the last
        // rebind.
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
        // 22 is the only variable id this layout accepts. Other ids return false so the caller can
        // tell the variable was not applied. A value of the wrong type for id 22 fails the cast
        // with a ClassCastException.
        if (22 == variableId) {
            setDisableClass((utils.objects.DisableClassBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDisableClass(@Nullable utils.objects.DisableClassBean DisableClass) {
        // Registers the new bean in local slot 0, so its property changes reach onFieldChange with
        // localFieldId 0.
        updateRegistration(0, DisableClass);
        this.mDisableClass = DisableClass;
        synchronized(this) {
            // Bit 0x1 is part of every mask in executeBindings, so a new bean refreshes every view
            // but does not reattach the switch listeners.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered observable, so any other slot is reported as not handled.
        switch (localFieldId) {
            case 0 :
                return onChangeDisableClass((utils.objects.DisableClassBean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDisableClass(utils.objects.DisableClassBean DisableClass, int fieldId) {
        // whole object
        if (fieldId == 0) {
            // A field id of 0 means the whole bean changed. It sets the same bit as replacing the
            // bean and so refreshes every view.
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // amChecked
        else if (fieldId == 23) {
            // Each known property id sets a single bit, so only the views depending on that
            // property update. For example, id 23 sets 0x2, and only the 0x103 mask (the checked
            // state of mboundView1) contains that bit.
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // amTimePeriod
        else if (fieldId == 27) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // pmChecked
        else if (fieldId == 28) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // pmTimePeriod
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // nightChecked
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // nightTimePeriod
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // repeat
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // Property ids not listed above leave the flags untouched and return false, so no rebind
        // follows.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step. Changes that arrive while the views are
        // being updated set fresh bits and trigger another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String disableClassPmTimePeriod = null;
        boolean disableClassAmChecked = false;
        boolean disableClassPmChecked = false;
        java.lang.String disableClassNightTimePeriod = null;
        boolean disableClassNightChecked = false;
        java.lang.String disableClassRepeat = null;
        java.lang.String weekDesc = null;

        utils.objects.DisableClassBean disableClass = mDisableClass;
        java.lang.String disableClassAmTimePeriod = null;

        // 0x1ff covers all nine bits, so the bean is read only when something is dirty. The locals
        // keep their defaults of false and null otherwise, and also whenever the bean is null.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // Each mask is 0x100 plus 0x1 plus the property's own bit. For nightChecked that gives
            // 0x100 | 0x20 | 0x1 = 0x121, so a pmChecked change (0x8) on its own skips this read.
            if ((dirtyFlags & 0x121L) != 0) {
                    if (disableClass != null) {
                        // read disableClass.nightChecked
                        disableClassNightChecked = disableClass.isNightChecked();
                    }
            }
            if ((dirtyFlags & 0x103L) != 0) {
                    if (disableClass != null) {
                        // read disableClass.amChecked
                        disableClassAmChecked = disableClass.isAmChecked();
                    }
            }
            if ((dirtyFlags & 0x141L) != 0) {
                    if (disableClass != null) {
                        // read disableClass.nightTimePeriod
                        disableClassNightTimePeriod = disableClass.getNightTimePeriod();
                    }
            }
            if ((dirtyFlags & 0x181L) != 0) {

                        // Unlike the other reads, getWeekDesc is called even when no bean is set;
                        // it then gets a null repeat and the context of tv.
                        if (disableClass != null) {
                            // read disableClass.repeat
                            disableClassRepeat = disableClass.getRepeat();
                        }


                        // read AlarmClock.getWeekDesc(context, disableClass.repeat)
                        weekDesc = utils.objects.AlarmClock.getWeekDesc(tv.getContext(), disableClassRepeat);
            }
            if ((dirtyFlags & 0x105L) != 0) {
                    if (disableClass != null) {
                        // read disableClass.amTimePeriod
                        disableClassAmTimePeriod = disableClass.getAmTimePeriod();
                    }
            }
            if ((dirtyFlags & 0x111L) != 0) {
                    if (disableClass != null) {
                        // read disableClass.pmTimePeriod
                        disableClassPmTimePeriod = disableClass.getPmTimePeriod();
                    }
            }
            if ((dirtyFlags & 0x109L) != 0) {
                    if (disableClass != null) {
                        // read disableClass.pmChecked
                        disableClassPmChecked = disableClass.isPmChecked();
                    }
            }
        }

        // Each view is written under the same mask used to read its value, so a view is touched
        // only when its value was just read. For example, with flags 0x2 alone, 0x2 & 0x103 is
        // nonzero and mboundView1 is set, while every other mask gives zero.
        if ((dirtyFlags & 0x103L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView1, disableClassAmChecked);
        }
        // Listeners are attached only on a full invalidate (bit 0x100), not on every bean change.
        // No plain change listener is passed, so each switch reports only to its inverse listener.
        if ((dirtyFlags & 0x100L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mboundView1, (android.widget.CompoundButton.OnCheckedChangeListener)null, mboundView1androidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mboundView3, (android.widget.CompoundButton.OnCheckedChangeListener)null, mboundView3androidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mboundView5, (android.widget.CompoundButton.OnCheckedChangeListener)null, mboundView5androidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x105L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, disableClassAmTimePeriod);
        }
        if ((dirtyFlags & 0x109L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView3, disableClassPmChecked);
        }
        if ((dirtyFlags & 0x111L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, disableClassPmTimePeriod);
        }
        if ((dirtyFlags & 0x121L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView5, disableClassNightChecked);
        }
        if ((dirtyFlags & 0x141L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, disableClassNightTimePeriod);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            // tv gets the week text whenever the bean or its repeat value changes.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tv, weekDesc);
        }
    }
    /* flag mapping
        flag 0 (0x1L): disableClass
        flag 1 (0x2L): disableClass.amChecked
        flag 2 (0x4L): disableClass.amTimePeriod
        flag 3 (0x8L): disableClass.pmChecked
        flag 4 (0x10L): disableClass.pmTimePeriod
        flag 5 (0x20L): disableClass.nightChecked
        flag 6 (0x40L): disableClass.nightTimePeriod
        flag 7 (0x80L): disableClass.repeat
        flag 8 (0x100L): null
    flag mapping end*/
}
