/*
 * Tests the create-sale form. It covers opening it from a property's details screen, posting a
 * valid sale into the property's timeline, per-field validation on an empty submit, the date
 * picker, and a backend error. open() builds the screen from a property card extra. prefilled()
 * waits until the form has loaded its default branch, so every test acts on a filled form.
 * fillAndSubmit() enters a price, ticks the three boxes a valid form needs and submits. The first
 * test deletes the sale it created through unclaimSale and checks the timeline no longer has it.
 */
package nz.co.selvevan.agent.android.claimsale;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.data.models.HMPropertyCard;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.propertydetails.PropertyDetailsActivity;

import static nz.co.selvevan.agent.android.claimsale.SaleFixtures.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CreateSaleActivityTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.signedInAsJane();
    }

    private static CreateSaleActivity open(HMPropertyCard card) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateSaleActivity.class).putExtra("property_card", card);
        // setup() resumes the activity, and prefilled then waits for the backend-loaded branch
        // before the test touches the form.
        return prefilled(Robolectric.buildActivity(CreateSaleActivity.class, intent).setup().get());
    }

    private static CreateSaleActivity prefilled(CreateSaleActivity activity) {
        // The branch field fills asynchronously. Waiting for a non-empty text keeps a later submit
        // or visibility check from racing the load.
        TestBackend.idleUntil(() -> text(activity, R.id.edit_text_branch).length() > 0);
        return activity;
    }

    /**
     * The steps run in order: price text, display-price box, listing-agent role, agreement box,
     * then submit. Leaving out any one of them brings back that field's error or warning, as the
     * validation test shows.
     */
    private static void fillAndSubmit(CreateSaleActivity activity, String price) {
        ((EditText) activity.findViewById(R.id.edit_text_sale_price)).setText(price);
        activity.findViewById(R.id.check_box_display_sale_price).performClick();
        activity.findViewById(R.id.checkbox_listing_agent).performClick();
        activity.findViewById(R.id.check_box_agreement).performClick();
        activity.findViewById(R.id.button_submit).performClick();
    }

    @Test
    public void aValidFormFromTheDetailsScreenCreatesASaleInThePropertysTimeline() throws Exception {
        ActivityController<PropertyDetailsActivity> details = details("21 Sarsfield Street, Herne Bay, Auckland 1011");
        details.get().findViewById(R.id.button_create_sale).performClick();
        CreateSaleActivity activity = prefilled(started(details.get(), CreateSaleActivity.class));
        // The date button defaults to today, formatted yyyy-MM-dd, the same format the picker test
        // reads back.
        assertEquals(DateUtils.formatDate(new Date(), "yyyy-MM-dd"), text(activity, R.id.button_date));
        fillAndSubmit(activity, "4650000");
        // The form finishes only after the backend accepts the post.
        TestBackend.idleUntil(activity::isFinishing);

        assertEquals(ClaimSaleSuccessActivity.class.getName(), nextStarted(activity));
        // The new sale is found in the property 1006 timeline by its price of 4,650,000, since its
        // id isn't known until the backend assigns it.
        JsonObject sale = timelineSale("1006", 4650000);
        assertEquals("ASR", sale.get("sale_type").getAsString());
        // The sale's first agent is A100, the signed-in agent, and its sale type is ASR.
        assertEquals("A100", sale.getAsJsonArray("sale_agents").get(0).getAsJsonObject().getAsJsonObject("agent").get("id").getAsString());
        // After the result is handed back, the details screen's first sale row offers to delete
        // the sale just created.
        returnTo(details, activity, "Delete your sale");

        // The id read from the backend is passed to unclaimSale, which removes the created sale,
        // so timelineSale finds nothing at that price afterwards.
        first(repository().unclaimSale(sale.get("id").getAsInt()));
        assertNull(timelineSale("1006", 4650000));
    }

    @Test
    public void eachMissingPartShowsItsErrorOrWarningAndPostsNothing() throws Exception {
        CreateSaleActivity activity = open(card("1006"));
        // The empty form is submitted with no price, no role and no agreement.
        activity.findViewById(R.id.button_submit).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_view_sale_price_error).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_view_role_error).getVisibility());
        // The branch error stays INVISIBLE because open() waited until the default branch was
        // filled.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.text_view_branch_error).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_warning).getVisibility());
        assertFalse(activity.isFinishing());
        // An empty events array for property 1006 shows nothing was posted.
        assertEquals(0, backend("/properties/1006/timeline").getAsJsonObject().getAsJsonArray("events").size());
    }

    @Test
    public void theDatePickerSetsTheSaleDate() {
        CreateSaleActivity activity = open(card("1006"));
        activity.findViewById(R.id.button_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 1 is February. Day 29 is valid because 2020
        // is a leap year, which gives 2020-02-29.
        picker.updateDate(2020, 1, 29);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The date button updates after the dialog's positive button is handled, so the test waits
        // for the dialog to close.
        TestBackend.idleUntil(() -> !picker.isShowing());

        assertEquals("2020-02-29", text(activity, R.id.button_date));
    }

    @Test
    public void aBackendErrorShowsAsADialog() {
        HMPropertyCard card = card("1006");
        // The test backend rejects property id 9999, so the post fails after the form passes
        // validation.
        card.propertyId = "9999";
        CreateSaleActivity activity = open(card);
        fillAndSubmit(activity, "500000");
        // The error dialog appears only after the failed request returns.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(activity.isFinishing());
        // No success screen was started, and the form stays open.
        assertNull(nextStarted(activity));
    }
}
