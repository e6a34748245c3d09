/*
 * Declares the swipe-refresh view field, the bindable item-listener and adapter variables, and the
 * static factories for the activity_message_list layout. The concrete subclass supplies the
 * setters and pushes the values into its list view. The inflate and bind overloads without a
 * component pass DataBindingUtil's default component to the deprecated overloads that take one.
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
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.CustomRecyclerView;

public abstract class ActivityMessageListBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final linktop.bw.uis.MySwipeRefreshLayout srl;

  /**
   * The protected m-prefixed fields are written by the subclass setters and read back through the
   * getters here. The getters return null until a setter has run.
   */
  @Bindable
  protected CustomRecyclerView.RecyclerItemClickListener mItemClick;

  @Bindable
  protected CustomRecyclerView.RecyclerItemLongClickListener mItemLongClick;

  @Bindable
  protected RecyclerView.Adapter mAdapter;

  /**
   * _localFieldCount is the number of observable slots the subclass registers; the message list
   * subclass passes 0.
   */
  protected ActivityMessageListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      linktop.bw.uis.MySwipeRefreshLayout srl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.srl = srl;
  }

  public abstract void setItemClick(
      @Nullable CustomRecyclerView.RecyclerItemClickListener itemClick);

  @Nullable
  public CustomRecyclerView.RecyclerItemClickListener getItemClick() {
    return mItemClick;
  }

  public abstract void setItemLongClick(
      @Nullable CustomRecyclerView.RecyclerItemLongClickListener itemLongClick);

  @Nullable
  public CustomRecyclerView.RecyclerItemLongClickListener getItemLongClick() {
    return mItemLongClick;
  }

  public abstract void setAdapter(@Nullable RecyclerView.Adapter adapter);

  @Nullable
  public RecyclerView.Adapter getAdapter() {
    return mAdapter;
  }

  @NonNull
  public static ActivityMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout by resource id and returns the binding created for it.
    // With attachToRoot false, the view is not added to root.
    return ViewDataBinding.<ActivityMessageListBinding>inflateInternal(inflater, R.layout.activity_message_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMessageListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMessageListBinding>inflateInternal(inflater, R.layout.activity_message_list, null, false, component);
  }

  @NonNull
  public static ActivityMessageListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMessageListBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated. The cast assumes the view came from
    // activity_message_list.
    return (ActivityMessageListBinding)bind(component, view, R.layout.activity_message_list);
  }
}
