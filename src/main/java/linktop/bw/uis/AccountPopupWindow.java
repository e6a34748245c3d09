/*
 * Shows a list of account strings in a drop-down popup under an anchor view and passes the tapped
 * entry to a listener. The constructor inflates the list layout, binds it to an ArrayAdapter over
 * the given list, and sizes the popup from the anchor's width at that moment. show() places the
 * popup and scrolls to the current account if one was set. A tap hands the chosen string to the
 * OnGetAccount callback and closes the popup, so setOnGetAccount must be called before the popup
 * is shown.
 */
package linktop.bw.uis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;

public class AccountPopupWindow implements AdapterView.OnItemClickListener {
	
	public interface OnGetAccount{
		void changeAccount(String Account);
	}

	private PopupWindow pop;
	private ListView mListView;
	private ArrayList<String> accountList;
	private View mAnchor;
	private OnGetAccount onGetAccount;
	/**
	 * An empty string means no current account, and show() then skips the scroll.
	 */
	private String mCurrentAccount="";
	
	public AccountPopupWindow(AppCompatActivity activity, View anchor, ArrayList<String> list){
		this.accountList=list;
		View view = getView(activity);
		this.mAnchor=anchor;
		int accountWidth=mAnchor.getWidth();
		// The height is two sevenths of the width: an anchor 700 px wide gives a 700 x 200 popup.
		pop = new PopupWindow(view,accountWidth,accountWidth*2/7);
		pop.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_message_window));
		pop.setOutsideTouchable(true);
	}
	
	
	private View getView(Context context) {
		LayoutInflater lay = LayoutInflater.from(context);
		View rootView = lay.inflate(R.layout.layout_list_view, null, false);
		mListView = rootView.findViewById(R.id.listView1);
		mListView.setDivider(null);
        ArrayAdapter<String> mAdapter=new ArrayAdapter<String>(context, R.layout.item_acc_list, accountList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
		return rootView;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes accountList directly because the adapter is backed by that same
		// list.
		String account=accountList.get(position);
		onGetAccount.changeAccount(account);
		dismiss();
	}
	
	
	public void dismiss(){
		pop.dismiss();
	}
	
    public void show(){
    	// A y offset of -4 lifts the popup 4 px so it overlaps the anchor's bottom edge.
    	pop.showAsDropDown(mAnchor, 0, -4);
    	if (!"".equals(mCurrentAccount)) {
			int postion=accountList.indexOf(mCurrentAccount);
			mListView.setSelection(postion);
		}
    }
	
    public void setOnGetAccount(OnGetAccount onGetAccount){
    	this.onGetAccount=onGetAccount;
    }
    
    public void setCurrentAccount(String currentAccount){
    	this.mCurrentAccount=currentAccount;
    }
    
    public boolean isShowing(){
    	return pop.isShowing();
    }
}
