/*
 * Follows the feature-listing flow from a listing's chart into FeaturePropertyActivity and back.
 * setUp signs in an agent through TestBackend before every test. The test opens chart 2 and taps
 * the feature button. It then builds the started activity from its intent and submits. Finally it
 * checks both the mark stored in AppPreferences and the disabled button on a freshly opened chart
 * for the same listing. @Config runs everything on a 1200dp-high screen.
 */
package nz.co.selvevan.agent.android.featureproperty;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.data.preferences.AppPreferences;
import nz.co.selvevan.agent.android.listings.ListingListFragmentTest;
import nz.co.selvevan.agent.android.listingviewstats.ListingViewStatsActivity;

import static nz.co.selvevan.agent.android.listingviewstats.ListingViewStatsFragmentTest.openChart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FeaturePropertyActivityTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.signedInAsJane();
    }

    @Test
    public void submittingFromTheChartMarksTheListingAndTheChartShowsSubmitted() throws Exception {
        ListingViewStatsActivity chart = openChart(2);
        chart.findViewById(R.id.button_feature_listing).performClick();
        Intent intent = shadowOf(chart).getNextStartedActivity();
        assertEquals(FeaturePropertyActivity.class.getName(), intent.getComponent().getClassName());

        FeaturePropertyActivity activity = Robolectric.buildActivity(FeaturePropertyActivity.class, intent).setup().get();
        // Chart 2 is the L2003 listing, whose expected address text is the L2003 constant shared
        // from ListingListFragmentTest.
        assertEquals(ListingListFragmentTest.L2003, ((TextView) activity.findViewById(R.id.text_view_address)).getText().toString());
        activity.findViewById(R.id.button_submit).performClick();
        assertTrue(activity.isFinishing());
        // Submitting finishes the screen and records the mark in AppPreferences under the listing
        // id.
        assertTrue(AppPreferences.create(RuntimeEnvironment.getApplication()).isFeaturePropertyMarked("L2003"));

        // A new chart for the same listing reads that mark, so its button is disabled and labelled
        // as submitted; the first chart is not reused for this check.
        Button feature = openChart(2).findViewById(R.id.button_feature_listing);
        assertFalse(feature.isEnabled());
        assertEquals(chart.getString(R.string.submitted), feature.getText().toString());
    }
}
