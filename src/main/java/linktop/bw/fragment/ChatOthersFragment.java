package linktop.bw.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendatro.newbonbonbear.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChatOthersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChatOthersFragment extends Fragment {
    /**
     * These values equal the grid positions handed to the listener, which follow the order of the
     * two arrays below.
     */
    public static final int ITEM_ZAN = 0;
    public static final int ITEM_PIC = 1;
    private OnChatOtherFragmentClickListener mListener;
    private LayoutInflater inflater;
    private MyGridViewAdapter mMyAdapter;
    /**
     * Both arrays must keep the same length and order. getCount uses the drawable array, so a
     * shorter string array would throw ArrayIndexOutOfBoundsException in getView.
     */
    private int[] arrayResDrawable = {R.drawable.layer_chat_more_zan, R.drawable.layer_chat_more_pic};
    private String[] arrayResString = {"赞一个", "图片",};

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ChatOthersFragment.
     */
    public static ChatOthersFragment newInstance() {
        return new ChatOthersFragment();
    }

    public ChatOthersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching throws ClassCastException.
        if (context instanceof OnChatOtherFragmentClickListener) {
            mListener = (OnChatOtherFragmentClickListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnChatOtherFragmentClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so that the adapter's getView can inflate grid cells.
        this.inflater = inflater;
        // Inflate the layout for this fragment
        View inflate = inflater.inflate(R.layout.fragment_emotion, container, false);
        GridView mGridView = inflate.findViewById(R.id.gv_emotion);
        mMyAdapter = new MyGridViewAdapter();
        mGridView.setAdapter(mMyAdapter);

        mGridView.setOnItemClickListener((parent, view, position, id) -> mListener.onChatOtherFragmentItemClick(position));
        return inflate;
    }


    class MyGridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayResDrawable.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so a new cell is inflated on every call.
            View inflate = inflater.inflate(R.layout.item_emotion, parent, false);
            TextView textView0 = inflate.findViewById(R.id.textview);
            textView0.setText(arrayResString[position]);
            ImageView imageView1 = inflate.findViewById(R.id.imageView1);
            imageView1.setImageResource(arrayResDrawable[position]);
            return inflate;
        }
    }

    public interface OnChatOtherFragmentClickListener {
        void onChatOtherFragmentItemClick(int position);
    }

}
