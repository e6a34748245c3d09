/*
 * Lets the signed-in user view and edit account details (name, gender, e-mail, head image) and
 * sign out. onCreateView fills a RecyclerView from the local user record. An AccountInfoTask
 * download then refreshes it from the server, and a DownloadFileRunnable fetches the head image,
 * whose result comes back through mHandler. Edits from the row dialogs and the image picker only
 * change the in-memory userInfo, headIconBitmap and changeInfo; nothing is sent until the host
 * calls saveAccountInfo, which uploads the image first when one is held and then the account
 * record. onAttach must run first, since most methods use moreSetActivity.
 */
package linktop.bw.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.API.CSSApi;
import com.zendatro.newbonbonbear.R;
import com.zendatro.oauth.MiscUtil;
import com.zendatro.requestParam.FileEnum;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MoreSetActivity;
import linktop.bw.activity.SMSFogortActivity;
import linktop.bw.activity.SMSLoginActivity;
import linktop.bw.adapters.AccAndSecRecyclerAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.BottomWindow;
import linktop.bw.uis.HeadImagePopWin;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.BitmapUtil;
import utils.common.CheckUtil;
import utils.common.Config;
import utils.common.DevListUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.UserInfoManager;
import utils.interfaces.onGetInfoWithCssResultListenner;
import utils.nets.AccountInfoTask;
import utils.nets.DownloadFileRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.HttpUtils;
import utils.nets.PushManage;
import utils.nets.UpLoadFileTask;
import utils.objects.CssDocumentObject;
import utils.objects.UserInfo;
import utils.viewholders.BaseViewHolder;

/**
 * 账号与保密
 */
public class AccAndSecFragment extends BaseFragment implements View.OnClickListener, BaseViewHolder.RecyclerItemClickListener, UpLoadFileTask.OnUploadFileListner {


    /**
     * Set only when the host is a MoreSetActivity; otherwise it stays null, and changeGender,
     * setUserInfo and signout return early.
     */
    private MoreSetActivity moreSetActivity;
    /**
     * Created anew on each head-image click; onActivityResult reuses the last one to read the
     * picked image.
     */
    private HeadImagePopWin headImagePopWin;
    /**
     * Text field of the most recently built edit dialog, rebound by each initView(int, String)
     * call and read by that dialog's positive button.
     */
    private EditText edText;

    /**
     * Working copy of the account: replaced by initData with the stored record, then changed by
     * the edit dialogs and the download callback.
     */
    private UserInfo userInfo = new UserInfo();

    private View viewAnchor;
    /**
     * Head image currently held; when non-null, saveAccountInfo uploads it before the account
     * data, and onDestroy recycles it.
     */
    private Bitmap headIconBitmap = null;
    /**
     * Set true when a new image is picked in onActivityResult and cleared when mHandler case 6
     * applies an image; the host reads and sets it through getChangeInfo and setChangeInfo.
     */
    private boolean changeInfo = false; //true 表示修改了数据
    /**
     * The same id is passed to UpLoadFileTask.setParams and DownloadFileRunnable.setParams for the
     * head image.
     */
    private final static String UPLOAD_IMG_DEVID = "c2000085";

    private AccAndSecRecyclerAdapter mAdapter;
    /**
     * Row titles from R.array.acc_and_sec, also used as edit-dialog titles indexed by type.
     */
    private String[] listArrays;
    /**
     * Shown during saveAccountInfo and cancelled when the upload fails or upResult arrives.
     */
    private ProgressDialog progressDialog;


