/*
 * Binds a settings screen made of a scroll view holding a linear layout with one included header
 * row and fourteen included setting rows, where each row shows the ListItem at a fixed index of an
 * observable list. Setters and observed objects never touch views directly: they set bits in
 * mDirtyFlags and ask for a rebind. executeBindings later takes and clears those bits, reads the
 * list entries, the pid string and the bound flag, and asks DevicePermission which rows may show.
 * It then pushes items, context, click listener and visibility into the child bindings and runs
 * their bindings. mDirtyFlags is the one piece of shared mutable state, and every read or write of
 * it synchronizes on this.
 */
package com.zendatro.newbonbonbear.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.zendatro.newbonbonbear.R;

import utils.common.DevicePermission;
import utils.objects.ListItem;

/**
 * Concrete binding whose variables mQrCodeClick, mDataPid, mBindDev, mList and mContext are
 * inherited from FragmentSettingBinding and only assigned here.
 */
public class FragmentSettingBindingImpl extends FragmentSettingBinding {

  /**
   * Tells mapBindings which layouts are included inside the container view and which binding slots
   * they fill.
   */
  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    // The 17 slots match the bindings array: slot 0 is the root scroll view, slot 1 the linear
    // layout, and slots 2 to 16 the fifteen included rows.
    sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(17);
    // The three arrays are parallel and all belong to the view in slot 1: the header include fills
    // slot 2, and the fourteen item_setting includes fill slots 3 through 16 in layout order.
    sIncludes.setIncludes(1,
        new String[] {"item_setting_header", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting"},
        new int[] {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16},
        new int[] {R.layout.item_setting_header, R.layout.item_setting, R.layout.item_setting, R.layout.item_setting, R.layout.item_setting, R.layout.item_setting, R.layout.item_setting, R.layout.item_setting, R.layout.item_setting, R.layout.item_setting, R.layout.item_setting, R.layout.item_setting, R.layout.item_setting, R.layout.item_setting, R.layout.item_setting});
    // No plain views are looked up by id, so only tagged views and includes end up in the bindings
    // array.
    sViewsWithIds = null;
  }

  /**
   * Root view from slot 0 of the bindings array.
   */
  @NonNull
  private final linktop.bw.uis.ReboundScrollView mboundView0;
  @NonNull
  private final android.widget.LinearLayout mboundView1;
  /**
   * Child row fields are named by position inside view 1: mboundView12 to mboundView19 hold slots
   * 3 to 10, and mboundView110 to mboundView115 hold slots 11 to 16. The child in slot i shows
   * list entry i - 2, so mboundView115 in slot 16 shows entry 14.
   */
  @NonNull
  private final com.zendatro.newbonbonbear.databinding.ItemSettingBinding mboundView110;
  @NonNull
  private final com.zendatro.newbonbonbear.databinding.ItemSettingBinding mboundView111;
  @NonNull
  private final com.zendatro.newbonbonbear.databinding.ItemSettingBinding mboundView112;
  @NonNull
  private final com.zendatro.newbonbonbear.databinding.ItemSettingBinding mboundView113;
  @NonNull
  private final com.zendatro.newbonbonbear.databinding.ItemSettingBinding mboundView114;
  @NonNull
  private final com.zendatro.newbonbonbear.databinding.ItemSettingBinding mboundView115;
  @NonNull
  private final com.zendatro.newbonbonbear.databinding.ItemSettingBinding mboundView12;
  @NonNull
  private final com.zendatro.newbonbonbear.databinding.ItemSettingBinding mboundView13;
  @NonNull
  private final com.zendatro.newbonbonbear.databinding.ItemSettingBinding mboundView14;
  @NonNull
  private final com.zendatro.newbonbonbear.databinding.ItemSettingBinding mboundView15;
  @NonNull
  private final com.zendatro.newbonbonbear.databinding.ItemSettingBinding mboundView16;
  @NonNull
  private final com.zendatro.newbonbonbear.databinding.ItemSettingBinding mboundView17;
  @NonNull
  private final com.zendatro.newbonbonbear.databinding.ItemSettingBinding mboundView18;
  @NonNull
  private final com.zendatro.newbonbonbear.databinding.ItemSettingBinding mboundView19;
  /**
   * Header row from slot 2; it is the only child that also receives the QR code click listener.
   */
  @NonNull
  private final com.zendatro.newbonbonbear.databinding.ItemSettingHeaderBinding mboundView11;
  /**
   * Starts with every bit set, so anything that checks for pending work before the constructor
   * finishes sees some; the constructor's invalidateAll then replaces it with the single
   * invalidate-all bit.
   */
  private long mDirtyFlags = -1L;

