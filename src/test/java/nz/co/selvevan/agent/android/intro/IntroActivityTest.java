/*
 * Runs IntroActivity from a fresh start through the Lock sign-in screen to whatever it opens next.
 * The cases are an admin, a non-premium agent, a wrong password and a stored agent session. logIn
 * waits until the intro's animation is clickable, taps it, builds the LockActivity it starts,
 * fills the first two text fields and presses the first button. nextStarted and dialogShown then
 * pump until the intro starts a screen or shows a dialog. views walks a view tree depth-first,
 * collecting every view of a type.
 */
package nz.co.selvevan.agent.android.intro;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.auth0.android.lock.LockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.admindashboard.AdminDashboardActivity;
import nz.co.selvevan.agent.android.welcome.WelcomeActivity;

import static nz.co.selvevan.agent.android.TestBackend.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and sign-in: the intro, the Lock stand-in's screen and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /** Lottie plays on the real clock: pumps until the next screen is started. */
    static Intent nextStarted(IntroActivity intro) {
        pumpUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
        // peek leaves the intent queued, so this get takes that same intent.
        return shadowOf(intro).getNextStartedActivity();
    }

    static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        // The walk is depth-first, parent before children, in child order. found is filled in
        // place and returned, so callers pass a new list. The loop ends at once for a view that is
        // not a ViewGroup.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    /** Taps the played intro, fills the Lock screen it opens and logs in; returns the Lock screen. */
    static LockActivity logIn(IntroActivity intro, String email, String password) {
        View animation = intro.findViewById(R.id.animation_view);
        // Waiting for a click listener avoids tapping the animation before the intro has set one.
        pumpUntil(animation::hasOnClickListeners);
        animation.performClick();
        Intent lockIntent = shadowOf(intro).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lockIntent.getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, lockIntent).setup().get();
        View content = lock.findViewById(android.R.id.content);
        // This relies on the Lock screen's tree order: the first field takes the email, the second
        // the password, and the first Button submits.
        List<EditText> fields = views(content, EditText.class, new ArrayList<>());
        fields.get(0).setText(email);
        fields.get(1).setText(password);
        views(content, Button.class, new ArrayList<>()).get(0).performClick();
        return lock;
    }

    static AlertDialog dialogShown() {
        // The dialog must both exist and be showing before it is returned.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void adminSignsInThroughLock() {
        TestBackend.freshStart();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        LockActivity lock = logIn(intro, "admin@agency.example", "admin-pass");
        Intent next = nextStarted(intro);
        // A successful sign-in finishes both Lock and the intro, and an admin goes on to
        // AdminDashboardActivity.
        assertTrue(lock.isFinishing());
        assertEquals(AdminDashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void nonPremiumAgentIsOfferedTheUpgrade() {
        // Premium marks are cleared so this agent is non-premium whatever earlier tests did.
        TestBackend.get().resetPremium();
        TestBackend.freshStart();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        logIn(intro, "tom.tui@agency.example", "tom-pass");
        // The indicator shows while the agent is fetched and is hidden with the answer.
        TestBackend.idleUntil(() -> !views(intro.findViewById(android.R.id.content), ProgressBar.class, new ArrayList<>()).isEmpty());
        AlertDialog dialog = dialogShown();
        assertEquals(intro.getString(R.string.error_non_premium_agent), message(dialog));
        // Once the answer arrives, the progress bar is still attached but set to GONE.
        assertEquals(View.GONE, views(intro.findViewById(android.R.id.content), ProgressBar.class, new ArrayList<>()).get(0).getVisibility());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click, so the started upgrade intent is queued before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent upgrade = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        assertEquals(Uri.parse("https://get.agentportal.example/PremiumAgent"), upgrade.getData());
    }

    @Test
    public void wrongPasswordShowsTheCredentialErrorAndBackStaysOnTheIntro() {
        TestBackend.freshStart();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        logIn(intro, "jane.doe@agency.example", "wrong");
        assertEquals(intro.getString(R.string.error_credential), message(dialogShown()));
        assertTrue(!intro.isFinishing());

        // Clearing the earlier credential dialog lets the null check below see only dialogs shown
        // after this point.
        ShadowDialog.reset();
        intro.findViewById(R.id.animation_view).performClick();
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        lock.onBackPressed();
        // Advancing the main looper two seconds lets any delayed work from the cancelled Lock run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(lock.isFinishing());
        // Back from Lock shows no dialog, starts no screen and leaves the intro running.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertTrue(!intro.isFinishing());
    }

    @Test
    public void storedAgentSessionPlaysSignedInAndStartsWelcome() throws Exception {
        TestBackend.signedInAsJane();
        // The session is stored before freshStart, and the intro goes straight to WelcomeActivity
        // with no Lock screen in between.
        TestBackend.freshStart();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent next = nextStarted(intro);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
