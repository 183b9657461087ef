/*
 * Robolectric tests of the agent dashboard, signed in as the premium test agent: drawer navigation
 * and sign-out, the dashboard buttons, the support contacts, the welcome greeting and the
 * token-expiry dialog. The static helpers are shared with the admin tests. next builds the
 * activity that a screen started, tapMenu opens the drawer and taps a row, and text and menuTitle
 * read shown text.
 */
package nz.co.selvevan.agent.android.agentdashboard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.ServiceFactory;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.addresssearch.AddressSearchActivity;
import nz.co.selvevan.agent.android.data.preferences.AppPreferences;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.helpers.PreferencesHelper;
import nz.co.selvevan.agent.android.intro.IntroActivity;
import nz.co.selvevan.agent.android.welcome.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static nz.co.selvevan.agent.android.TestBackend.pumpUntil;
import static org.robolectric.Shadows.shadowOf;

/** The agent dashboard behind the premium check (a stored session of Jane, made premium). */
@RunWith(RobolectricTestRunner.class)
public class AgentDashboardActivityTest {

    @Before
    public void setUp() {
        // Set before each test. signedIn resets only the app's state, so the server keeps the
        // premium mark.
        TestBackend.get().makePremium("A100");
    }

    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Reads the next intent from Robolectric's started-activity queue; if none was started,
        // the null intent fails on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The new activity is built with the captured intent, so its extras reach it as they would
        // in the app.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static AgentDashboardActivity janesDashboard() throws Exception {
        TestBackend.signedIn("jane.doe@agency.example", "jane-pass");
        return Robolectric.buildActivity(AgentDashboardActivity.class).setup().get();
    }

    /** Opens the drawer through the options item and taps the row at position. */
    public static void tapMenu(Activity dashboard, int position) {
        shadowOf(dashboard).clickMenuItem(R.id.action_slide_menu);
        RecyclerView menu = dashboard.findViewById(R.id.recycler_view_menu);
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        // No frames are drawn here, so the drawer's slide is moved on by hand.
        pumpUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.END);
        });
        // The row may be off screen, so the list scrolls to it and then waits until its view
        // holder is laid out.
        menu.scrollToPosition(position);
        pumpUntil(() -> menu.findViewHolderForLayoutPosition(position) != null);
        menu.findViewHolderForLayoutPosition(position).itemView.performClick();
        // Lets the click's posted work run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String menuTitle(Activity dashboard, int position) {
        RecyclerView menu = dashboard.findViewById(R.id.recycler_view_menu);
        // Reads a row that is already laid out, so it belongs after a tapMenu call that scrolled
        // to that position.
        return ((TextView) menu.findViewHolderForLayoutPosition(position).itemView.findViewById(R.id.text_view_title)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerSectionsBackAndSignOut() throws Exception {
        AgentDashboardActivity dashboard = janesDashboard();
        assertEquals("Jane Doe", text(dashboard, R.id.text_view_name));

        tapMenu(dashboard, 1);
        assertEquals(dashboard.getString(R.string.property_listings), dashboard.getTitle().toString());
        // Opening a section sets the home-as-up flag; Back returns to the dashboard section and
        // clears the flag.
        assertTrue((dashboard.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        dashboard.onBackPressed();
        assertEquals(dashboard.getString(R.string.my_dashboard), dashboard.getTitle().toString());
        assertEquals(0, dashboard.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        tapMenu(dashboard, 7);
        // Position 7 starts a view of a web page.
        assertEquals(Uri.parse("https://deskportal.zoho.com/portal/agencyhelp/kb"), shadowOf(dashboard).getNextStartedActivity().getData());

        tapMenu(dashboard, 10);
        next(dashboard, IntroActivity.class);
        assertTrue(dashboard.isFinishing());
        // Signing out removes both the stored credentials and the stored agent profile.
        assertNull(AppPreferences.create(RuntimeEnvironment.getApplication()).getCredentials());
        assertNull(AppPreferences.create(RuntimeEnvironment.getApplication()).getAgentProfile());
    }

    @Test
    public void myDashboardButtonsAndSearchFocus() throws Exception {
        AgentDashboardActivity dashboard = janesDashboard();
        dashboard.findViewById(R.id.button_claim_sale).performClick();
        Intent search = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AddressSearchActivity.class.getName(), search.getComponent().getClassName());
        // The claim-sale button passes its own hint to the search screen through the
        // search_view_hint extra.
        assertEquals(dashboard.getString(R.string.search_property_to_claim_sale), search.getStringExtra("search_view_hint"));

        SearchView toolbarSearch = dashboard.findViewById(R.id.search_view);
        // Focusing the toolbar's text field opens the search screen with the general hint, instead
        // of typing in place.
        toolbarSearch.findViewById(android.support.v7.appcompat.R.id.search_src_text).requestFocus();
        assertEquals(dashboard.getString(R.string.search_property),
                shadowOf(dashboard).getNextStartedActivity().getStringExtra("search_view_hint"));

        dashboard.findViewById(R.id.button_performance).performClick();
        // The performance button switches the dashboard to the stats section in place.
        assertEquals(dashboard.getString(R.string.my_stats), dashboard.getTitle().toString());
    }

    @Test
    public void contactUsCallsSupport() throws Exception {
        // Granted first, so the call goes out as ACTION_CALL without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AgentDashboardActivity dashboard = janesDashboard();
        tapMenu(dashboard, 6);
        assertEquals(dashboard.getString(R.string.contact_us), dashboard.getTitle().toString());
        dashboard.findViewById(R.id.button_phone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:045550100"), call.getData());

        // The backend stand-in prints each tracked action with the install id.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Autoflush is on, so each printed line reaches the buffer as soon as it is written.
        System.setOut(new PrintStream(printed, true));
        try {
            dashboard.findViewById(R.id.button_email).performClick();
            // The email button starts a chooser, whose EXTRA_INTENT carries the mail intent.
            Intent mail = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Uri.parse("mailto:agenthelp@support.example"), mail.getData());
            assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Premium Agent App: Android "));
            // The host is SDK 35.
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android Version: 15 VANILLA_ICE_CREAM\n"));
            String installId = PreferencesHelper.getPreference(dashboard, "uuid");
            // The report arrives asynchronously, so the output is polled until the email action
            // appears with this install's id.
            pumpUntil(() -> printed.toString().contains("user_action " + installId + " {\"key\":\"agent\",\"action\":\"email\""));
        } finally {
            // Restored in finally, so a failure does not leave later tests writing into the
            // buffer.
            System.setOut(console);
        }
        // The same report also names the signed-in user, the role and the agent.
        assertTrue(printed.toString(), printed.toString().contains("\"user\":{\"user_name\":\"jane.doe@agency.example\",\"user_role\":\"agent\"},\"agentId\":\"A100\",\"agentName\":\"Jane Doe\""));
    }

    @Test
    public void welcomeThenWelcomeBack() throws Exception {
        TestBackend.signedIn("jane.doe@agency.example", "jane-pass");
        // Robolectric gives each test a new application, so the flag starts unset; the second
        // screen then sees the flag that the first one stored.
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("Welcome", text(first, R.id.text_view_title));
        assertEquals("Jane Doe", text(first, R.id.text_view_name));
        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("Welcome back", text(second, R.id.text_view_title));
    }

    /**
     * One dialog for all of My performance's refused requests, also when the token was first
     * refused while no dashboard was started; a new sign-in's expiry raises another.
     */
    @Test
    public void refusedTokenRaisesTheExpiryDialogOnce() throws Exception {
        // Two rounds. Dialogs shown earlier stay in ShadowDialog's list, so the expected count
        // equals the round number, which checks that a new sign-in allows one new dialog.
        for (int signIn = 1; signIn <= 2; signIn++) {
            TestBackend.signedIn("jane.doe@agency.example", "jane-pass");
            // Revoked after sign-in, so every later request that uses the stored token is refused.
            TestBackend.get().revokeTokens();
            // Refused before the dashboard is built, as the launch's own stats requests are.
            LiveData<Resource> launch = ServiceFactory.createRepository(RuntimeEnvironment.getApplication()).getStatsAllPeriods();
            launch.observeForever(value -> { });
            TestBackend.idleUntil(() -> launch.getValue() != null);
            ActivityController<AgentDashboardActivity> controller = Robolectric.buildActivity(AgentDashboardActivity.class).setup();
            AgentDashboardActivity dashboard = controller.get();
            dashboard.findViewById(R.id.button_performance).performClick();
            // An effectively final copy for the lambdas, because signIn changes between rounds.
            int expected = signIn;
            pumpUntil(() -> expiryDialogs(dashboard) >= expected);
            // Waits two more seconds of wall time while the looper moves on, to catch any late
            // extra dialog.
            long end = System.currentTimeMillis() + 2000;
            pumpUntil(() -> System.currentTimeMillis() > end);
            assertEquals(expected, expiryDialogs(dashboard));
            // The first round's dashboard is paused and stopped before the next round builds
            // another.
            controller.pause().stop();
        }
    }

    private static int expiryDialogs(Activity dashboard) {
        int count = 0;
        // Counts only dialogs whose message is the token-expiry text; other shown dialogs are
        // ignored.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            count += message.getText().toString().equals(dashboard.getString(R.string.error_token_expiration)) ? 1 : 0;
        }
        return count;
    }
}
