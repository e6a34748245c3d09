/*
 * Offers a scan button and a help link for binding a device by QR code. Scanning is delegated to
 * the host's onBindByQrCode once PermissionUtils reports that the permissions are held, either at
 * tap time or when the permission result arrives. The help link opens a bundled HTML page in
 * MoreSetActivity. The host must implement OnBindListener.
 */
package linktop.bw.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatro.newbonbonbear.R;

import linktop.bw.activity.MoreSetActivity;

import utils.common.PermissionUtils;
import utils.interfaces.OnBindListener;

public class AddByQRCodeFragment extends BaseFragment implements View.OnClickListener {

    private OnBindListener mListener;
    private PermissionUtils mPermissionUtils;

    public AddByQRCodeFragment() {

    }

    @Override
    public void onAttach(Context context) {
        // Unlike AddByIDFragment, super.onAttach runs before the cast; a host without
        // OnBindListener still fails with a ClassCastException.
        super.onAttach(context);
        try {
            mListener = (OnBindListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onItemClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_by_qrcode, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Created together with the view; onClick and onRequestPermissionsResult both rely on it.
        mPermissionUtils = new PermissionUtils();
        view.findViewById(R.id.btn_scan).setOnClickListener(this);
        view.findViewById(R.id.tv_qr_explain).setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the scan without another tap when PermissionUtils reports the result as granted.
        if (mPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, getActivity())) {
            scan();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan:
                if (mPermissionUtils.checkPermissions(getActivity())) {
                    scan();
                }
                break;
            case R.id.tv_qr_explain:
                // The Intent needs the activity as its context, so the tap is dropped while the
                // fragment is detached.
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), MoreSetActivity.class);
                intent.putExtra("extra", -1);
                intent.putExtra("web_title", "绑定问题解答");
                intent.putExtra("web_url", "file:///android_asset/qr_questions.html");
                startActivity(intent);
                break;
        }
    }

    private void scan() {
        mListener.onBindByQrCode();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
