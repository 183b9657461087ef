/*
 * Base activity whose onCloseClicked, usable as a layout click handler, behaves like pressing
 * back.
 */
package nz.co.selvevan.agent.android.common.widget;

import android.view.View;

import nz.co.selvevan.agent.android.BaseActivity;

public class CloseableActivity extends BaseActivity {
    public void onCloseClicked(View view) {
        onBackPressed();
    }
}
