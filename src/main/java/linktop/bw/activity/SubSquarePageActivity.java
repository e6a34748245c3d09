/*
 * Shows a web page in a WebView run by a SquareController, with a native toolbar, pull-to-refresh,
 * a progress bar and an error image. onCreate attaches the two client classes below to the
 * controller before loading the intent's URL, so every page load reports progress, finish and
 * errors back here. The toolbar title comes from the intent's title or from substrings of the
 * current URL, and back presses step through web history before closing. Public methods let other
 * code open the photo picker, record changed work ids and return result codes; picked images are
 * passed on to the controller as bytes.
 */
package linktop.bw.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendatro.newbonbonbear.R;

import java.io.File;

import linktop.bw.controller.SquareController;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ScrollSwipeRefreshLayout;

import utils.common.Config;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.PathUtils;
import utils.common.TelUtils;
import utils.nets.EventHandlingPoolUtils;

/**
 * @class   SubSquarePageActivity
 *
 * @description 以webview WebView形式显示的页面
 */
public class SubSquarePageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ScrollSwipeRefreshLayout swipeSquare;
    private SquareController squareFragmentController;
    /**
     * Set by changeToolbar when a message URL is seen and never cleared, so from then on every
     * back action closes the activity.
     */
    private boolean isMessagePage;
    private String title;
    /**
     * Set by onReceivedError and cleared only by onRefresh and the toolbar back button; while
     * true, onPageFinished keeps the error image shown and leaves the toolbar title alone.
     */
    private boolean isError;
    /**
     * Camera output target; capturePhoto passes it as EXTRA_OUTPUT, and onActivityResult for
     * request 1 reads temp.jpg under the same image temp path back as bytes.
     */
    private Uri fromFile = Uri.fromFile(new File(Config.getAppFilePath(Config.imageTempPath), "temp.jpg"));
    private ProgressBar mProgressWeb;
    private ImageView ivErrorImg;
    /**
     * Checked in onPageFinished so that a page finishing after onDestroy does not touch the views.
     */
    private boolean isOndestroy;
    public static final String UPDATE_WORK_GOOD = "updateWork_good";
    public static final String UPDATE_WORK_COMM = "updateWork_comm";
    /**
     * Work ids recorded by updateGoodNum and updateCommentNum; while both stay empty, finish sets
     * no result.
     */
    private String goodNumWorkid = "", commentNumWorkid = "";
    /**
     * UPDATE_RESULT is set by finish when a work id was recorded, and UPDATE_HOMEPAGE by
     * submitWorkSuccess.
     */
    public static final int UPDATE_RESULT = 530, FINISH_GGUIDE = 531, UPDATE_HOMEPAGE = 533;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_squarepage);
        WebView wvPager;
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        final String pageUrl = intent.getStringExtra("pageUrl");
        // With no title extra, the title comes from the URL instead; a URL that matches none of
        // changeToolbar's substrings leaves the toolbar unset here.
        if (TextUtils.isEmpty(title)) {
            changeToolbar(pageUrl);
        } else {
            this.initTitleBar(title);
        }

        swipeSquare = findViewById(R.id.swipeRefresh_square);
        wvPager = findViewById(R.id.webView);
        mProgressWeb = findViewById(R.id.progressWeb);
        ivErrorImg = findViewById(R.id.iv_error_img);
        swipeSquare.setViewGroup(wvPager);
        swipeSquare.setOnRefreshListener(this);
        wvPager.requestFocus();
        squareFragmentController = new SquareController();
        squareFragmentController.init(wvPager);
        // Both clients are attached before loadWeb so that the first page's progress, finish and
        // error callbacks already reach this activity.
        squareFragmentController.setWebViewClient(new MyClient());
        squareFragmentController.setWebChromeClient(new MyWebChromeClient());
        squareFragmentController.loadWeb(pageUrl);
        squareFragmentController.setActivity(this);
    }

    /**
     * @description 初始化标题栏
     *
     * @param title 标题文字
     */
    private void initTitleBar(String title) {
        // Every toolbar set up in this class uses the same left button whose listener comes from
        // goBackURL, so the toolbar back button walks web history rather than closing at once.
        this.initToolBar(-11, "default", title, 0, this.goBackURL(), null);
    }

    /**
     * @description 显示网页加载进度
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);

            // Progress 100 hides the bar; any other value, such as 40, makes it visible again if
            // it was hidden and sets it to 40, so each new load shows the bar afresh.
            if (progress == 100) {
                mProgressWeb.setVisibility(View.GONE);
            } else {
                if (mProgressWeb.getVisibility() == View.GONE) {
                    mProgressWeb.setVisibility(View.VISIBLE);
                }
                mProgressWeb.setProgress(progress);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    /**
     * @implement OnRefreshListener实现类
     */
    @Override
    public void onRefresh() {
        // Clearing the flag first lets the reloaded page, if it succeeds, hide the error image and
        // update the title in onPageFinished.
        isError = false;
        squareFragmentController.reload();
    }

    /**
     * @description 处理网页跳转、加载完成及加载错误
     */
    private class MyClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {

            if (isOndestroy) {
                return;
            }
            LogUtils.e("setWebViewClient", "onPageFinished......:" + url);
            // After an error the error image stays up and the title keeps its last value; the
            // refresh spinner is stopped either way.
            if (!isError) {
                changeToolbar(url);
                ivErrorImg.setVisibility(View.GONE);
            }
            swipeSquare.setRefreshing(false);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.e("setWebViewClient", "onPageStarted.....:" + url);
            if ((url.startsWith("http")) || (url.startsWith("https")) || (url.startsWith("file"))) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.e("setWebViewClient", "shouldOverrideUrlLoading.....:" + url);
            // Web and file URLs load in this same WebView; any other scheme is consumed (returns
            // true) so the WebView never tries to open it, and only tel: gets handling.
            if ((url.startsWith("http:")) || (url.startsWith("https:")) || (url.startsWith("file:"))) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                if (url.startsWith("tel:")) {
                    // The number is the URL with its "tel:" prefix removed; the call starts only
                    // when the dialog's positive button is pressed, and the negative button is
                    // given no listener.
                    final String phoneNum = url.replace("tel:", "");
                    final BaseDialog dialog = new BaseDialog(SubSquarePageActivity.this);
                    dialog.setTitle(R.string.comment);
                    dialog.setMessage("确定要拨打客服电话吗？");
                    dialog.setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TelUtils.callToWatch(SubSquarePageActivity.this, phoneNum);
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(null);
                }
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Besides showing the error image, this flag stops the next onPageFinished from hiding
            // it or changing the title.
            isError = true;
            ivErrorImg.setVisibility(View.VISIBLE);
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * @description 切换标题栏
     *
     * @param url
     *            web的地址
     */
    private void changeToolbar(String url) {
        // Checks run in order and the first match wins, so a URL such as ".../workList?type=my"
        // gets the mine title, not the workList one, because it contains "my"; a URL matching none
        // leaves the toolbar unchanged.
        if (url.contains("my")) {
            this.initToolBar(-11, "default", this.getString(R.string.mine), 0, this.goBackURL(), null);
        } else if (url.contains("viewMyWork")) {
            this.initToolBar(-11, "default", this.getString(R.string.my_work), 0, this.goBackURL(), null);
        } else if (url.contains("workList")) {
            this.initToolBar(-11, "default", this.getString(R.string.view_my_work), 0, this.goBackURL(), null);
        } else if (url.contains("viewTask")) {
            this.initToolBar(-11, "default", this.getString(R.string.view_task), 0, this.goBackURL(), null);
        } else if (url.contains("publicWork")) {
            this.initToolBar(-11, "default", this.getString(R.string.commit_work), 0, this.goBackURL(), null);
        } else if (url.contains("findTaskList")) {
            this.initToolBar(-11, "default", this.getString(R.string.square), 0, this.goBackURL(), null);
        } else if (url.contains("message") || url.contains("systemMessage")) {
            this.isMessagePage = true;
            this.initToolBar(-11, "default", this.getString(R.string.message_management), 0, this.goBackURL(), null);
        }
    }

    /**
     * @description 初始化标题栏
     *
     * @param leftIcon
     *            左边按钮的图标
     * @param leftTag
     *            左边按钮的标签
     * @param title
     *            标题
     * @param rightIcon
     *            右边按钮的图标
     * @param leftListener
     *            左边按钮的listener监听
     * @param rightIconlisten
     *            右边按钮的listener监听
     */
    public void initToolBar(int leftIcon, String leftTag, String title, int rightIcon, View.OnClickListener leftListener,
                            View.OnClickListener rightIconlisten) {
        // Fills the three toolbar slots in turn; the centre slot gets only the title and no
        // listener, and the right slot gets an empty label.
        this.setToolbar(TOOL_LEFT, leftIcon, leftTag, leftListener);
        this.setToolbar(TOOL_CENTER, 0, title, null);
        this.setToolbar(TOOL_RIGHT, rightIcon, "", rightIconlisten);
    }

    /**
     * @description 以url形式进行分享的接口
     */
    private View.OnClickListener toShareURL() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
    }

    /**
     * @description 左上角返回按钮的listener
     */
    public View.OnClickListener goBackURL() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the error flag means that, if the previous page loads without error,
                // its finish hides the error image again.
                isError = false;
                goBackWeb();
            }
        };
    }

    /**
     * @description 返回页面
     */
    private void goBackWeb() {
        // The controller's goBackWeb runs first even on a message page, and the activity closes
        // when that call returns false or when isMessagePage is set.
        if (!squareFragmentController.goBackWeb() || isMessagePage) {
            this.finish();
        }
    }

    /**
     * @description 显示分享页面
     *
     * @param text
     *            分享的文字
     * @param picUrls
     *            分享的图片
     * @param urlForShare
     *            分享的URL地址
     */
    public void showShareLayout(String text, String picUrls, String urlForShare) {
        // Only logs the three values.
        LogUtils.wtf("showShareLayout", "text:" + text + "\npicUrls:" + picUrls + "\nurlForShare:" + urlForShare);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Hardware back takes the same path as the toolbar back button, except that isError is
            // not cleared here, and returns false without passing the key on.
            this.goBackWeb();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        KeyBoardUtils.hideKeybord(this);
        // A result is set only when at least one work id was recorded; both extras are always put,
        // one of them possibly empty, and this also replaces a result code set earlier, such as
        // the one from submitWorkSuccess.
        if (!TextUtils.isEmpty(goodNumWorkid) || !TextUtils.isEmpty(commentNumWorkid)) {
            Intent intent = new Intent();
            intent.putExtra(UPDATE_WORK_GOOD, goodNumWorkid);
            intent.putExtra(UPDATE_WORK_COMM, commentNumWorkid);
            this.setResult(UPDATE_RESULT, intent);
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The video is closed only when the page was opened with the FAQ string as its title;
        // pages titled from their URL never match here.
        if (!TextUtils.isEmpty(title) && getString(R.string.faq).equals(title)) {
            squareFragmentController.closeVideo();
        }
        super.onPause();
    }

    /* 由评论界面(只包含了评论操作)返回时,更新点赞数 */
    public void updateGoodNum(String workid) {
        this.goodNumWorkid = workid;
    }

    /* 由评论界面(只包含了评论操作)返回时,更新评论数 */
    public void updateCommentNum(String workid) {
        this.commentNumWorkid = workid;
    }

    @Override
    protected void onDestroy() {
        isOndestroy = true;
        super.onDestroy();
    }

    /**
     * @description 显示拍照/相册选择对话框
     */
    public void showPhotoChooseDialog() {
        // Each of the three buttons dismisses the dialog; camera and album first start their
        // activities with request codes 1 and 2, which onActivityResult handles.
        final Dialog dialog = new Dialog(this, R.style.squareDialog);
        dialog.setContentView(R.layout.layout_choose_head);

        dialog.findViewById(R.id.babyhead_btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                capturePhoto();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.babyhead_btn_choosephoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePhto();
                dialog.dismiss();
            }
        });
        /* 取消 */
        dialog.findViewById(R.id.babyhead_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * @description 拍照
     */
    public void capturePhoto() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
        startActivityForResult(intent, 1);
    }

    /**
     * @description 从相册选择图片
     */
    public void choosePhto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results reach the photo branches; result code 733 calls userInfoHasSet
        // whatever the request code, which covers MoreSetActivity opened with request 0 by
        // showNoUserInfoDialog.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) { /*如果拍照*/
                byte[] bytes = EventHandlingPoolUtils.newInstance().getimage(Config
                        .getAppFilePath(Config.imageTempPath, "temp.jpg"));
                squareFragmentController.setImage(bytes);
            } else if (requestCode == 2) { /*如果是直接从相册获取*/
                // A picked image arrives as a content URI, so it is turned into a file path and
                // read off the UI thread in getBm rather than here.
                getBm(data.getData());
            }
        } else if (resultCode == 733) {
            this.squareFragmentController.userInfoHasSet();
        }
    }

    /**
     * @description 在后台读取所选图片并交给页面
     *
     * @param uri
     *            地址
     */
    private void getBm(final Uri uri) {
        AsyncTask<Void, Void, byte[]> mTask = new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                byte[] bytes = null;
                // Reading the file runs in doInBackground; onPostExecute hands the bytes to the
                // controller on the UI thread and does nothing when the file did not exist and
                // bytes stayed null.
                String img_path = PathUtils.getPath(SubSquarePageActivity.this, uri);
                LogUtils.e("", "img_path:" + img_path);
                if (new File(img_path).exists()) {
                    bytes = EventHandlingPoolUtils.newInstance().getimage(img_path);
                }
                return bytes;
            }

            @Override
            protected void onPostExecute(byte[] bm) {
                LogUtils.e("", "onPostExecute Bitmap:" + bm);
                if (bm != null) {
                    squareFragmentController.setImage(bm);
                }
            }
        };
        mTask.execute();
    }

    /**
     * @description 提交作品后,返回设置
     */
    public void submitWorkSuccess() {
        // finish runs next and keeps this result code only when no work id was recorded.
        setResult(UPDATE_HOMEPAGE);
        this.finish();
    }

    /**
     * @description 显示没有用户信息的弹窗
     */
    public void showNoUserInfoDialog() {
        Intent intent = new Intent();
        intent.setClass(this, MoreSetActivity.class);
        intent.putExtra("extra", 1);
        // Opens the settings screen with "extra" set to 1; when it returns with result code 733,
        // onActivityResult tells the controller that user info has been set.
        this.startActivityForResult(intent, 0);
    }

    /**
     * @description 设置是否允许下拉刷新
     */
    public void setIsSwipe(boolean b) {
        // Guards against the swipe layout not yet being assigned, as happens before onCreate has
        // found the views.
        if (swipeSquare != null) {
            swipeSquare.setCanSwipe(b);
        }
    }

}
