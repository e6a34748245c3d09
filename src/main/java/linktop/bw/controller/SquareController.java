/*
 * Wraps one WebView for the square pages and a JavaScript bridge object. init must be called
 * first, since it sets both the view and the bridge that every other method uses. It enables
 * JavaScript, sets a fixed user agent and registers the bridge. The remaining methods forward
 * navigation calls to the view, or share results, account data and counter updates to the bridge.
 */
package linktop.bw.controller;

import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import linktop.bw.activity.SubSquarePageActivity;

import utils.interfaces.SquareJsInterface;

public class SquareController {

    private WebView mWebView;
    private SquareJsInterface squareJsInterface;

    public void init(WebView webView) {
        mWebView = webView;
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString("Android_Square_Linktop");
        squareJsInterface = new SquareJsInterface(mWebView);
        // Page scripts reach the bridge through this global name.
        mWebView.addJavascriptInterface(squareJsInterface, "androidSquareInterface");


    }

    public void loadWeb(String path) {
        // Clearing the cache before each load makes the page come from the network rather than
        // from stored copies.
        mWebView.clearCache(true);
        mWebView.loadUrl(path);
    }

    /**
     * Returns true when a history step was taken, so the caller can handle back itself when this
     * returns false.
     */
    public boolean goBackWeb() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    public void webViewClear() {
        mWebView.clearHistory();
        mWebView.clearView();
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        mWebView.setWebViewClient(webViewClient);
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        mWebView.setWebChromeClient(webChromeClient);
    }

    public void setImage(byte[] image) {
        squareJsInterface.setImage(image);
    }

    public void onShareCancel() {
        squareJsInterface.onShareCancel();
    }

    public void onShareComplete() {
        squareJsInterface.onShareComplete();
    }

    public void onShareError() {
        squareJsInterface.onShareError();
    }

    public void setAcc(String id, byte[] iconBuffer, int isExist) {
        // The platform argument is always the fixed text "Android".
        squareJsInterface.setAccInfo(id, iconBuffer, "Android", isExist);
    }

    /**
     * The only method that checks the view for null. It returns "" before init or when no page is
     * loaded.
     */
    public String getUrl() {
        if (mWebView != null) {
            String url = mWebView.getUrl();
            if (url != null) {
                return url;
            }
        }
        return "";
    }


    public void reload() {
        mWebView.reload();
    }


    public void setActivity(SubSquarePageActivity squarePageActivity) {
        squareJsInterface.setActivity(squarePageActivity);
    }


    public void updateGoodNumByWorkId(String updateWorkId) {
        squareJsInterface.updateGoodNumByWorkId(updateWorkId);
    }

    public void updateCommentNumByWorkId(String updateWorkId) {
        Log.wtf("updateCommentNumByWorkId", "updateWorkId:" + updateWorkId);
        squareJsInterface.updateCommentNumByWorkId(updateWorkId);
    }

    public void userInfoHasSet() {
        squareJsInterface.userInfoHasSet();
    }

    public void closeVideo() {
        squareJsInterface.closeVideo();
    }
}
