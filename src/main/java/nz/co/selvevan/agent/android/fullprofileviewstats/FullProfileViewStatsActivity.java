/*
 * Screen for the full-profile-view stats: it sets the layout and title, and turns on the Up arrow.
 */
package nz.co.selvevan.agent.android.fullprofileviewstats;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.R;

public class FullProfileViewStatsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_profile_view_stats);

        setTitle(R.string.full_profile_views);

        // Attaches the layout's toolbar as the support action bar, after the title has been set.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null only after setSupportActionBar above; BaseActivity
        // handles the Up tap as Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
