/*
 * Keeps a list row of a spacer view, an icon, a title and a subtitle inside a linear layout in
 * step with a ListItem. Setting the item, or a change reported by the observed item, sets bits in
 * mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits under the
 * lock and rewrites only the views whose bits are set. Bit 0x20 means a full refresh, and every
 * view mask contains it together with the item bit 0x1, so either bit alone refreshes all four
 * views.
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

public class ItemMoreBindingImpl extends ItemMoreBinding {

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
    private final View mboundView1;
    @NonNull
    private final ImageView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final TextView mboundView4;

    public ItemMoreBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the five tagged views of the inflated layout into an array indexed
        // 0 to 4, which the private constructor unpacks in that order; sIncludes and sViewsWithIds
        // are both null, so no included layouts or extra ID lookups are processed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemMoreBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields: the item is the only one, registered as
        // slot 0 in setItem.
        super(bindingComponent, root, 1
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        // The tags were needed only to locate the views in mapBindings, so each is cleared once
        // the view is held in a field.
        this.mboundView0.setTag(null);
        this.mboundView1 = (View) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        // Links the root view back to this binding, so a later bind call on the same view can find
        // it.
        setRootTag(root);
        // Without this call the views would stay empty until a variable is set; it replaces the
        // all-ones initial flags with 0x20 so the first pass writes every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing drops any partial bits, since 0x20 alone already
                // matches every mask used in executeBindings (0x23, 0x25, 0x29, 0x31).
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit, including the full-refresh bit, means executeBindings still has
            // views to write.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the item variable belongs to this layout; any other ID returns false and changes
        // nothing, and a value of the wrong type throws from the cast before any state changes.
        if (26 == variableId) {
            setItem((ListItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable ListItem Item) {
        // Registering the new item in observed slot 0 routes its later property changes through
        // onFieldChange; this happens before the field is stored.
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
        // Slot 0 is the only observed slot; for any other slot, false tells the base class that no
        // rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeItem((ListItem) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(ListItem Item, int fieldId) {
        // fieldId 0 sets the same bit as replacing the item, so every item-derived view is
        // refreshed; each other recognised ID sets one bit that selects one view, e.g. 34 sets
        // 0x2, which only the spacer mask 0x23 tests. Unrecognised IDs return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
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
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags under the lock means a change that arrives while views
            // are being written sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int showSpaceViewVISIBLEViewGONE = 0;
        java.lang.String titleItemTitle = null;
        java.lang.String subItemSub = null;
        android.graphics.drawable.Drawable iconItemIcon = null;
        utils.objects.ListItem item = mItem;
        boolean showSpaceItemShowSpace = false;

        // 0x3f covers bits 0 to 5, i.e. every source; when no bit is set, the locals keep their
        // defaults of null, false and 0, and no view is written.
        if ((dirtyFlags & 0x3fL) != 0) {


            if ((dirtyFlags & 0x29L) != 0) {

                    // A null item leaves the title null, which clears the text view rather than
                    // skipping it.
                    if (item != null) {
                        // read item.title
                        titleItemTitle = item.getTitle();
                    }
            }
            if ((dirtyFlags & 0x23L) != 0) {

                    if (item != null) {
                        // read item.showSpace
                        showSpaceItemShowSpace = item.isShowSpace();
                    }
                // With a null item showSpace stays false, so the spacer becomes GONE; e.g. flags
                // of 0x2 after a showSpace change take this branch and touch only the spacer.
                if (showSpaceItemShowSpace) {
                        dirtyFlags |= 0x80L;

                    showSpaceViewVISIBLEViewGONE = View.VISIBLE;
                } else {
                        dirtyFlags |= 0x40L;

                    showSpaceViewVISIBLEViewGONE = View.GONE;
                }
            }
            if ((dirtyFlags & 0x25L) != 0) {

                    if (item != null) {
                        // read item.icon
                        iconItemIcon = item.getIcon();
                    }
            }
            if ((dirtyFlags & 0x31L) != 0) {

                    if (item != null) {
                        // read item.sub
                        subItemSub = item.getSub();
                    }
            }
        }
        // Each view is written under the same mask that guarded its read above, so a value is
        // never written without having been computed in this pass.
        if ((dirtyFlags & 0x23L) != 0) {

            this.mboundView1.setVisibility(showSpaceViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView2, iconItemIcon);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, titleItemTitle);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, subItemSub);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): item.showSpace
        flag 2 (0x4L): item.icon
        flag 3 (0x8L): item.title
        flag 4 (0x10L): item.sub
        flag 5 (0x20L): null
        flag 6 (0x40L): item.showSpace ? View.VISIBLE : View.GONE
        flag 7 (0x80L): item.showSpace ? View.VISIBLE : View.GONE
    flag mapping end*/
}
