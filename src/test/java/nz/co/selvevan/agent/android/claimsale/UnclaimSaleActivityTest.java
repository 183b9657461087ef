/*
 * Tests unclaiming a sale. The first test claims sale 506 for the signed-in agent through the
 * repository, with branch B10 and role 2, so the details screen's first row starts out offering to
 * unclaim it. It then confirms the unclaim, checks the backend, closes the success screen and
 * waits for the row to offer claiming again. The second test opens the screen directly with only
 * the sale event and checks that closing it changes nothing.
 */
package nz.co.selvevan.agent.android.claimsale;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.propertydetails.PropertyDetailsActivity;

import static nz.co.selvevan.agent.android.claimsale.SaleFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnclaimSaleActivityTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.signedInAsJane();
    }

    @Test
    public void unclaimFromTheDetailsScreenTakesTheSaleOffTheAgentsSales() throws Exception {
        // Claiming first through the repository puts the details row in the claimed state before
        // the screen opens.
        first(repository().claimSale(506, "B10", 2));
        ActivityController<PropertyDetailsActivity> details = details("12 Ponsonby Road, Ponsonby, Auckland 1011");
        // Reading the label also taps it, which records the start of UnclaimSaleActivity for
        // started() to build.
        assertEquals("Unclaim this sale", saleButton(details.get(), true));
        UnclaimSaleActivity activity = started(details.get(), UnclaimSaleActivity.class);
        activity.findViewById(R.id.button_unclaim).performClick();
        // The unclaim screen finishes only once the backend has answered the unclaim.
        TestBackend.idleUntil(activity::isFinishing);

        // The sale is already off the agent's list before the success screen is closed.
        assertFalse(agentSales("A100").contains(506));
        Activity success = started(activity, UnclaimSaleSuccessActivity.class);
        success.findViewById(R.id.button_close).performClick();
        assertTrue(success.isFinishing());
        // The unclaim screen reports RESULT_OK to the details screen, which then refreshes its
        // row.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        returnTo(details, activity, "Claim this sale");
    }

    @Test
    public void closeReturnsWithoutChange() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnclaimSaleActivity.class)
                .putExtra("event", saleEvent("1001", 506));
        UnclaimSaleActivity activity = Robolectric.buildActivity(UnclaimSaleActivity.class, intent).setup().get();
        activity.findViewById(R.id.button_close).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Closing starts no other screen, in particular no success screen.
        assertNull(nextStarted(activity));
    }
}
