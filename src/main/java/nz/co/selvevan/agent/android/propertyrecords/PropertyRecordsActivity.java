/*
 * Shows the property records layout under a toolbar titled with the property_records string, with
 * up navigation enabled.
 */
package nz.co.selvevan.agent.android.propertyrecords;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.data.models.HMPropertyDetail;

public class PropertyRecordsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_records);
        setTitle(R.string.property_records);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Not null here, because setSupportActionBar has just installed the toolbar as the action
        // bar.
        actionBar.setDisplayHomeAsUpEnabled(true);


        // PropertyRecordsFragment reads this same extra, along with listing_detail, from this
        // activity's intent itself.
        HMPropertyDetail propertyDetail = getIntent().getParcelableExtra("property_detail");
    }

}
