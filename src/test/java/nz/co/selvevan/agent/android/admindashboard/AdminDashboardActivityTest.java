/*
 * Robolectric tests of the admin's dashboard. adminsDashboard signs in with the admin account and
 * builds the screen. One test searches for an agent, follows the welcome screen to that agent's
 * dashboard and returns through the drawer; the other signs out through the admin's own menu.
 */
package nz.co.selvevan.agent.android.admindashboard;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.agentdashboard.AgentDashboardActivity;
import nz.co.selvevan.agent.android.data.preferences.AppPreferences;
import nz.co.selvevan.agent.android.intro.IntroActivity;
import nz.co.selvevan.agent.android.welcome.WelcomeActivity;

import static nz.co.selvevan.agent.android.agentdashboard.AgentDashboardActivityTest.menuTitle;
import static nz.co.selvevan.agent.android.agentdashboard.AgentDashboardActivityTest.next;
import static nz.co.selvevan.agent.android.TestBackend.pumpUntil;
import static nz.co.selvevan.agent.android.agentdashboard.AgentDashboardActivityTest.tapMenu;
import static nz.co.selvevan.agent.android.agentdashboard.AgentDashboardActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The admin's dashboard: the agent search, choosing an agent, and sign out. */
@RunWith(RobolectricTestRunner.class)
public class AdminDashboardActivityTest {

    static AdminDashboardActivity adminsDashboard() throws Exception {
        TestBackend.signedIn("admin@agency.example", "admin-pass");
        AdminDashboardActivity admin = Robolectric.buildActivity(AdminDashboardActivity.class).setup().get();
        // Checks that the admin's name is shown, so a failed sign-in stops here rather than in a
        // later step.
        assertEquals("Alex Admin", text(admin, R.id.text_view_name));
        return admin;
    }

    @Test
    public void adminChoosesAnAgentAndComesBack() throws Exception {
        AdminDashboardActivity admin = adminsDashboard();
        SearchView search = admin.findViewById(R.id.search_view);
        RecyclerView agents = admin.findViewById(R.id.recycler_view_agents);
        search.setQuery("W", false);
        // A second of looper time lets any delayed search run; the one-letter query still lists no
        // agents.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, agents.getAdapter().getItemCount());
        search.setQuery("Walker", false);
        pumpUntil(() -> agents.getChildCount() == 1);
        assertEquals("Mere Walker", ((TextView) agents.getChildAt(0).findViewById(R.id.text_view_title)).getText().toString());
        // A quick second tap opens no second welcome screen.
        agents.getChildAt(0).performClick();
        agents.getChildAt(0).performClick();
        // The admin screen finishes itself once an agent is chosen.
        pumpUntil(admin::isFinishing);

        WelcomeActivity welcome = next(admin, WelcomeActivity.class);
        // Only one activity was started, despite the two taps.
        assertNull(shadowOf(admin).getNextStartedActivity());
        // Two seconds of looper time cover WelcomeActivity's 2000 ms delay before it starts the
        // dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AgentDashboardActivity dashboard = next(welcome, AgentDashboardActivity.class);
        assertEquals("Mere Walker", text(dashboard, R.id.text_view_name));

        // Position 10 of the drawer is the agents search while an admin views an agent. For a
        // signed-in agent the same position signs out, as the agent dashboard test shows.
        tapMenu(dashboard, 10);
        assertEquals(dashboard.getString(R.string.agents_search), menuTitle(dashboard, 10));
        next(dashboard, AdminDashboardActivity.class);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void adminSignsOut() throws Exception {
        AdminDashboardActivity admin = adminsDashboard();
        RecyclerView menu = admin.findViewById(R.id.recycler_view_menu);
        // The admin's menu list is already laid out by setup, and its position 1 is sign out.
        menu.findViewHolderForLayoutPosition(1).itemView.performClick();
        // Runs the sign-out's posted work before the started activity and the preferences are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        next(admin, IntroActivity.class);
        assertTrue(admin.isFinishing());
        assertNull(AppPreferences.create(RuntimeEnvironment.getApplication()).getCredentials());
    }
}
