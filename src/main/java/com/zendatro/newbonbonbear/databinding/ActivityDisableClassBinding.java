/*
 * Abstract binding for the disable-class screen. Every inflate and bind overload ends in the
 * library's inflateInternal or bind for this layout. The default binding component is used unless
 * a caller passes its own through the deprecated overloads. getDisableClass only reads
 * mDisableClass, and setDisableClass is left to a subclass.
 */
package com.zendatro.newbonbonbear.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendatro.newbonbonbear.R;

import utils.objects.DisableClassBean;

/**
 * Binding for R.layout.activity_disable_class: the class-time periods of a DisableClassBean, with
 * tv showing the repeat days.
 */
public abstract class ActivityDisableClassBinding extends ViewDataBinding {
    /**
     * Public and final: callers read it directly, and it never changes after construction.
     */
    @NonNull
    public final TextView tv;

    @Bindable
    protected DisableClassBean mDisableClass;

    protected ActivityDisableClassBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView tv) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tv = tv;
    }

    public abstract void setDisableClass(@Nullable DisableClassBean DisableClass);

    @Nullable
    public DisableClassBean getDisableClass() {
        return mDisableClass;
    }

    @NonNull
    public static ActivityDisableClassBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards with the default component, so this overload and the deprecated one build the
        // same binding when component is that default.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityDisableClassBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityDisableClassBinding>inflateInternal(inflater, R.layout.activity_disable_class, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityDisableClassBinding inflate(@NonNull LayoutInflater inflater) {
        // Goes through the deprecated component overload, which inflates with no parent and
        // attachToRoot false.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityDisableClassBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ActivityDisableClassBinding>inflateInternal(inflater, R.layout.activity_disable_class, null, false, component);
    }

    public static ActivityDisableClassBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityDisableClassBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes view was inflated from activity_disable_class.
        return (ActivityDisableClassBinding)bind(component, view, R.layout.activity_disable_class);
    }
}
