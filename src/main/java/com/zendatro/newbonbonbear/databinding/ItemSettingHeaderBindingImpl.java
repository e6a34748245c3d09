/*
 * Binds the settings header: a round image shows the item's icon, two text views show its title
 * and subtitle, the root layout forwards clicks to a SettingFragment and an image view carries the
 * QR-code listener. Setters and observed item changes set bits in mDirtyFlags, and executeBindings
 * takes and clears them under the lock and rewrites only the views whose masks match. An empty or
 * null title is replaced by the string resource name_of_kid_default. The context is read only when
 * a click happens, so its bit 0x4 is in no mask.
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

import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.RoundImageView;

import utils.objects.ListItem;

public class ItemSettingHeaderBindingImpl extends ItemSettingHeaderBinding implements com.zendatro.newbonbonbear.generated.callback.OnClickListener.Listener {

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
    private final RoundImageView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final ImageView mboundView4;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public ItemSettingHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five views are collected: index 0 the root layout, 1 the round icon, 2 the title, 3 the
        // subtitle and 4 the QR image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemSettingHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (RoundImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (ImageView) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.zendatro.newbonbonbear.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is in every mask, including 0x42 for the QR listener and 0x40 alone for the
                // root click listener.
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
        // A value of the wrong type throws from the cast before any field changes; unknown IDs
        // return false.
        if (30 == variableId) {
            setQrCodeClick((android.view.View.OnClickListener) variable);
        }
        else if (26 == variableId) {
            setItem((ListItem) variable);
        }
        else if (17 == variableId) {
            setContext((linktop.bw.fragment.SettingFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setQrCodeClick(@Nullable android.view.View.OnClickListener QrCodeClick) {
        // The QR listener is not observed; only replacing it sets bit 0x2, which makes the next
        // pass write it to the QR image.
        this.mQrCodeClick = QrCodeClick;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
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
        // The context is not observed; bit 0x4 is set but no view depends on it.
        this.mContext = Context;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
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
        // Field IDs map to this class's own bits: 4 to 0x8 (icon), 7 to 0x10 (title), 1 to 0x20
        // (sub), 0 to the item bit. This layout has no spacer, so 34 and every other ID return
        // false and cause no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 1) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read outside the item block because its mask 0x42 is tested on its own; 0x79 below
        // excludes both the QR bit and the context bit.
        android.view.View.OnClickListener qrCodeClick = mQrCodeClick;
        java.lang.String titleItemTitle = null;
        java.lang.String subItemSub = null;
        android.graphics.drawable.Drawable iconItemIcon = null;
        utils.objects.ListItem item = mItem;
        linktop.bw.fragment.SettingFragment context = mContext;
        java.lang.String titleItemTitleAndroidDatabindingItemTitleEmptyGintValueAndroidDatabindingItemTitleAndRInstanceString = null;
        java.lang.Boolean titleItemTitleAndroidDatabindingItemTitleEmpty = null;

        // 0x79 = 0x40 | 0x20 | 0x10 | 0x8 | 0x1, every bit that affects an item-derived view.
        if ((dirtyFlags & 0x79L) != 0) {


            // Title mask 0x51 = full refresh 0x40, title 0x10 and item 0x1.
            if ((dirtyFlags & 0x51L) != 0) {

                    if (item != null) {
                        // read item.title
                        titleItemTitle = item.getTitle();
                    }


                    // read android.text.TextUtils.isEmpty(item.title)
                    titleItemTitleAndroidDatabindingItemTitleEmpty = android.text.TextUtils.isEmpty(titleItemTitle);
                if((dirtyFlags & 0x51L) != 0) {
                    if(titleItemTitleAndroidDatabindingItemTitleEmpty) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                // read android.text.TextUtils.isEmpty(item.title) ? @string/name_of_kid_default : item.title
                titleItemTitleAndroidDatabindingItemTitleEmptyGintValueAndroidDatabindingItemTitleAndRInstanceString = ((titleItemTitleAndroidDatabindingItemTitleEmpty) ? (mboundView2.getResources().getString(R.string.name_of_kid_default)) : (titleItemTitle));
            }
            if ((dirtyFlags & 0x49L) != 0) {

                    if (item != null) {
                        // read item.icon
                        iconItemIcon = item.getIcon();
                    }
            }
            if ((dirtyFlags & 0x61L) != 0) {

                    if (item != null) {
                        // read item.sub
                        subItemSub = item.getSub();
                    }
            }
        }
        // The root click listener never changes, so it is attached only on a full refresh.
        if ((dirtyFlags & 0x40L) != 0) {

            this.mboundView0.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView1, iconItemIcon);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, titleItemTitleAndroidDatabindingItemTitleEmptyGintValueAndroidDatabindingItemTitleAndRInstanceString);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, subItemSub);
        }
        // 0x42 matches on a full refresh or after setQrCodeClick; a null listener is written too,
        // which removes any earlier one from the image.
        if ((dirtyFlags & 0x42L) != 0) {

            this.mboundView4.setOnClickListener(qrCodeClick);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // context
        linktop.bw.fragment.SettingFragment context = mContext;
        // item
        utils.objects.ListItem item = mItem;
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
        flag 1 (0x2L): qrCodeClick
        flag 2 (0x4L): context
        flag 3 (0x8L): item.icon
        flag 4 (0x10L): item.title
        flag 5 (0x20L): item.sub
        flag 6 (0x40L): null
        flag 7 (0x80L): android.text.TextUtils.isEmpty(item.title)
        flag 8 (0x100L): android.text.TextUtils.isEmpty(item.title)
    flag mapping end*/
}
