/*
 * Inflates the shared simple-list layout through BaseFragment's inflateDataBinding and hands the
 * binding to the subclass's onCreateView(binding) before returning its root view, so subclasses
 * only configure the list.
 */
package linktop.bw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatro.newbonbonbear.R;
import com.zendatro.newbonbonbear.databinding.FragmentSimpleListBinding;

public abstract class SimpleListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentSimpleListBinding binding = (FragmentSimpleListBinding)
                inflateDataBinding(inflater, R.layout.fragment_simple_list, container);
        onCreateView(binding);
        return binding.getRoot();
    }

    protected abstract void onCreateView(FragmentSimpleListBinding binding);

}
