/*
 * Shows a single image whose drawable id the factory method stores in the fragment arguments.
 */
package linktop.bw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zendatro.newbonbonbear.R;

public class AdFragitem extends Fragment {

    /**
     * Stores the id under "id" in the arguments, which the system restores when it recreates the
     * fragment.
     */
    public static AdFragitem setImageResore(int id) {
        AdFragitem fragitem = new AdFragitem();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        fragitem.setArguments(bundle);
        return fragitem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_fragitem, container,
                false);
        // Falls back to R.drawable.not_lgoin_ad when no id is stored; getArguments must be
        // non-null, so create the fragment through setImageResore.
        int imageid = getArguments().getInt("id", R.drawable.not_lgoin_ad);
        ImageView imageView = view.findViewById(R.id.ad_item);
        imageView.setImageResource(imageid);


        return view;
    }

}
