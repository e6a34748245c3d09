/*
 * Declares the binding type for one message-list row. The subclass constructor hands it five views
 * (the title, subtitle and time text views, a progress bar and the rlContent layout), which it
 * keeps as public final fields. It also holds three bindable values: a DynamicMessage item, an
 * ObservableBoolean isTypeMessageSms and the MessageListActivity adapter. The setters are abstract
 * so the implementation can register observers and mark what changed, and the getters return the
 * stored field, which is null until set. Each inflate and bind overload resolves
 * R.layout.layout_message_list_item, passing DataBindingUtil.getDefaultComponent() when no
 * component is given.
 */
package com.zendatro.newbonbonbear.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.zendatro.newbonbonbear.R;

import linktop.bw.activity.MessageListActivity;

import utils.objects.DynamicMessage;

public abstract class LayoutMessageListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView itemSubtitle;

  @NonNull
  public final TextView itemTime;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RelativeLayout rlContent;

  @Bindable
  protected DynamicMessage mItem;

  /**
   * Because the flag is observable, the implementation rebinds the row's title when its value
   * changes through set(), without another setter call.
   */
  @Bindable
  protected ObservableBoolean mIsTypeMessageSms;

  @Bindable
  protected MessageListActivity.MessageListAdapter mAdapter;

  /**
   * _localFieldCount is the number of observed slots the implementation registers. The views come
   * from its mapped bindings array, in the order the implementation picks them.
   */
  protected LayoutMessageListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView itemSubtitle, TextView itemTime, TextView itemTitle,
      ProgressBar progress, RelativeLayout rlContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemSubtitle = itemSubtitle;
    this.itemTime = itemTime;
    this.itemTitle = itemTitle;
    this.progress = progress;
    this.rlContent = rlContent;
  }

  public abstract void setItem(@Nullable DynamicMessage item);

  @Nullable
  public DynamicMessage getItem() {
    return mItem;
  }

  public abstract void setIsTypeMessageSms(@Nullable ObservableBoolean isTypeMessageSms);

  @Nullable
  public ObservableBoolean getIsTypeMessageSms() {
    return mIsTypeMessageSms;
  }

  public abstract void setAdapter(@Nullable MessageListActivity.MessageListAdapter adapter);

  @Nullable
  public MessageListActivity.MessageListAdapter getAdapter() {
    return mAdapter;
  }

  /**
   * If root is given, it supplies layout parameters; attachToRoot decides whether the row is also
   * added to it, as with LayoutInflater.
   */
  @NonNull
  public static LayoutMessageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutMessageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutMessageListItemBinding>inflateInternal(inflater, R.layout.layout_message_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutMessageListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutMessageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutMessageListItemBinding>inflateInternal(inflater, R.layout.layout_message_list_item, null, false, component);
  }

  @NonNull
  public static LayoutMessageListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutMessageListItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (LayoutMessageListItemBinding)bind(component, view, R.layout.layout_message_list_item);
  }
}
