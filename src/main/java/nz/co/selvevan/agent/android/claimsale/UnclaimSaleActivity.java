/*
 * A confirmation screen for removing a sale claim on the HMEvent passed in the "event" extra. A
 * tap sends the event id to UnclaimSaleViewModel, and the response and loading state come back
 * through Rx streams subscribed only between onResume and onPause. A response that reports success
 * opens the success screen and closes this one with RESULT_OK; any other response leaves the
 * screen as it is.
 */
package nz.co.selvevan.agent.android.claimsale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.reactivex.disposables.CompositeDisposable;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.api.UserActionReporter;
import nz.co.selvevan.agent.android.common.widget.CloseableActivity;
import nz.co.selvevan.agent.android.data.api.agent.model.SuccessResponse;
import nz.co.selvevan.agent.android.data.models.HMEvent;

public class UnclaimSaleActivity extends CloseableActivity {

    private UnclaimSaleViewModel viewModel;
    private HMEvent event;

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unclaim_sale);

        viewModel = getViewModel(UnclaimSaleViewModel.class);
        event = getIntent().getParcelableExtra("event");

    }

    @Override
    protected void onResume() {
        super.onResume();

        disposables.add(viewModel.unclaimFlow.subscribe(this::onUnclaimResult));
        disposables.add(viewModel.loading.subscribe(this::onLoadingChanged));
    }

    private void onUnclaimResult(SuccessResponse successResponse) throws Exception {
        // A false success leaves the screen open with no message; the view model has already
        // turned loading off before this runs.
        if (successResponse.getSuccess()) {
            openSuccessScreen();
        }
    }

    private void onLoadingChanged(Boolean loading) throws Exception {
        showLoading(loading.booleanValue());
    }


    @Override
    protected void onPause() {
        disposables.clear();
        super.onPause();
    }

    /**
     * The View argument is not read; only the event id is sent.
     */
    public void onUnclaimClicked(View view){
        viewModel.requestUnclaim(event.getEventId());
        UserActionReporter.getInstance().trackAction(this, "agent", "submit", "CreateASalePopUp.DeleteYourSale");

    }

    private void openSuccessScreen() {
        Intent intent = new Intent(this, UnclaimSaleSuccessActivity.class);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }
}
