/*
 * Hosts the property listings screen, with its toolbar set as the action bar and an Up button
 * shown.
 */
package nz.co.selvevan.agent.android.listings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.R;

public class ListingListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing_list);

        setTitle(R.string.property_listings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called just
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
