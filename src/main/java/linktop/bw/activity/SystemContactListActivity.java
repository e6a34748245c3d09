/*
 * Lists the phone contacts from the system contacts provider so the user can pick one, returning
 * the chosen number to the caller. onCreate sets up the views and starts an asynchronous query;
 * MyAsyncQueryHandler receives the cursor, keeps one entry per contact, and either fills the list
 * with an adapter and alphabetic scroll bar or shows the empty-list text. A tap asks for
 * confirmation and then finishes with result code 100 and the number in the "tel" extra. The field
 * list and the adapter's positions are shared, since a click is resolved by position in that list.
 */
package linktop.bw.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import linktop.bw.adapters.SystemContactListAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.QuickAlphabeticBar;
import linktop.bw.uis.SlidingLinearLayout;

import utils.objects.ContactBean;

/**
 * @class   SystemContactListActivity
 * @description 系统通讯录界面
 */
public class SystemContactListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView contactList;
    private SystemContactListAdapter adapter;
    private AsyncQueryHandler asyncQueryHandler;
    /**
     * Filled in by onQueryComplete and given to the adapter; onItemClick reads entries by list
     * position, so this list and the adapter must keep the same order.
     */
    private List<ContactBean> list;
    private QuickAlphabeticBar alphabeticBar;
    private TextView tvEmptyList;
    private SlidingLinearLayout slidingview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.acticity_system_contactlist);
        initTitleBar();
        slidingview = findViewById(R.id.slidingview);
        contactList = findViewById(R.id.contact_list);
        alphabeticBar = findViewById(R.id.fast_scroller);
        tvEmptyList = findViewById(R.id.tv_empty_list);

        contactList.setOnItemClickListener(this);
        asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver());
        init();
    }

    /**
     * @description 初始化标题栏
     */
    private void initTitleBar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, getDefaultClickListener(this));
        setToolbar(TOOL_CENTER, 0, "电话本", null);
    }

    /**
     * @description 初始化数据
     */
    private void init() {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        /* 查询字段 */
        String[] projection = {"_id", "display_name", "data1", "sort_key", "contact_id",
            "photo_id", "lookup", };

        // Sorting by sort_key in localized order lays the rows out alphabetically, the order the
        // alphabetic bar and list expect.
        String sortOrder = "sort_key COLLATE LOCALIZED asc";

        // Token 0 and a null cookie are passed because onQueryComplete uses neither; the result
        // comes back on the thread that created the handler.
        asyncQueryHandler.startQuery(0, null, uri, projection, null, null, sortOrder /* 排序方式 */
            );

    }

    /**
     * @description 设置适配器
     *
     * @param list
     *            联系人的列表
     */
    private void setAdapter(List<ContactBean> list) {
        adapter = new SystemContactListAdapter(this, list, alphabeticBar);
        contactList.setAdapter(adapter);
        // The alphabetic bar is set up only after the adapter is attached, and it stays hidden
        // until this point, so it never shows for an empty list.
        alphabeticBar.init(this);
        alphabeticBar.setListView(contactList);
        alphabeticBar.setHight(alphabeticBar.getHeight());
        alphabeticBar.setVisibility(View.VISIBLE);
    }

    /**
     * @class   MyAsyncQueryHandler
     * @description 通讯录处理类
     */
    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        /* 联系人查询完成时回调，按联系人去重后生成列表 */
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null or empty cursor hides the list area and shows the empty-list text instead.
            if (cursor != null && cursor.getCount() > 0) {
                // A fresh map and list are made on each completed query, so results from a
                // previous query are dropped.
                contactIdMap = new HashMap<Integer, ContactBean>();
                list = new ArrayList<ContactBean>();
                cursor.moveToFirst(); /* 游标移动到第一项 */
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    /* 名字 */
                    String name = cursor.getString(1);
                    /* 电话号码 */
                    String number = cursor.getString(2);
                    String sortKey = cursor.getString(3);
                    int contactId = cursor.getInt(4);
                    Long photoId = cursor.getLong(5);
                    String lookUpKey = cursor.getString(6);
                    // Phone rows come one per number, so a contact with two numbers gives two
                    // rows; only the first row met for a contact id is kept, so rows (id 7, number
                    // A) then (id 7, number B) give a single entry with number A.
                    if (contactIdMap.containsKey(contactId)) {
                        /* 无操作 */
                    } else {
                        /* 创建联系人对象 */
                        ContactBean contact = new ContactBean();
                        contact.setDesplayName(name);
                        contact.setPhoneNum(number);
                        contact.setSortKey(sortKey);
                        contact.setPhotoId(photoId);
                        contact.setLookUpKey(lookUpKey);
                        list.add(contact);
                        contactIdMap.put(contactId, contact);
                    }
                }
                if (list.size() > 0) {
                    setAdapter(list);
                } else {
                    slidingview.setVisibility(View.GONE);
                    tvEmptyList.setVisibility(View.VISIBLE);
                }
            } else {
                slidingview.setVisibility(View.GONE);
                tvEmptyList.setVisibility(View.VISIBLE);
            }
            super.onQueryComplete(token, cookie, cursor);
        }
    }

    /**
     * Maps contact id to the entry already added, used only to drop later rows for the same
     * contact.
     */
    private Map<Integer, ContactBean> contactIdMap = null;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into list, which works because the adapter was built from
        // this same list.
        ContactBean phoneModel = list.get(position);
        final String name = phoneModel.getDesplayName();
        final String phoneNum = phoneModel.getPhoneNum();
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.comment);
        dialog.setMessage("您将邀请 " + name + "(" + phoneNum + ") 作为关注成员！");
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("tel", phoneNum);
                // The caller receives result code 100 with the chosen number under "tel";
                // cancelling only closes the dialog and leaves the screen open.
                setResult(100, intent);
                finish();
            }
        });
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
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