  /**
   * mapBindings walks the root view tree and returns the 17-slot array described by sIncludes,
   * filled with views and the included child bindings.
   */
  public FragmentSettingBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull android.view.View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }

  /**
   * The 18 passed to super is the number of observable slots, local field ids 0 to 17, that
   * updateRegistration and onFieldChange use below.
   */
  private FragmentSettingBindingImpl(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
    super(bindingComponent, root, 18);
    this.mboundView0 = (linktop.bw.uis.ReboundScrollView) bindings[0];
    // Clears the tag that mapBindings used to find this view, so the view keeps no binding marker
    // afterwards.
    this.mboundView0.setTag( null);
    this.mboundView1 = (android.widget.LinearLayout) bindings[1];
    this.mboundView1.setTag( null);
    this.mboundView110 = (com.zendatro.newbonbonbear.databinding.ItemSettingBinding) bindings[11];
    // Registers each included row as a child binding of this one; the casts rely on the slot order
    // set up in sIncludes.
    setContainedBinding(this.mboundView110);
    this.mboundView111 = (com.zendatro.newbonbonbear.databinding.ItemSettingBinding) bindings[12];
    setContainedBinding(this.mboundView111);
    this.mboundView112 = (com.zendatro.newbonbonbear.databinding.ItemSettingBinding) bindings[13];
    setContainedBinding(this.mboundView112);
    this.mboundView113 = (com.zendatro.newbonbonbear.databinding.ItemSettingBinding) bindings[14];
    setContainedBinding(this.mboundView113);
    this.mboundView114 = (com.zendatro.newbonbonbear.databinding.ItemSettingBinding) bindings[15];
    setContainedBinding(this.mboundView114);
    this.mboundView115 = (com.zendatro.newbonbonbear.databinding.ItemSettingBinding) bindings[16];
    setContainedBinding(this.mboundView115);
    this.mboundView12 = (com.zendatro.newbonbonbear.databinding.ItemSettingBinding) bindings[3];
    setContainedBinding(this.mboundView12);
    this.mboundView13 = (com.zendatro.newbonbonbear.databinding.ItemSettingBinding) bindings[4];
    setContainedBinding(this.mboundView13);
    this.mboundView14 = (com.zendatro.newbonbonbear.databinding.ItemSettingBinding) bindings[5];
    setContainedBinding(this.mboundView14);
    this.mboundView15 = (com.zendatro.newbonbonbear.databinding.ItemSettingBinding) bindings[6];
    setContainedBinding(this.mboundView15);
    this.mboundView16 = (com.zendatro.newbonbonbear.databinding.ItemSettingBinding) bindings[7];
    setContainedBinding(this.mboundView16);
    this.mboundView17 = (com.zendatro.newbonbonbear.databinding.ItemSettingBinding) bindings[8];
    setContainedBinding(this.mboundView17);
    this.mboundView18 = (com.zendatro.newbonbonbear.databinding.ItemSettingBinding) bindings[9];
    setContainedBinding(this.mboundView18);
    this.mboundView19 = (com.zendatro.newbonbonbear.databinding.ItemSettingBinding) bindings[10];
    setContainedBinding(this.mboundView19);
    this.mboundView11 = (com.zendatro.newbonbonbear.databinding.ItemSettingHeaderBinding) bindings[2];
    setContainedBinding(this.mboundView11);
    // Stores this binding on the root view so it can later be retrieved from the view.
    setRootTag(root);
    // Marks everything dirty so the first executeBindings sets every row's item, context and
    // visibility.
    invalidateAll();
  }

  /**
   * Forces a full rebind of this screen and of all fifteen child rows.
   */
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, but the 0x100000 bit is part of every mask tested in
        // executeBindings, so no branch is skipped and earlier bits are not needed.
        mDirtyFlags = 0x100000L;
    }
    mboundView11.invalidateAll();
    mboundView12.invalidateAll();
    mboundView13.invalidateAll();
    mboundView14.invalidateAll();
    mboundView15.invalidateAll();
    mboundView16.invalidateAll();
    mboundView17.invalidateAll();
    mboundView18.invalidateAll();
    mboundView19.invalidateAll();
    mboundView110.invalidateAll();
    mboundView111.invalidateAll();
    mboundView112.invalidateAll();
    mboundView113.invalidateAll();
    mboundView114.invalidateAll();
    mboundView115.invalidateAll();
    // Children are invalidated first, so the rebind requested here finds them dirty as well.
    requestRebind();
  }

  /**
   * Reports pending work if this binding has any dirty bit or any child row has pending bindings;
   * it stops at the first child that returns true.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (mboundView11.hasPendingBindings()) {
        return true;
    }
    if (mboundView12.hasPendingBindings()) {
        return true;
    }
    if (mboundView13.hasPendingBindings()) {
        return true;
    }
    if (mboundView14.hasPendingBindings()) {
        return true;
    }
    if (mboundView15.hasPendingBindings()) {
        return true;
    }
    if (mboundView16.hasPendingBindings()) {
        return true;
    }
    if (mboundView17.hasPendingBindings()) {
        return true;
    }
    if (mboundView18.hasPendingBindings()) {
        return true;
    }
    if (mboundView19.hasPendingBindings()) {
        return true;
    }
    if (mboundView110.hasPendingBindings()) {
        return true;
    }
    if (mboundView111.hasPendingBindings()) {
        return true;
    }
    if (mboundView112.hasPendingBindings()) {
        return true;
    }
    if (mboundView113.hasPendingBindings()) {
        return true;
    }
    if (mboundView114.hasPendingBindings()) {
        return true;
    }
    if (mboundView115.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  /**
   * Routes a variable id to its typed setter: 30 click listener, 3 pid field, 10 bound flag, 35
   * item list, 17 fragment context. An unknown id changes nothing and returns false, and a value
   * of the wrong type fails at the cast with ClassCastException.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
      boolean variableSet = true;
      if (30 == variableId) {
          setQrCodeClick((android.view.View.OnClickListener) variable);
      }
      else if (3 == variableId) {
          setDataPid((androidx.databinding.ObservableField<java.lang.String>) variable);
      }
      else if (10 == variableId) {
          setBindDev((androidx.databinding.ObservableBoolean) variable);
      }
      else if (35 == variableId) {
          setList((androidx.databinding.ObservableList<ListItem>) variable);
      }
      else if (17 == variableId) {
          setContext((linktop.bw.fragment.SettingFragment) variable);
      }
      else {
          variableSet = false;
      }
      return variableSet;
  }

  /**
   * The listener is not observable, so it is only stored. Its bit 0x40000 is tested only by the
   * 0x140000 mask that hands the listener to the header row.
   */
  @Override
  public void setQrCodeClick(@Nullable android.view.View.OnClickListener QrCodeClick) {
      this.mQrCodeClick =  QrCodeClick;
      synchronized(this) {
          mDirtyFlags |= 0x40000L;
      }
      notifyPropertyChanged(30);
      super.requestRebind();
  }
  /**
   * updateRegistration moves the change listener in slot 11 from the old holder to the new one, so
   * later set() calls on the field reach onChangeDataPid, which sets this same 0x800 bit.
   */
  @Override
  public void setDataPid(@Nullable androidx.databinding.ObservableField<java.lang.String> DataPid) {
      updateRegistration(11, DataPid);
      this.mDataPid = DataPid;
      synchronized(this) {
          mDirtyFlags |= 0x800L;
      }
      notifyPropertyChanged(3);
      super.requestRebind();
  }
  /**
   * Observed in slot 11's neighbour slot 13. The 0x2000 bit drives the visibility of the two
   * bind-dependent rows and, together with the pid, the remote upgrade row.
   */
  @Override
  public void setBindDev(@Nullable androidx.databinding.ObservableBoolean BindDev) {
      updateRegistration(13, BindDev);
      this.mBindDev = BindDev;
      synchronized(this) {
          mDirtyFlags |= 0x2000L;
      }
      notifyPropertyChanged(10);
      super.requestRebind();
  }
  /**
   * Observed in slot 14. The 0x4000 bit is part of every row's mask, so replacing the list, or a
   * change the list reports, re-reads all fifteen entries.
   */
  @Override
  public void setList(@Nullable androidx.databinding.ObservableList<ListItem> List) {
      updateRegistration(14, List);
      this.mList = List;
      synchronized(this) {
          mDirtyFlags |= 0x4000L;
      }
      notifyPropertyChanged(35);
      super.requestRebind();
  }
  /**
   * Not observed; the 0x80000 bit is tested by the 0x180000 mask, which passes the fragment to all
   * fifteen children.
   */
  @Override
  public void setContext(@Nullable linktop.bw.fragment.SettingFragment Context) {
      this.mContext = Context;
      synchronized(this) {
          mDirtyFlags |= 0x80000L;
      }
      notifyPropertyChanged(17);
      super.requestRebind();
  }

  /**
   * Forwards the owner to every child row so they observe with the same lifecycle as this screen.
   */
  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner viewLifecycleOwner) {
    super.setLifecycleOwner(viewLifecycleOwner);
    mboundView11.setLifecycleOwner(viewLifecycleOwner);
    mboundView12.setLifecycleOwner(viewLifecycleOwner);
    mboundView13.setLifecycleOwner(viewLifecycleOwner);
    mboundView14.setLifecycleOwner(viewLifecycleOwner);
    mboundView15.setLifecycleOwner(viewLifecycleOwner);
    mboundView16.setLifecycleOwner(viewLifecycleOwner);
    mboundView17.setLifecycleOwner(viewLifecycleOwner);
    mboundView18.setLifecycleOwner(viewLifecycleOwner);
    mboundView19.setLifecycleOwner(viewLifecycleOwner);
    mboundView110.setLifecycleOwner(viewLifecycleOwner);
    mboundView111.setLifecycleOwner(viewLifecycleOwner);
    mboundView112.setLifecycleOwner(viewLifecycleOwner);
    mboundView113.setLifecycleOwner(viewLifecycleOwner);
    mboundView114.setLifecycleOwner(viewLifecycleOwner);
    mboundView115.setLifecycleOwner(viewLifecycleOwner);
  }

  /**
   * localFieldId is the slot given to updateRegistration. Slots 0 to 10, 12, 15, 16 and 17 are the
   * per-row ListItems, slot 11 the pid field, 13 the bound flag and 14 the list. A true return
   * means a dirty bit was set and a rebind is wanted; an unknown slot returns false.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeListGetSettingFragmentITEM_GUARDIAN((ListItem) object, fieldId);
      case 1 :
        return onChangeListGetSettingFragmentITEM_SCHOOL_TIME((ListItem) object, fieldId);
      case 2 :
        return onChangeListGetSettingFragmentITEM_ALARM_CLOCK((ListItem) object, fieldId);
      case 3 :
        return onChangeListGetSettingFragmentITEM_AWARD((ListItem) object, fieldId);
      case 4 :
        return onChangeListGetSettingFragmentITEM_SEARCH_DEV((ListItem) object, fieldId);
      case 5 :
        return onChangeListGetSettingFragmentITEM_PEDOMETER((ListItem) object, fieldId);
      case 6 :
        return onChangeListGetSettingFragmentITEM_HEADER((ListItem) object, fieldId);
      case 7 :
        return onChangeListGetSettingFragmentITEM_BUSINESS_HALL((ListItem) object, fieldId);
      case 8 :
        return onChangeListGetSettingFragmentITEM_POWEROFF((ListItem) object, fieldId);
      case 9 :
        return onChangeListGetSettingFragmentITEM_SAFE_ZONE((ListItem) object, fieldId);
      case 10 :
        return onChangeListGetSettingFragmentITEM_LOG((ListItem) object, fieldId);
      case 11 :
        return onChangeDataPid((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
      case 12 :
        return onChangeListGetSettingFragmentITEM_DEV_MANAGEMENT((ListItem) object, fieldId);
      case 13 :
        return onChangeBindDev((androidx.databinding.ObservableBoolean) object, fieldId);
      case 14 :
        return onChangeList((androidx.databinding.ObservableList<ListItem>) object, fieldId);
      case 15 :
        return onChangeListGetSettingFragmentITEM_REMOTE_UPGRADE((ListItem) object, fieldId);
      case 16 :
        return onChangeListGetSettingFragmentITEM_CONTACTS((ListItem) object, fieldId);
      case 17 :
        return onChangeListGetSettingFragmentITEM_POWER_SAVING((ListItem) object, fieldId);
    }
    return false;
  }
  /**
   * Each handler reacts only to fieldId 0 and then sets bit 1 << localFieldId (slot 0 gives 0x1,
   * slot 17 gives 0x20000). Any other fieldId returns false and causes no rebind.
   */
  private boolean onChangeListGetSettingFragmentITEM_GUARDIAN(ListItem ListItem, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListGetSettingFragmentITEM_SCHOOL_TIME(ListItem ListItem, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListGetSettingFragmentITEM_ALARM_CLOCK(ListItem ListItem, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListGetSettingFragmentITEM_AWARD(ListItem ListItem, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListGetSettingFragmentITEM_SEARCH_DEV(ListItem ListItem, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListGetSettingFragmentITEM_PEDOMETER(ListItem ListItem, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListGetSettingFragmentITEM_HEADER(ListItem ListItem, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListGetSettingFragmentITEM_BUSINESS_HALL(ListItem ListItem, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListGetSettingFragmentITEM_POWEROFF(ListItem ListItem, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListGetSettingFragmentITEM_SAFE_ZONE(ListItem ListItem, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x200L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListGetSettingFragmentITEM_LOG(ListItem ListItem, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x400L;
      }
      return true;
    }
    return false;
  }
  /**
   * Uses the same 0x800 bit as setDataPid, so a new value in the holder and a new holder are
   * rebound the same way.
   */
  private boolean onChangeDataPid(androidx.databinding.ObservableField<java.lang.String> DataPid, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x800L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListGetSettingFragmentITEM_DEV_MANAGEMENT(ListItem ListItem, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x1000L;
      }
      return true;
    }
    return false;
  }
  /**
   * Slot 13 maps to 0x2000, the same bit setBindDev sets.
   */
  private boolean onChangeBindDev(androidx.databinding.ObservableBoolean BindDev, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x2000L;
      }
      return true;
    }
    return false;
  }
  /**
   * Slot 14 maps to 0x4000, so a list change re-reads every entry as if the list had been
   * replaced.
   */
  private boolean onChangeList(androidx.databinding.ObservableList<ListItem> List, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x4000L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListGetSettingFragmentITEM_REMOTE_UPGRADE(ListItem ListItem, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x8000L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListGetSettingFragmentITEM_CONTACTS(ListItem ListItem, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x10000L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListGetSettingFragmentITEM_POWER_SAVING(ListItem ListItem, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x20000L;
      }
      return true;
    }
    return false;
  }

  /**
   * Applies all pending changes to the views; this class only calls requestRebind, and the work
   * happens here.
   */
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Taking and clearing the bits in one locked step means a change arriving during binding sets
    // fresh bits for the next pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    android.view.View.OnClickListener qrCodeClick = mQrCodeClick;
    androidx.databinding.ObservableField<java.lang.String> DataPid = mDataPid;
    androidx.databinding.ObservableBoolean BindDev = mBindDev;
    androidx.databinding.ObservableList<ListItem> List = mList;
    linktop.bw.fragment.SettingFragment Context = mContext;
    // Locals keep these defaults when their branch is skipped; each later view write is guarded by
    // the same mask that computed its value, so a default is never pushed by accident.
    java.lang.String dataPidGet = null;
    int awardVisibility = 0;
    int searchDevVisibility = 0;
    int alarmClockVisibility = 0;
    int disableInClassVisibility = 0;
    boolean bindDevGet = false;
    int bindDevVisibility = 0;
    int remoteUpgradeVisibility = 0;
    ListItem listGetSettingFragmentITEM_GUARDIAN = null;
    ListItem listGetSettingFragmentITEM_SCHOOL_TIME = null;
    ListItem listGetSettingFragmentITEM_ALARM_CLOCK = null;
    ListItem listGetSettingFragmentITEM_AWARD = null;
    ListItem listGetSettingFragmentITEM_SEARCH_DEV = null;
    ListItem listGetSettingFragmentITEM_PEDOMETER = null;
    ListItem listGetSettingFragmentITEM_HEADER = null;
    ListItem listGetSettingFragmentITEM_BUSINESS_HALL = null;
    ListItem listGetSettingFragmentITEM_POWEROFF = null;
    ListItem listGetSettingFragmentITEM_SAFE_ZONE = null;
    ListItem listGetSettingFragmentITEM_LOG = null;
    ListItem listGetSettingFragmentITEM_DEV_MANAGEMENT = null;
    ListItem listGetSettingFragmentITEM_REMOTE_UPGRADE = null;
    ListItem listGetSettingFragmentITEM_CONTACTS = null;
    ListItem listGetSettingFragmentITEM_POWER_SAVING = null;

    // 0x100800 means invalidate-all or a pid change. With a null holder dataPidGet stays null and
    // is passed to DevicePermission as null.
    if ((dirtyFlags & 0x100800L) != 0) {
        if (DataPid != null) {
            dataPidGet = DataPid.get();
        }
        boolean canSetAward = DevicePermission.isCanSetAward(dataPidGet);
        boolean canSearchDevice = DevicePermission.isCanSearchDevice(dataPidGet);
        boolean canEditAlarmClock = DevicePermission.isCanEditAlarmClock(dataPidGet);
        boolean canEditDisableInClass = DevicePermission.isCanEditDisableInClass(dataPidGet);
        // The repeated mask tests record which branch of each permission was taken as a pair of
        // higher bits in the local dirtyFlags copy.
        if ((dirtyFlags & 0x100800L) != 0) {
            if (canSetAward) {
                dirtyFlags |= 0x4000000L;
            }
            else {
                dirtyFlags |= 0x2000000L;
            }
        }
        if ((dirtyFlags & 0x100800L) != 0) {
            if (canSearchDevice) {
                dirtyFlags |= 0x400000L;
            }
            else {
                dirtyFlags |= 0x200000L;
            }
        }
        if ((dirtyFlags & 0x100800L) != 0) {
            if (canEditAlarmClock) {
                dirtyFlags |= 0x10000000L;
            }
            else {
                dirtyFlags |= 0x8000000L;
            }
        }
        if ((dirtyFlags & 0x100800L) != 0) {
            if (canEditDisableInClass) {
                dirtyFlags |= 0x100000000L;
            }
            else {
                dirtyFlags |= 0x80000000L;
            }
        }
        // GONE rather than INVISIBLE, so a denied row also gives up its space in the layout.
        awardVisibility = canSetAward ? android.view.View.VISIBLE : android.view.View.GONE;
        searchDevVisibility = canSearchDevice ? android.view.View.VISIBLE : android.view.View.GONE;
        alarmClockVisibility = canEditAlarmClock ? android.view.View.VISIBLE : android.view.View.GONE;
        disableInClassVisibility = canEditDisableInClass ? android.view.View.VISIBLE : android.view.View.GONE;
    }
    // The mask includes the pid bit 0x800 as well as 0x2000, because the remote upgrade row
    // depends on both the bound state and the pid.
    if ((dirtyFlags & 0x102800L) != 0) {
        if (BindDev != null) {
            bindDevGet = BindDev.get();
        }
        // When the device is bound this sets 0x1000000, the bit that later enables the remote
        // upgrade permission check.
        if ((dirtyFlags & 0x102800L) != 0) {
            if (bindDevGet) {
                dirtyFlags |= 0x1000000L;
            }
            else {
                dirtyFlags |= 0x800000L;
            }
        }
        // This narrower mask leaves out the pid bit, so a pid change alone does not recompute the
        // two bind-dependent rows.
        if ((dirtyFlags & 0x102000L) != 0) {
            if (bindDevGet) {
                dirtyFlags |= 0x40000000L;
            }
            else {
                dirtyFlags |= 0x20000000L;
            }
        }
        if ((dirtyFlags & 0x102000L) != 0) {
            bindDevVisibility = bindDevGet ? android.view.View.VISIBLE : android.view.View.GONE;
        }
    }
    // 0x13d7ff is the union of all fifteen row bits with the list bit and the invalidate-all bit;
    // it leaves out the pid bit 0x800 and the bound bit 0x2000, which no row item depends on.
    if ((dirtyFlags & 0x13d7ffL) != 0) {
        // Each entry is re-read when its own bit, the list bit 0x4000 or invalidate-all is set.
        // Indices run header 0, guardian 1, contacts 2, log 3, device management 4, power saving
        // 5, power off 6, remote upgrade 7, alarm clock 8, school time 9, safe zone 10, search
        // device 11, award 12, pedometer 13, business hall 14. The list must therefore hold at
        // least 15 entries, or get throws IndexOutOfBoundsException.
        if ((dirtyFlags & 0x104001L) != 0) {
            if (List != null) {
                listGetSettingFragmentITEM_GUARDIAN = List.get(1);
            }
            // Re-points slot 0 at the newly read item so its later changes reach onFieldChange;
            // with a null list the item stays null and the slot stops observing the old item.
            updateRegistration(0, listGetSettingFragmentITEM_GUARDIAN);
        }
        if ((dirtyFlags & 0x104002L) != 0) {
            if (List != null) {
                listGetSettingFragmentITEM_SCHOOL_TIME = List.get(9);
            }
            updateRegistration(1, listGetSettingFragmentITEM_SCHOOL_TIME);
        }
        if ((dirtyFlags & 0x104004L) != 0) {
            if (List != null) {
                listGetSettingFragmentITEM_ALARM_CLOCK = List.get(8);
            }
            updateRegistration(2, listGetSettingFragmentITEM_ALARM_CLOCK);
        }
        if ((dirtyFlags & 0x104008L) != 0) {
            if (List != null) {
                listGetSettingFragmentITEM_AWARD = List.get(12);
            }
            updateRegistration(3, listGetSettingFragmentITEM_AWARD);
        }
        if ((dirtyFlags & 0x104010L) != 0) {
            if (List != null) {
                listGetSettingFragmentITEM_SEARCH_DEV = List.get(11);
            }
            updateRegistration(4, listGetSettingFragmentITEM_SEARCH_DEV);
        }
        if ((dirtyFlags & 0x104020L) != 0) {
            if (List != null) {
                listGetSettingFragmentITEM_PEDOMETER = List.get(13);
            }
            updateRegistration(5, listGetSettingFragmentITEM_PEDOMETER);
        }
        if ((dirtyFlags & 0x104040L) != 0) {
            if (List != null) {
                listGetSettingFragmentITEM_HEADER = List.get(0);
            }
            updateRegistration(6, listGetSettingFragmentITEM_HEADER);
        }
        if ((dirtyFlags & 0x104080L) != 0) {
            if (List != null) {
                listGetSettingFragmentITEM_BUSINESS_HALL = List.get(14);
            }
            updateRegistration(7, listGetSettingFragmentITEM_BUSINESS_HALL);
        }
        if ((dirtyFlags & 0x104100L) != 0) {
            if (List != null) {
                listGetSettingFragmentITEM_POWEROFF = List.get(6);
            }
            updateRegistration(8, listGetSettingFragmentITEM_POWEROFF);
        }
        if ((dirtyFlags & 0x104200L) != 0) {
            if (List != null) {
                listGetSettingFragmentITEM_SAFE_ZONE = List.get(10);
            }
            updateRegistration(9, listGetSettingFragmentITEM_SAFE_ZONE);
        }
        if ((dirtyFlags & 0x104400L) != 0) {
            if (List != null) {
                listGetSettingFragmentITEM_LOG = List.get(3);
            }
            updateRegistration(10, listGetSettingFragmentITEM_LOG);
        }
        // Device management uses bit 0x1000 from slot 12, because slot 11 is taken by the pid
        // field.
        if ((dirtyFlags & 0x105000L) != 0) {
            if (List != null) {
                listGetSettingFragmentITEM_DEV_MANAGEMENT = List.get(4);
            }
            updateRegistration(12, listGetSettingFragmentITEM_DEV_MANAGEMENT);
        }
        // Remote upgrade, contacts and power saving use slots 15 to 17, after the pid, bound flag
        // and list slots.
        if ((dirtyFlags & 0x10c000L) != 0) {
            if (List != null) {
                listGetSettingFragmentITEM_REMOTE_UPGRADE = List.get(7);
            }
            updateRegistration(15, listGetSettingFragmentITEM_REMOTE_UPGRADE);
        }
        if ((dirtyFlags & 0x114000L) != 0) {
            if (List != null) {
                listGetSettingFragmentITEM_CONTACTS = List.get(2);
            }
            updateRegistration(16, listGetSettingFragmentITEM_CONTACTS);
        }
        if ((dirtyFlags & 0x124000L) != 0) {
            if (List != null) {
                listGetSettingFragmentITEM_POWER_SAVING = List.get(5);
            }
            updateRegistration(17, listGetSettingFragmentITEM_POWER_SAVING);
        }
    }
    // the remote upgrade permission is only evaluated while a device is bound
    if ((dirtyFlags & 0x1000000L) != 0) {
        // Example: a bound device whose pid DevicePermission accepts gives VISIBLE here. The same
        // pid with no bound device never reaches this block, because 0x1000000 is not set.
        boolean canSetRemoteUpgrade = DevicePermission.isCanSetRemoteUpgrade(DataPid != null ? DataPid.get() : dataPidGet);
        if ((dirtyFlags & 0x1000000L) != 0) {
            if (canSetRemoteUpgrade) {
                dirtyFlags |= 0x400000000L;
            }
            else {
                dirtyFlags |= 0x200000000L;
            }
        }
        remoteUpgradeVisibility = canSetRemoteUpgrade ? android.view.View.VISIBLE : android.view.View.GONE;
    }
    // Bound gives the permission-based visibility, and unbound gives GONE. The 0 fallback is never
    // applied, because the row is only updated under the same 0x102800 mask.
    int remoteUpgradeItemVisibility = ((dirtyFlags & 0x102800L) != 0)
        ? (bindDevGet ? remoteUpgradeVisibility : android.view.View.GONE) : 0;

    // 0x180000 is the context bit or invalidate-all; every child row receives the same fragment.
    if ((dirtyFlags & 0x180000L) != 0) {
        this.mboundView11.setContext(Context);
        this.mboundView110.setContext(Context);
        this.mboundView111.setContext(Context);
        this.mboundView112.setContext(Context);
        this.mboundView113.setContext(Context);
        this.mboundView114.setContext(Context);
        this.mboundView115.setContext(Context);
        this.mboundView12.setContext(Context);
        this.mboundView13.setContext(Context);
        this.mboundView14.setContext(Context);
        this.mboundView15.setContext(Context);
        this.mboundView16.setContext(Context);
        this.mboundView17.setContext(Context);
        this.mboundView18.setContext(Context);
        this.mboundView19.setContext(Context);
    }
    // The header row shows list entry 0; header layout types differ from the other rows, so it is
    // set separately.
    if ((dirtyFlags & 0x104040L) != 0) {
        this.mboundView11.setItem(listGetSettingFragmentITEM_HEADER);
    }
    if ((dirtyFlags & 0x140000L) != 0) {
        this.mboundView11.setQrCodeClick(qrCodeClick);
    }
    // Permission-driven rows: school time (mboundView110) follows the in-class permission, search
    // device (112) follows the search permission, award (113) follows the award permission, and
    // alarm clock (19) follows the alarm clock permission.
    if ((dirtyFlags & 0x100800L) != 0) {
        this.mboundView110.getRoot().setVisibility(disableInClassVisibility);
        this.mboundView112.getRoot().setVisibility(searchDevVisibility);
        this.mboundView113.getRoot().setVisibility(awardVisibility);
        this.mboundView19.getRoot().setVisibility(alarmClockVisibility);
    }
    // Each row's item update uses exactly the mask that re-read its list entry above, so a row
    // only receives a freshly read value.
    if ((dirtyFlags & 0x104002L) != 0) {
        this.mboundView110.setItem(listGetSettingFragmentITEM_SCHOOL_TIME);
    }
    if ((dirtyFlags & 0x104200L) != 0) {
        this.mboundView111.setItem(listGetSettingFragmentITEM_SAFE_ZONE);
    }
    if ((dirtyFlags & 0x104010L) != 0) {
        this.mboundView112.setItem(listGetSettingFragmentITEM_SEARCH_DEV);
    }
    if ((dirtyFlags & 0x104008L) != 0) {
        this.mboundView113.setItem(listGetSettingFragmentITEM_AWARD);
    }
    if ((dirtyFlags & 0x104020L) != 0) {
        this.mboundView114.setItem(listGetSettingFragmentITEM_PEDOMETER);
    }
    if ((dirtyFlags & 0x104080L) != 0) {
        this.mboundView115.setItem(listGetSettingFragmentITEM_BUSINESS_HALL);
    }
    if ((dirtyFlags & 0x104001L) != 0) {
        this.mboundView12.setItem(listGetSettingFragmentITEM_GUARDIAN);
    }
    if ((dirtyFlags & 0x114000L) != 0) {
        this.mboundView13.setItem(listGetSettingFragmentITEM_CONTACTS);
    }
    if ((dirtyFlags & 0x104400L) != 0) {
        this.mboundView14.setItem(listGetSettingFragmentITEM_LOG);
    }
    if ((dirtyFlags & 0x105000L) != 0) {
        this.mboundView15.setItem(listGetSettingFragmentITEM_DEV_MANAGEMENT);
    }
    // Power saving (mboundView16) and power off (mboundView17) are shown only while a device is
    // bound.
    if ((dirtyFlags & 0x102000L) != 0) {
        this.mboundView16.getRoot().setVisibility(bindDevVisibility);
        this.mboundView17.getRoot().setVisibility(bindDevVisibility);
    }
    if ((dirtyFlags & 0x124000L) != 0) {
        this.mboundView16.setItem(listGetSettingFragmentITEM_POWER_SAVING);
    }
    if ((dirtyFlags & 0x104100L) != 0) {
        this.mboundView17.setItem(listGetSettingFragmentITEM_POWEROFF);
    }
    // The remote upgrade row needs both a bound device and the remote upgrade permission to be
    // visible.
    if ((dirtyFlags & 0x102800L) != 0) {
        this.mboundView18.getRoot().setVisibility(remoteUpgradeItemVisibility);
    }
    if ((dirtyFlags & 0x10c000L) != 0) {
        this.mboundView18.setItem(listGetSettingFragmentITEM_REMOTE_UPGRADE);
    }
    if ((dirtyFlags & 0x104004L) != 0) {
        this.mboundView19.setItem(listGetSettingFragmentITEM_ALARM_CLOCK);
    }

    // Runs each child's pending bindings now, after all their variables are set above, so the
    // whole screen updates in this single pass.
    executeBindingsOn(mboundView11);
    executeBindingsOn(mboundView12);
    executeBindingsOn(mboundView13);
    executeBindingsOn(mboundView14);
    executeBindingsOn(mboundView15);
    executeBindingsOn(mboundView16);
    executeBindingsOn(mboundView17);
    executeBindingsOn(mboundView18);
    executeBindingsOn(mboundView19);
    executeBindingsOn(mboundView110);
    executeBindingsOn(mboundView111);
    executeBindingsOn(mboundView112);
    executeBindingsOn(mboundView113);
    executeBindingsOn(mboundView114);
    executeBindingsOn(mboundView115);
  }
  /* flag mapping
      flag 0 (0x1L): list.get(ITEM_GUARDIAN)
      flag 1 (0x2L): list.get(ITEM_SCHOOL_TIME)
      flag 2 (0x4L): list.get(ITEM_ALARM_CLOCK)
      flag 3 (0x8L): list.get(ITEM_AWARD)
      flag 4 (0x10L): list.get(ITEM_SEARCH_DEV)
      flag 5 (0x20L): list.get(ITEM_PEDOMETER)
      flag 6 (0x40L): list.get(ITEM_HEADER)
      flag 7 (0x80L): list.get(ITEM_BUSINESS_HALL)
      flag 8 (0x100L): list.get(ITEM_POWEROFF)
      flag 9 (0x200L): list.get(ITEM_SAFE_ZONE)
      flag 10 (0x400L): list.get(ITEM_LOG)
      flag 11 (0x800L): dataPid
      flag 12 (0x1000L): list.get(ITEM_DEV_MANAGEMENT)
      flag 13 (0x2000L): bindDev
      flag 14 (0x4000L): list
      flag 15 (0x8000L): list.get(ITEM_REMOTE_UPGRADE)
      flag 16 (0x10000L): list.get(ITEM_CONTACTS)
      flag 17 (0x20000L): list.get(ITEM_POWER_SAVING)
      flag 18 (0x40000L): qrCodeClick
      flag 19 (0x80000L): context
      flag 20 (0x100000L): invalidate all
      flag 21/22 (0x200000L/0x400000L): isCanSearchDevice false/true
      flag 23/24 (0x800000L/0x1000000L): bindDev.get() false/true, remote upgrade item
      flag 25/26 (0x2000000L/0x4000000L): isCanSetAward false/true
      flag 27/28 (0x8000000L/0x10000000L): isCanEditAlarmClock false/true
      flag 29/30 (0x20000000L/0x40000000L): bindDev.get() false/true
      flag 31/32 (0x80000000L/0x100000000L): isCanEditDisableInClass false/true
      flag 33/34 (0x200000000L/0x400000000L): isCanSetRemoteUpgrade false/true
    flag mapping end*/
}
