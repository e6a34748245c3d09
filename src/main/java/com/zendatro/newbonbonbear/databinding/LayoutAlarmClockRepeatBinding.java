/*
 * Declares the binding type for the alarm-clock repeat layout, which carries two bindable values:
 * a RecyclerView adapter and a CustomRecyclerView item-click listener. The setters are abstract so
 * an implementing class can record each change and schedule a rebind, while the getters just
 * return the stored field, which is null until set. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.layout_alarm_clock_repeat, and bind casts the
 * result of binding an existing view to that layout. Overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.zendatro.newbonbonbear.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.CustomRecyclerView;

public abstract class LayoutAlarmClockRepeatBinding extends ViewDataBinding {
  @Bindable
  protected RecyclerView.Adapter mAdapter;

  @Bindable
  protected CustomRecyclerView.RecyclerItemClickListener mItemClick;

  protected LayoutAlarmClockRepeatBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setAdapter(RecyclerView.Adapter adapter);

  public RecyclerView.Adapter getAdapter() {
    return mAdapter;
  }

  public abstract void setItemClick(CustomRecyclerView.RecyclerItemClickListener itemClick);

  public CustomRecyclerView.RecyclerItemClickListener getItemClick() {
    return mItemClick;
  }

  public static LayoutAlarmClockRepeatBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutAlarmClockRepeatBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout parameters, as with LayoutInflater.
    return ViewDataBinding.<LayoutAlarmClockRepeatBinding>inflateInternal(inflater, R.layout.layout_alarm_clock_repeat, root, attachToRoot, component);
  }

  public static LayoutAlarmClockRepeatBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutAlarmClockRepeatBinding inflate(LayoutInflater inflater, Object component) {
    // A null parent and no attach return the view detached, with no parent layout parameters
    // applied.
    return ViewDataBinding.<LayoutAlarmClockRepeatBinding>inflateInternal(inflater, R.layout.layout_alarm_clock_repeat, null, false, component);
  }

  public static LayoutAlarmClockRepeatBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutAlarmClockRepeatBinding bind(View view, Object component) {
    return (LayoutAlarmClockRepeatBinding)bind(component, view, R.layout.layout_alarm_clock_repeat);
  }
}
