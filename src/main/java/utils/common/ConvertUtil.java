/*
 * Converts between a seven-bit weekday mask and a comma-joined list of localized day names, and
 * formats timestamps into the fixed patterns used on screen and in server requests. All formatters
 * are shared static instances using the default locale and time zone. The display methods from
 * convertToDate to convertToTimelineDate take seconds and multiply by 1000. convertToServerT,
 * convertToHistory, convertToSvsHistory and newHistoryDate take milliseconds.
 */
package utils.common;

import android.content.Context;
import android.content.res.Resources;

import com.zendatro.newbonbonbear.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConvertUtil {
	private static SimpleDateFormat tFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH : mm");
	private static SimpleDateFormat historyfomat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private static SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat serverTimeFormat = new SimpleDateFormat("HH:mm:ss");
	private static SimpleDateFormat interactiveFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * 将数字转换为星期
	 * 周一	周二	周三	周四	周五	周六	日
	 * 1	2	4	8	16	32	64
	 */
	public static String num2day(Context context, int numdays) {
		LogUtils.e("当前数字", "" + numdays);
		// Fills the table with 1, 2, 4 ... 64 by shifting kk left each pass. This gives one bit
		// per day, with Monday as bit 0.
		int[] week_numdays = new int[7];
		int kk = 1;
		for (int i = 0; i < week_numdays.length; i++) {
			week_numdays[i] = kk;
			kk = kk << 1;
		}
		StringBuffer s = new StringBuffer();
		Resources resources = context.getResources();
		for (int i = 0; i < week_numdays.length; i++) {
			// A day is included when its bit is set in numdays; bits above 64 are ignored.
			// Example: 5 has bits 1 and 4, giving Monday then Wednesday.
			if ((week_numdays[i] & numdays) == week_numdays[i]) {
				switch (week_numdays[i]) {
				case 1:
					s.append(resources.getString(R.string.monday));
					s.append(",");
					break;
				case 2:
					s.append(resources.getString(R.string.tuesday));
					s.append(",");
					break;
				case 4:
					s.append(resources.getString(R.string.wednesday));
					s.append(",");
					break;
				case 8:
					s.append(resources.getString(R.string.thursday));
					s.append(",");
					break;
				case 16:
					s.append(resources.getString(R.string.friday));
					s.append(",");
					break;
				case 32:
					s.append(resources.getString(R.string.saturday));
					s.append(",");
					break;
				case 64:
					s.append(resources.getString(R.string.sunday));
					s.append(",");
					break;
				}
			}
		}
		String week = s.toString();
		int len = week.length();
		// Drops the trailing comma; a mask of 0 gives an empty string.
		if (len != 0) {
			week = week.substring(0, len - 1);
		}
		return week;
	}

	/**
	 * 将星期转换为数字(码)
	 */
	public static int day2num(Context context, String days) {
		LogUtils.e("当前日期", "" + days);
		StringBuffer s = new StringBuffer();
		// Slot 0 becomes the most significant digit of the binary string. Sunday therefore lands
		// on 64 and Monday on 1, matching num2day.
		int[] dayssj = new int[7];
		for (int i = 0; i < dayssj.length; i++) {
			dayssj[i] = 0;
		}
		Resources resources = context.getResources();
		// Matching is by substring, so the text only has to contain each day name; separators and
		// order do not matter.
		if (days.contains(resources.getString(R.string.monday))) {
			dayssj[6] = 1;
		}
		if (days.contains(resources.getString(R.string.tuesday))) {
			dayssj[5] = 1;
		}
		if (days.contains(resources.getString(R.string.wednesday))) {
			dayssj[4] = 1;
		}
		if (days.contains(resources.getString(R.string.thursday))) {
			dayssj[3] = 1;
		}
		if (days.contains(resources.getString(R.string.friday))) {
			dayssj[2] = 1;
		}
		if (days.contains(resources.getString(R.string.saturday))) {
			dayssj[1] = 1;
		}
		if (days.contains(resources.getString(R.string.sunday))) {
			dayssj[0] = 1;
		}
		for (int i = 0; i < dayssj.length; i++) {
			s.append(dayssj[i]);
		}
		LogUtils.e("当前二进制", "" + s.toString());
		// Example: Monday and Wednesday give 0000101, which parses in base 2 as 5. Text with no
		// recognised day gives 0000000, which is 0.
		return Integer.parseInt(s.toString(), 2);
	}

	public static String convertToDate(long time) {
		// time is in seconds, e.g. 90 becomes 90000 ms before formatting.
		return dateFormat.format(new Date(time * 1000));
	}

	public static String convertToTime(long time) {
		return timeFormat.format(new Date(time * 1000));
	}

	public static String convertToT(long time) {
		return tFormat.format(time * 1000);
	}

	public static String convertInfoDate(long time) {
		return dateFormat.format(time * 1000);
	}

	public static String convertToTimelineDate(long time) {
		return interactiveFormat.format(time * 1000);
	}

	public static String convertToServerT(long time) {
		Date date = new Date(time);
		// Produces the same text as convertToSvsHistory, built from separate date and time
		// patterns around a literal T.
		return serverDateFormat.format(date) + "T" + serverTimeFormat.format(date);
	}

	public static String convertToHistory(long time) {
		return serverDateFormat.format(new Date(time));
	}

	public static String newHistoryDate(long startDate) {
		return serverDateFormat.format(startDate);
	}

	public static String newTomorrow(Date date) {
		return serverDateFormat.format(date);
	}

	public static String convertToSvsHistory(long time) {
		return historyfomat.format(new Date(time));
	}

	/**
	 * Returns the phone's current date as {year, month, day}. parseInt drops leading zeros, so a
	 * month of 05 becomes 5, and months count from 1.
	 */
	public static int[] getPhoneToday() {
		Date date = new Date();
		String strDate = serverDateFormat.format(date);
		String[] split = strDate.split("-");
		int[] ints = new int[split.length];
		for (int i = 0; i < split.length; i++) {
			ints[i] = Integer.parseInt(split[i]);
		}
		return ints;

	}
}
