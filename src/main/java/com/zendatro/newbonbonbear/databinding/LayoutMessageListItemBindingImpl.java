/*
 * Binds one message row: it maps eight views, routes two click callbacks to the adapter, and
 * recomputes text and visibilities from the DynamicMessage and the isTypeMessageSms flag when
 * their dirty bits change. Setters, and change notices from the item and the flag, OR bits 0x1 to
 * 0x4 into mDirtyFlags. executeBindings takes and clears them, adds branch bits recording which
 * side of each condition was taken, and updates only the views whose mask matches. The item and
 * the flag are observed as slots 0 and 1, while the adapter feeds no view and is read only when a
 * click arrives.
 */
package com.zendatro.newbonbonbear.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zendatro.newbonbonbear.R;
import com.zendatro.newbonbonbear.generated.callback.OnClickListener;

import linktop.bw.activity.MessageListActivity;

import utils.objects.DynamicMessage;

public class LayoutMessageListItemBindingImpl extends LayoutMessageListItemBinding implements OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // rl_content carries no binding expression, so it is found by id and stored at index 7,
        // after the seven tagged views at indices 0 to 6.
        sViewsWithIds.put(R.id.rl_content, 7);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;

    public LayoutMessageListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the size of the bindings array, covering indices 0 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private LayoutMessageListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 gives two observed slots, one for the item and one for isTypeMessageSms. Bindings
        // 1, 2 and 3 are the title, subtitle and time text views, and 6 is the progress bar.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.RelativeLayout) bindings[7]
            );
        this.itemSubtitle.setTag(null);
        this.itemTime.setTag(null);
        this.itemTitle.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (android.widget.ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.progress.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new OnClickListener(this, 1);
        mCallback5 = new OnClickListener(this, 2);
        // This sets 0x8, which lies in the 0x9 and 0xb masks, so the first pass attaches the
        // listeners and fills every text and visibility even before any setter call.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // 26, 25 and 29 are the binding variable ids of item, isTypeMessageSms and adapter
        if (26 == variableId) {
            setItem((DynamicMessage) variable);
        }
        else if (25 == variableId) {
            setIsTypeMessageSms((androidx.databinding.ObservableBoolean) variable);
        }
        else if (29 == variableId) {
            setAdapter((linktop.bw.activity.MessageListActivity.MessageListAdapter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable DynamicMessage Item) {
        // Moves observation from the previous item to this one, so later notifications from it
        // arrive in onFieldChange as slot 0.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    public void setIsTypeMessageSms(@Nullable androidx.databinding.ObservableBoolean IsTypeMessageSms) {
        // Does the same for slot 1, so a later change of the flag's value marks bit 0x2 without
        // another setter call.
        updateRegistration(1, IsTypeMessageSms);
        this.mIsTypeMessageSms = IsTypeMessageSms;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    public void setAdapter(@Nullable linktop.bw.activity.MessageListActivity.MessageListAdapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            // Bit 0x4 is in none of executeBindings' masks, so a new adapter redraws nothing; it
            // is used at the next click.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true tells the base class that the change needs a rebind; any other slot
        // returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeItem((DynamicMessage) object, fieldId);
            case 1 :
                return onChangeIsTypeMessageSms((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(DynamicMessage Item, int fieldId) {
        // field id 0 stands for a change of the whole object
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIsTypeMessageSms(androidx.databinding.ObservableBoolean IsTypeMessageSms, int fieldId) {
        // ObservableBoolean.set also notifies with field id 0, so a change of the flag's value
        // lands here.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshotting and clearing under the lock means a change made during this pass sets a
            // fresh bit for a later pass.
            mDirtyFlags = 0;
        }
        DynamicMessage item = mItem;
        ObservableBoolean isTypeMessageSms = mIsTypeMessageSms;
        MessageListActivity.MessageListAdapter adapter = mAdapter;
        boolean isTypeMessageSmsGet = false;
        // 0x9 means that either the item changed or a full pass is due.
        long flagsItem = dirtyFlags & 0x9L;
        String itemText;
        String itemTimeText;
        int reloadVisibility;
        int progressVisibility;
        int playVisibility;

        if (flagsItem != 0) {
            long itemTs;
            boolean isDownloading;
            // A null item gives a timestamp of 0, no text and a not-downloading state.
            if (item != null) {
                itemTs = item.getTs();
                itemText = item.getText();
                isDownloading = item.isDownloading();
            }
            else {
                itemTs = 0L;
                itemText = null;
                isDownloading = false;
            }
            if (flagsItem != 0) {
                // Bits 0x10 and 0x20 here, and 0x100 to 0x800 below, are only recorded in the
                // local copy; no later test in this method reads them.
                dirtyFlags |= isDownloading ? 0x20L : 0x10L;
            }

            boolean isCanPlayRecord = DynamicMessage.isCanPlayRecord(item);
            boolean isNeedReload = DynamicMessage.isNeedReload(item);
            if ((dirtyFlags & 0x9L) != 0) {
                dirtyFlags |= isCanPlayRecord ? 0x200L : 0x100L;
            }
            if ((dirtyFlags & 0x9L) != 0) {
                dirtyFlags |= isNeedReload ? 0x800L : 0x400L;
            }

            itemTimeText = DynamicMessage.getTime(itemTs);
            // INVISIBLE keeps each view's space, so the row does not shift as the play, reload and
            // progress views show and hide.
            progressVisibility = isDownloading ? View.VISIBLE : View.INVISIBLE;
            playVisibility = isCanPlayRecord ? View.VISIBLE : View.INVISIBLE;
            reloadVisibility = isNeedReload ? View.VISIBLE : View.INVISIBLE;
        }
        else {
            // These defaults are never applied, because the views they feed are set only under the
            // same 0x9 test.
            itemTimeText = null;
            reloadVisibility = 0;
            playVisibility = 0;
            itemText = null;
            progressVisibility = 0;
        }

        // The title depends on both the item and the flag, hence the mask 0xb, which covers the
        // item, the flag and a full pass.
        long flagsTitle = dirtyFlags & 0xbL;
        if (flagsTitle != 0) {
            if (isTypeMessageSms != null) {
                // A null flag counts as false, which gives the command-based title.
                isTypeMessageSmsGet = isTypeMessageSms.get();
            }
            if (flagsTitle != 0) {
                dirtyFlags |= isTypeMessageSmsGet ? 0x80L : 0x40L;
            }
        }

        String itemBy;
        String titleByCmd;
        // Example: a true flag sets 0x80, so itemBy is item.getBy() and titleByCmd stays null. A
        // false flag sets 0x40, so the item's cmd (null for a null item) goes to getTitleByCmd
        // with the root's context, and itemBy is null.
        if ((dirtyFlags & 0xc0L) != 0) {
            itemBy = (dirtyFlags & 0x80L) != 0 && item != null ? item.getBy() : null;
            if ((dirtyFlags & 0x40L) != 0) {
                String itemCmd = item != null ? item.getCmd() : null;
                titleByCmd = DynamicMessage.getTitleByCmd(getRoot().getContext(), itemCmd);
            }
            else {
                titleByCmd = null;
            }
        }
        else {
            itemBy = null;
            titleByCmd = null;
        }

        // SMS messages show the sender, other messages a title derived from their command
        long flagsTitleText = dirtyFlags & 0xbL;
        String titleText = null;
        if (flagsTitleText != 0) {
            titleText = isTypeMessageSmsGet ? itemBy : titleByCmd;
        }

        // The listeners are set only on a full pass. The callbacks read the current item and
        // adapter when clicked, so later setter calls need no re-attach.
        if ((dirtyFlags & 0x8L) != 0) {
            this.mboundView4.setOnClickListener(mCallback4);
            this.mboundView5.setOnClickListener(mCallback5);
        }
        // The subtitle, the time and the three visibilities depend on the item alone.
        if ((dirtyFlags & 0x9L) != 0) {
            TextViewBindingAdapter.setText(this.itemSubtitle, itemText);
            TextViewBindingAdapter.setText(this.itemTime, itemTimeText);
            this.mboundView4.setVisibility(playVisibility);
            this.mboundView5.setVisibility(reloadVisibility);
            this.progress.setVisibility(progressVisibility);
        }
        if (flagsTitleText != 0) {
            TextViewBindingAdapter.setText(this.itemTitle, titleText);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id given to each OnClickListener: 1 plays the record and 2 reloads it.
        if (sourceId == 1) {
            // localize variables for thread safety
            DynamicMessage item = mItem;
            MessageListActivity.MessageListAdapter adapter = mAdapter;
            // With no adapter set, a click does nothing; a null item is passed on as it is.
            if (adapter != null) {
                adapter.playRecord(callbackArg_0, item);
            }
        }
        else if (sourceId == 2) {
            DynamicMessage item = mItem;
            MessageListActivity.MessageListAdapter adapter = mAdapter;
            if (adapter != null) {
                adapter.reloadRecord(callbackArg_0, item);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): isTypeMessageSms
        flag 2 (0x4L): adapter
        flag 3 (0x8L): null
        flag 4 (0x10L): item.isDownloading() false
        flag 5 (0x20L): item.isDownloading() true
        flag 6 (0x40L): isTypeMessageSms.get() false
        flag 7 (0x80L): isTypeMessageSms.get() true
        flag 8 (0x100L): DynamicMessage.isCanPlayRecord(item) false
        flag 9 (0x200L): DynamicMessage.isCanPlayRecord(item) true
        flag 10 (0x400L): DynamicMessage.isNeedReload(item) false
        flag 11 (0x800L): DynamicMessage.isNeedReload(item) true
    flag mapping end*/
}
