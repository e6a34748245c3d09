/*
 * Gives each bindable property name a fixed int id, numbered without gaps from _all at 0 to ts at
 * 40. InnerBrLookup in DataBinderMapperImpl maps each number back to the same name, so the two
 * tables must change together.
 */
package com.zendatro.newbonbonbear;

public class BR {
  /**
   * Id 0 is the data binding library's catch-all id, used when every property of an object is
   * reported as changed at once.
   */
  public static final int _all = 0;

  public static final int sub = 1;

  public static final int weeks = 2;

  public static final int dataPid = 3;

  public static final int icon = 4;

  public static final int fn = 5;

  public static final int pmTimePeriod = 6;

  public static final int title = 7;

  public static final int nightTimePeriod = 8;

  public static final int ref = 9;

  public static final int bindDev = 10;

  public static final int nightChecked = 11;

  public static final int len = 12;

  public static final int hour = 13;

  public static final int enable = 14;

  public static final int repeat = 15;

  public static final int by = 16;

  public static final int context = 17;

  public static final int itemLongClick = 18;

  public static final int model = 19;

  public static final int text = 20;

  public static final int tag = 21;

  public static final int disableClass = 22;

  public static final int amChecked = 23;

  public static final int smsToken = 24;

  public static final int isTypeMessageSms = 25;

  public static final int item = 26;

  public static final int amTimePeriod = 27;

  public static final int pmChecked = 28;

  public static final int adapter = 29;

  public static final int qrCodeClick = 30;

  public static final int itemClick = 31;

  public static final int isEmpty = 32;

  public static final int ringtone = 33;

  public static final int showSpace = 34;

  public static final int list = 35;

  public static final int token = 36;

  public static final int minute = 37;

  public static final int cmd = 38;

  public static final int choice = 39;

  /**
   * Highest id in use, so a new property would take 41 and would need a matching entry in
   * InnerBrLookup.
   */
  public static final int ts = 40;
}
