/*
 * Binds a clickable settings row: a ListItem supplies the icon, title, subtitle and spacer
 * visibility, and a SettingFragment receives clicks on the inner layout. Setters and observed item
 * changes set bits in mDirtyFlags and request a rebind, and executeBindings takes and clears those
 * bits under the lock and rewrites only the matching views. The click handler reads mItem and
 * mContext at click time, so the context bit 0x2 is in no view mask and setting the context never
 * rewrites a view. Here 0x40 is the full-refresh bit and 0x20 is showSpace, unlike the item-more
 * row.
 */
package com.zendatro.newbonbonbear.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import utils.objects.ListItem;

public class ItemSettingBindingImpl extends ItemSettingBinding implements com.zendatro.newbonbonbear.generated.callback.OnClickListener.Listener {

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
    private final LinearLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final ImageView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final TextView mboundView4;
    @NonNull
    private final View mboundView5;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public ItemSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six tagged views are collected: index 0 is the root layout, 1 the clickable inner layout
        // and 5 the spacer.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Only the item is observed, so there is one local field.
        super(bindingComponent, root, 1
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (View) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new com.zendatro.newbonbonbear.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is in every view mask and is the only bit that attaches the click listener.
                mDirtyFlags = 0x40L;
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
        if (26 == variableId) {
            setItem((ListItem) variable);
        }
        else if (17 == variableId) {
            // A value of the wrong type throws from the cast before any state changes; IDs other
            // than 26 and 17 return false.
            setContext((linktop.bw.fragment.SettingFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable ListItem Item) {
        // Slot 0 is observed, so later property changes on the item reach onChangeItem.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    @Override
    public void setContext(@Nullable linktop.bw.fragment.SettingFragment Context) {
        // The context is not observed, so only replacing it sets bit 0x2, and no view mask reacts
        // to that bit.
        this.mContext = Context;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem((ListItem) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(ListItem Item, int fieldId) {
        // Uses the same field IDs as the item-more row but maps them to different bits: 4 to 0x4
        // (icon), 7 to 0x8 (title), 1 to 0x10 (sub), 34 to 0x20 (showSpace); fieldId 0 sets the
        // item bit, which refreshes all four item-derived views.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so bits set during the pass survive for the next
            // one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String titleItemTitle = null;
        int showSpaceViewVISIBLEViewGONE = 0;
        java.lang.String subItemSub = null;
        android.graphics.drawable.Drawable iconItemIcon = null;
        utils.objects.ListItem item = mItem;
        boolean showSpaceItemShowSpace = false;
        linktop.bw.fragment.SettingFragment context = mContext;

        // 0x7d is every bit except the context bit 0x2, so a pass triggered only by setContext
        // reads nothing and writes no view.
        if ((dirtyFlags & 0x7dL) != 0) {


            // 0x49 = full refresh 0x40, title 0x8 and item 0x1; a null item leaves the title null
            // and clears the text.
            if ((dirtyFlags & 0x49L) != 0) {

                    if (item != null) {
                        // read item.title
                        titleItemTitle = item.getTitle();
                    }
            }
            if ((dirtyFlags & 0x61L) != 0) {

                    if (item != null) {
                        // read item.showSpace
                        showSpaceItemShowSpace = item.isShowSpace();
                    }
                // A null item keeps showSpace false, so the spacer at index 5 becomes GONE.
                if (showSpaceItemShowSpace) {
                        dirtyFlags |= 0x100L;

                    showSpaceViewVISIBLEViewGONE = View.VISIBLE;
                } else {
                        dirtyFlags |= 0x80L;

                    showSpaceViewVISIBLEViewGONE = View.GONE;
                }
            }
            if ((dirtyFlags & 0x45L) != 0) {

                    if (item != null) {
                        // read item.icon
                        iconItemIcon = item.getIcon();
                    }
            }
            if ((dirtyFlags & 0x51L) != 0) {

                    if (item != null) {
                        // read item.sub
                        subItemSub = item.getSub();
                    }
            }
        }
        // The listener object never changes, so it is attached only on a full refresh; replacing
        // the item or context does not need to reattach it.
        if ((dirtyFlags & 0x40L) != 0) {

            this.mboundView1.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView2, iconItemIcon);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, titleItemTitle);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, subItemSub);
        }
        // The spacer is written with the same mask 0x61 that guarded its visibility computation.
        if ((dirtyFlags & 0x61L) != 0) {

            this.mboundView5.setVisibility(showSpaceViewVISIBLEViewGONE);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // item
        utils.objects.ListItem item = mItem;
        // context
        linktop.bw.fragment.SettingFragment context = mContext;
        // context != null
        boolean contextJavaLangObjectNull = false;



        // A null context drops the click; the item is not checked, so onItemClick can receive
        // null. sourceId is not consulted because this binding creates only one callback.
        contextJavaLangObjectNull = (context) != (null);
        if (contextJavaLangObjectNull) {


            context.onItemClick(item);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): context
        flag 2 (0x4L): item.icon
        flag 3 (0x8L): item.title
        flag 4 (0x10L): item.sub
        flag 5 (0x20L): item.showSpace
        flag 6 (0x40L): null
        flag 7 (0x80L): item.showSpace ? View.VISIBLE : View.GONE
        flag 8 (0x100L): item.showSpace ? View.VISIBLE : View.GONE
    flag mapping end*/
}
