/*
 * Reads the current agent from WelcomeViewModel, picks the greeting from the stored per-agent flag
 * and then sets that flag. It schedules the switch to the dashboard on a handler tied to the
 * activity's lifetime.
 */
package nz.co.selvevan.agent.android.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.agentdashboard.AgentDashboardActivity;
import nz.co.selvevan.agent.android.data.models.Agent;

/**
 * Greets the agent by name, with a welcome on the agent's first visit and a welcome back after
 * that, then opens the agent dashboard and closes itself.
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * The no-argument constructor binds to the creating thread's looper, here the main one, so
     * openDashboard runs on the UI thread; onDestroy empties its queue.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        TextView titleText = findViewById(R.id.text_view_title);
        TextView nameText = findViewById(R.id.text_view_name);

        WelcomeViewModel viewModel = getViewModel(WelcomeViewModel.class);
        Agent agent = viewModel.getAgent();
        if (agent != null) {
            // The flag is read before it is set, so the first visit shows the welcome title and
            // every later one the welcome back title. With no agent, both texts keep the layout's
            // values and no flag is stored.
            titleText.setText(viewModel.isWelcomeBackShown(agent.getId()) ? R.string.welcome_back : R.string.welcome);
            // From now on this agent is welcomed back.
            viewModel.setWelcomeBackShown(agent.getId());
            nameText.setText(agent.getName());
        }

        // The greeting stays for 2000 ms before the dashboard opens.
        handler.postDelayed(this::openDashboard, 2000);
    }

    private void openDashboard() {
        startActivity(new Intent(getContext(), AgentDashboardActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Leaving early (Back) must not open the dashboard afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
