/*
 * Declares the bindable state of the settings-header layout, an item, a click listener for the
 * QR-code image and a SettingFragment, with abstract setters that the concrete class implements to
 * mark views for refresh. Every inflate and bind factory ends at R.layout.item_setting_header, and
 * the overloads without a component supply DataBindingUtil.getDefaultComponent().
 */
package com.zendatro.newbonbonbear.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendatro.newbonbonbear.R;

import utils.objects.ListItem;

public abstract class ItemSettingHeaderBinding extends ViewDataBinding {
    @Bindable
    protected ListItem mItem;
    /**
     * This listener is installed directly on a view when bindings run, so a new one takes effect
     * only when it is set through setQrCodeClick.
     */
    @Bindable
    protected View.OnClickListener mQrCodeClick;
    @Bindable
    protected linktop.bw.fragment.SettingFragment mContext;

    protected ItemSettingHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setItem(@Nullable ListItem Item);

    @Nullable
    public ListItem getItem() {
        return mItem;
    }

    public abstract void setQrCodeClick(@Nullable View.OnClickListener QrCodeClick);

    @Nullable
    public View.OnClickListener getQrCodeClick() {
        return mQrCodeClick;
    }

    public abstract void setContext(@Nullable linktop.bw.fragment.SettingFragment Context);

    @Nullable
    public linktop.bw.fragment.SettingFragment getContext() {
        return mContext;
    }

    @NonNull
    public static ItemSettingHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemSettingHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root and attachToRoot are handed to the inflater unchanged.
        return ViewDataBinding.<ItemSettingHeaderBinding>inflateInternal(inflater, R.layout.item_setting_header, root, attachToRoot, component);
    }

    @NonNull
    public static ItemSettingHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemSettingHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null parent the inflated root gets no layout parameters from a container.
        return ViewDataBinding.<ItemSettingHeaderBinding>inflateInternal(inflater, R.layout.item_setting_header, null, false, component);
    }

    public static ItemSettingHeaderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemSettingHeaderBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only for a view inflated from R.layout.item_setting_header.
        return (ItemSettingHeaderBinding)bind(component, view, R.layout.item_setting_header);
    }
}
