/*
 * Collects a device ID and an akey in two text fields, checks that both are exactly eight
 * characters and hands them to the hosting activity's onBindByID. onAttach enforces that the host
 * implements OnBindListener. Typing in a field clears that field's error, a help link toggles an
 * explanation view, and the soft keyboard is hidden when the fragment pauses.
 */
package linktop.bw.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.newbonbonbear.R;

import utils.common.KeyBoardUtils;
import utils.interfaces.OnBindListener;

public class AddByIDFragment extends BaseFragment implements View.OnClickListener {

    private OnBindListener mListener;
    private EditText mEtDevID;
    private TextInputLayout tilDevID;
    private EditText mEtAkey;
    private TextInputLayout tilAkey;
    private View addByIDHelpInfo;
    private boolean isHelpShow;

    public AddByIDFragment() {

    }

    /**
     * Casts the host to OnBindListener before calling super.onAttach; a host without the interface
     * fails here with a ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        try {
            mListener = (OnBindListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onItemClickListener");
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_by_id, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tilDevID = view.findViewById(R.id.et_devid);
        tilAkey = view.findViewById(R.id.et_akey);
        // The EditTexts come from TextInputLayouts, and errors are set on the layouts so that they
        // show under the fields.
        mEtDevID = tilDevID.getEditText();
        mEtAkey = tilAkey.getEditText();
        view.findViewById(R.id.add_by_id_help).setOnClickListener(this);
        addByIDHelpInfo = view.findViewById(R.id.add_by_id_help_info);
        Button next = view.findViewById(R.id.next);
        next.setOnClickListener(this);
        mEtDevID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears the ID error on every keystroke; the akey watcher below also turns error
                // display off.
                tilDevID.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEtAkey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tilAkey.setError("");
                tilAkey.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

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
        // Hides the soft keyboard so it does not stay open after the fragment leaves the screen.
        KeyBoardUtils.hideKeybord(getActivity());
    }

    @Override
    public void onClick(View view) {
        // isHelpShow starts false, so the first tap shows the help; hiding uses INVISIBLE, which
        // keeps its layout space.
        if (view.getId() == R.id.add_by_id_help) {
            if (isHelpShow) {
                isHelpShow = false;
                addByIDHelpInfo.setVisibility(View.INVISIBLE);
            } else {
                isHelpShow = true;
                addByIDHelpInfo.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.next) {
            bind();
        }
    }

    /**
     * Only the lengths are checked, not the characters: "12345678" passes, "1234567" fails. The ID
     * is checked first, so when both fields are wrong only the ID error is shown.
     */
    private void bind() {
        String devID = mEtDevID.getText().toString();
        String akey = mEtAkey.getText().toString();
        if (devID.length() != 8) {
            tilDevID.setError(getString(R.string.insert_device_id_please));
            return;
        }
        if (akey.length() != 8) {
            tilAkey.setError(getString(R.string.insert_akey_please));
            return;
        }
        mListener.onBindByID(devID, akey);
    }
}
