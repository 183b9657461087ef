/*
 * Shows the claim-success layout; its closing behaviour comes from the CloseableActivity it
 * extends.
 */
package nz.co.selvevan.agent.android.claimsale;

import android.os.Bundle;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.common.widget.CloseableActivity;

public class ClaimSaleSuccessActivity extends CloseableActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_claim_sale_success);
  }
}
