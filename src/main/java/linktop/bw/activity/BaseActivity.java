/*
 * Provides a base activity that wraps subclass screens in a shared frame layout holding a toolbar
 * and a vertical container. onCreate installs that frame and looks up the toolbar's text,
 * checkbox, radio and anchor views. The setContentView, setContentLayout and
 * setBindingContentLayout variants then inflate the subclass layout and append it to the container
 * with weight 1, so it fills the space under the toolbar. Toolbar setters take the gravity
 * constants and the ICON_DEFAULT/TEXT_DEFAULT sentinels. One ProgressDialog is created lazily and
 * reused across the show and dismiss calls.
 */
package linktop.bw.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendatro.newbonbonbear.R;

import utils.common.KeyBoardUtils;
import utils.common.LogUtils;

public class BaseActivity extends AppCompatActivity {
	/** 地图类型（定位,历史,安全区域）*/
	public static final int Map_Locate = 0,Map_Hitstory = 1,Map_SafeField = 2;

	/**
	 * Gravity codes accepted by setToolbar to pick the left, center or right toolbar slot.
	 */
	public static final int TOOL_LEFT = -1,TOOL_CENTER = 0,TOOL_RIGHT = 1;

	/**
	 * Sentinel for the left slot only: setLeft swaps it for the back string, while the center and
	 * right slots show whatever text is passed.
	 */
	public static final String TEXT_DEFAULT = "default";
	/**
	 * Sentinel for the left slot only: setLeft swaps it for the back icon resource.
	 */
	public static final int ICON_DEFAULT = -11;
	protected ProgressDialog mProgressDialog;

	private LinearLayout mBaselayout;// 基本布局

	private Toolbar mToolbar;
	private TextView textLeft, textCenter, textRight;
	protected AppCompatCheckBox mCheckbox;
	protected RadioGroup radioGroup;
	protected RadioButton radioLeft, radioRight;
	/**标题栏底部锚布局*/
	protected View viewToolAnchor;

