/*
 * Fragment base whose view models come from the shared factory but live in this fragment's own
 * store, and which swaps its content for the activity's loading indicator while it loads.
 */
package nz.co.selvevan.agent.android;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the app's fragments: view models scoped to the fragment, and hiding the content behind
 * the activity's loading indicator while it loads.
 */
public class BaseFragment extends Fragment {

    public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        return ViewModelProviders.of(this, ViewModelFactory.getInstance(getActivity().getApplication()))
                .get(modelClass);
    }

    public void showContent() {
        // Only valid between onCreateView and onDestroyView, while getView is not null; the host
        // must be a BaseActivity for the cast.
        getView().setVisibility(View.VISIBLE);
        ((BaseActivity) getActivity()).hideLoading();
    }

    public void hideContent() {
        // INVISIBLE keeps the content's space, so nothing moves when it returns.
        getView().setVisibility(View.INVISIBLE);
        ((BaseActivity) getActivity()).showLoading();
    }
}
