/*
 * Builds the choice list from the ringtone string array once, in the constructor, and binds it to
 * a recycler through the inflated layout. Tapping a row calls setChoice, which marks only that row
 * as chosen. The caller sets the current ringtone with setChoice before show, reads getRingtone in
 * its ok listener, then calls dismiss. Each show builds a new dialog around the same bound view.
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
 * Lets the user pick one of the watch's alarm ringtones; a ringtone is its index in
 * R.array.alarm_ringtone_list.
 */
public class RingtoneDialog {

    private final Context context;
    private final LayoutAlarmClockRepeatBinding binding;
    private final List<ChoiceItem> rings = new ArrayList<>();
    /**
     * Index of the chosen ringtone. It is 0 until setChoice is called and is not checked against
     * the list size.
     */
    private int choice;
    private BaseDialog dialog;

    public RingtoneDialog(Context context) {
        this.context = context;
        binding = LayoutAlarmClockRepeatBinding.inflate(LayoutInflater.from(context));
        for (String ring : context.getResources().getStringArray(R.array.alarm_ringtone_list)) {
            rings.add(new ChoiceItem(ring, false));
        }
        BindingRecyclerAdapter<ChoiceItem> adapter = new BindingRecyclerAdapter<>(context, R.layout.item_alarm_clock_ringtone);
        adapter.setItems(rings);
        binding.setAdapter(adapter);
        binding.setItemClick((v, position) -> setChoice(position));
    }

    public void setChoice(int choice) {
        this.choice = choice;
        // Clears every other row so that only one item is chosen. An index outside the list leaves
        // no row chosen, but getRingtone still returns that index.
        for (int i = 0; i < rings.size(); i++) {
            rings.get(i).setChoice(i == choice);
        }
    }

    public int getRingtone() {
        return choice;
    }

    public void show(View.OnClickListener ok) {
        dialog = new BaseDialog(context);
        dialog.setTitle(R.string.alarm_ringtone);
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
