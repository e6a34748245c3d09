/*
 * Connects a WebView page with SubSquarePageActivity in both directions. Methods marked
 * @JavascriptInterface are called by page script and forward to the activity, but only after
 * setActivity has stored it; some hop to the UI thread with runOnUiThread and the rest run on the
 * calling thread. The native-to-page methods build "javascript:" URLs and pass them to loadUrl.
 * String arguments go through escapeJsString, and byte arrays become base64 PNG data URIs.
 */
package utils.interfaces;

import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;

import linktop.bw.activity.SubSquarePageActivity;

import utils.common.LogUtils;

public class SquareJsInterface {
    private final WebView webView;
    /**
     * Stays null until setActivity is called; every page callback checks it and silently does
     * nothing while it is null.
     */
    private SubSquarePageActivity activity;

    public SquareJsInterface(WebView webView) {
        this.webView = webView;
    }

    public void setActivity(SubSquarePageActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void selectPhoto() {
        LogUtils.e("selectPhoto ", "selectPhoto  ..............");
        if (activity != null) {
            // Script-bridge calls arrive on a WebView background thread, so the dialog is shown
            // through runOnUiThread rather than directly.
            activity.runOnUiThread(activity::showPhotoChooseDialog);
        }
    }

    @JavascriptInterface
    public void setShareParam(String title, String content, String imgUrl) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                activity.showShareLayout(title, content, imgUrl);
            });
            LogUtils.e("share ", content + "..................share  .............." + imgUrl);
        }
    }

    @JavascriptInterface
    public void updateGoodNum(String workId) {
        if (activity != null) {
            // Unlike selectPhoto, this is forwarded on the calling bridge thread without
            // runOnUiThread.
            activity.updateGoodNum(workId);
        }
    }

    @JavascriptInterface
    public void updateCommentNum(String workId) {
        if (activity != null) {
            activity.updateCommentNum(workId);
        }
    }

    @JavascriptInterface
    public void submitWorkSuccess() {
        if (activity != null) {
            activity.runOnUiThread(activity::submitWorkSuccess);
        }
    }

    @JavascriptInterface
    public void showNoUserInfoDialog() {
        if (activity != null) {
            activity.showNoUserInfoDialog();
        }
    }

    @JavascriptInterface
    public void setIsSwipe(boolean isSwipe) {
        if (activity != null) {
            activity.setIsSwipe(isSwipe);
        }
    }

    public void setImage(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        // The base64 payload is put inside a single-quoted literal without escaping; base64 output
        // contains only letters, digits, '+', '/' and '=', so it cannot end the literal.
        sb.append("javascript:setImage('data:image/png;base64,");
        sb.append(bytesToBase64String(bytes));
        sb.append("')");
        LogUtils.e("", sb.toString().length() + " " + sb.toString() + " ");
        webView.loadUrl(sb.toString());
    }

    /**
     * Null input returns an empty string, so callers still produce a data URI with an empty
     * payload rather than failing.
     */
    String bytesToBase64String(byte[] bytes) {
        String string = "";

        if (bytes == null) {
            return string;
        }

        try {
            // Base64.DEFAULT wraps its output into lines; those line breaks are removed below
            // because a raw newline inside a JavaScript string literal breaks the script.
            byte[] tmp = Base64.encode(bytes, Base64.DEFAULT);

            string = new String(tmp, "UTF-8");

            string = string.replace("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return string;
    }

    // Escapes text placed inside a single-quoted JavaScript string literal
    private String escapeJsString(String s) {
        if (s == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s. A null argument returns null, which
        // concatenation writes into the script as the text null.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 取消分享
     */

    public void onShareCancel() {
        webView.loadUrl("javascript:onShareCancel()");
    }

    /**
     * 分享完成
     */

    public void onShareComplete() {
        webView.loadUrl("javascript:onShareComplete()");
    }

    /**
     * 分享出错
     */

    public void onShareError() {
        webView.loadUrl("javascript:onShareError()");
    }

    public void setAccInfo(String UserName, byte[] h5HeadIcon, String HeadDes, int isFollow) {
        // isFollow is wrapped in quotes, so the page receives it as a string such as '1' rather
        // than a number.
        webView.loadUrl("javascript:setAccInfo('" + escapeJsString(UserName) + "','data:image/png;base64," + bytesToBase64String(h5HeadIcon) + "','" + escapeJsString(HeadDes) + "','" + isFollow + "')");
    }

    public void updateGoodNumByWorkId(String workId) {
        webView.loadUrl("javascript:updateGoodNumByWorkId('" + escapeJsString(workId) + "')");
    }

    public void updateCommentNumByWorkId(String workId) {
        webView.loadUrl("javascript:updateCommentNumByWorkId('" + escapeJsString(workId) + "')");
    }

    public void userInfoHasSet() {
        webView.loadUrl("javascript:userInfoHasSet()");
    }

    public void closeVideo() {
        webView.loadUrl("javascript:closeVideo()");
    }
}
