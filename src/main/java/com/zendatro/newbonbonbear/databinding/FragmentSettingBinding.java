/*
 * Declares five bindable variables for fragment_setting, plus the inflate and bind factories for
 * that layout. The variables include observable list, string-field and boolean holders. Unlike the
 * list layouts, it exposes no view fields, so views are reached only through the variables a
 * concrete subclass binds. Each getter returns whatever the subclass setter last stored, or null
 * before that.
 */
package com.zendatro.newbonbonbear.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;

import com.zendatro.newbonbonbear.R;

import linktop.bw.fragment.SettingFragment;

import utils.objects.ListItem;

public abstract class FragmentSettingBinding extends androidx.databinding.ViewDataBinding {
  /**
   * The fragment itself is one of the variables, so the layout can refer to it directly.
   */
  @Bindable
  protected SettingFragment mContext;

  @Bindable
  protected View.OnClickListener mQrCodeClick;

  /**
   * The list, the pid string and the bind flag are held in observable containers. Replacing a
   * container still has to go through its setter.
   */
  @Bindable
  protected ObservableList<ListItem> mList;

  @Bindable
  protected ObservableField<String> mDataPid;

  @Bindable
  protected ObservableBoolean mBindDev;

  /**
   * No views are passed, only the observable slot count, because the layout keeps none as public
   * fields.
   */
  protected FragmentSettingBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * The setters are abstract so the subclass can mark its dirty bits and request a rebind as well
   * as storing the value.
   */
  public abstract void setContext(@Nullable SettingFragment context);

  @Nullable
  public SettingFragment getContext() {
    return mContext;
  }

  public abstract void setQrCodeClick(@Nullable View.OnClickListener qrCodeClick);

  @Nullable
  public View.OnClickListener getQrCodeClick() {
    return mQrCodeClick;
  }

  public abstract void setList(@Nullable ObservableList<ListItem> list);

  @Nullable
  public ObservableList<ListItem> getList() {
    return mList;
  }

  public abstract void setDataPid(@Nullable ObservableField<String> dataPid);

  @Nullable
  public ObservableField<String> getDataPid() {
    return mDataPid;
  }

  public abstract void setBindDev(@Nullable ObservableBoolean bindDev);

  @Nullable
  public ObservableBoolean getBindDev() {
    return mBindDev;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in DataBindingUtil's default component and delegates to the overload that takes one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSettingBinding>inflateInternal(inflater, R.layout.fragment_setting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSettingBinding>inflateInternal(inflater, R.layout.fragment_setting, null, false, component);
  }

  @NonNull
  public static FragmentSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from fragment_setting.
    return (FragmentSettingBinding)bind(component, view, R.layout.fragment_setting);
  }
}
