/*
 * Lists the available rings, highlights the one saved for the current account, and on save stores
 * the chosen index and name under account-specific keys. It returns the name to the caller with
 * result code SAVE_RING.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.newbonbonbear.R;
import com.zendatro.oauth.MiscUtil;

import linktop.bw.adapters.SelectRingsAdapter;

import utils.common.SPUtils;

public class SelectRingsActivity extends BaseActivity {

	/**
	 * Result code passed to setResult when saving; callers compare against it.
	 */
	public static final int SAVE_RING = 0xA5;
	private SelectRingsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentLayout(R.layout.activity_select_rings);
		
		initUI();
		
		initToolbar();
	}

	private void initToolbar() {
		setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, getDefaultClickListener(this));
		setToolbar(TOOL_CENTER, 0, getString(R.string.setting_notify_voice), null);
		setToolbar(TOOL_RIGHT, 0, getString(R.string.save), view -> {
            Intent intent = null;
            if (mAdapter != null) {
                int poi = mAdapter.index;
                // index is a position in ringList, so the saved name matches the highlighted row.
                String name = mAdapter.ringList.get(poi);

                //保存当前的账号和铃声编号；
                String account = MiscUtil.getNumber(SPUtils.getAccountString(getBaseContext(), "_userI"));
                // Each key is a prefix plus the account number, so every account keeps its own
                // ring. initUI rebuilds the same index key, so both places must change together.
                SPUtils.put(getBaseContext(), "ring_index_" + account, poi);
                SPUtils.put(getBaseContext(), "ring_name_" + account, name);

                intent = new Intent();
                intent.putExtra("ring_name_", name);
            }
			// If the adapter is missing, the result code is still SAVE_RING but no data intent is
			// attached.
			setResult(SAVE_RING, intent);
			finish();
		});
	}

	private void initUI() {
		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);
		
		// The default of 0 selects the first ring when nothing is saved. The int cast relies on
		// the value having been stored as an int, which the save action does.
		int selectedIndex = (int) SPUtils.get(this, "ring_index_" + MiscUtil.getNumber(SPUtils.getAccountString(this, "_userI")), 0);
		mAdapter = new SelectRingsAdapter(this, selectedIndex);
		recyclerView.setAdapter(mAdapter);
		recyclerView.scrollToPosition(selectedIndex);
		
	}

}
