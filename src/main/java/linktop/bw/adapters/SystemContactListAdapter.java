/*
 * Shows a contact list that is already ordered by sort key, grouped under the first letter
 * computed by letterOf. The constructor builds a map from letter to position and hands it to
 * QuickAlphabeticBar. getView shows a letter header only where the letter differs from the row
 * above.
 */
package linktop.bw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import java.util.HashMap;
import java.util.List;

import linktop.bw.uis.QuickAlphabeticBar;

import utils.objects.ContactBean;

/**
 * The phone's contacts, sorted by sort key, with the letter of each group over its first row; the
 * alphabet bar gets the first position of each letter.
 */
public class SystemContactListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<ContactBean> list;

    public SystemContactListAdapter(Context context, List<ContactBean> list, QuickAlphabeticBar alphabeticBar) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        HashMap<String, Integer> alphaIndexer = new HashMap<>();
        // Walking backwards lets earlier rows overwrite later ones, so each letter maps to its
        // first position. For example, rows A, B, B give B→1.
        for (int i = list.size() - 1; i >= 0; i--) {
            alphaIndexer.put(letterOf(list.get(i)), i);
        }
        alphabeticBar.setAlphaIndexer(alphaIndexer);
    }

    /** The upper-case first letter of the sort key, or "#". */
    private static String letterOf(ContactBean bean) {
        String key = bean.getSortKey();
        char c = key == null || key.isEmpty() ? '#' : Character.toUpperCase(key.charAt(0));
        // Anything outside A to Z, such as a digit or a non-Latin first character, falls into "#".
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ContactBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_system_contact, parent, false);
        ContactBean bean = list.get(position);
        String letter = letterOf(bean);
        TextView tvAlpha = view.findViewById(R.id.tv_contact_alpha);
        tvAlpha.setText(letter);
        // The visibility is set on every bind, GONE included, because the view may be recycled
        // from a row that showed a header.
        tvAlpha.setVisibility(position == 0 || !letter.equals(letterOf(list.get(position - 1))) ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.tv_contact_name)).setText(bean.getDesplayName());
        ((TextView) view.findViewById(R.id.tv_contact_phone)).setText(bean.getPhoneNum());
        return view;
    }
}
