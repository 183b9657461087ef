/*
 * A form for recording a sale of the property card passed in the launching intent. It collects
 * price, date, role and branch, checks them on submit and hands a ClaimRequest to
 * CreateSaleViewModel. The agent comes from the view model's LiveData and may preset the branch,
 * which the branch picker screen can replace. Submit results and loading state arrive through Rx
 * streams that are subscribed only between onResume and onPause. A result with no error opens the
 * success screen and closes this one with RESULT_OK.
 */
package nz.co.selvevan.agent.android.claimsale;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import io.reactivex.disposables.CompositeDisposable;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.api.UserActionReporter;
import nz.co.selvevan.agent.android.data.api.agent.model.ClaimRequest;
import nz.co.selvevan.agent.android.data.api.agent.model.ErrorResponse;
import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.models.HMBranchSearchResult;
import nz.co.selvevan.agent.android.data.models.HMPropertyCard;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.helpers.DialogHelper;

public class CreateSaleActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise a result from BranchPickerActivity;
     * results for other codes pass straight to the superclass.
     */
    private static final int REQUEST_PICK_BRANCH = 109;

    private CreateSaleViewModel viewModel;

    /**
     * Set by onAgentLoaded. Its id is the first ClaimRequest argument.
     */
    private Agent agent;
    /**
     * Branch whose id goes into the ClaimRequest. It is null until onAgentLoaded supplies the
     * agent's branch or the picker returns one, and while it is null validateAndSubmit shows the
     * branch error and sends nothing.
     */
    private HMBranchSearchResult branch;

    /**
     * onResume adds to this and onPause calls clear() on it, so each resume pairs with one pause.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Read from the "property_card" extra; its propertyId goes into every ClaimRequest.
     */
    private HMPropertyCard propertyCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_sale);
        setTitle(R.string.create_sale);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewModel = getViewModel(CreateSaleViewModel.class);

        propertyCard = getIntent().getParcelableExtra("property_card");
        if (propertyCard == null) {
            finish();
        }

        EditText priceEditText = findViewById(R.id.edit_text_sale_price);
        TextView priceErrorTextView = findViewById(R.id.text_view_sale_price_error);
        CheckBox displayPriceCheckbox = findViewById(R.id.check_box_display_sale_price);
        CheckBox sellingAgentCheckbox = findViewById(R.id.checkbox_selling_agent);
        CheckBox listingAgentCheckbox = findViewById(R.id.checkbox_listing_agent);
        TextView roleErrorTextView = findViewById(R.id.text_view_role_error);
        TextView branchErrorTextView = findViewById(R.id.text_view_branch_error);
        Button dateButton = findViewById(R.id.button_date);
        // Shared by the date listener and showDatePicker, so the picker reopens on the last chosen
        // date; it starts at the current time, which matches the button's first text.
        Calendar calendar = Calendar.getInstance();
        // The date sent on submit is the button's text, not the calendar, so the button starts as
        // today in yyyy-MM-dd form.
        dateButton.setText(DateUtils.formatDate(DateUtils.startOfDay(new Date()), "yyyy-MM-dd"));
        DatePickerDialog.OnDateSetListener dateSetListener = (datePicker, year, monthOfYear, dayOfMonth) -> updateDateButton(calendar, dateButton, datePicker, year, monthOfYear, dayOfMonth);

        dateButton.setOnClickListener(view -> showDatePicker(dateSetListener, calendar, view));



        // Error views start INVISIBLE rather than GONE, so they keep their space in the layout;
        // validateAndSubmit reads these visibilities back as its validation state.
        priceErrorTextView.setVisibility(View.INVISIBLE);
        roleErrorTextView.setVisibility(View.INVISIBLE);
        branchErrorTextView.setVisibility(View.INVISIBLE);

        CheckBox agreementCheckbox = findViewById(R.id.check_box_agreement);
        View warningTextView = findViewById(R.id.view_warning);
        // The agreement warning uses GONE instead, so it takes no space until a submit finds the
        // agreement box unchecked.
        warningTextView.setVisibility(View.GONE);

        Button submitButton = findViewById(R.id.button_submit);
        submitButton.setOnClickListener(view -> validateAndSubmit(priceEditText, priceErrorTextView, sellingAgentCheckbox, listingAgentCheckbox, roleErrorTextView, branchErrorTextView, warningTextView, agreementCheckbox, dateButton, displayPriceCheckbox, view));

        // Observed with this activity as lifecycle owner, so the LiveData delivers updates only
        // while the activity is started or resumed.
        viewModel.getAgentLiveData().observe(this, agentResource -> onAgentLoaded(agentResource));


        View branchEditText = findViewById(R.id.edit_text_branch);
        branchEditText.setOnClickListener(view -> onBranchFieldClicked(view));

        UserActionReporter.getInstance().trackAction(this, "agent", "view", "CreateASale.SubmitPopUp");

    }

    /**
     * DatePicker months are zero-based, like Calendar.MONTH, so monthOfYear is stored unchanged:
     * month index 0 with day 5 formats as the fifth of January. The datePicker argument is not
     * read.
     */
    private static void updateDateButton(Calendar calendar, Button dateButton, DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DATE, dayOfMonth);

        dateButton.setText(DateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd"));
    }

    /**
     * Opens the dialog on the calendar's current fields; the chosen values come back through
     * dateSetListener to updateDateButton.
     */
    private void showDatePicker(DatePickerDialog.OnDateSetListener dateSetListener, Calendar calendar, View view) {
        new DatePickerDialog(this, dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)
        ).show();
    }

    private void validateAndSubmit(EditText priceEditText, TextView priceErrorTextView, CheckBox sellingAgentCheckbox, CheckBox listingAgentCheckbox, TextView roleErrorTextView, TextView branchErrorTextView, View warningTextView, CheckBox agreementCheckbox, Button dateButton, CheckBox displayPriceCheckbox, View view) {
        // Empty text, text that is not a number, or a number beyond int range throws
        // NumberFormatException and becomes 0, so it fails the price check just like an entered 0.
        int price;
        try {
            price = Integer.parseInt(priceEditText.getText().toString());
        } catch (NumberFormatException e) {
            price = 0;
        }

        if (price == 0) {
            priceErrorTextView.setVisibility(View.VISIBLE);
        } else {
            priceErrorTextView.setVisibility(View.INVISIBLE);
        }

        if (!(sellingAgentCheckbox.isChecked() || listingAgentCheckbox.isChecked())) {
            roleErrorTextView.setVisibility(View.VISIBLE);
        } else {
            roleErrorTextView.setVisibility(View.INVISIBLE);
        }

        if (null == branch) {
            branchErrorTextView.setVisibility(View.VISIBLE);
        } else {
            branchErrorTextView.setVisibility(View.INVISIBLE);
        }

        // An unchecked agreement box shows the warning and blocks submission; checking the box
        // hides the warning on the next tap.
        warningTextView.setVisibility(agreementCheckbox.isChecked() ? View.GONE : View.VISIBLE);

        // The gate reads visibility back instead of keeping flags, so every check above must set
        // its view first.
        // Until the agent data has loaded, agent is null and there is nothing to submit for.
        if (agent != null
                && priceErrorTextView.getVisibility() != View.VISIBLE
                && roleErrorTextView.getVisibility() != View.VISIBLE
                && branchErrorTextView.getVisibility() != View.VISIBLE
                && warningTextView.getVisibility() != View.VISIBLE) {

            // Both boxes checked gives CLAIM_ROLE_BOTH and selling alone gives CLAIM_ROLE_SELLING.
            // The gate ensures at least one box is checked, so the last branch means listing only.
            int role = (sellingAgentCheckbox.isChecked() && listingAgentCheckbox.isChecked()) ? ClaimSaleActivity.CLAIM_ROLE_BOTH
                    : sellingAgentCheckbox.isChecked() ? ClaimSaleActivity.CLAIM_ROLE_SELLING : ClaimSaleActivity.CLAIM_ROLE_LISTING;
            ClaimRequest sale = new ClaimRequest(agent.getId(), propertyCard.propertyId, branch.id,
                    dateButton.getText().toString(), price, displayPriceCheckbox.isChecked(), role);
            // Pushes the request into the view model's subject; the outcome reaches
            // onSaleSubmitResult later, and only while the subscriptions made in onResume are
            // live.
            viewModel.requestSale(sale);
            UserActionReporter.getInstance().trackAction(this, "agent", "submit", "CreateASale.SubmitPopUp");

        }
    }

    /**
     * Loading states, errors and null data are ignored. Only a SUCCESS carrying data sets
     * agent.
     */
    private void onAgentLoaded(Resource<Agent> agentResource) {
        if (agentResource != null && agentResource.getStatus() == Status.SUCCESS && agentResource.getData() != null) {
            agent = agentResource.getData();
            // An agent branch fills the branch field and replaces any branch picked earlier, so
            // the branch error will not show.
            if (agent.getBranch() != null) {
                branch = agent.getBranch();
                EditText branchEditText = findViewById(R.id.edit_text_branch);
                branchEditText.setText(branch.getDisplayName());
            }
        }
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Subscriptions exist only while the activity is resumed. A PublishSubject drops items
        // emitted with no subscriber, so a result or loading change that arrives while paused is
        // lost. Keep a single saleFlow subscription, because each one runs its own repository call
        // per request.
        disposables.add(viewModel.saleFlow.subscribe(this::onSaleSubmitResult));
        disposables.add(viewModel.loading.subscribe(this::onLoadingChanged));
    }


    /**
     * A response with no error counts as success; otherwise its error message is shown in a dialog
     * and the form stays open for another try.
     */
    private void onSaleSubmitResult(ErrorResponse errorResponse) throws Exception {
        if (errorResponse.getError() == null) {
            openSuccessScreen();
        } else {
            DialogHelper.showErrorMessage(getContext(), errorResponse.getError().getMessage());
        }
    }

    private void onLoadingChanged(Boolean loading) throws Exception {
        // The view model emits true before the repository call and false once the response comes,
        // and that false arrives before onSaleSubmitResult sees the same response.
        showLoading(loading.booleanValue());
    }

    @Override
    protected void onPause() {
        // clear() disposes both subscriptions but leaves the container usable, so the next
        // onResume can add fresh ones.
        disposables.clear();
        super.onPause();
    }

    private void onBranchFieldClicked(View view) {
        openBranchPicker();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or another request code leaves branch unchanged.
        if (REQUEST_PICK_BRANCH == requestCode && RESULT_OK == resultCode) {
            // RESULT_OK is treated as carrying a "branch" extra, and the field then shows that
            // branch's display name.
            branch = data.getParcelableExtra("branch");
            EditText branchEditText = findViewById(R.id.edit_text_branch);
            branchEditText.setText(branch.getDisplayName());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openBranchPicker() {
        Intent intent = new Intent(this, BranchPickerActivity.class);
        startActivityForResult(intent, REQUEST_PICK_BRANCH);
    }

    /**
     * Starts the success screen, returns RESULT_OK to the caller and finishes, so Back does not
     * reopen the submitted form.
     */
    private void openSuccessScreen() {
        Intent intent = new Intent(this, ClaimSaleSuccessActivity.class);
        startActivity(intent);
        UserActionReporter.getInstance().trackAction(this, "agent", "view", "CreateASale.SuccessMessage");
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