	/**
	 * Points at this activity after onCreate, or at the context handed to setContentLayout(int,
	 * Context), which is cast to BaseActivity.
	 */
	public BaseActivity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses super.setContentView because this class's own override would append the frame into
		// the container instead of installing it; the lookups must come after, since findViewById
		// only searches the installed hierarchy.
		super.setContentView(R.layout.layout_baseactivity);
		findAndRegisterView();
		mContext = this;// 为了传入正确的参数

	}
	//===============findviews=======================
	private void findAndRegisterView1() {
		View overallView = getLayoutInflater().inflate(R.layout.layout_baseactivity, null);
		mBaselayout = overallView.findViewById(R.id.baseLayout);
		mToolbar = overallView.findViewById(R.id._toolbar);
		textLeft = mToolbar.findViewById(R.id.text_left);
		textCenter = mToolbar.findViewById(R.id.text_center);
		textRight = mToolbar.findViewById(R.id.text_right);
		mCheckbox = mToolbar.findViewById(R.id.cb_allchoice);
		radioGroup = mToolbar.findViewById(R.id.rb_group);
		radioLeft = mToolbar.findViewById(R.id.rb_left);
		radioRight = mToolbar.findViewById(R.id.rb_right);
		viewToolAnchor = mToolbar.findViewById(R.id.view_tool_anchor);
	}
	/**
	 * Caches the frame's container and toolbar children that every toolbar setter uses; it must
	 * run after the frame layout is installed, otherwise the lookups return null and the toolbar
	 * lookups throw.
	 */
	private void findAndRegisterView() {
		mBaselayout = findViewById(R.id.baseLayout);
		mToolbar = findViewById(R.id._toolbar);
		textLeft = mToolbar.findViewById(R.id.text_left);
		textCenter = mToolbar.findViewById(R.id.text_center);
		textRight = mToolbar.findViewById(R.id.text_right);

		mCheckbox = mToolbar.findViewById(R.id.cb_allchoice);
		radioGroup = mToolbar.findViewById(R.id.rb_group);
		radioLeft = mToolbar.findViewById(R.id.rb_left);
		radioRight = mToolbar.findViewById(R.id.rb_right);
		viewToolAnchor = mToolbar.findViewById(R.id.view_tool_anchor);
	}
	//==============toolbar左side=====================
	private void setLeft(int icon, String text, View.OnClickListener onClickListener) {
		textLeft.setVisibility(View.VISIBLE);
		// Example: setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, listener) shows the back icon
		// with the back string; text must not be null because equals is called on it.
		if (icon == ICON_DEFAULT)
			icon = R.drawable.icon_back;
		if (text.equals(TEXT_DEFAULT))
			text = getString(R.string.back);
		// The icon goes in the left drawable slot; 0 means no drawable.
		textLeft.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		textLeft.setText(text);
		textLeft.setOnClickListener(onClickListener);
	}
	//============toolbar中间==================
	private void setCenter(int icon, String text, View.OnClickListener onClickListener){
		textCenter.setVisibility(View.VISIBLE);
		// Center and right slots put the icon after the text, and 0 shows none.
		textCenter.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
		textCenter.setText(text);
		textCenter.setOnClickListener(onClickListener);
	}
	//=================toolbar右侧=================
	private void setRight(int icon, String text, View.OnClickListener onClickListener){
		// Unlike the left and center slots, this does not change the view's visibility.
		textRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
		textRight.setText(text);
		textRight.setOnClickListener(onClickListener);
	}

	public void setToolbarRadioGroup(String left, String right, View.OnClickListener onLClickListener, View.OnClickListener onRClickListener){
		radioGroup.setVisibility(View.VISIBLE);
		radioLeft.setText(left);
		radioRight.setText(right);
		radioLeft.setOnClickListener(onLClickListener);
		radioRight.setOnClickListener(onRClickListener);
	}

	public void setToolbarCheckBox(boolean checked, View.OnClickListener onRClickListener){
		mCheckbox.setVisibility(View.VISIBLE);
		mCheckbox.setChecked(checked);
		mCheckbox.setOnClickListener(onRClickListener);
	}

	/**
	 * Edit mode shows the checkbox labelled confirmText and hides the radio group and left text;
	 * normal mode hides the checkbox, clears its check and shows the other two again.
	 */
	public void setToolbarEditor(boolean editor, String confirmText){
		if(editor) {
			mCheckbox.setVisibility(View.VISIBLE);
			mCheckbox.setText(confirmText);
			radioGroup.setVisibility(View.GONE);
			textLeft.setVisibility(View.GONE);
		}else {
			mCheckbox.setVisibility(View.GONE);
			mCheckbox.setChecked(false);
			mCheckbox.setText(confirmText);
			radioGroup.setVisibility(View.VISIBLE);
			textLeft.setVisibility(View.VISIBLE);
		}
	}

	/**左 或 中 或 右 标题栏*/
	public void setToolbar(int gravity, int icon, String text, View.OnClickListener onClickListener){
		// Gravity values other than the three constants match no case and change nothing.
		switch (gravity){
			case TOOL_LEFT:
				setLeft(icon, text, onClickListener);
				break;
			case TOOL_CENTER:
				setCenter(icon ,text, onClickListener);
				break;
			case TOOL_RIGHT:
				setRight(icon, text , onClickListener);
				break;
		}
	}

	protected View.OnClickListener getDefaultClickListener(AppCompatActivity activity){
		// The listener closes the activity passed in, which need not be this one, and then hides
		// its keyboard.
		return view -> {
			activity.finish();
			KeyBoardUtils.hideKeybord(activity);
		};
	}

	public Toolbar getToolBar(){
		return mToolbar;
	}

	private View contentView;
	/**
	 * 设置内容布局(布局)
	 * @param layoutId  布局文件id
	 */
	protected void setContentLayout(int layoutId){
		LogUtils.d("setContentLayout");
		// Inflating with a null parent drops the root's own layout params, so match-parent params
		// with weight 1 are set below to let the content take the height the toolbar leaves.
		contentView = ((LayoutInflater)getSystemService(
				LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
		//测量参数
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);//layout_weight 1
		contentView.setLayoutParams(params);
		// Without the frame container, the content is inflated but never attached, though
		// getContentView still returns it.
		if (mBaselayout != null){
			mBaselayout.addView(contentView);
		}
	}
	/**
	 * Overrides the platform method so a subclass calling setContentView gets its layout appended
	 * beneath the toolbar instead of replacing the frame.
	 */
	@Override
	public void setContentView(int layoutId) {
		LogUtils.d("setContentLayout");
		contentView = ((LayoutInflater)getSystemService(
				LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
		//测量参数
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);//layout_weight 1
		contentView.setLayoutParams(params);
		if (mBaselayout != null){
			mBaselayout.addView(contentView);
		}
	}

	protected <T extends ViewDataBinding> T setBindingContentLayout(int layoutId){
		ViewDataBinding binding;
		// The binding is inflated with no parent and attachToParent false, so its root can be
		// added to the container by hand below.
		binding = DataBindingUtil.inflate((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE), layoutId, null, false);
		contentView = binding.getRoot();
		//测量参数
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);//layout_weight 1
		contentView.setLayoutParams(params);
		if (mBaselayout != null){
			mBaselayout.addView(contentView);
		}
		// The cast is unchecked: T must match the binding class generated for layoutId, or a
		// ClassCastException occurs where the caller assigns the result.
		return (T) binding;
	}
	protected <T extends ViewDataBinding> T setBindingContentView(int layoutId){
		// Installs the layout as the whole activity content, replacing the toolbar frame, and
		// leaves contentView as it was.
		return DataBindingUtil.setContentView(this, layoutId);
	}

	protected void setContentLayout(int layoutId,Context context) {
		LogUtils.d("setContentLayout");
		// Each call installs a fresh frame, discarding previously added content and toolbar
		// settings, then looks up the new views before adding content.
		super.setContentView(R.layout.layout_baseactivity);
		findAndRegisterView();
		// Throws ClassCastException if context is not a BaseActivity.
		mContext = (BaseActivity)context;

		contentView = ((LayoutInflater)getSystemService(
				LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
		//测量参数
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);//layout_weight 1
		contentView.setLayoutParams(params);
		if (mBaselayout != null) {
			mBaselayout.addView(contentView);
		}
	}

	protected void setContentLayout(View view){
		// The view keeps its own layout params instead of the weight-1 params the other variants
		// set, and contentView is only updated when the container exists.
		if (mBaselayout != null){
			contentView = view;
			mBaselayout.addView(view);
		}
	}

	protected View getContentView(){
		return contentView;
	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 弹出进度框
	 * @param progressId 资源文件id
	 * @param cancelable 点击外部区域是否可取消
	 */
	protected void showProgressDialog(int progressId,boolean cancelable){
		// The dialog is created once and reused; message and cancel-on-outside-touch are updated
		// even while it is showing, so a repeat call only changes its text.
		if (mProgressDialog == null){
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setCanceledOnTouchOutside(cancelable);
		mProgressDialog.setMessage(getString(progressId));
		/** 判断是否正在显示 */
		if (mProgressDialog.isShowing()){
			return;
		}
		mProgressDialog.show();
	}

	/**
	 * 弹出进度框
	 * @param info 进度信息
	 * @param cancelable 点击外部区域是否可取消
	 */
	protected void showProgressDialog(String info,boolean cancelable){
		if (mProgressDialog == null){
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setCanceledOnTouchOutside(cancelable);
		mProgressDialog.setMessage(info);
		/** 判断是否正在显示 */
		if (mProgressDialog.isShowing()){
			return;
		}
		mProgressDialog.show();
	}

	/**
	 * 消退进度框
	 */
	protected void dismissProgressDialog() {
		// Returns at once if no dialog was ever created; exceptions from dismiss are swallowed.
		if (mProgressDialog == null){
			return;
		}
		/** 判断是否正在显示 */
		if (mProgressDialog.isShowing()){
			try{
				mProgressDialog.dismiss();
			} catch (Exception ignored){

			}
		}
	}

	/** 显示某个视图 */
	protected void showView(View view){
		// A null view is ignored.
		if (view != null){
			view.setVisibility(View.VISIBLE);
		}
	}

	/** 隐藏某个视图 */
	protected void hideView(View view){
		if (view != null){
			view.setVisibility(View.GONE);
		}
	}
}
