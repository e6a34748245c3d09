/*
 * Shows system push messages as a list with date headers, opens a message's location on a map, and
 * deletes selected messages in an edit mode. initData starts LogsSysMesTask with mHandler. The
 * handler either shows the empty prompt, or replaces list with the delivered ArrayList and
 * attaches it to the adapter. Entries whose type is "date" are headers, and the click, select-all
 * and delete paths skip them. Deleting removes the chosen messages from pushmsg_table and from the
 * list, then delInfo strips empty headers and tells LogsActivity when nothing is left.
 */
package linktop.bw.fragment;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;

import linktop.bw.activity.LogsActivity;
import linktop.bw.activity.LogsSysMapsActivity;
import linktop.bw.adapters.LogsSysMessAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.PinnedSectionListView;
import linktop.bw.uis.ScrollSwipeRefreshLayout;
import linktop.bw.uis.ToastUtil;

import utils.common.LogUtils;
import utils.db.SQLiteDBHelper;
import utils.nets.LogsSysMesTask;
import utils.objects.PushMessage;

public class LogsSysMessFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,LogsSysMessAdapter.isAllcheckListen {
	/**
	 * Replaced by each loaded result in mHandler; the same object is given to the adapter.
	 */
	private ArrayList<PushMessage> list = new ArrayList<>();
	private PinnedSectionListView refreshListView;
	private ImageView ivEmptyPrompt;
	private Button btn_del;
	private LogsSysMessAdapter mAdapter;
    private ScrollSwipeRefreshLayout swipLayout;
	private View layout;
	/**
	 * True in edit mode; pull-to-refresh does nothing then, which keeps the user's checked
	 * entries.
	 */
	private boolean iseditor;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		layout = inflater.inflate(R.layout.fragment_logs,
				container, false);

		initUI();
		initData();
		// mHandler's case 13 uses mAdapter, so this assignment has to happen before a loaded
		// result is handled.
		mAdapter = new LogsSysMessAdapter(getActivity());
		mAdapter.setOnisAllcheck(this);

