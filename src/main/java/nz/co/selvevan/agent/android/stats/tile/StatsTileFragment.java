/*
 * Shows one integer statistic in a tile that switches between a progress bar and a text value,
 * following the status of an observed resource. A subclass must assign viewModel before calling
 * super.onActivityCreated. That call asks the view model to load stats for the "date_pair" and
 * "granularity" arguments, then observes the result through updateValue. The whole inflated view
 * is the click target, and subclasses supply onClick.
 */
package nz.co.selvevan.agent.android.stats.tile;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.ViewModelFactory;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;
import nz.co.selvevan.agent.android.data.models.HMDatePair;

public abstract class StatsTileFragment extends Fragment implements View.OnClickListener {

	private ProgressBar progressBar;
	private TextView valueView;

	protected StatsTileViewModel viewModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stats_tile, container, false);

		valueView = view.findViewById(R.id.text_view_value);
		progressBar = view.findViewById(R.id.progress_bar);

		view.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// viewModel is null unless the subclass set it first, so this line depends on that order.
		// loadStats runs before getStats because the shown view models leave stats null until
		// loadStats assigns it.
		viewModel.loadStats((HMDatePair) getArguments().getParcelable("date_pair"),
				getArguments().getString("granularity"));
		// The fragment is the lifecycle owner, so updates stop when it is destroyed and resume
		// with the latest value when it restarts.
		viewModel.getStats().observe(this, resource -> updateValue(resource));
	}

	public void updateValue(Resource<Integer> resource) {
		// A null resource is handled like an error: the value is shown as "-" instead of leaving
		// the spinner running.
		if (resource == null || Status.ERROR == resource.getStatus()) {
			// hide the progress bar and dash out the value
			progressBar.setVisibility(View.GONE);
			valueView.setVisibility(View.VISIBLE);
			valueView.setText("-");

		} else if (Status.LOADING == resource.getStatus()) {
			progressBar.setVisibility(View.VISIBLE);
			valueView.setVisibility(View.GONE);

		} else if (Status.SUCCESS == resource.getStatus()) {

			// SUCCESS with null data changes nothing, so a progress bar shown during LOADING stays
			// visible.
			if (resource.getData() != null) {
				progressBar.setVisibility(View.GONE);
				valueView.setVisibility(View.VISIBLE);
				valueView.setText(resource.getData().toString());
			}
		}
	}

	/**
	 * Scoped to this fragment, so each tile page gets its own view model instance that survives
	 * configuration changes.
	 */
	protected <T extends StatsTileViewModel> T obtainViewModel(Class<T> classType) {
		ViewModelFactory viewModelFactory = ViewModelFactory.getInstance(getActivity().getApplication());
		return ViewModelProviders.of(this, viewModelFactory).get(classType);
	}
}
