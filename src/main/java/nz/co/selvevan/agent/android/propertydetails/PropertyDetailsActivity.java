/*
 * A host screen for property details. It sets the title and installs the toolbar as an action bar
 * with an up arrow.
 */
package nz.co.selvevan.agent.android.propertydetails;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.R;

public class PropertyDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_details);

        setTitle(R.string.property_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
