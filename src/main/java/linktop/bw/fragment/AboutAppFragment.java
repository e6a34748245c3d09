/*
 * Shows an about screen: the app version from AppInfos is written into a label once the host
 * activity exists. Three clickable rows either open a web page in the browser or build a
 * confirmation dialog that places a call to the service number. Views are bound in onCreateView,
 * so onActivityCreated relies on tvAppVersion already being set there.
 */
package linktop.bw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import java.util.Locale;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.AppInfos;
import utils.common.NetUtils;
import utils.common.TelUtils;

/**
 * 关于app
 */
public class AboutAppFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Number passed to TelUtils.callToWatch from the confirmation dialog's positive button.
     */
    private static final String SERVICE_PHONE = "4000-000-000";
    private TextView tvAppVersion;

    /**
     * Inflates the layout, keeps the version label for onActivityCreated and routes clicks on all
     * three rows to onClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about_app, container, false);
        tvAppVersion = view.findViewById(R.id.tv_app_ver);
        view.findViewById(R.id.view_item_1).setOnClickListener(this);
        view.findViewById(R.id.view_item_2).setOnClickListener(this);
        view.findViewById(R.id.view_item_3).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppInfos info = new AppInfos(getActivity(), null);
        // The third element of the array from getAppInfo is cast to String and shown as the
        // version; with a value of "1.2" the label reads "v1.2".
        String value = ((String) info.getAppInfo()[2]);
        tvAppVersion.setText(String.format(Locale.getDefault(), "v%1$s", value));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Each row id picks one action; any other id falls to default and does nothing.
        switch (v.getId()) {
            case R.id.view_item_1:
                // An exception from openWebByBrowser is caught and reported with a toast, so the
                // click does not propagate it.
                try {
                    NetUtils.openWebByBrowser(getActivity(), "http://www.vendor.example/");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), R.string.open_web_browser_error);
                }
                break;
            case R.id.view_item_2:
                final BaseDialog dialog = new BaseDialog(getActivity());
                dialog.setTitle(R.string.comment);
                dialog.setMessage("确定要拨打客服电话吗？");
                // The call is placed only after the user confirms, and the dialog then closes
                // itself.
                dialog.setPositiveButton(v1 -> {
                    TelUtils.callToWatch(getActivity(), SERVICE_PHONE);
                    dialog.dismiss();
                });
                dialog.setNegativeButton(null);


                break;
            case R.id.view_item_3:
                try {
                    NetUtils.openWebByBrowser(getActivity(), "http://weibo.com/vendor_account");
                } catch (Exception e) {
                    ToastUtil.show(getActivity(), R.string.open_web_browser_error);
                }
                break;
            default:
                break;

        }
    }


}
