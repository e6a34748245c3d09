/*
 * Abstract binding for the alarm editor layout. inflate or bind builds the concrete subclass
 * through the library's default binding component, and that subclass's setModel stores an
 * AlarmClock in mModel and refreshes the views.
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

import utils.objects.AlarmClock;

/**
 * Binding for activity_alarm_clock_editor: the time, repeat days, tag and ringtone of the alarm
 * being edited, the model.
 */
public abstract class ActivityAlarmClockEditorBinding extends ViewDataBinding {
  @Bindable
  protected AlarmClock mModel;

  protected ActivityAlarmClockEditorBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setModel(@Nullable AlarmClock model);

  @Nullable
  public AlarmClock getModel() {
    return mModel;
  }

  @NonNull
  public static ActivityAlarmClockEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the new view is not added
    // to it.
    return ViewDataBinding.<ActivityAlarmClockEditorBinding>inflateInternal(inflater, R.layout.activity_alarm_clock_editor, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityAlarmClockEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmClockEditorBinding bind(@NonNull View view) {
    // bind expects a view already inflated from this layout. The cast assumes the binding found
    // for that view is of this type.
    return (ActivityAlarmClockEditorBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_alarm_clock_editor);
  }
}
