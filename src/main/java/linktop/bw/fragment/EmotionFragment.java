package linktop.bw.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;

import utils.common.EmotionUtils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EmotionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EmotionFragment extends Fragment {
    private OnEmotionFragmentClickListener mListener;
    private InteractiveFragment fragment;
    private LayoutInflater inflater;

    private MyGridViewAdapter mMyAdapter;
    /**
     * emoj and emojList are parallel lists: the same index refers to the same emotion in both.
     */
    ArrayList<Integer> emoj = new ArrayList<>();
    ArrayList<Bean_Emotion> emojList = new ArrayList<>();

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment EmotionFragment.
     */
    public static EmotionFragment newInstance() {
        return new EmotionFragment();
    }

    /**
     * The lists are filled in the constructor, so they exist before onCreateView builds the grid.
     * Each new instance fills its own copy.
     */
    public EmotionFragment() {
        // Required empty public constructor
        initEmoj();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnEmotionFragmentClickListener) {
            mListener = (OnEmotionFragmentClickListener) context;
        } else if (!(getParentFragment() instanceof InteractiveFragment)) {
            throw new ClassCastException(context.toString()
                    + " must implement OnEmotionFragmentClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflate the layout for this fragment
        View inflate = inflater.inflate(R.layout.fragment_emotion, container, false);
        GridView mGridView = inflate.findViewById(R.id.gv_emotion);
        mMyAdapter = new MyGridViewAdapter();
        mGridView.setAdapter(mMyAdapter);

        // The click reports the drawable id and the code from the same position in both lists.
        // In the timeline the sticker goes into the text field of the hosting fragment.
        mGridView.setOnItemClickListener((parent, view, position, id) -> {
            if (fragment != null) fragment.insertEmotion(emoj.get(position), emojList.get(position).code);
            else mListener.onEmotionFragmentItemClick(emoj.get(position), emojList.get(position).code);
        });
        return inflate;
    }

    class Bean_Emotion {
        int drawable;
        String code;

        public Bean_Emotion(int drawable, String code) {
            this.drawable = drawable;
            this.code = code;
        }
    }

    class MyGridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return emoj.size();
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
            View inflate = inflater.inflate(R.layout.item_emotion, parent, false);
            ImageView imageView1 = inflate.findViewById(R.id.imageView1);
            // convertView is ignored, so a new cell is inflated on every call.
            imageView1.setImageResource(emoj.get(position));
            return inflate;
        }
    }

    public interface OnEmotionFragmentClickListener {
        void onEmotionFragmentItemClick(Integer drawable, String code);
    }

    private void initEmoj() {
        EmotionUtils.getInstance().getCharList();
        int[] drawableList = EmotionUtils.getInstance().getDrawableList();
        // Codes are 1-based and zero-padded to three digits: the first drawable gets "001" and the
        // tenth gets "010". Beyond 999 items the code grows to four digits.
        for (int i = 1; i <= drawableList.length; i++) {
            emoj.add(drawableList[i - 1]);
            emojList.add(new Bean_Emotion(drawableList[i - 1], String.format("%03d", i)));
        }
    }

    public void setFragment(InteractiveFragment fragment) {
        this.fragment = fragment;
    }
}
