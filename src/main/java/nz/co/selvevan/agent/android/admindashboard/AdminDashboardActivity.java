/*
 * Hosts the admin dashboard: a toolbar, a side drawer with a two-entry menu, and a container that
 * shows AgentSearchFragment. It observes the session from AdminDashboardViewModel. A successful
 * session with data shows the user's name. A successful call with no session, or an error, opens
 * IntroActivity and finishes this screen.
 */
package nz.co.selvevan.agent.android.admindashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;
import nz.co.selvevan.agent.android.data.repository.UserSession;
import nz.co.selvevan.agent.android.menu.MenuAdapter;
import nz.co.selvevan.agent.android.intro.IntroActivity;

public class AdminDashboardActivity extends BaseActivity {
    private DrawerLayout drawer;
    private ImageView profileImage;
    private TextView nameText;
    private RecyclerView menuList;

    private AdminDashboardViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_dashboard);
        setTitle(R.string.agents_search);

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // ui
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        profileImage = (ImageView) findViewById(R.id.image_view_profile);
        nameText = (TextView) findViewById(R.id.text_view_name);
        menuList = (RecyclerView) drawer.findViewById(R.id.recycler_view_menu);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        // The sign-out listener reads viewModel only when clicked, by which time onCreate has
        // assigned it below.
        menuList.setAdapter(new SidebarMenuAdapter());

        profileImage.setImageResource(R.drawable.agent_placeholder);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so no duplicate is stacked.
        if (savedInstanceState == null) {
            showFragment(new AgentSearchFragment());
        }

        viewModel = getViewModel(AdminDashboardViewModel.class);
        // Observing with the activity as owner stops callbacks once it is destroyed.
        viewModel.getState().observe(this, this::onSessionChanged);
    }

    public void onSessionChanged(Resource<UserSession> session) {
        // Null is ignored, and statuses other than SUCCESS and ERROR fall through both branches,
        // so loading leaves the screen unchanged.
        if (session == null) {
            return;
        }
        if (session.getStatus() == Status.SUCCESS) {
            if (session.getData() != null) {
                nameText.setText(session.getData().getName());
            } else {
                // successful call but no session, go to intro
                Intent intent = new Intent(getContext(), IntroActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (session.getStatus() == Status.ERROR) {
            // failed call, go to intro
            Intent intent = new Intent(getContext(), IntroActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_slide_menu) {
            // The drawer opens from the end edge, so the layout's drawer must be placed there.
            drawer.openDrawer(Gravity.END);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container before adding this one.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    public class SidebarMenuAdapter extends MenuAdapter {

        public SidebarMenuAdapter() {
            items.add(new MenuAdapter.MenuEntry(R.string.agents_search, null));
            items.add(new MenuAdapter.MenuEntry(R.string.sign_out, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sign-out only calls the view model; this screen then reacts through whatever
                    // the session LiveData emits next.
                    viewModel.signOut();
                }
            }));
        }
    }
}
