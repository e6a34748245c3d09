/*
 * Abstract data-binding base for the repeat-day row. It holds the bound ChoiceItem and leaves
 * setItem to the Impl subclass, which also updates the views. The static inflate and bind
 * factories reach the concrete class through DataBindingUtil's default component.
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

import utils.objects.ChoiceItem;

/**
 * Binding for item_alarm_clock_repeat: one ChoiceItem, item, shown as its text and a tick box.
 */
public abstract class ItemAlarmClockRepeatBinding extends ViewDataBinding {
  @Bindable
  protected ChoiceItem mItem;

  protected ItemAlarmClockRepeatBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setItem(@Nullable ChoiceItem item);

  @Nullable
  public ChoiceItem getItem() {
    return mItem;
  }

  @NonNull
  public static ItemAlarmClockRepeatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<ItemAlarmClockRepeatBinding>inflateInternal(inflater, R.layout.item_alarm_clock_repeat, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemAlarmClockRepeatBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false for attachToRoot, so the row is returned detached and the caller
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlarmClockRepeatBinding bind(@NonNull View view) {
    return (ItemAlarmClockRepeatBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_alarm_clock_repeat);
  }
}
