/*
 * Pairs a fixed label with a bindable selected flag. Only choice can change, and setChoice
 * notifies bound views so they redraw.
 */
package utils.objects;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

public class ChoiceItem extends BaseObservable {

    public final String dec;
    private boolean choice;

    public ChoiceItem(String dec, boolean choice) {
        this.dec = dec;
        this.choice = choice;
    }

    @Bindable
    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
        notifyPropertyChanged(39);
    }

}
