/*
 * Shows a drop-down list of devices and reports the device id of the row the user taps. The
 * constructor builds the list from the ids that have an entry in the device map, substituting a
 * default label when a device has no name. It then wraps the list in a focusable popup that closes
 * on outside touches. A click looks up the row's id, passes it to the callback registered through
 * setOnGetCurrentPid, and closes the popup shortly after.
 */
package linktop.bw.uis;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;
import java.util.HashMap;

import utils.objects.Device;

public class DevicePopupWindow implements android.widget.AdapterView.OnItemClickListener {

    private PopupWindow pop;
    private ArrayList<String> pidList;
    private HashMap<String,Device> devMap;
    private getCurrentPid mGetPid;
    /**
     * Device ids in the same order as the list rows, so a row position maps straight to its id.
     */
    private final ArrayList<String> rowPids = new ArrayList<>();

    public DevicePopupWindow(AppCompatActivity activity, ArrayList<String> pidList, HashMap<String,Device> devMap) {

        this.pidList = pidList;
        this.devMap = devMap;

        // Must run after pidList and devMap are assigned, since getView reads both and fills
        // rowPids.
        View view = getView(activity);
        pop = new PopupWindow(view,
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);

        pop.setFocusable(true);

        Drawable d = activity.getResources().getDrawable(R.drawable.bg_device_list);
        pop.setBackgroundDrawable(d);

        pop.setOutsideTouchable(true);
    }

    private View getView(Context context) {
        ArrayList<String> temp = new ArrayList<>();
        String name;
        // Ids with no entry in devMap get no row and no rowPids entry. For example, ids [a, b, c]
        // with only a and c in the map give two rows, and position 1 maps to c.
        for (int i = 0; i < pidList.size(); i++) {
            String pid = pidList.get(i);
            if (devMap.containsKey(pid)){
                name = devMap.get(pid).getNameOfKid();
                if ("".equals(name) || name == null){
                    name = context.getString(R.string.name_of_kid_default);
                }
                temp.add(name);
                rowPids.add(pid);
            }
        }

        View view = LayoutInflater.from(context).inflate(R.layout.layout_list_view, null, false);
        ListView listView = view.findViewById(R.id.listView1);
        ListAdapter adapter = new ArrayAdapter<String>(context,
                R.layout.item_device_list, temp);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        String temp = rowPids.get(position);
        // A callback must be registered before any row is clicked, because mGetPid is not
        // null-checked.
        mGetPid.changeCurrentPid(temp);
        // Closes the popup 148 ms after the callback rather than immediately.
        view.postDelayed(() -> windowDismiss(), 148);
    }

    private void windowDismiss() {
        pop.dismiss();
    }

    public void windowShow(View view) {
        pop.showAsDropDown(view, 0, 0);
    }

    public void setOnGetCurrentPid(getCurrentPid mGetPid) {
        this.mGetPid = mGetPid;
    }

    public interface getCurrentPid {
        void changeCurrentPid(String pid);
    }
}
