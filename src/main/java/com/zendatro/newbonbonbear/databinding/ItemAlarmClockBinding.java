/*
 * Abstract binding for one row of the alarm list. inflate or bind builds the concrete subclass
 * through the default binding component. A subclass implements setItem and setContext, while the
 * getters only read mItem and mContext.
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

import linktop.bw.activity.AlarmClockListActivity;
import utils.objects.AlarmClock;

/**
 * Binding for item_alarm_clock: one alarm of the list, item, with its on/off switch, whose clicks
 * go to context, the list's adapter.
 */
public abstract class ItemAlarmClockBinding extends ViewDataBinding {
  @Bindable
  protected AlarmClock mItem;

  /**
   * Typed as AlarmClockListActivity.AlarmClockAdapter. The row's switch click is sent to it.
   */
  @Bindable
  protected AlarmClockListActivity.AlarmClockAdapter mContext;

  protected ItemAlarmClockBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setItem(@Nullable AlarmClock item);

  @Nullable
  public AlarmClock getItem() {
    return mItem;
  }

  public abstract void setContext(@Nullable AlarmClockListActivity.AlarmClockAdapter context);

  @Nullable
  public AlarmClockListActivity.AlarmClockAdapter getContext() {
    return mContext;
  }

  @NonNull
  public static ItemAlarmClockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false the new row is not added to root, which suits recycler rows whose
    // parent adds them later.
    return ViewDataBinding.<ItemAlarmClockBinding>inflateInternal(inflater, R.layout.item_alarm_clock, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemAlarmClockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlarmClockBinding bind(@NonNull View view) {
    // The cast assumes view came from item_alarm_clock.
    return (ItemAlarmClockBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_alarm_clock);
  }
}
