/*
 * Shows the listing view statistics screen: it inflates the layout, sets the title, uses the
 * layout's toolbar as the action bar and turns on the up arrow.
 */
package nz.co.selvevan.agent.android.listingviewstats;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.R;

public class ListingViewStatsActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listing_view_stats);
        setTitle(R.string.listing_views);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar only returns this toolbar after setSupportActionBar above, so these
        // two lines must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
