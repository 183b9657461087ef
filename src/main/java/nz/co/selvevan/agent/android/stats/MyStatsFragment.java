/*
 * Shows the all-periods stats screen and its options menu. The fragment gets MyStatsViewModel
 * through getViewModel and observes its stats LiveData with the fragment as lifecycle owner. It
 * reacts only to an error status, by showing a message dialog, and inflates its layout and menu
 * from fixed resources.
 */
package nz.co.selvevan.agent.android.stats;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import nz.co.selvevan.agent.android.BaseFragment;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;
import nz.co.selvevan.agent.android.helpers.DialogHelper;

public class MyStatsFragment extends BaseFragment {

    private MyStatsViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_stats, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = getViewModel(MyStatsViewModel.class);

        // The view model hands back the same LiveData on every call, so removeObservers below
        // detaches this observer.
        viewModel.getStats()
                .observe(this, new Observer<Resource>() {
                    @Override
                    public void onChanged(@Nullable Resource resource) {
                        handleStats(resource);
                    }

                    private void handleStats(Resource resource) {
                        if (Status.ERROR == resource.getStatus()) {
                            // Stops further deliveries after the first error, so the dialog is not
                            // shown again on later updates.
                            viewModel.getStats().removeObservers(MyStatsFragment.this);
                            DialogHelper.showMessage(getContext(), R.string.error_load_stats);
                        }
                    }
                });
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any action_slide_menu item already in the menu before this screen's own items
        // are added.
        menu.removeItem(R.id.action_slide_menu);
        inflater.inflate(R.menu.menu_my_stats, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }
}
