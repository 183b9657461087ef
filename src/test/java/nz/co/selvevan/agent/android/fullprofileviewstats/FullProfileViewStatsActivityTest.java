/*
 * Opens FullProfileViewStatsActivity through the shared loaded helper. It checks that the title is
 * the full_profile_views string and that the big number equals the summed agent_profile_view
 * counts for A100 over offsets 0 to 6, seven values in all.
 */
package nz.co.selvevan.agent.android.fullprofileviewstats;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.co.selvevan.agent.android.R;

import static nz.co.selvevan.agent.android.profileviewstats.ProfileViewStatsActivityTest.loaded;
import static nz.co.selvevan.agent.android.profileviewstats.ProfileViewStatsActivityTest.text;
import static nz.co.selvevan.agent.android.stats.MyStatsFragmentTest.views;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FullProfileViewStatsActivityTest {

    @Test
    public void showsTheAgentProfileViews() throws Exception {
        Activity screen = loaded(FullProfileViewStatsActivity.class, null);
        assertEquals(screen.getString(R.string.full_profile_views), text(screen, R.id.text_view_title));
        assertEquals(String.valueOf(views("agent_profile_view", "A100", 0, 6)), text(screen, R.id.text_view_big_value));
    }
}
