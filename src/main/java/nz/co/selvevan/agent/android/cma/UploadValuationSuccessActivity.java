/*
 * Shows the valuation success message through MessageSuccessActivity's timed fade-and-close flow;
 * the text is set after super.onCreate, which is where messageView is assigned.
 */
package nz.co.selvevan.agent.android.cma;

import android.os.Bundle;
import android.support.annotation.Nullable;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.common.widget.MessageSuccessActivity;

public class UploadValuationSuccessActivity extends MessageSuccessActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageView.setText(R.string.upload_valuation_success);
    }
}
