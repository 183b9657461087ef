/*
 * Hosts the address search screen: it inflates the screen layout and installs that layout's
 * toolbar as the action bar with an empty title.
 */
package nz.co.selvevan.agent.android.addresssearch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import nz.co.selvevan.agent.android.R;

public class AddressSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_search);
        setTitle("");

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // With the toolbar as the action bar, the fragment's options menu and its search view
        // appear in it.
        setSupportActionBar(toolbar);
    }

}
