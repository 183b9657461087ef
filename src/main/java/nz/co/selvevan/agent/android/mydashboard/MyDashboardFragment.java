/*
 * Shows the signed-in agent's dashboard: a profile picture and name, plus buttons that hand off to
 * sections or address searches in the hosting AgentDashboardActivity. The view model's profile
 * LiveData is observed from onActivityCreated, and each update passes through onDashboardLoaded
 * into the views bound in onCreateView. The fragment also takes over the activity's search view.
 * Focusing it opens property search instead of typing in place, and each resume makes it visible
 * again.
 */
package nz.co.selvevan.agent.android.mydashboard;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import nz.co.selvevan.agent.android.BaseFragment;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.agentdashboard.AgentDashboardActivity;
import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;

public class MyDashboardFragment extends BaseFragment {

    private ImageView profileImageView;
    private TextView nameTextView;

    private MyDashboardViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_dashboard, container, false);

        profileImageView = view.findViewById(R.id.image_view_profile);
        nameTextView = view.findViewById(R.id.text_view_name);

        // Each button only forwards to the host activity, so the fragment must sit in an
        // AgentDashboardActivity or these casts fail.
        view.findViewById(R.id.button_performance).setOnClickListener(this::onPerformanceClick);
        view.findViewById(R.id.button_listings).setOnClickListener(this::onListingsClick);
        view.findViewById(R.id.button_feature_listing).setOnClickListener(this::onFeatureListingClick);

        view.findViewById(R.id.button_update_estimate).setOnClickListener(this::onUpdateEstimateClick);
        view.findViewById(R.id.button_claim_sale).setOnClickListener(this::onClaimSaleClick);

        ((AgentDashboardActivity) getActivity()).getSearchView().setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);
        return view;
    }

    private void onPerformanceClick(View view) {
        ((AgentDashboardActivity) getActivity()).showSection(R.string.my_stats);
    }

    private void onListingsClick(View view) {
        ((AgentDashboardActivity) getActivity()).showSection(R.string.property_listings);
    }

    private void onFeatureListingClick(View view) {
        ((AgentDashboardActivity) getActivity()).showSection(R.string.feature_a_listing);
    }

    private void onUpdateEstimateClick(View view) {
        ((AgentDashboardActivity) getActivity()).startAddressSearch(R.string.search_property_to_update_estimate);
    }

    private void onClaimSaleClick(View view) {
        ((AgentDashboardActivity) getActivity()).startAddressSearch(R.string.search_property_to_claim_sale);
    }

    /**
     * Focus is cleared right after the search opens so the view does not keep focus. A later tap
     * then produces a fresh focus gain and opens the search again.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            ((AgentDashboardActivity) getActivity()).openPropertySearch();
            ((AgentDashboardActivity) getActivity()).getSearchView().clearFocus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The view model and observer are set up before the base call. The observer is tied to
        // this fragment's lifecycle, so updates stop when it is destroyed.
        viewModel = getViewModel(MyDashboardViewModel.class);
        viewModel.getProfile().observe(this, new Observer<Resource<Agent>>() {
            @Override
            public void onChanged(Resource<Agent> resource) {
                onDashboardLoaded(resource);
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    public void onDashboardLoaded(Resource<Agent> resource) {
        // Only a successful resource with data changes the views. Loading or error states leave
        // the last shown profile in place.
        if (resource != null && resource.getStatus() == Status.SUCCESS && resource.getData() != null) {
            String url = resource.getData().getProfileImageUrl();
            // A null or empty URL shows the bundled placeholder. Without this branch a reused
            // image view could keep a stale picture.
            if (url != null && !url.isEmpty()) {
                Glide.with(getActivity())
                        .load(url)
                        .into(profileImageView);
            } else {
                profileImageView.setImageResource(R.drawable.agent_placeholder);
            }

            nameTextView.setText(resource.getData().getName());
        }
    }

    @Override
    public void onResume() {
        // The search view is re-shown on every resume, because other sections of the host activity
        // may hide it.
        super.onResume();
        ((AgentDashboardActivity) getActivity()).getSearchView().setVisibility(View.VISIBLE);
    }
}