		return layout;
	}

	private void initUI() {

		refreshListView = layout.findViewById(R.id.pinnedSectionListView);

		refreshListView.setOnItemClickListener(this);

		ivEmptyPrompt = layout.findViewById(R.id.iv_empty_prompt);
		ivEmptyPrompt.setImageResource(R.drawable.img_not_system_logs);

		btn_del = layout.findViewById(R.id.btn_del);
		btn_del.setOnClickListener(this);

		refreshListView.setTextFilterEnabled(true);
		refreshListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        swipLayout = layout.findViewById(R.id.swipeRefreshLayout);
        swipLayout.setViewGroup(refreshListView);
        swipLayout.setOnRefreshListener(
                () -> {
                    if (swipLayout.isRefreshing()) {
                        swipLayout.setRefreshing(false);
                    }

                    if (iseditor) {
                        return;
                    }

                    // The reload goes through the task, so the list changes later in mHandler
                    // rather than here.
                    initData();
                }
        );
	}

	private void initData(){
		new LogsSysMesTask(getActivity(),mHandler).execute();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
                // Code 12 only shows the prompt; list and the adapter keep their previous
                // contents.
                case 12: // no data
                    LogUtils.e("LogsSysMessFt", "DATA_EMPTY");
                    ivEmptyPrompt.setVisibility(View.VISIBLE);
                    break;

                case 13: // data finished loading
					ivEmptyPrompt.setVisibility(View.GONE);
                    // msg.obj becomes list and is also passed to the adapter, so the fragment and
                    // the adapter work on one object.
                    list = (ArrayList<PushMessage>) msg.obj;
                    LogUtils.e("LogsSysMessFt", "DATA_FINISH_LOAD: " + list.size());
                    ArrayList<PushMessage> list1 = (ArrayList<PushMessage>) msg.obj;
					LogUtils.e("", "DATA_FINISH_LOAD: " + list1.size());
                    if (list1.size() > 0) {
                        ivEmptyPrompt.setVisibility(View.GONE);
                    } else {
                        ivEmptyPrompt.setVisibility(View.VISIBLE);
                    }

                    mAdapter.setList(list1, false);
                    // The adapter is attached to the list view here, when results arrive, not in
                    // initUI.
                    refreshListView.setAdapter(mAdapter);
                    break;

            }

        }

    };

	public void showEditor(boolean b) {
		mAdapter.showDel(b);
		mAdapter.notifyDataSetChanged();
		if (b) {
			iseditor = true;
			btn_del.setVisibility(View.VISIBLE);
		} else {
			iseditor = false;
			btn_del.setVisibility(View.GONE);
		}
	}

	public boolean isEmpty() {
		if (list == null || list.size() <= 0) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_del:
				DelInfo();
				break;
			default:
				break;
		}
	}

	private void DelInfo() {

		int a=0;
		for(int i=0;i<list.size();i++){
			boolean choice = list.get(i).isChoice();
			LogUtils.e("---a","choice: "+ choice);
			if(choice==true){
				a++;
			}
		}
		LogUtils.e("---b","isEmpty: "+ a);

		if(a==0){
            ToastUtil.show(getActivity(), "没有可删除的数据！");
			return;
		}

		final BaseDialog dialog = new BaseDialog(getActivity());
		dialog.setTitle("删除提示");
		dialog.setMessage("您选择的信息删除后将无法恢复，确认删除吗？");
		dialog.setPositiveButton(
				v -> {
					// i advances only when the entry is kept, because remove shifts the next entry
					// down. Each chosen message is deleted by its dateTime, so every row with that
					// time goes.
					for(int i=0;i< list.size();){
						if(list.get(i).isChoice()){
							SQLiteDBHelper sqlHelp = SQLiteDBHelper.getInstance(getActivity());
							sqlHelp.execSQL("delete from pushmsg_table where dateTime = " + DatabaseUtils.sqlEscapeString(String.valueOf(list.get(i).getDateTime())) + ";");
							list.remove(list.get(i));
							LogUtils.e("---","---");
						}else {
							i++;
						}
					}
					delInfo();
					mAdapter.countDatanum();
					mAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
		);
	}

	/**
	 * Same cleanup as the location log list, with headers identified by type "date". Two headers
	 * before a message drop the first, three headers in a row drop the first two, and a trailing
	 * header is removed. A single leftover entry, or two headers, is then cleared.
	 */
	private void delInfo() {
		for (int i = 2; i< list.size(); i++) {
			LogUtils.e("---","i: "+i+"type: "+ list.get(i).getType());
			if(list.get(i-2).getType().equals("date") && list.get(i-1).getType().equals("date") && !(list.get(i).getType().equals("date"))) {
				list.remove(list.get(i-2));
			}

			if(list.get(i-2).getType().equals("date") && list.get(i-1).getType().equals("date") && list.get(i).getType().equals("date")) {
				list.remove(list.get(i-2));
				list.remove(list.get(i-2));
			}

			if(list.get(list.size()-1).getType().equals("date")){
				list.remove(list.size()-1);
			}
		}

		if(list.size() == 1){
			list.clear();
		}

		if(list.size()==2 && list.get(0).getType().equals("date") && list.get(1).getType().equals("date")){
			LogUtils.e("---","---x");
			list.clear();
		}

		if(isEmpty()) {
			iseditor=false;
			ivEmptyPrompt.setVisibility(View.VISIBLE);
			btn_del.setVisibility(View.GONE);
			((LogsActivity)getActivity()).SysMessEditor(false);
		}
	}

	/**
	 * Only message entries get the choice flag; headers are skipped.
	 */
	public void setAllcheck(boolean isAllcheck) {
		for (int i=0; i< list.size(); i++) {
			if (list.get(i).getType().equals("date")) {
				continue;
			}
			list.get(i).setChoice(isAllcheck);
		}
		mAdapter.setList(list,isAllcheck);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Adapter callback; passes the all-checked state to LogsActivity.
	 */
	@Override
	public void isAllcheck(boolean isAllcheck) {
		((LogsActivity)getActivity()).setNoAll(isAllcheck);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		PushMessage pushMessage = list.get(pos);

		if (pushMessage == null) {
			return;
		}

		if (pushMessage.getType().equals("date")) {
			return;
		}

		// Messages whose title contains "(" open no map.
		if (pushMessage.getTitle().contains("(")) {
			return;
		}

		Intent Intent = new Intent();
		Intent.setClass(getActivity(), LogsSysMapsActivity.class);
		// Everything the map screen shows is passed as separate extras taken from this message.
		Intent.putExtra("lat",pushMessage.getLatitude());
		Intent.putExtra("lng",pushMessage.getLongitude());
		Intent.putExtra("radius",pushMessage.getRange());
		Intent.putExtra("time",pushMessage.getDateTime());
		Intent.putExtra("title",pushMessage.getTitle());
		Intent.putExtra("message",pushMessage.getMessage());
		Intent.putExtra("from",pushMessage.getFrom());
		startActivity(Intent);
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
