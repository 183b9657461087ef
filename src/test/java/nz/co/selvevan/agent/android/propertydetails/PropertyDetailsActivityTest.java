/*
 * Opens the property details screen for an address the way search would, waits for it to load,
 * then checks several parts of the screen: the estimate, the property data, the sales history, the
 * listing-views block and the intents its buttons start. details builds the activity with the
 * address extra and polls until either the address text or the no-data view appears, so found and
 * unknown addresses both return. text and rows read views from the decor view or from each
 * RecyclerView row; rows joins several texts with "|" so a whole row compares as one string. click
 * taps a button and checks which activity the next started intent targets. Other test classes
 * reuse details and text.
 */
package nz.co.selvevan.agent.android.propertydetails;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.claimsale.CreateSaleActivity;
import nz.co.selvevan.agent.android.claimsale.UnclaimSaleActivity;
import nz.co.selvevan.agent.android.cma.UploadValuationActivity;
import nz.co.selvevan.agent.android.data.models.HMEvent;
import nz.co.selvevan.agent.android.data.models.HMListingDetail;
import nz.co.selvevan.agent.android.data.models.HMPropertyAddress;
import nz.co.selvevan.agent.android.data.models.HMPropertyCard;
import nz.co.selvevan.agent.android.data.models.HMPropertyDetail;
import nz.co.selvevan.agent.android.helpers.AppConfig;
import nz.co.selvevan.agent.android.propertyrecords.PropertyRecordsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Property details as address search opens it for Jane, against backend-data.json. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h2000dp")
public class PropertyDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Signs in before each test so the screen recognises the agent's own listings and sales.
        TestBackend.signedInAsJane();
    }

    /** The screen for an address picked in the search (with its coordinates), once it has loaded. */
    public static Activity details(HMPropertyAddress address) {
        // The only extra is the address; the explicit component uses the application context.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropertyDetailsActivity.class).putExtra("address", address);
        Activity details = Robolectric.buildActivity(PropertyDetailsActivity.class, intent).setup().get();
        // Either condition ends the wait, so one helper serves both loaded and unknown addresses.
        TestBackend.idleUntil(() -> text(details, R.id.text_view_address).length() > 0
                || details.findViewById(R.id.text_view_no_data).getVisibility() == View.VISIBLE);
        return details;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        // Searching from the decor view also finds views outside the content frame.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The texts of the given views in each row of the list, joined by "|". */
    static List<String> rows(Activity activity, int list, int... ids) {
        // Only laid-out rows are read, so each expected list must fit the window set by the
        // class's qualifier.
        RecyclerView recycler = activity.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // The separator goes before every text except when nothing has been written yet;
                // ids for title and value give "Bedrooms|3". If the first text is empty, no
                // separator follows it, because the check looks at length, not position.
                row.append(row.length() > 0 ? "|" : "").append(text(recycler.getChildAt(i), id));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void showsTheEstimateDetailsAndSalesWithTheClaimedSaleMarked() {
        Activity details = details(new HMPropertyAddress("150 Jervois Road, Herne Bay, Auckland 1011"));
        assertEquals("150 Jervois Road, Herne Bay", text(details, R.id.text_view_address));
        // The estimate texts are compared verbatim, so the abbreviated amounts and the range
        // format are part of what is tested.
        assertEquals("ValueEstimate: Jun 2024", text(details, R.id.text_view_estimate_title));
        assertEquals("$2.7M", text(details, R.id.text_view_estimate_value));
        assertEquals("$2.48M - $2.92M", text(details, R.id.text_view_estimate_range));
        assertEquals(View.GONE, details.findViewById(R.id.text_view_featured).getVisibility());
        assertEquals(Arrays.asList("Bedrooms|3", "Bathrooms|2", "Land area|480m2", "Floor area|170m2", "Decade Built|1950"),
                rows(details, R.id.recycler_view_property_data, R.id.text_view_title, R.id.text_view_value));
        // "Unclaim this sale" is the button text for a sale the agent has claimed.
        assertEquals(Arrays.asList("Nov 2022|$2,150,000|Unclaim this sale"),
                rows(details, R.id.recycler_view_sales_history, R.id.text_view_sale_date, R.id.text_view_sale_price, R.id.button_claim_sale));
        // The listing-views block stays hidden for a property that is not one of the agent's
        // listings.
        assertEquals(View.GONE, details.findViewById(R.id.layout_listing_views).getVisibility());
    }

    @Test
    public void anOwnListingShowsItsFeaturedMarkAndViewsChart() {
        Activity details = details(new HMPropertyAddress("12 Ponsonby Road, Ponsonby, Auckland 1011"));
        // The listing-views block fills after the address does, so a second wait is needed before
        // reading it.
        TestBackend.idleUntil(() -> details.findViewById(R.id.layout_listing_views).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, details.findViewById(R.id.text_view_featured).getVisibility());
        // This is the featured listing's view count in the stub data, as the listing tests also
        // use.
        assertEquals("371", text(details, R.id.text_view_big_value));
        // The cover image loads on its own, so the test waits for a drawable before checking the
        // scroll view.
        TestBackend.idleUntil(() -> ((ImageView) details.findViewById(R.id.image_view_cover)).getDrawable() != null);
        assertEquals(View.VISIBLE, details.findViewById(R.id.scroll_view).getVisibility());
    }

    @Test
    public void anOwnSaleCanBeDeletedAndViewedOnSite() {
        Activity details = details(new HMPropertyAddress("30 Wellington Street, Freemans Bay, Auckland 1011"));
        // For a sale the agent created, the button reads "Delete your sale" instead of offering to
        // unclaim it.
        assertEquals(Arrays.asList("Feb 2023|$995,000|Delete your sale"),
                rows(details, R.id.recycler_view_sales_history, R.id.text_view_sale_date, R.id.text_view_sale_price, R.id.button_claim_sale));
        RecyclerView sales = details.findViewById(R.id.recycler_view_sales_history);
        sales.getChildAt(0).findViewById(R.id.button_view_on_site).performClick();
        Intent site = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The site link is ACTION_VIEW on AppConfig.websiteUrl followed by a path with the
        // property id, so the host comes from configuration.
        assertEquals(AppConfig.websiteUrl + "app/properties/1009", site.getDataString());
    }

    @Test
    public void anUnknownAddressShowsOnlyTheNoDataView() {
        Activity details = details(new HMPropertyAddress("1 Nowhere Lane, Auckland"));
        // For an unknown address only the no-data view is shown and the content scroll view is
        // hidden.
        assertEquals(View.VISIBLE, details.findViewById(R.id.text_view_no_data).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.scroll_view).getVisibility());
    }

    private static Intent click(Activity details, View button, Class<?> opens) {
        button.performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each click checks
        // only the intent it started.
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(opens.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void buttonsOpenTheNextScreensWithWhatTheyRead() {
        Activity details = details(new HMPropertyAddress("150 Jervois Road, Herne Bay, Auckland 1011"));
        Intent records = click(details, details.findViewById(R.id.button_show_more), PropertyRecordsActivity.class);
        // The records screen gets both the property detail and the listing detail; for a property
        // that is not listed, the listing detail has no id.
        assertEquals("1007", ((HMPropertyDetail) records.getParcelableExtra("property_detail")).propertyId);
        assertFalse(((HMListingDetail) records.getParcelableExtra("listing_detail")).hasId());
        Intent valuation = click(details, details.findViewById(R.id.button_upload_valuation), UploadValuationActivity.class);
        assertEquals("1007", ((HMPropertyDetail) valuation.getParcelableExtra("property_detail")).propertyId);
        Intent create = click(details, details.findViewById(R.id.button_create_sale), CreateSaleActivity.class);
        assertEquals("1007", ((HMPropertyCard) create.getParcelableExtra("property_card")).propertyId);
        RecyclerView sales = details.findViewById(R.id.recycler_view_sales_history);
        Intent unclaim = click(details, sales.getChildAt(0).findViewById(R.id.button_claim_sale), UnclaimSaleActivity.class);
        // The unclaim screen receives the event behind the first sales row, which is the claimed
        // sale.
        assertEquals(503, ((HMEvent) unclaim.getParcelableExtra("event")).getEventId());
    }
}
