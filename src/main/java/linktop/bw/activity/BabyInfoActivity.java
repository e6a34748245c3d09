/*
 * Lets a user view and edit one device's child profile (name, sex, birthday, grade, portrait) and
 * upload it. onCreate fills the screen from the device map entry chosen by editorID and starts a
 * portrait download, whose result arrives in the handler. Each row opens a dialog or bottom window
 * that writes the confirmed choice back into its TextView and sets isChangeInfo; a picked photo
 * sets isAVAchanged. Saving reads the TextViews, uploads the photo first when it changed, then
 * uploads the profile with the returned receipt, and the handler finishes the screen on success.
 * finish always hands devInfo back to the caller with result code 99.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.BottomWindow;
import linktop.bw.uis.HeadImagePopWin;
import linktop.bw.uis.RoundImageView;
import linktop.bw.uis.ToastUtil;

import utils.common.BitmapUtil;
import utils.common.CheckUtil;
import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.PermissionUtils;
import utils.common.SPUtils;
import utils.nets.DownloadImageRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.UploadDevInfoRunnable;
import utils.nets.UploadDeviceNameRunn;
import utils.nets.UploadImageRunnable;
import utils.objects.Device;

public class BabyInfoActivity extends BaseActivity implements View.OnClickListener {
	 public static final int CAMERA_AVA = 1;
	 public final static int PHOTO_AVA=2;
	 public final static int COMPLETE_AVA=3;
	 private PermissionUtils permissionUtils; 
	 
	 private TextView babyinfo_tv_nickname;
	 private TextView babyinfo_tv_birthday;
	 private TextView babyinfo_tv_sex;
	 private TextView babyinfo_tv_grade;
	 private Button babyinfo_btn_save;
	 private TextView textView;
	 private RoundImageView rvbPortrait;
	 private HeadImagePopWin headImagePopWin;
	 private BaseDialog baseDialog;
	 /**
	  * Starts as the device map entry loaded in initData and is replaced by the Device built in
	  * uploadDevInfo; it stays null when initData returns early.
	  */
	 private Device devInfo;
	 /**
	  * Sent with the profile upload; it comes from the loaded device, from SPUtils in SaveDate, or
	  * from the portrait upload reply in the handler.
	  */
	 private String receipt;
	 private String admin;
	 private String qrCode;
	 private String timeFormat;
	 private Device.Builder builder;
	 private String babySex;
	 private String nameOfKid;
	 private String babybirthday;
	 private String babyGrade;
	 private View viewAnchor;
	 /**
	  * Stays false when initData returns early, so onClick then rejects every click with a toast.
	  */
	 private boolean isBindDev;
	 /**
	  * Null means a default boy or girl drawable is showing, which is why a sex change swaps the
	  * image only while this is null.
	  */
	 private Bitmap portraitBitmap;

	private String editorID;

	 /**
	  * Set only when a confirmed dialog value differs from what its TextView showed; together with
	  * isAVAchanged it decides whether leaving asks to save.
	  */
	 private boolean isChangeInfo;

	 private boolean isAVAchanged = false;

	 /**
	  * True once the grade spinner's last entry is picked, so the confirm button reads the
	  * free-text field instead of the spinner value.
	  */
	 private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isChangeInfo = false;
		setContentLayout(R.layout.activity_baby_info);
		DevListUtil.getInstance().refresh(getApplicationContext(), false);
		// initUI must run before initData, which writes into the views it looks up.
		initUI();
		initTitleBar();
		initData();

	}

	private void initTitleBar() {

		setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, (v) -> {
			if (isChangeInfo || isAVAchanged) {
				showExistDilog();
			} else {
				finish();
			}
		});

		setToolbar(TOOL_CENTER, 0, getString(R.string.baby_info), null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also prompts when only the portrait changed. The toolbar back button does
		// the same.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isChangeInfo || isAVAchanged) {
				showExistDilog();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every exit, whether after a save, a discard or no change, returns devInfo with result 99:
	 * after a successful save it is the Device built in uploadDevInfo, otherwise the one loaded in
	 * initData.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("dev", devInfo);
		setResult(99, intent);
		super.finish();
	}

	private void initUI() {
		rvbPortrait = findViewById(R.id.babyinfo_image_headimage);
		rvbPortrait.setOnClickListener(this);
		findViewById(R.id.babyinfo_nicknamelayout).setOnClickListener(this);
		babyinfo_tv_nickname = findViewById(R.id.babyinfo_tv_nickname);
		textView = findViewById(R.id.textView1);
		findViewById(R.id.babyinfo_sex_layout).setOnClickListener(this);
		babyinfo_tv_sex = findViewById(R.id.babyinfo_tv_sex);
		findViewById(R.id.babyinfo_birthdaylayout).setOnClickListener(this);
		babyinfo_tv_birthday = findViewById(R.id.babyinfo_tv_birthday);
		findViewById(R.id.babyinfo_gradelayout).setOnClickListener(this);
		babyinfo_tv_grade = findViewById(R.id.babyinfo_tv_grade);
		babyinfo_btn_save = findViewById(R.id.babyinfo_btn_save);

		viewAnchor = findViewById(R.id.vAnchor);

		babyinfo_btn_save.setOnClickListener(this);

		permissionUtils = new PermissionUtils();

	}

	private void initData() {
		String currentId = BearApplication.deviceId;
		editorID = getIntent().getStringExtra("editorID");
		// A missing or empty extra means the currently selected device is edited.
		if (editorID == null || "".equals(editorID))
			editorID = currentId;
        LogUtils.e("---BabyInfo---", "editorID: "  + editorID +", currentId: " + currentId );
		// On any early return the views keep their layout defaults and devInfo stays null.
		if (DevListUtil.getInstance().deviceMap == null || DevListUtil.getInstance().deviceMap.size() == 0 || currentId == null || editorID == null)
			return;
		if (!DevListUtil.getInstance().deviceMap.containsKey(editorID)) {
			return;
		}
		devInfo = DevListUtil.getInstance().deviceMap.get(editorID);
		nameOfKid = devInfo.getNameOfKid();
		admin = devInfo.getAdmin();
		qrCode = devInfo.getQrCode();
		timeFormat = devInfo.getTimeFormat();
		String birthday = devInfo.getBirthday();
		String grade = devInfo.getGrade();
		String sex = devInfo.getSex();
		receipt = devInfo.getReceipt();
        isBindDev = BearApplication.getInstance().isBindDev(devInfo.getDevice_id());
		boolean isBoy = false;
		// A sex value that is null, the literal "null", empty or equal to the boy string counts as
		// boy; anything else keeps its text and gets the girl portrait.
		if ("null".equals(sex) || TextUtils.isEmpty(sex)
				|| getString(R.string.boy).equals(sex)) {
			sex = getString(R.string.boy);
			isBoy = true;
		}
		// SaveDate reads these TextViews back, so whatever is shown here, placeholders included,
		// is what a later save uploads.
		babyinfo_tv_nickname.setText(nameOfKid == null ? getString(R.string.name_of_kid_default) : nameOfKid);
		babyinfo_tv_birthday.setText(birthday == null ? getString(R.string.not_set) : birthday);
		babyinfo_tv_sex.setText(sex);
		babyinfo_tv_grade.setText(grade == null ? getString(R.string.not_set) : grade);
		// Users not bound to the device see no save button or hint, and onClick rejects their
		// edits.
		if (!isBindDev) {
			babyinfo_btn_save.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
		}

		// The cached portrait shows at once; the download started below may replace it through
		// handler case 6.
		portraitBitmap = BitmapUtil.getBitmapFromSdCard(editorID);
		LogUtils.e("---Baby_initData", "bitmap: " + portraitBitmap);
		if (portraitBitmap == null) {
			rvbPortrait.setImageResource(isBoy ? R.drawable.ic_portrait_default_boy : R.drawable.ic_portrait_default_girl);
		} else {
			rvbPortrait.setImageBitmap(portraitBitmap);
		}

		DownloadImageRunnable downLoadRun = new DownloadImageRunnable(getBaseContext(), handler, editorID);
		downLoadRun.setReceipt(DevListUtil.getInstance().deviceMap.get(editorID).getReceipt());
		LogUtils.e("+++", "getReceipt： " +  DevListUtil.getInstance().deviceMap.get(editorID).getReceipt());
		EventHandlingPoolUtils.newInstance().execute(downLoadRun);
	}


	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The portrait chooser opens here only when PermissionUtils reports the request as
		// granted.
		if (permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)) {
            BabyHeadimageChoose();
		}
	}


	@Override
	public void onClick(View v) {
	    // Non-bound users get a toast for every click, including the save button.
	    if (!isBindDev) {
	        ToastUtil.show(getBaseContext(), "您是宝贝的关注成员，无法修改宝贝信息");
	        return;
        }
		switch (v.getId()) {
            case R.id.babyinfo_image_headimage:
                // When checkPermissions returns false, the chooser can still open later from
                // onRequestPermissionsResult.
                if (permissionUtils.checkPermissions(this))
                    BabyHeadimageChoose();
                break;
            case R.id.babyinfo_birthdaylayout:
                BabyBirthday();
                break;
            case R.id.babyinfo_sex_layout:
                BabySex();
                break;
            case R.id.babyinfo_nicknamelayout:
                BabyNickName();
                break;
            case R.id.babyinfo_gradelayout:
                BabyGrade();
                break;
            case R.id.babyinfo_btn_save:
                SaveDate();
                break;

            default:
                break;
        }
	}
	/**
	 * The progress dialog stays up until the handler reports success or failure. A fresh Builder
	 * is made per save, keyed by editorID. With a new photo the chain is image upload, then case 3
	 * in the handler, then uploadDevInfo; otherwise uploadDevInfo runs at once.
	 */
	private void SaveDate() {
		showProgressDialog(getString(R.string.saving), false);
		babybirthday = babyinfo_tv_birthday.getText().toString();
		babyGrade = babyinfo_tv_grade.getText().toString();
		nameOfKid = babyinfo_tv_nickname.getText().toString();
		babySex = babyinfo_tv_sex.getText().toString();
		builder = new Device.Builder(this, editorID);
		if (isAVAchanged) {
			if (portraitBitmap != null) {
				EventHandlingPoolUtils.newInstance().execute(
						new UploadImageRunnable(getApplicationContext(),
								portraitBitmap, handler));
			} else {
				receipt = SPUtils.getReceipt(this, editorID);
				uploadDevInfo();
			}

		} else {
			uploadDevInfo();
		}
	}

	/**
	 * The last entry is the one that switches the dialog to free text; onItemSelected compares
	 * against its literal text.
	 */
	private String [] strGrade = {"未上学", "幼儿园小班", "幼儿园中班", "幼儿园大班", "学前班", "一年级", "二年级", "三年级", "其他"};

	private void BabyGrade() {
		baseDialog = new BaseDialog(this);
		baseDialog.setTitle(getString(R.string.grade));
		final View viewDialog = LayoutInflater.from(this).inflate(R.layout.layout_choose_grade, null);
		final Spinner spinner = viewDialog.findViewById(R.id.baby_grade_edt);
		final EditText editText = viewDialog.findViewById(R.id.edit_babygrade_dialog);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.layout_choose_grade_item, strGrade);
		spinner.setAdapter(adapter);
		// The spinner opens at the entry matching the shown grade, or at index 0 when nothing
		// matches, as with a custom grade typed earlier.
		int selectedItem = 0;
		for (int i = 0; i < strGrade.length; i++) {
			if (babyinfo_tv_grade.getText().toString().equals(strGrade[i])) {
				selectedItem = i;
			}
		}
		spinner.setSelection(selectedItem);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				babyGrade = parent.getItemAtPosition(position).toString();
				// Reset on every selection so picking a normal entry again turns free-text mode
				// off.
				isEdit = false;
				if ("其他".equals(babyGrade)) {
					editText.setVisibility(View.VISIBLE);
					spinner.setVisibility(View.GONE);
					isEdit = true;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				babyGrade = strGrade[0];
			}
		});
		// An empty grade only shows a toast and leaves the dialog open; a valid one marks a change
		// only if it differs from the shown text.
		baseDialog.setPositiveButton((v) ->{
					if (isEdit){
						babyGrade = editText.getText().toString();
					}
					if(babyGrade == null || "".equals(babyGrade)){
						ToastUtil.show(this, getString(R.string.grade_empty));
					}else{
						if (!babyGrade.equals(babyinfo_tv_grade.getText().toString())) {
							isChangeInfo = true;
						}
						babyinfo_tv_grade.setText(babyGrade);
						baseDialog.dismiss();
					}
		});
		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				temp = arg0;
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				editStart=editText.getSelectionStart();
				editEnd = editText.getSelectionEnd();
				// Past 6 characters a toast shows and the character before the cursor is deleted;
				// setText then runs this watcher again on the shortened text.
				if (temp.length() > 6) {
					ToastUtil.show(BabyInfoActivity.this, getString(R.string.not_more_6));
					ToastUtil.reset();
					arg0.delete(editStart - 1, editEnd);
					int tempSeletion=editStart;
					editText.setText(arg0);
					editText.setSelection(tempSeletion);
				}
			}
		});
		baseDialog.setCustomView(viewDialog);
	}

	private void BabyBirthday() {
		baseDialog = new BaseDialog(this);
		baseDialog.setTitle(R.string.baby_birthday);
		final View viewDialog = LayoutInflater.from(this).inflate(R.layout.layout_choose_birthday, null);
		// The picker starts at today's date taken from a China-locale Calendar.
		final Calendar c = Calendar.getInstance(Locale.CHINA);
		final int mYear = c.get(Calendar.YEAR);
		final int mMonth = c.get(Calendar.MONTH);
		final int mDay = c.get(Calendar.DAY_OF_MONTH);
		String oldBirth = babyinfo_tv_birthday.getText().toString();
		final DatePicker birthdayPick=viewDialog.findViewById(R.id.baby_birthday_datePicker);
		// Read from the picker before init; the confirm button uses it as the latest birthday
		// allowed.
		String dateToday=birthdayPick.getYear()+"-"+(birthdayPick.getMonth()+1)+"-"+birthdayPick.getDayOfMonth();
		birthdayPick.init(mYear, mMonth, mDay, (view, year, monthOfYear, dayOfMonth) -> {
                    // monthOfYear is zero-based, so months 0 to 8 get a leading zero: 8 gives
                    // "-09-" and 9 gives "-10-". The day is not padded.
                    if (monthOfYear >= 9) {
                        babybirthday = year + "-"+ (monthOfYear + 1) + "-"
								+ dayOfMonth;
                    } else {
                        babybirthday = year + "-0"+ (monthOfYear + 1) + "-"
								+ dayOfMonth;
                    }
        });
        baseDialog.setPositiveButton((v) -> {
			// babybirthday is a field, so it also holds a value from an earlier dialog or from
			// SaveDate, not only a picker change made in this dialog.
			if (babybirthday != null){
				// A birthday later than dateToday gives a negative difference, so a toast shows
				// and the dialog stays open.
				if (dateToTimestamp(dateToday) - dateToTimestamp(babybirthday) < 0) {
					ToastUtil.show(this, R.string.baby_birthday_pass);
				}else {
					babyinfo_tv_birthday.setText(babybirthday);
					baseDialog.dismiss();
				}
			}else {
				// With no picker change and no earlier value, today's date is used, written
				// without zero padding.
				babybirthday = mYear + "-"+ (mMonth + 1) + "-"
						+ mDay;
				babyinfo_tv_birthday.setText(babybirthday);
				baseDialog.dismiss();
			}
			if (!oldBirth.equals(babybirthday)) {
				isChangeInfo = true;
			}
		});
		baseDialog.setCustomView(viewDialog);
	}

	/**
	 * Parses yyyy-MM-dd in the default time zone into epoch milliseconds; unpadded fields such as
	 * "5" still parse. On a ParseException it returns 0, as if the date were the epoch.
	 */
	private long dateToTimestamp(String date) {
		long stamp = 0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dateFormat = simpleDateFormat.parse(date);
			stamp = dateFormat.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return stamp;
	}
	private void BabySex() {
		// Captured when the window opens, so each item compares against the sex shown before this
		// choice.
		final String oldSex = babyinfo_tv_sex.getText().toString();

		BottomWindow bottomWindow = new BottomWindow(this);

		bottomWindow.setOneItem(getString(R.string.boy), (v) -> {
			if (!oldSex.equals(getString(R.string.boy))) {
				isChangeInfo = true;
			}
			babyinfo_tv_sex.setText(getString(R.string.boy));
			if (portraitBitmap == null) {
				rvbPortrait.setImageResource(R.drawable.ic_portrait_default_boy);
			}
			bottomWindow.dismiss();
		});
		bottomWindow.setTwoItem(getString(R.string.girl), (v) -> {
			if (!oldSex.equals(getString(R.string.girl))) {
				isChangeInfo = true;
			}
			babyinfo_tv_sex.setText(getString(R.string.girl));
			if (portraitBitmap == null) {
				rvbPortrait.setImageResource(R.drawable.ic_portrait_default_girl);
			}
			bottomWindow.dismiss();
		});

		bottomWindow.show(viewAnchor, 0);

	}

	/**
	 * Reuses the contact layout with its phone-number row hidden, and passes a limit of 5 to
	 * CheckUtil.insertLimit for the name field.
	 */
	private void BabyNickName() {
		baseDialog = new BaseDialog(this);
		baseDialog.setTitle(getString(R.string.baby_name));
		final View viewDialog = LayoutInflater.from(this).inflate(R.layout.layout_add_contact, null);
		final EditText nickName = viewDialog.findViewById(R.id.et_name);
		CheckUtil.insertLimit(nickName, 5);
		final View ll = viewDialog.findViewById(R.id.et_tel_num);
		ll.setVisibility(View.GONE);
		String oldName = babyinfo_tv_nickname.getText().toString();
		nickName.setText(oldName);
        baseDialog.setPositiveButton((v) -> {
			// An empty name only shows a toast and keeps the dialog open.
			if (nickName.getText().toString().length() > 0) {
				babyinfo_tv_nickname.setText(nickName.getText().toString());
				baseDialog.dismiss();
				if (!oldName.equals(nickName.getText().toString())) {
					isChangeInfo = true;
				}
			} else {
				ToastUtil.show(this, "昵称不能空");
			}
		});
		baseDialog.setCustomView(viewDialog);

	}

	private void BabyHeadimageChoose() {
		headImagePopWin = new HeadImagePopWin(this);
		headImagePopWin.setShowLocation(rvbPortrait);
		headImagePopWin.setShowView(rvbPortrait);
		headImagePopWin.setLayout();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// Results other than RESULT_OK are ignored, and so are results when the chooser was
			// never opened.
			if (headImagePopWin == null) return;
			headImagePopWin.onImageResult(requestCode, data);
			portraitBitmap = headImagePopWin.getBitmap();
			// Only a non-null bitmap marks the portrait as changed, so a result without an image
			// leaves the flag as it was.
			if (portraitBitmap != null) {
		    	isAVAchanged = true;
			}
			LogUtils.e("---onActivityResult", "rcbBitmap: " + portraitBitmap);
		}

    }

	protected void uploadDevInfo() {
		// builder is only set by SaveDate, so this guard catches a call before any save.
		if (builder == null) {
			ToastUtil.show(this, "网络异常，请稍后重试");
			return;
		}
		// devInfo is non-null here because edits and saves only pass onClick once initData has
		// loaded it. The screen's values are combined with sleepTime, cmdmode and cmdtime copied
		// from the previous devInfo, and the result replaces devInfo, which finish returns.
		devInfo = builder.admin(admin)
				.birthday(babybirthday)
                .grade(babyGrade)
                .nameOfKid(nameOfKid)
                .qrCode(qrCode)
                .receipt(receipt)
                .sex(babySex)
                .timeFormat(timeFormat).sleepTime(devInfo.getSleepTime())
                .cmdmode(devInfo.getCmdmode()).cmdtime(devInfo.getCmdtime()).build();

		LogUtils.e("---uploadDevInfo", "nameOfKid: " + nameOfKid + ", receipt: " + receipt);
		UploadDevInfoRunnable uploadDevInfoRunnable = new UploadDevInfoRunnable(
				getApplicationContext(), devInfo, handler);
		EventHandlingPoolUtils.newInstance().execute(uploadDevInfoRunnable);
	}

	/**
	 * Built in a field initializer, so it binds to the activity's thread and the pool runnables'
	 * messages run on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// portrait uploaded, now upload the info with the new receipt
				case 3:
					LogUtils.e("---", "UPLOAD_IMG_HANDLER_SUC");
					// The upload reply carries the new receipt; the portrait is cached under
					// editorID before the profile upload uses that receipt.
					receipt = (String) msg.obj;
					BitmapUtil.saveBitmap(portraitBitmap, editorID);
					uploadDevInfo();
					break;
				// info uploaded
				case 1:
					// The child's name is uploaded separately after the profile succeeds, then the
					// device list is refreshed and finish returns the new devInfo.
					EventHandlingPoolUtils.newInstance().execute(
					        new UploadDeviceNameRunn(BabyInfoActivity.this, editorID, nameOfKid));
	        		ToastUtil.show(BabyInfoActivity.this, getString(R.string.baby_info_save_succ));
					DevListUtil.getInstance().refresh(BabyInfoActivity.this, BearApplication.deviceId);


	        		dismissProgressDialog();

	        		finish();
					break;
				// upload failed
				case 2:
				case 4:
					// Only the progress dialog closes; the screen stays with the edits so the user
					// can save again.
					dismissProgressDialog();
	        		ToastUtil.show(BabyInfoActivity.this, getString(R.string.baby_info_save_fail));
					break;

				// portrait download finished
				case 6:
					// A downloaded portrait replaces the cached one and is saved over it; with
					// none, the default follows the sex stored in devInfo, not the TextView.
					portraitBitmap = msg.getData().getParcelable("image");
					if (portraitBitmap != null) {
                        rvbPortrait.setImageBitmap(portraitBitmap);
						BitmapUtil.saveBitmap(portraitBitmap, editorID);
					} else {
						String sex = devInfo.getSex();
						boolean isBoy = true;
						if ("null".equals(sex) || TextUtils.isEmpty(sex)
								|| getString(R.string.boy).equals(sex)) {
							sex = getString(R.string.boy);
							isBoy = true;
						} else {
							isBoy = false;
						}
						rvbPortrait.setImageResource(isBoy ? R.drawable.ic_portrait_default_boy : R.drawable.ic_portrait_default_girl);
					}
					break;
			}
		};
	};

	/**
	 * Discarding finishes with the unsaved devInfo; saving runs SaveDate, whose success path in
	 * the handler finishes the screen.
	 */
	private void showExistDilog() {
		final BaseDialog baseDialog = new BaseDialog(this);
		baseDialog.setTitle(R.string.comment);
		baseDialog.setMessage("您的宝贝信息已改变，是否保存？");
		baseDialog.setNegativeButton((v) -> {
			finish();
			baseDialog.dismiss();
		});
		baseDialog.setPositiveButton(getString(R.string.save), (v) -> {
			SaveDate();
			baseDialog.dismiss();
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}
}
