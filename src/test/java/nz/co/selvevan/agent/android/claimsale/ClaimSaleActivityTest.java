/*
 * Tests claiming a sale end to end. The first test starts from the property details screen, goes
 * through the claim form and success screen, reaches the backend and returns to the details row.
 * The second test checks the form's validation and the branch picker round trip. SaleFixtures
 * opens each screen with the intent the previous one recorded, and reads the backend's JSON
 * directly to see what was stored. The first test ends by unclaiming sale 504 again, and its last
 * assertion confirms the sale is back off agent A100's sales.
 */
package nz.co.selvevan.agent.android.claimsale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.propertydetails.PropertyDetailsActivity;

import static nz.co.selvevan.agent.android.claimsale.SaleFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClaimSaleActivityTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.signedInAsJane();
    }

    @Test
    public void claimingFromTheDetailsScreenAddsTheSaleToTheAgentsSales() throws Exception {
        // saleButton with click true both reads the first sale row's label and taps it, which
        // records the intent that started() then builds.
        ActivityController<PropertyDetailsActivity> details = details("45 Jervois Road, Ponsonby, Auckland 1011");
        assertEquals("Claim this sale", saleButton(details.get(), true));
        ClaimSaleActivity activity = started(details.get(), ClaimSaleActivity.class);
        // The claim screen loads its default branch asynchronously, and the message and branch
        // field are only complete once branch is set.
        TestBackend.idleUntil(() -> activity.branch != null);
        // The claim message is split over two text views, so they are joined before the checks on
        // name, address, date and price.
        String message = text(activity, R.id.text_view_message) + text(activity, R.id.text_view_message_part_2);
        assertTrue(message, message.contains("Jane Doe") && message.contains("45 Jervois Road")
                && message.contains("10th of May 2019") && message.contains("1,480,000"));
        assertEquals("Ponsonby - Ponsonby Realty Ltd", text(activity, R.id.edit_text_branch));

        // Ticking the selling-agent box is what sets the role. The backend then stores role 2 on
        // the sale agent, as checked below.
        activity.findViewById(R.id.checkbox_selling_agent).performClick();
        activity.findViewById(R.id.button_submit).performClick();
        // Submit posts the claim, and the activity finishes only once the backend has answered.
        TestBackend.idleUntil(activity::isFinishing);

        Activity success = started(activity, ClaimSaleSuccessActivity.class);
        success.findViewById(R.id.button_close).performClick();
        assertTrue(success.isFinishing());
        // The claim screen reports RESULT_OK to its caller once the claim has gone through.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The backend's list for agent A100 now holds sale 504, read over HTTP rather than through
        // the app.
        assertTrue(agentSales("A100").contains(504));
        assertEquals(2, timelineSale("1002", 1480000).getAsJsonArray("sale_agents").get(0).getAsJsonObject().get("role").getAsInt());
        // Handing the result back makes the details screen refresh, and its first sale row
        // switches to the unclaim label.
        returnTo(details, activity, "Unclaim this sale");

        // Unclaiming through the repository undoes the claim, and the next line checks the backend
        // no longer lists the sale.
        first(repository().unclaimSale(504));
        assertFalse(agentSales("A100").contains(504));
    }

    @Test
    public void submitWithoutRoleOrBranchShowsTheErrorsAndTheBranchComesFromThePicker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClaimSaleActivity.class)
                .putExtra("property_card", card("1002")).putExtra("event", saleEvent("1002", 504));
        ClaimSaleActivity activity = Robolectric.buildActivity(ClaimSaleActivity.class, intent).setup().get();
        // The test first waits for the default branch and then clears it. That way submit sees
        // neither a role nor a branch, and both error labels must show.
        TestBackend.idleUntil(() -> activity.branch != null);
        activity.branch = null;
        activity.findViewById(R.id.button_submit).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_view_role_error).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_view_branch_error).getVisibility());
        assertFalse(activity.isFinishing());

        // Tapping the branch field opens BranchPickerActivity for a result rather than accepting
        // typed text.
        activity.findViewById(R.id.edit_text_branch).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BranchPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // This simulates the picker returning the first branch the repository finds for "herne".
        // The claim screen must show its label and keep it as branch, with id B30.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("branch", first(repository().getBranches("herne")).get(0)));
        assertEquals("Herne Bay - Harbourside Property Ltd", text(activity, R.id.edit_text_branch));
        assertEquals("B30", activity.branch.id);
    }
}