    public AccAndSecFragment() {
        changeInfo = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MoreSetActivity) {
            moreSetActivity = (MoreSetActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Loaded before initData, which passes it to the adapter.
        listArrays = getResources().getStringArray(R.array.acc_and_sec);
        View view = inflater.inflate(R.layout.fragment_acc_and_sec, container,
                false);
        // initView must run before initData, because initData calls mAdapter.setData and mAdapter
        // is created in initView.
        initView(view);
        initData();
        return view;
    }


    private void initView(View view) {
        viewAnchor = view.findViewById(R.id.view_anchor);
        view.findViewById(R.id.btn_signout).setOnClickListener(this);
        RecyclerView mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(moreSetActivity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new AccAndSecRecyclerAdapter(this);
        mAdapter.setOnItemClickListerner(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }


    private void initData() {
        // The local record is used first, so the list shows stored values before the server
        // replies.
        userInfo = getUserInfo();
        String number = userInfo.getPhone();
        // The cached head image is stored on the SD card under the phone number, the same key that
        // saveBitmap uses in this class.
        headIconBitmap = BitmapUtil.getBitmapFromSdCard(number);

        String[] strings = userInfo.getStringArray();
        mAdapter.setData(true, listArrays, strings);
        if (headIconBitmap != null)
            mAdapter.setHeadImageBitmap(headIconBitmap);


        // Eleven-slot attribute array: phone, name, e-mail, gender and head image file, then six
        // null slots; uplaodAccounInfo builds the same layout but puts the account string in the
        // first slot.
        String[] att = new String[]{number, userInfo.getName(), userInfo.geteMail(), userInfo.getGender(), userInfo.getHeadImgFile(), null, null, null, null, null, null};
        CssDocumentObject object = CssDocumentObject.newInstance();
        byte[] bytes = object.getBytearray(true, att);
        // Only downResult does work for this task; upResult is left empty.
        AccountInfoTask task = new AccountInfoTask(false, true, number, bytes, moreSetActivity, null, userInfo, new onGetInfoWithCssResultListenner() {
            @Override
            public void upResult(boolean result) {

            }

            @Override
            public void downResult(Context context, byte[] Result, UserInfo userInfo) {

                // A null result leaves the locally loaded values in place.
                if (Result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(Result));
                        LogUtils.wtf("jsonObj", "" + jsonObject);
                        // optString does not throw for absent keys; it returns its default, which
                        // then overwrites the local field.
                        String accName = jsonObject.optString("accName");
                        String gender = jsonObject.optString("gender");
                        String eMail = jsonObject.optString("email");
                        String headImgR = jsonObject.optString("img_r");

                        userInfo.setName(accName);
                        userInfo.setGender(gender);
                        userInfo.seteMail(eMail);
                        userInfo.setHeadImgFile(headImgR);
                        LogUtils.e("downResult", "downResult:" + userInfo.toString());
                        // Server values are written back to the local database before the list is
                        // refreshed.
                        setUserInfo();
                        mAdapter.setData(true, listArrays, userInfo.getStringArray());
                        String imgFile = userInfo.getHeadImgFile();
                        // The download result arrives on mHandler as LOAD_RESULT, and the file
                        // goes under the app image path set below.
                        DownloadFileRunnable runnable = new DownloadFileRunnable(moreSetActivity, mHandler);
                        runnable.setParams(UPLOAD_IMG_DEVID, userInfo.getPhone(), imgFile, "0", FileEnum.PRIVATEFILE);
                        runnable.setPrifixPath(Config.getAppFilePath(Config.imagePath));
                        // Runs the download through the shared pool instead of inside this
                        // callback.
                        EventHandlingPoolUtils.newInstance().execute(runnable);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        task.execute();

    }

    /**
     * Case LOAD_RESULT reloads the saved head image from the SD card when arg1 is 1. Case 6 takes a
     * bitmap from the "image" extra, shows it, saves it under the phone number and clears
     * changeInfo.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloadFileRunnable.LOAD_RESULT:
                    // An arg1 of 1 makes the handler read the image back from the SD card under
                    // the phone number, not from the message itself.
                    if (msg.arg1 == 1) {
                        String phone = userInfo.getPhone();
                        headIconBitmap = BitmapUtil.getBitmapFromSdCard(phone);
                        if (headIconBitmap != null)
                            mAdapter.setHeadImageBitmap(headIconBitmap);
                    }
                    break;
                case 6:
                    Bitmap bitmap = msg.getData().getParcelable("image");
                    if (bitmap != null) {
                        headIconBitmap = bitmap;
                        LogUtils.wtf("handleMessage -headIconBitmap", "" + headIconBitmap);
                        mHandler.postDelayed(() -> {
                            // Recycles the delivered bitmap after 300 ms only if a later case-6
                            // message has replaced headIconBitmap, so the bitmap currently held is
                            // not recycled here.
                            if (!bitmap.isRecycled() && bitmap != headIconBitmap) {
                                bitmap.recycle();
                            }
                        }, 300);
                        mAdapter.setHeadImageBitmap(headIconBitmap);
                        BitmapUtil.saveBitmap(headIconBitmap, userInfo.getPhone());
                        changeInfo = false;
                    }
                    break;

                default:
                    break;
            }
        }


    };

    /**
     * Shows two choices from R.array.gender at viewAnchor; picking one sets the gender, refreshes
     * the list and closes the window.
     */
    private void changeGender(View v) {
        if (moreSetActivity == null) {
            return;
        }
        final String[] genderArray = getResources().getStringArray(R.array.gender);
        BottomWindow boy = new BottomWindow(moreSetActivity);
        boy.setOneItem(genderArray[0], (v1) -> {
            userInfo.setGender(genderArray[0]);
            mAdapter.setData(false, listArrays, userInfo.getStringArray());
            mAdapter.notifyDataSetChanged();
            boy.dismiss();
        });
        boy.setTwoItem(genderArray[1], (v2) -> {
            userInfo.setGender(genderArray[1]);
            mAdapter.setData(false, listArrays, userInfo.getStringArray());
            mAdapter.notifyDataSetChanged();
            boy.dismiss();
        });
        boy.show(viewAnchor, Gravity.NO_GRAVITY);


    }

    /**
     * type is the row position minus one: 0 edits the name and 2 the e-mail. For example, tapping
     * row 3 gives type 2, so the title is listArrays[2] and the input is checked with
     * CheckUtil.isEmail.
     */
    private void showChangeInfoDialog(final int type, String value) {

        BaseDialog dialog = new BaseDialog(moreSetActivity);
        dialog.setTitle(listArrays[type]);
        dialog.setCustomView(initView(type, value));

        dialog.setNegativeButton(null);
        dialog.setPositiveButton(v -> {
            String editText = edText.getText().toString();
            // Empty input keeps the dialog open and shows a toast; an invalid e-mail does the same
            // further down.
            if (edText.getText().length() == 0) {
                ToastUtil.show(moreSetActivity, "输入信息不能为空");
                return;
            }
            if (type == 0) {
                userInfo.setName(editText);
            } else if (type == 2) {
                if (!CheckUtil.isEmail(editText)) {
                    ToastUtil.show(moreSetActivity, "输入邮箱地址格式错误");
                    return;
                } else {
                    userInfo.seteMail(editText);
                }

            }

            // Only the in-memory userInfo changes here; persisting happens later through
            // saveAccountInfo.
            KeyBoardUtils.hideKeybord(moreSetActivity);
            mAdapter.setData(false, listArrays, userInfo.getStringArray());
            mAdapter.notifyDataSetChanged();
            dialog.dismiss();
        });


    }

    /**
     * Each call inflates a fresh layout and rebinds edText, so the dialog's positive button reads
     * the field built for it.
     */
    private View initView(int type, String value) {
        View contectView = (LayoutInflater.from(moreSetActivity))
                .inflate(R.layout.layout_edittext, null);
        edText = (EditText) contectView
                .findViewById(R.id.editText1);

        if (value != null)
            edText.setText(value);
        if (type == 2) {
            edText.setHint("请输入电子邮箱");
            edText.setInputType(android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            edText.setHint("请输入昵称");
            // Any type other than 2 is treated as a nickname and gets a limit of 16 through
            // CheckUtil.insertLimit.
            CheckUtil.insertLimit(edText, 16);
        }

        return contectView;
    }

    /*读取用户信息*/
    private UserInfo getUserInfo() {
        // The stored account string keys the database lookup, and MiscUtil.getNumber derives the
        // phone number from it. A missing record yields a blank UserInfo, so callers never receive
        // null.
        String number = SPUtils.getAccountString(moreSetActivity, "_userI");
        UserInfoManager manager = new UserInfoManager.Builder(moreSetActivity).build();
        UserInfo mInfo = manager.queryUserInfo(number);
        if (mInfo == null) {
            mInfo = new UserInfo();
        }
        mInfo.setPhone(MiscUtil.getNumber(number));
        return mInfo;
    }

    /*更新用户信息*/
    private void setUserInfo() {
        if (moreSetActivity == null) {
            return;
        }
        // Checks whether the record exists first, so an existing record is updated rather than
        // inserted again.
        String number = SPUtils.getAccountString(moreSetActivity, "_userI");
        boolean isAdd = new UserInfoManager.Builder(moreSetActivity).build()
                .isUserInfoExist(number);

        UserInfoManager manager = new UserInfoManager.Builder(moreSetActivity)
                .build().setUserInfo(userInfo);

        if (isAdd) {
            manager.update(number);
        } else {
            manager.insert(number);
        }

    }

    @Override
    public void onClick(View v) {
        // Two independent checks: the head image view opens the picker and the sign-out button
        // signs out.
        if (v.getId() == R.id.img_head) {
            changeHeadImg();
        }

        if (v.getId() == R.id.btn_signout) {
            signout();
        }
    }

    //退出登录
    private synchronized void signout() {
        if (moreSetActivity == null) {
            return;
        }
        // When a push binding exists it is removed first. exit runs only on a 200 result; -1 shows
        // a network message and other codes a failure message, leaving the user signed in.
        if (SPUtils.getBindPushBoolean(moreSetActivity)) {
            new PushManage().executeUnBindPush(moreSetActivity, ( resultCode, resultMSG) -> {
                if (resultCode == 200) {
                    exit();
                } else if (resultCode == -1) {
                    ToastUtil.show(moreSetActivity, R.string.check_net);
                } else {
                    ToastUtil.show(moreSetActivity, R.string.signout_fail);
                }
            });
        } else {
            exit();
        }
    }

    private void exit() {
        // Clears the cached API state, the push flag, the login flags and the device list, starts
        // the login screen, then finishes this activity and calls finishActivities on the
        // application.
        CSSApi.clearCache(moreSetActivity);
        HttpUtils.newInstance(moreSetActivity)
                .nullCssApi();
        SPUtils.setBindPushBoolean(moreSetActivity, false);
        SPUtils.put(moreSetActivity, "isNewLogin", false);
        SPUtils.useropenTips(moreSetActivity);
        DevListUtil.getInstance().clear();
        startActivity(new Intent(moreSetActivity, SMSLoginActivity.class));
        BearApplication.deviceId = "";
        moreSetActivity.finish();
        BearApplication.getInstance().finishActivities();

    }

    public void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    /**
     * Positions the popup at the adapter's head image view; onActivityResult later hands the
     * picker result to this popup.
     */
    private void changeHeadImg() {
        headImagePopWin = new HeadImagePopWin(moreSetActivity);
        headImagePopWin.setShowLocation(mAdapter.getHeadImg());
        headImagePopWin.setLayout();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("AccAndSecFragment", "onActivityResult:" + resultCode);
        // Only successful results are handled; the popup decodes the image from data, and the
        // bitmap is kept for saveAccountInfo.
        if (resultCode == Activity.RESULT_OK) {
            headImagePopWin.setShowView(mAdapter.getHeadImg());
            headImagePopWin.onImageResult(requestCode, data);
            /*得到头像  返回bitmap后，必须要做判空*/
            headIconBitmap = headImagePopWin.getBitmap();
            if (headIconBitmap != null) {
                mAdapter.setHeadImageBitmap(headIconBitmap);
                changeInfo = true;
            }

        }

    }

    @Override
    public void onItemClick(View view, int position) {
        changeInfo(position, view);
    }


    /**
     * Row mapping: 0 head image, 1 name, 2 gender, 3 e-mail, 4 nothing, 5 opens SMSFogortActivity
     * with the phone number.
     */
    private void changeInfo(int position, View view) {
        switch (position) {
            case 0:
                changeHeadImg();
                break;
            case 1:
            case 3:
                showChangeInfoDialog(position - 1, null);
                break;
            case 2:
                changeGender(view);
                break;
            case 4:
                break;
            case 5:
                Intent intent = new Intent(moreSetActivity, SMSFogortActivity.class);
                String userInfo = SPUtils.getAccountString(moreSetActivity, "_userI");
                // The part of the account string before the first @ is turned into a number; an
                // empty result means the screen is not started.
                String[] split = userInfo.split("@");
                String key = split[0];
                String number = MiscUtil.getNumber(key);
                if (!TextUtils.isEmpty(number)) {
                    intent.putExtra("number", number);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycled here so its pixel memory is released together with the fragment.
        if (headIconBitmap != null) {
            headIconBitmap.recycle();
            headIconBitmap = null;
        }

    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void setChangeInfo(boolean changeInfo) {
        this.changeInfo = changeInfo;
    }

    public boolean getChangeInfo() {
        return changeInfo;
    }

    /**
     * Host entry point for persisting edits. Any earlier progress dialog is cancelled before a new
     * non-cancellable one is shown.
     */
    public void saveAccountInfo() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(moreSetActivity);
        progressDialog.setMessage(moreSetActivity.getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // With an image held, saving takes two steps: upload the bitmap, then send the account
        // data from getUploadResult. Without an image, it goes straight to uplaodAccounInfo.
        if (headIconBitmap != null) {
            //改变头像
            String phone = userInfo.getPhone();
            UpLoadFileTask fileTask = new UpLoadFileTask(moreSetActivity, 1);
            fileTask.setBitmap(headIconBitmap);
            fileTask.setParams(UPLOAD_IMG_DEVID, phone, "img", FileEnum.PRIVATEFILE, "0");
            fileTask.setOnUploadFileListner(this);
            fileTask.execute();
        } else {
            uplaodAccounInfo();
        }


    }


    @Override
    public void getUploadResult(int resultCode, String resultMsg, String fileId, String bucket) {
        // On 200 the returned bucket becomes the head image file, so the account record sent next
        // refers to the upload.
        if (resultCode == 200) {
            userInfo.setHeadImgFile(bucket);
            uplaodAccounInfo();
        } else {
            if (progressDialog != null) progressDialog.cancel();
            ToastUtil.show(moreSetActivity, "数据上传失败");

        }

    }

    /**
     * Saves the held bitmap locally under the phone number, then sends the account record.
     */
    private void uplaodAccounInfo() {
        String phone = userInfo.getPhone();
        if (headIconBitmap != null) {
            BitmapUtil.saveBitmap(headIconBitmap, phone);
        }
        String accountString = SPUtils.getAccountString(moreSetActivity, "_userI");
        // The first slot holds the raw account string here, not the phone number used in initData.
        String[] att = new String[]{accountString, userInfo.getName(), userInfo.geteMail(), userInfo.getGender(), userInfo.getHeadImgFile(), null, null, null, null, null, null};
        CssDocumentObject object = CssDocumentObject.newInstance();
        byte[] bytes = object.getBytearray(true, att);
        AccountInfoTask task = new AccountInfoTask(true, true, phone, bytes, moreSetActivity, BearApplication.deviceId, userInfo, new onGetInfoWithCssResultListenner() {
            @Override
            public void upResult(boolean result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                // On success the record is saved locally and the host finishes and refreshes its
                // main screen; on failure the edits stay in memory.
                if (result) {
                    setUserInfo();
                    moreSetActivity.finishAndUpdateMainAct();

                } else {
                    ToastUtil.show(moreSetActivity, "上传失败");
                }

            }

            @Override
            public void downResult(Context context, byte[] Result, UserInfo userInfo2) {

            }
        });
        task.execute();
    }
}
