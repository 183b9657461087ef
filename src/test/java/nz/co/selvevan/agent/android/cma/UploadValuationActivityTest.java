/*
 * Tests the valuation-range form. submit() builds the form from a property detail extra, and
 * fillAndSubmit() enters min and max, ticks the agreement and submits. error() reads an error
 * label only while it is visible, so a hidden label counts as no error whatever text it holds. The
 * tests cover the path from the details screen to the self-closing success screen, min above max,
 * a missing value, a range far from the estimate, and a backend error shown in a dialog.
 */
package nz.co.selvevan.agent.android.cma;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.claimsale.SaleFixtures;
import nz.co.selvevan.agent.android.data.models.HMPropertyDetail;

import java.time.Duration;

import static nz.co.selvevan.agent.android.claimsale.SaleFixtures.detail;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadValuationActivityTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.signedInAsJane();
    }

    /** Opens the form for the property (estimate 1,520,000), enters min and max, ticks the agreement and submits. */
    private static UploadValuationActivity submit(HMPropertyDetail detail, String min, String max) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadValuationActivity.class).putExtra("property_detail", detail);
        return fillAndSubmit(Robolectric.buildActivity(UploadValuationActivity.class, intent).setup().get(), min, max);
    }

    private static UploadValuationActivity fillAndSubmit(UploadValuationActivity activity, String min, String max) {
        ((EditText) activity.findViewById(R.id.edit_text_min_value)).setText(min);
        ((EditText) activity.findViewById(R.id.edit_text_max_value)).setText(max);
        activity.findViewById(R.id.check_box_agreement).performClick();
        activity.findViewById(R.id.button_submit).performClick();
        return activity;
    }

    private static String error(UploadValuationActivity activity, int id) {
        // An empty string stands for "no error shown", so the assertions compare exact messages.
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? SaleFixtures.text(activity, id) : "";
    }

    @Test
    public void aValidRangeFromTheDetailsScreenIsPostedAndTheSuccessMessageShows() {
        Activity details = SaleFixtures.details("88 Richmond Road, Grey Lynn, Auckland 1021").get();
        details.findViewById(R.id.button_upload_valuation).performClick();
        // The details screen's upload-valuation button records the start of this form with the
        // property detail as its extra.
        UploadValuationActivity activity = SaleFixtures.started(details, UploadValuationActivity.class);
        fillAndSubmit(activity, "1400000", "1600000");
        // The form finishes only after the backend accepts the range.
        TestBackend.idleUntil(activity::isFinishing);

        UploadValuationSuccessActivity success = SaleFixtures.started(activity, UploadValuationSuccessActivity.class);
        assertEquals(success.getString(R.string.upload_valuation_success), SaleFixtures.text(success, R.id.text_view_message));
        // Advancing the main looper by five seconds runs delayed tasks, and the test expects the
        // success screen to have closed itself within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(success.isFinishing());
    }

    @Test
    public void minAboveMaxShowsTheError() {
        // With a min of 1,600,000 above a max of 1,400,000, both labels show their own message.
        UploadValuationActivity activity = submit(detail("1004"), "1600000", "1400000");

        assertEquals("Please enter a value less than max", error(activity, R.id.text_view_min_value_error));
        assertEquals("Please enter a value greater than min", error(activity, R.id.text_view_max_value_error));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noValueOrOneFarFromTheEstimateShowsItsError() {
        // An empty min shows the "enter a value" error even though max is filled.
        UploadValuationActivity activity = submit(detail("1004"), "", "1600000");
        assertEquals("Please enter a value", error(activity, R.id.text_view_min_value_error));

        // A max of 2,400,000 lies 880,000 above the 1,520,000 estimate, while the valid range's
        // 1,600,000 lies only 80,000 above it.
        activity = submit(detail("1004"), "1400000", "2400000");
        // The far-from-estimate message appears under the shared value error label, not under the
        // min or max labels.
        assertEquals(activity.getString(R.string.differs_greatly_error), error(activity, R.id.text_view_value_error));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aBackendErrorShowsItsMessage() {
        HMPropertyDetail detail = detail("1004");
        // The backend answers property id 9999 with an error whose message names the id.
        detail.propertyId = "9999";
        UploadValuationActivity activity = submit(detail, "1400000", "1600000");
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        // The backend's message is shown in the AlertDialog's standard message view.
        TextView message = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.message);
        // The dialog text is passed as the assertion message, so a failure shows what the dialog
        // actually said.
        assertTrue(message.getText().toString(), message.getText().toString().contains("9999"));
        assertFalse(activity.isFinishing());
    }
}
