/*
 * Shows the address of the listing it was opened for. On submit it stores the mark, reports the
 * action and finishes.
 */
package nz.co.selvevan.agent.android.featureproperty;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.api.UserActionReporter;
import nz.co.selvevan.agent.android.data.preferences.AppPreferences;
import nz.co.selvevan.agent.android.models.HMPropertyListing;

/**
 * Asks to feature the HMPropertyListing passed as "listing". Submitting marks the listing, which
 * ListingViewStatsFragment then shows as submitted, and closes the screen.
 */
public class FeaturePropertyActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate; the screen needs it set, since both the address and the id
     * are read from it.
     */
    private HMPropertyListing listing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_property);
        setTitle(R.string.feature_a_listing);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // BaseActivity turns the Up tap into Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listing = getIntent().getParcelableExtra("listing");

        TextView addressText = findViewById(R.id.text_view_address);
        addressText.setText(listing.address);

        findViewById(R.id.button_submit).setOnClickListener(this::onSubmitClicked);
    }

    private void onSubmitClicked(View view) {
        // Stored by listing id in AppPreferences, so the mark outlasts this screen.
        AppPreferences.create(this).setFeaturePropertyMarked(listing.id);

        UserActionReporter.getInstance().trackAction(this, "agent", "submit", "featured.listing.submit");

        // finish returns to the screen that opened this one.
        finish();
    }
}
