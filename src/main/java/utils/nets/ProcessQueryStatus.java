/*
 * Pairs the title and value arrays by index, so titles must be at least as long as values. Index 0
 * is the balance and index 1 the minutes.
 */
package utils.nets;

import java.util.ArrayList;
import java.util.HashMap;

import utils.objects.QueryStatusBean;

/**
 * Turns a SIM status into list rows {title: value}. A row without a title is left out. The balance
 * and the minutes get "tvcolor": "lownZero" at zero or below, "lownTown" when low (balance under
 * 10, minutes under 30).
 */
public class ProcessQueryStatus {

    public static ArrayList<HashMap<String, String>> getListMap(QueryStatusBean bean) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        String[] titles = bean.getTitles();
        String[] values = bean.getValues();
        for (int i = 0; i < values.length; i++) {
            if (titles[i] == null || titles[i].isEmpty()) continue;
            HashMap<String, String> row = new HashMap<>();
            row.put(titles[i], values[i]);
            // The index also counts skipped rows, so coloring follows array position, not the
            // row's place in the list.
            if (i < 2) {
                String color = color(values[i], i == 0 ? 10 : 30);
                if (color != null) row.put("tvcolor", color);
            }
            list.add(row);
        }
        return list;
    }

    private static String color(String value, double low) {
        try {
            double v = Double.parseDouble(value);
            // Examples: "0" gives lownZero, "5" with limit 10 gives lownTown, "30" with limit 30
            // gives no color, and text that is not a number gives none.
            return v <= 0 ? "lownZero" : v < low ? "lownTown" : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
