/*
 * Connects this app's fourteen data-bound layouts to the androidx data binding runtime.
 * getDataBinder turns an R.layout id into a small local code through INTERNAL_LAYOUT_ID_LOOKUP,
 * checks the root view's tag against the expected "layout/<name>_0" string and constructs the
 * matching binding class. getLayoutId runs the other way, from tag string to R.layout id.
 * convertBrIdToString maps BR ids back to property names, and collectDependencies hands over the
 * base adapters mapper so the runtime can also consult it. Every table is static, filled once when
 * its class initializes and only read afterwards.
 */
package com.zendatro.newbonbonbear;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zendatro.newbonbonbear.databinding.ActivityAlarmClockEditorBindingImpl;
import com.zendatro.newbonbonbear.databinding.ActivityAlarmClockListBindingImpl;
import com.zendatro.newbonbonbear.databinding.ActivityDisableClassBindingImpl;
import com.zendatro.newbonbonbear.databinding.ActivityMessageListBindingImpl;
import com.zendatro.newbonbonbear.databinding.FragmentSettingBindingImpl;
import com.zendatro.newbonbonbear.databinding.FragmentSimpleListBindingImpl;
import com.zendatro.newbonbonbear.databinding.ItemAlarmClockBindingImpl;
import com.zendatro.newbonbonbear.databinding.ItemAlarmClockRepeatBindingImpl;
import com.zendatro.newbonbonbear.databinding.ItemAlarmClockRingtoneBindingImpl;
import com.zendatro.newbonbonbear.databinding.ItemMoreBindingImpl;
import com.zendatro.newbonbonbear.databinding.ItemSettingBindingImpl;
import com.zendatro.newbonbonbear.databinding.ItemSettingHeaderBindingImpl;
import com.zendatro.newbonbonbear.databinding.LayoutAlarmClockRepeatBindingImpl;
import com.zendatro.newbonbonbear.databinding.LayoutMessageListItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes begin at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean the layout id is not one of these fourteen.
   */
  private static final int LAYOUT_ACTIVITYALARMCLOCKEDITOR = 1;

  private static final int LAYOUT_ACTIVITYALARMCLOCKLIST = 2;

  private static final int LAYOUT_ACTIVITYDISABLECLASS = 3;

  private static final int LAYOUT_ACTIVITYMESSAGELIST = 4;

  private static final int LAYOUT_FRAGMENTSETTING = 5;

  private static final int LAYOUT_FRAGMENTSIMPLELIST = 6;

  private static final int LAYOUT_ITEMALARMCLOCK = 7;

  private static final int LAYOUT_ITEMALARMCLOCKREPEAT = 8;

  private static final int LAYOUT_ITEMALARMCLOCKRINGTONE = 9;

  private static final int LAYOUT_ITEMMORE = 10;

  private static final int LAYOUT_ITEMSETTING = 11;

  private static final int LAYOUT_ITEMSETTINGHEADER = 12;

  private static final int LAYOUT_LAYOUTALARMCLOCKREPEAT = 13;

  private static final int LAYOUT_LAYOUTMESSAGELISTITEM = 14;

  /**
   * Maps each R.layout id to its local code and is sized for the fourteen entries put in the
   * static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

  static {
    // Runs once at class load, and the switch in getDataBinder branches on the resulting codes
    // rather than on the R.layout ids themselves.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_alarm_clock_editor, LAYOUT_ACTIVITYALARMCLOCKEDITOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_alarm_clock_list, LAYOUT_ACTIVITYALARMCLOCKLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_disable_class, LAYOUT_ACTIVITYDISABLECLASS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_message_list, LAYOUT_ACTIVITYMESSAGELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_setting, LAYOUT_FRAGMENTSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_simple_list, LAYOUT_FRAGMENTSIMPLELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_alarm_clock, LAYOUT_ITEMALARMCLOCK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_alarm_clock_repeat, LAYOUT_ITEMALARMCLOCKREPEAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_alarm_clock_ringtone, LAYOUT_ITEMALARMCLOCKRINGTONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_more, LAYOUT_ITEMMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_setting, LAYOUT_ITEMSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_setting_header, LAYOUT_ITEMSETTINGHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_alarm_clock_repeat, LAYOUT_LAYOUTALARMCLOCKREPEAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_message_list_item, LAYOUT_LAYOUTMESSAGELISTITEM);
  }

  /**
   * Returns a new binding for a single root view, or null when layoutId is not in the table. For
   * example, R.layout.item_more looks up to 10, the tag must then be "layout/item_more_0", and an
   * ItemMoreBindingImpl is built around the view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An unknown layout id falls straight through to the null return without the view being
    // touched.
    if(localizedLayoutId > 0) {
      // The tag is what confirms which layout the view came from, and without one no binding can
      // be chosen, so this throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYALARMCLOCKEDITOR: {
          // Only the exact tag string for this layout is accepted, and any other tag throws
          // IllegalArgumentException quoting what was received, so a view is never bound with the
          // wrong binding class.
          if ("layout/activity_alarm_clock_editor_0".equals(tag)) {
            return new ActivityAlarmClockEditorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_alarm_clock_editor is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYALARMCLOCKLIST: {
          if ("layout/activity_alarm_clock_list_0".equals(tag)) {
            return new ActivityAlarmClockListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_alarm_clock_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDISABLECLASS: {
          if ("layout/activity_disable_class_0".equals(tag)) {
            return new ActivityDisableClassBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_disable_class is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMESSAGELIST: {
          if ("layout/activity_message_list_0".equals(tag)) {
            return new ActivityMessageListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_message_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTING: {
          if ("layout/fragment_setting_0".equals(tag)) {
            return new FragmentSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSIMPLELIST: {
          if ("layout/fragment_simple_list_0".equals(tag)) {
            return new FragmentSimpleListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_simple_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMALARMCLOCK: {
          if ("layout/item_alarm_clock_0".equals(tag)) {
            return new ItemAlarmClockBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_alarm_clock is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMALARMCLOCKREPEAT: {
          if ("layout/item_alarm_clock_repeat_0".equals(tag)) {
            return new ItemAlarmClockRepeatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_alarm_clock_repeat is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMALARMCLOCKRINGTONE: {
          if ("layout/item_alarm_clock_ringtone_0".equals(tag)) {
            return new ItemAlarmClockRingtoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_alarm_clock_ringtone is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMORE: {
          if ("layout/item_more_0".equals(tag)) {
            return new ItemMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_more is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSETTING: {
          if ("layout/item_setting_0".equals(tag)) {
            return new ItemSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSETTINGHEADER: {
          if ("layout/item_setting_header_0".equals(tag)) {
            return new ItemSettingHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_setting_header is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTALARMCLOCKREPEAT: {
          if ("layout/layout_alarm_clock_repeat_0".equals(tag)) {
            return new LayoutAlarmClockRepeatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_alarm_clock_repeat is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTMESSAGELISTITEM: {
          if ("layout/layout_message_list_item_0".equals(tag)) {
            return new LayoutMessageListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_message_list_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for unknown layout ids, because each of the fourteen codes has a case that
    // either returns or throws.
    return null;
  }

  /**
   * Overload for a layout whose root yields several views. Null or empty input gives null, and for
   * a known layout only the first view's tag is checked. None of the fourteen layouts has a case
   * here, so every path ends at null or at the missing-tag exception.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root view's tag string to its R.layout id. A null tag, or a tag not in
   * InnerLayoutIdLookup, returns 0, while "layout/item_more_0" gives R.layout.item_more.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A missing key comes back from the HashMap as null and is reported as 0 instead of being
    // unboxed, which would throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns the property name for a BR id, so 7 gives "title". An id outside 0 to 40 is absent
    // from the SparseArray and yields null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lists the other mappers the runtime should also search, here only the base adapters mapper
    // from the androidx library, hence capacity 1.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class so its table is built only when convertBrIdToString first touches
   * sKeys, not when DataBinderMapperImpl itself loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(42);

    static {
      // Each entry repeats the matching BR constant's value and name, so a property added to BR
      // needs a matching line here or its id converts to null.
      sKeys.put(0, "_all");
      sKeys.put(1, "sub");
      sKeys.put(2, "weeks");
      sKeys.put(3, "dataPid");
      sKeys.put(4, "icon");
      sKeys.put(5, "fn");
      sKeys.put(6, "pmTimePeriod");
      sKeys.put(7, "title");
      sKeys.put(8, "nightTimePeriod");
      sKeys.put(9, "ref");
      sKeys.put(10, "bindDev");
      sKeys.put(11, "nightChecked");
      sKeys.put(12, "len");
      sKeys.put(13, "hour");
      sKeys.put(14, "enable");
      sKeys.put(15, "repeat");
      sKeys.put(16, "by");
      sKeys.put(17, "context");
      sKeys.put(18, "itemLongClick");
      sKeys.put(19, "model");
      sKeys.put(20, "text");
      sKeys.put(21, "tag");
      sKeys.put(22, "disableClass");
      sKeys.put(23, "amChecked");
      sKeys.put(24, "smsToken");
      sKeys.put(25, "isTypeMessageSms");
      sKeys.put(26, "item");
      sKeys.put(27, "amTimePeriod");
      sKeys.put(28, "pmChecked");
      sKeys.put(29, "adapter");
      sKeys.put(30, "qrCodeClick");
      sKeys.put(31, "itemClick");
      sKeys.put(32, "isEmpty");
      sKeys.put(33, "ringtone");
      sKeys.put(34, "showSpace");
      sKeys.put(35, "list");
      sKeys.put(36, "token");
      sKeys.put(37, "minute");
      sKeys.put(38, "cmd");
      sKeys.put(39, "choice");
      sKeys.put(40, "ts");
    }
  }

  /**
   * Inverse of INTERNAL_LAYOUT_ID_LOOKUP keyed by tag string, likewise nested so that it loads on
   * the first getLayoutId call.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);

    static {
      // Keys must be exactly the tag strings getDataBinder compares against, otherwise getLayoutId
      // returns 0 for a tag that getDataBinder would accept.
      sKeys.put("layout/activity_alarm_clock_editor_0", R.layout.activity_alarm_clock_editor);
      sKeys.put("layout/activity_alarm_clock_list_0", R.layout.activity_alarm_clock_list);
      sKeys.put("layout/activity_disable_class_0", R.layout.activity_disable_class);
      sKeys.put("layout/activity_message_list_0", R.layout.activity_message_list);
      sKeys.put("layout/fragment_setting_0", R.layout.fragment_setting);
      sKeys.put("layout/fragment_simple_list_0", R.layout.fragment_simple_list);
      sKeys.put("layout/item_alarm_clock_0", R.layout.item_alarm_clock);
      sKeys.put("layout/item_alarm_clock_repeat_0", R.layout.item_alarm_clock_repeat);
      sKeys.put("layout/item_alarm_clock_ringtone_0", R.layout.item_alarm_clock_ringtone);
      sKeys.put("layout/item_more_0", R.layout.item_more);
      sKeys.put("layout/item_setting_0", R.layout.item_setting);
      sKeys.put("layout/item_setting_header_0", R.layout.item_setting_header);
      sKeys.put("layout/layout_alarm_clock_repeat_0", R.layout.layout_alarm_clock_repeat);
      sKeys.put("layout/layout_message_list_item_0", R.layout.layout_message_list_item);
    }
  }
}
