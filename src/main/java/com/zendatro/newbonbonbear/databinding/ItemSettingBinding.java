/*
 * Declares the bindable state of the settings-row layout, an item and a SettingFragment, with
 * abstract setters that the concrete class implements to mark views for refresh. Every inflate and
 * bind factory ends at R.layout.item_setting, and the overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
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

public abstract class ItemSettingBinding extends ViewDataBinding {
    /**
     * These fields are read directly when views are written and when a click is handled, so they
     * must change only through the setters for the dirty flags to stay right.
     */
    @Bindable
    protected ListItem mItem;
    @Bindable
    protected linktop.bw.fragment.SettingFragment mContext;

    protected ItemSettingBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setItem(@Nullable ListItem Item);

    @Nullable
    public ListItem getItem() {
        return mItem;
    }

    public abstract void setContext(@Nullable linktop.bw.fragment.SettingFragment Context);

    @Nullable
    public linktop.bw.fragment.SettingFragment getContext() {
        return mContext;
    }

    @NonNull
    public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root and attachToRoot are handed to the inflater unchanged.
        return ViewDataBinding.<ItemSettingBinding>inflateInternal(inflater, R.layout.item_setting, root, attachToRoot, component);
    }

    @NonNull
    public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null parent the inflated root gets no layout parameters from a container.
        return ViewDataBinding.<ItemSettingBinding>inflateInternal(inflater, R.layout.item_setting, null, false, component);
    }

    public static ItemSettingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemSettingBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only for a view inflated from R.layout.item_setting, the layout ID the
        // lookup is made with.
        return (ItemSettingBinding)bind(component, view, R.layout.item_setting);
    }
}
