/*
 * Shows a web page in a WebView with JavaScript and zoom enabled, plus a progress bar that follows
 * loading and back-key handling for a host MoreSetActivity. The URL and back mode come from the
 * two-argument constructor, and the page is loaded in onCreateView. Links to http, https and file
 * pages load in the same view, and tel links ask for confirmation before calling. Every finished
 * page is reported to the listener set through addOnPageChangeListener. The host must forward back
 * presses to onKeyDown or goBack.
 */
package linktop.bw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zendatro.newbonbonbear.R;

import linktop.bw.activity.MoreSetActivity;
import linktop.bw.uis.BaseDialog;

import utils.common.TelUtils;
import utils.interfaces.OnPageChangeListener;

public class PagerFragment extends BaseFragment {

    private String webUrl;
    private boolean needGoBack;

    private MoreSetActivity moreSetActivity;
    private OnPageChangeListener pageChgListener;

    private ProgressBar mProgressBar;
    private WebView mWebView;

    /**
     * Leaves webUrl null and needGoBack false; only the two-argument constructor supplies a page.
     */
    public PagerFragment() {
    }

    public PagerFragment(String webUrl, boolean needGoBack) {
        this.webUrl = webUrl;
        this.needGoBack = needGoBack;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The reference is kept only when the host is a MoreSetActivity, and goBack relies on it
        // to close the screen.
        if (activity instanceof MoreSetActivity) {
            this.moreSetActivity = (MoreSetActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mProgressBar = view.findViewById(R.id.progressWeb);
        mWebView = view.findViewById(R.id.webView);
        initWebSettings();
        mWebView.loadUrl(webUrl);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
    }

    private void initWebSettings() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    /**
     * Only the back key is handled; all other keys are ignored. The host has to call this method,
     * because a fragment does not receive key events on its own.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
    }

    public void goBack() {
        // With needGoBack set, back first walks the page history and closes the host only at the
        // first page. Without it, back always closes the host.
        if (this.needGoBack) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                moreSetActivity.finishActivity();
            }
        } else {
            moreSetActivity.finishActivity();
        }
    }

    public boolean canGoBack() {
        // Returns false before the view exists, while mWebView is still null.
        return mWebView != null ? mWebView.canGoBack() : false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void addOnPageChangeListener(OnPageChangeListener pageChgListener) {
        this.pageChgListener = pageChgListener;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web and file URLs are loaded into this same view rather than opened in an outside
            // browser.
            if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url.startsWith("tel:")) {
                // For example, tel:12345 becomes 12345, which the confirm button passes to
                // TelUtils.callToWatch.
                final String telNumber = url.replace("tel:", "");
                BaseDialog dialog = new BaseDialog(getActivity());
                dialog.setTitle(R.string.comment);
                dialog.setMessage("确定要拨打客服电话吗？");
                dialog.setPositiveButton((v) -> {
                    TelUtils.callToWatch(getActivity(), telNumber);
                    dialog.dismiss();
                });
                dialog.setNegativeButton(null);
            }
            // Returning true for every URL means links with any other scheme are dropped without
            // loading.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (pageChgListener != null) {
                pageChgListener.onPageChanged(url);
            }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar is hidden at 100 and shown again when the next load reports a lower value.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
        }
    }
}
