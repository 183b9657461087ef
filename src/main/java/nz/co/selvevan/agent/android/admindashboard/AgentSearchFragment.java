/*
 * Lists agents whose names match the text typed into a SearchView. Each text change restarts a 500
 * ms Timer; when it fires, it moves to the UI thread and asks AdminDashboardViewModel to search.
 * Results arrive through getAgents into the agents field, which the adapter reads. Tapping a row
 * loads that agent and, on success, opens WelcomeActivity and finishes the host activity.
 * viewModel is only assigned in onActivityCreated, after onCreateView, so it is used only from
 * callbacks that run later.
 */
package nz.co.selvevan.agent.android.admindashboard;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nz.co.selvevan.agent.android.BaseFragment;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;
import nz.co.selvevan.agent.android.models.NamedReference;
import nz.co.selvevan.agent.android.welcome.WelcomeActivity;

public class AgentSearchFragment extends BaseFragment {
    private AdminDashboardViewModel viewModel;
    private RecyclerView agentList;
    private SearchView searchView;

    private List<NamedReference> agents;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_agent_search, container, false);

        searchView = (SearchView) rootView.findViewById(R.id.search_view);
        agentList = (RecyclerView) rootView.findViewById(R.id.recycler_view_agents);

        // search view
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // A cancelled java.util.Timer cannot schedule again, which is why a new one is made
            // after each cancel.
            private Timer timer = new Timer();

            @Override
            public boolean onQueryTextChange(String s) {
                // Below two characters the list is cleared at once, but a timer already scheduled
                // is not cancelled. If "abc" becomes "a" within 500 ms, the timer still fires, and
                // runSearch re-checks the length and does nothing.
                if (hasMinimumQuery()) {
                    // wait for user to finish typing in quick bursts

                    timer.cancel();
                    timer = new Timer();

                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The TimerTask runs on the timer's background thread. If the fragment
                            // has been detached, getActivity is null and the search is skipped.
                            if (getActivity() == null) {
                                return;
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    runSearch();
                                }
                            });
                        }
                    }, 500);
                } else {
                    agents = null;
                    agentList.getAdapter().notifyDataSetChanged();
                }

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting does nothing extra; searches start only from text changes.
                return false;
            }
        });

        // agents
        agentList.setLayoutManager(new LinearLayoutManager(getContext()));
        agentList.setAdapter(new AgentAdapter());

        return rootView;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = getViewModel(AdminDashboardViewModel.class);
        viewModel.getAgents().observe(this, this::onAgentsChanged);
    }

    public void onAgentsChanged(Resource<List<NamedReference>> agents) {
        // Other statuses keep the previous list on screen. A result that arrives after the query
        // was cut below two characters is dropped, so the cleared list stays empty.
        if (agents.getStatus() == Status.SUCCESS && hasMinimumQuery()) {
            this.agents = agents.getData();
            agentList.getAdapter().notifyDataSetChanged();
        }
    }

    private String getQuery() {
        return searchView.getQuery().toString();
    }

    private boolean hasMinimumQuery() {
        return getQuery().length() >= 2;
    }

    private void runSearch() {
        // The text is read when the timer fires, not when it was scheduled, so the latest text is
        // searched.
        String query = getQuery();
        if (hasMinimumQuery() && query.length() >= 2) {
            viewModel.search(query);
        }
    }

    public class AgentAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        public class AgentViewHolder extends RecyclerView.ViewHolder {
            protected TextView nameText;

            public AgentViewHolder(final View itemView) {
                super(itemView);

                nameText = (TextView) itemView.findViewById(R.id.text_view_title);
            }
        }

        @Override
        public int getItemCount() {
            // A null list, set when the query is too short, shows as an empty list.
            return agents == null ? 0 : agents.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return createAgentViewHolder(parent, type);
        }

        public AgentViewHolder createAgentViewHolder(ViewGroup parent, int type) {
            // The view type is the layout resource id from getItemViewType, so it is inflated
            // directly.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(type, parent, false);
            // The adapter itself handles every row's clicks and finds the position from the tapped
            // view in onClick.
            v.setOnClickListener(this);

            return new AgentViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAgentViewHolder((AgentViewHolder) holder, position);
        }

        public void bindAgentViewHolder(AgentViewHolder holder, int position) {
            // Null entries are left unbound.
            NamedReference item = agents.get(position);
            if (item == null) {
                // null placeholder
                return;
            }

            holder.nameText.setText(agents.get(position).name);
        }

        @Override
        public void onClick(View view) {
            // fetch individual details
            final int itemPosition = agentList.getChildLayoutPosition(view);
            NamedReference item = agents.get(itemPosition);
            if (item == null) {
                return;
            }

            // Each tap starts a new observation tied to the fragment's lifecycle. The first success
            // ends every one of them, so the welcome screen opens once.
            final LiveData<Resource<Agent>> agent = viewModel.fetchAgent(item.id);
            agent.observe(AgentSearchFragment.this, new Observer<Resource<Agent>>() {
                @Override
                public void onChanged(Resource<Agent> agentResource) {
                    onAgentLoaded(agentResource);
                }

                public void onAgentLoaded(Resource<Agent> agentResource) {
                    if (agentResource == null) {
                        return;
                    }
                    if (agentResource.getStatus() == Status.SUCCESS) {
                        agent.removeObservers(AgentSearchFragment.this);
                        // open the welcome screen
                        Intent intent = new Intent(getContext(), WelcomeActivity.class);
                        startActivity(intent);
                        // Finishing the host activity removes the dashboard from the back stack
                        // once the welcome screen opens.
                        getActivity().finish();
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Every position uses the same layout id, which onCreateViewHolder inflates as its
            // type.
            return R.layout.item_recycler_view_agent;
        }
    }
}
