/*
 * Shows a fixed confirmation layout after a sale claim is removed; it holds no state and reads no
 * intent extras.
 */
package nz.co.selvevan.agent.android.claimsale;

import android.os.Bundle;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.common.widget.CloseableActivity;

public class UnclaimSaleSuccessActivity extends CloseableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unclaim_sale_success);
    }
}
