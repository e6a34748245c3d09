/*
 * Abstract binding for the alarm list screen. It exposes the swipe refresh layout as a final
 * public field. It also holds four bindable variables, the list's adapter, its click and
 * long-click listeners and an empty flag, which the subclass's setters store and push into the
 * views. inflate and bind create it through the library's default binding component.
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

/**
 * Binding for activity_alarm_clock_list: the swipe layout srl around the alarm list, and a hint
 * shown while the list is empty.
 */
public abstract class ActivityAlarmClockListBinding extends ViewDataBinding {
  /**
   * Public so the screen can drive the refresh gesture itself. It is set once in the constructor
   * and is not a bound variable.
   */
  @NonNull
  public final linktop.bw.uis.MySwipeRefreshLayout srl;

  @Bindable
  protected RecyclerView.Adapter mAdapter;

  @Bindable
  protected CustomRecyclerView.RecyclerItemClickListener mItemClick;

  @Bindable
  protected CustomRecyclerView.RecyclerItemLongClickListener mItemLongClick;

  /**
   * A primitive, so it starts false, and the empty hint stays hidden until setIsEmpty(true)
   * arrives.
   */
  @Bindable
  protected boolean mIsEmpty;

  /**
   * _localFieldCount is how many observable objects the subclass watches. The list's subclass
   * passes 0.
   */
  protected ActivityAlarmClockListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      linktop.bw.uis.MySwipeRefreshLayout srl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.srl = srl;
  }

  public abstract void setAdapter(@Nullable RecyclerView.Adapter adapter);

  @Nullable
  public RecyclerView.Adapter getAdapter() {
    return mAdapter;
  }

  public abstract void setItemClick(@Nullable CustomRecyclerView.RecyclerItemClickListener itemClick);

  @Nullable
  public CustomRecyclerView.RecyclerItemClickListener getItemClick() {
    return mItemClick;
  }

  public abstract void setItemLongClick(@Nullable CustomRecyclerView.RecyclerItemLongClickListener itemLongClick);

  @Nullable
  public CustomRecyclerView.RecyclerItemLongClickListener getItemLongClick() {
    return mItemLongClick;
  }

  public abstract void setIsEmpty(boolean isEmpty);

  public boolean getIsEmpty() {
    return mIsEmpty;
  }

  @NonNull
  public static ActivityAlarmClockListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<ActivityAlarmClockListBinding>inflateInternal(inflater, R.layout.activity_alarm_clock_list, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityAlarmClockListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root view gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmClockListBinding bind(@NonNull View view) {
    return (ActivityAlarmClockListBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_alarm_clock_list);
  }
}
