/*
 * Builds one checklist from the select_repeat_list array, and each tap toggles that day's choice.
 * setRepeat and getWeeks convert between the list and the day string, reading the string from its
 * right end, so list order runs opposite to string order. show opens a new dialog around the same
 * view each time; ok receives the positive click, and getWeeks then reads the ticks.
 */
package linktop.bw.uis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zendatro.newbonbonbear.R;
import com.zendatro.newbonbonbear.databinding.LayoutAlarmClockRepeatBinding;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.adapters.BindingRecyclerAdapter;
import utils.objects.ChoiceItem;

/**
 * Lets the user tick the days a setting repeats on. The days travel as a 7-character string of
 * '0'/'1' whose last character is Monday, e.g. "0011111" for Monday to Friday.
 */
public class RepeatDialog {

    private final Context context;
    private final LayoutAlarmClockRepeatBinding binding;
    private final List<ChoiceItem> days = new ArrayList<>();
    private BaseDialog dialog;

    public RepeatDialog(Context context) {
        this.context = context;
        binding = LayoutAlarmClockRepeatBinding.inflate(LayoutInflater.from(context));
        // One row per array entry; the string length follows this count.
        for (String day : context.getResources().getStringArray(R.array.select_repeat_list)) {
            days.add(new ChoiceItem(day, false));
        }
        BindingRecyclerAdapter<ChoiceItem> adapter = new BindingRecyclerAdapter<>(context, R.layout.item_alarm_clock_repeat);
        adapter.setItems(days);
        binding.setAdapter(adapter);
        binding.setItemClick((v, position) -> days.get(position).setChoice(!days.get(position).isChoice()));
    }

    public void setRepeat(String weeks) {
        for (int i = 0; i < days.size(); i++) {
            int c = weeks.length() - 1 - i;
            // For example, with "0011111", rows 0 to 4 read chars 6 to 2 and are ticked, while
            // rows 5 and 6 read "0". In a shorter string, rows with no character are left
            // unticked.
            days.get(i).setChoice(c >= 0 && weeks.charAt(c) == '1');
        }
    }

    public String getWeeks() {
        StringBuilder weeks = new StringBuilder();
        // The reverse of setRepeat, so with 7 rows, getWeeks after setRepeat("0011111") gives
        // "0011111" back.
        for (int i = days.size() - 1; i >= 0; i--) {
            weeks.append(days.get(i).isChoice() ? '1' : '0');
        }
        return weeks.toString();
    }

    public void show(View.OnClickListener ok) {
        // Each call makes a new dialog holding the same binding root; dismiss closes only the
        // latest one.
        dialog = new BaseDialog(context);
        dialog.setTitle(R.string.alarm_repeat);
        dialog.setCustomView(binding.getRoot());
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(ok);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
