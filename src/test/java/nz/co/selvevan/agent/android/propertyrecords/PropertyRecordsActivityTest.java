/*
 * Checks the property records screen that the details screen's "Show more" button opens,
 * flattening each row into one string so a whole record list compares at once. records reuses
 * PropertyDetailsActivityTest.details, captures the intent the button starts, builds the records
 * activity from it and reads its fragment's RecyclerView rows. Section headers and the footer have
 * no value view, so they appear as the title alone. The star that marks an owner update is part of
 * the title text.
 */
package nz.co.selvevan.agent.android.propertyrecords;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.data.models.HMPropertyAddress;
import nz.co.selvevan.agent.android.propertydetails.PropertyDetailsActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Property records as "Show more" on the details screen opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h3000dp")
public class PropertyRecordsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Signs in before each test so the details screen loads, and its Show more button is there
        // to tap.
        TestBackend.signedInAsJane();
    }

    /** Each row as title, or title|value, with "(estimate)" when marked. */
    static List<String> records(String address) {
        Activity details = PropertyDetailsActivityTest.details(new HMPropertyAddress(address));
        details.findViewById(R.id.button_show_more).performClick();
        // The records activity is built from the intent the button started, so it gets exactly the
        // extras the details screen attached.
        Activity records = Robolectric.buildActivity(PropertyRecordsActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        // The fragment's root view is cast straight to RecyclerView, so this holds only while the
        // fragment's layout is the list itself.
        RecyclerView list = (RecyclerView) ((PropertyRecordsActivity) records).getSupportFragmentManager().findFragmentById(R.id.fragment_property_records).getView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The value and estimate views are null on header and footer rows, hence the null
            // checks below.
            TextView value = row.findViewById(R.id.text_view_value);
            View estimate = row.findViewById(R.id.text_view_estimate);
            // For example, title "Land area" with value "410m2" and a visible estimate mark gives
            // "Land area|410m2 (estimate)".
            rows.add(((TextView) row.findViewById(R.id.text_view_title)).getText()
                    + (value == null ? "" : "|" + value.getText())
                    + (estimate != null && estimate.getVisibility() == View.VISIBLE ? " (estimate)" : ""));
        }
        return rows;
    }

    @Test
    public void ownerUpdatesAreStarredWithTheFooter() {
        assertEquals(Arrays.asList("PUBLIC RECORD", "Bedrooms *|3", "Bathrooms|2", "Car spaces|1", "Deck *|Yes",
                "View Scope|Moderate", "View Type|Urban", "Contour|Level", "Land area|410m2", "Floor area|180m2", "Decade Built|1910",
                "External Wall Construction|Wood in all forms", "Roof Construction|Iron, including steel and corrugated long-run",
                "External Wall Condition *|Good", "Roof Condition *|Average",
                "STANDARD FEATURES", "Garage|Double", "Double Glazing|Yes", "Heating: Heat Pump|Yes", "Heating: Fireplace|Yes",
                "Insulation: Ceiling|Yes", "Insulation: Floor|Yes", "ADDITIONAL FEATURES", "Private Garden|Yes", "Balcony|Yes",
                "* This information has been updated by the owner of this property."), records("12 Ponsonby Road, Ponsonby, Auckland 1011"));
    }

    @Test
    public void withoutUpdatesNoFeaturesNoFooterAndNoRecordWhereEmpty() {
        List<String> rows = records("3 Hakanoa Street, Grey Lynn, Auckland 1021");
        // Index 3 follows the header, Bedrooms and Bathrooms; a missing value is shown as "No
        // Record".
        assertEquals("Car spaces|No Record", rows.get(3));
        // The last row is a record row, so without owner updates no feature sections or footer
        // follow it.
        assertEquals("Roof Condition|Poor", rows.get(rows.size() - 1));

        // The data has no building codes for this one.
        rows = records("30 Wellington Street, Freemans Bay, Auckland 1011");
        // The row list is passed as the failure message so a failed check prints every row.
        assertTrue(rows.toString(), rows.contains("External Wall Construction|No Record"));
        assertEquals("Roof Condition|No Record", rows.get(rows.size() - 1));
    }
}
