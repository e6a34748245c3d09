package linktop.bw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;

import linktop.bw.activity.MoreSetActivity;
import linktop.bw.uis.ToastUtil;

import utils.common.LogUtils;

/**
 * Feedback form with six topic tags, of which at most one is selected. A topic, a message and
 * contact details are all required.
 */
public class FeedBackFragment extends BaseFragment implements View.OnClickListener {
	private MoreSetActivity moreAc;
	private String title = "";
	private EditText feedMSG, feed_userInfo;
	private ArrayList<TextView> tvList;
	/**
	 * The array order defines the tag positions. onClick maps tv_fb_title_N to position N-1.
	 */
	private int[] resTvFeedTit = new int[] { R.id.tv_fb_title_1, R.id.tv_fb_title_2,
			R.id.tv_fb_title_3, R.id.tv_fb_title_4,
			R.id.tv_fb_title_5, R.id.tv_fb_title_6 };
	/**
	 * -1 means no tag is selected, and title is "" in that state.
	 */
	private int currentPos = -1;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// moreAc is set only when the host is MoreSetActivity. Otherwise it stays null and a
		// successful commit does not close the screen.
		if (activity instanceof MoreSetActivity) {
			this.moreAc = (MoreSetActivity) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.fragment_feedback, container, false);
		initView(inflate);
		return inflate;
	}

	private void initView(View inflate) {
		tvList = new ArrayList<>();
		for (int i = 0; i < resTvFeedTit.length; i++) {
			TextView viewById = inflate.findViewById(resTvFeedTit[i]);
			viewById.setOnClickListener(this);
			tvList.add(viewById);
		}
		feedMSG = inflate.findViewById(R.id.editText2);
		feed_userInfo = inflate.findViewById(R.id.editText3);
		Button viewById = inflate.findViewById(R.id.button1);
		viewById.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_fb_title_1:
				changeFeedTitle(0);
				break;
			case R.id.tv_fb_title_2:
				changeFeedTitle(1);
				break;
			case R.id.tv_fb_title_3:
				changeFeedTitle(2);
				break;
			case R.id.tv_fb_title_4:
				changeFeedTitle(3);
				break;
			case R.id.tv_fb_title_5:
				changeFeedTitle(4);
				break;
			case R.id.tv_fb_title_6:
				changeFeedTitle(5);
				break;
			case R.id.button1:
				commitFeedBack();
				break;
			default:
				break;
		}
	}

	private void changeFeedTitle(int position) {
		// Tapping the selected tag again deselects it and clears title. Tapping another tag
		// selects it, takes its trimmed text as the title, and greys out the rest.
		if (currentPos == position) {
			TextView tv = tvList.get(currentPos);
			tv.setBackgroundResource(R.drawable.bg_fb_uncheck);
			tv.setTextColor(getResources().getColor(android.R.color.darker_gray));
			currentPos = -1;
			title = "";
		} else {
			currentPos = position;
			for (int i = 0; i < tvList.size(); i++) {
				TextView tv = tvList.get(i);
				if (i == currentPos) {
					title = tv.getText().toString().trim();
					tv.setBackgroundResource(R.drawable.bg_fb_check);
					tv.setTextColor(getResources().getColor(android.R.color.black));
				} else {
					tv.setBackgroundResource(R.drawable.bg_fb_uncheck);
					tv.setTextColor(getResources().getColor(android.R.color.darker_gray));
				}
			}
		}
	}

	private void commitFeedBack() {
		String msg = feedMSG.getText().toString();
		String userInfo = feed_userInfo.getText().toString();
		// All three fields must be non-empty. Only the title is trimmed, so a message or contact
		// made of spaces still passes. This method only logs and acknowledges the entry.
		boolean t = !TextUtils.isEmpty(title);
		boolean m = !TextUtils.isEmpty(msg);
		boolean u = !TextUtils.isEmpty(userInfo);
		LogUtils.e("commitFeedBack", "标题:" + title + "\n内容:" + msg + "\n用户:" + userInfo);
		if (t && m && u) {
			ToastUtil.show(getActivity(), "谢谢您提供的宝贵意见，我们会及时处理。");
			if (moreAc != null) {
				moreAc.finish();
			}
		} else {
			ToastUtil.show(getActivity(), "请填写完整的信息，方便我们及时处理并联系您");
		}
	}

	/**
	 * 当Fragment在屏幕中对用户可见时执行 相当与Activity的onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 当Fragment在屏幕中从对用户可见到不可见时执行。相当于Activity的onPause()方法
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
}
