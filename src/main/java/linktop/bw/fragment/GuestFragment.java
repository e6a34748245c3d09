package linktop.bw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zendatro.newbonbonbear.R;

import linktop.bw.activity.AddNewDeviceActivity;

import utils.common.SPUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class GuestFragment extends Fragment implements View.OnClickListener {

    public GuestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflate = inflater.inflate(R.layout.fragment_guest, container, false);
        // With no device bound, this screen offers an add-watch button above an AdFragment.
        inflate.findViewById(R.id.btn_add_watch).setOnClickListener(GuestFragment.this);
        showADFragment();
        return inflate;
    }

    private void showADFragment() {
        FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
        AdFragment adFragment = new AdFragment();
        // replace() keeps a single AdFragment in the container, even though a new one is created
        // each time the view is built.
        beginTransaction.replace(R.id.ab_framelayout, adFragment);
        beginTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_watch:
                // This is a global preference rather than a per-device one. When it is false, the
                // button just finishes the hosting activity.
                boolean isNewLogin = (boolean) SPUtils.get(getContext(), "isNewLogin", false);
                if (isNewLogin) {
                    startActivity(new Intent(getContext(), AddNewDeviceActivity.class));
                } else {
                    getActivity().finish();
                }
                break;
        }
    }
}
