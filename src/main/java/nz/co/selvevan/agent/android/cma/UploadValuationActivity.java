/*
 * Lets the user enter a minimum value, a maximum value and a date for the property passed in the
 * launching intent, checks them on submit, and sends them through UploadValuationViewModel.
 * onCreate wires the views to local listeners rather than fields, so the shared state lives in the
 * captured Calendar, the date button's text and the views' visibility. A submit runs in a fixed
 * order: clear errors, parse, check the range, check the agreement, compare with the estimate, and
 * only then request. A successful response closes this screen and opens
 * UploadValuationSuccessActivity.
 */
package nz.co.selvevan.agent.android.cma;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.api.UserActionReporter;
import nz.co.selvevan.agent.android.data.listings.branch.model.ValuationResponse;
import nz.co.selvevan.agent.android.data.models.HMPropertyDetail;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.helpers.DialogHelper;

public class UploadValuationActivity extends BaseActivity {

    private UploadValuationViewModel viewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_valuation);
        setTitle(R.string.upload_valuation);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewModel = getViewModel(UploadValuationViewModel.class);

        // Read here and captured by the submit listener, which dereferences it for the estimate
        // comparison, so the extra key must match the one the launching code puts.
        HMPropertyDetail propertyDetail = getIntent().getParcelableExtra("property_detail");

        EditText minValueEditText = findViewById(R.id.edit_text_min_value);
        EditText maxValueEditText = findViewById(R.id.edit_text_max_value);

        TextView minValueErrorTextView = findViewById(R.id.text_view_min_value_error);
        TextView maxValueErrorTextView = findViewById(R.id.text_view_max_value_error);
        TextView valueErrorTextView = findViewById(R.id.text_view_value_error);

        Button dateButton = findViewById(R.id.button_date);
        // Starts as today in yyyy-MM-dd; the button text is what gets submitted as the closest
        // date, so it is a value and not just a label.
        dateButton.setText(DateUtils.formatDate(DateUtils.startOfDay(new Date()), "yyyy-MM-dd"));

        // Shared by the date listener and the dialog, so the picker reopens on the last chosen
        // date; until one is chosen it holds the current time from getInstance.
        Calendar dateCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener dateSetListener = (datePicker, year, month, dayOfMonth) -> updateDateButton(dateCalendar, dateButton, datePicker, year, month, dayOfMonth);
        dateButton.setOnClickListener(view -> showDatePicker(dateSetListener, dateCalendar, view));

        CheckBox agreementCheckBox = findViewById(R.id.check_box_agreement);

        // Hidden until a submit attempt finds the agreement box unchecked.
        View warningView = findViewById(R.id.view_warning);
        warningView.setVisibility(View.GONE);

        Button submitButton = findViewById(R.id.button_submit);
        submitButton.setOnClickListener(view -> validateAndSubmit(minValueErrorTextView, maxValueErrorTextView, valueErrorTextView,
                minValueEditText, maxValueEditText, warningView, agreementCheckBox, propertyDetail, dateButton, view));

        // Reported each time onCreate runs, separately from the report sent on submit.
        UserActionReporter.getInstance().trackAction(this, "agent", "click", "CMA.popup");
    }

    /**
     * month is the zero-based month DatePicker reports, the same base Calendar.MONTH uses, so it is
     * stored unchanged.
     */
    private static void updateDateButton(Calendar dateCalendar, Button dateButton, DatePicker datePicker, int year, int month, int dayOfMonth) {
        dateCalendar.set(Calendar.YEAR, year);
        dateCalendar.set(Calendar.MONTH, month);
        dateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        dateButton.setText(DateUtils.formatDate(dateCalendar.getTime(), "yyyy-MM-dd"));
    }

    /**
     * Seeds the dialog from the calendar so it shows the previous choice rather than always today.
     */
    private void showDatePicker(DatePickerDialog.OnDateSetListener dateSetListener, Calendar dateCalendar, View view) {
        new DatePickerDialog(this, dateSetListener, dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH),
                dateCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Shows field errors, the agreement warning and the estimate warning, then submits only when
     * none is visible. The later checks read the error views' visibility as their state, so the
     * clearing at the top must run first or stale errors would block every retry.
     */
    private void validateAndSubmit(TextView minValueErrorTextView, TextView maxValueErrorTextView, TextView valueErrorTextView,
                                   EditText minValueEditText, EditText maxValueEditText, View warningView, CheckBox agreementCheckBox,
                                   HMPropertyDetail propertyDetail, Button dateButton, View submitButton) {
        // Clear previous errors
        minValueErrorTextView.setText(null);
        minValueErrorTextView.setVisibility(View.GONE);

        maxValueErrorTextView.setText(null);
        maxValueErrorTextView.setVisibility(View.GONE);

        valueErrorTextView.setText(null);
        valueErrorTextView.setVisibility(View.GONE);

        int minValue = 0;
        int maxValue = 0;
        // Empty or non-numeric text leaves the value at 0, which counts as "not entered". Each
        // value is parsed on its own, so a bad min leaves a valid max as entered.
        try {
            minValue = Integer.parseInt(minValueEditText.getText().toString());
        } catch (NumberFormatException ignore) {
        }
        try {
            maxValue = Integer.parseInt(maxValueEditText.getText().toString());
        } catch (NumberFormatException ignore) {
        }

        // Validate min and max
        if (minValue == 0) {
            minValueErrorTextView.setText("Please enter a value");
            minValueErrorTextView.setVisibility(View.VISIBLE);
        } else if (maxValue > 0 && minValue > maxValue) {
            minValueErrorTextView.setText("Please enter a value less than max");
            minValueErrorTextView.setVisibility(View.VISIBLE);
        }

        if (maxValue == 0) {
            maxValueErrorTextView.setText("Please enter a value");
            maxValueErrorTextView.setVisibility(View.VISIBLE);
        } else if (maxValue > 0 && minValue > maxValue) {
            maxValueErrorTextView.setText("Please enter a value greater than min");
            maxValueErrorTextView.setVisibility(View.VISIBLE);
        }

        // Evaluated even when the values fail, so one submit reveals every problem at once.
        warningView.setVisibility(agreementCheckBox.isChecked() ? View.GONE : View.VISIBLE);

        // Check if minValue and maxValue differ greatly from estimate
        if (minValueErrorTextView.getVisibility() == View.VISIBLE ||
                maxValueErrorTextView.getVisibility() == View.VISIBLE) {
            return;
        }
        // A bound more than half the estimate away from it raises the warning; both branches set
        // the same text, so only the first failing bound matters.
        if (Math.abs(minValue - propertyDetail.estimatedValue) / propertyDetail.estimatedValue > 0.5) {
            valueErrorTextView.setText(R.string.differs_greatly_error);
            valueErrorTextView.setVisibility(View.VISIBLE);
        } else if (Math.abs(maxValue - propertyDetail.estimatedValue) / propertyDetail.estimatedValue > 0.5) {
            valueErrorTextView.setText(R.string.differs_greatly_error);
            valueErrorTextView.setVisibility(View.VISIBLE);
        }

        // A request is sent only with no estimate warning and the agreement box checked.
        if (propertyDetail == null || valueErrorTextView.getVisibility() == View.VISIBLE ||
                warningView.getVisibility() == View.VISIBLE) {
            return;
        }

        RadioButton agentRadioButton = findViewById(R.id.radio_button_agent);

        // Whenever the agent button is not checked, the request is sent as valuer.
        String userType = agentRadioButton.isChecked() ? "agent" : "valuer";

        // The result goes to onValuationResult; the submit report below is logged when the request
        // is issued, not when it succeeds.
        viewModel.requestValuation(propertyDetail.propertyId, minValue, maxValue, userType, dateButton.getText().toString())
                .subscribe(this::onValuationResult);

        UserActionReporter.getInstance().trackAction(this, "agent", "click", "CMA.submit");
    }

    /**
     * Finishing drops this form from the back stack, so leaving the success screen does not return
     * to it; on failure the form stays open with the entered values for another try.
     */
    private void onValuationResult(ValuationResponse response) throws Exception {
        if (response.isSuccess()) {
            finish();
            startActivity(new Intent(getContext(), UploadValuationSuccessActivity.class));
        } else {
            DialogHelper.showErrorMessage(this, response.getError());
        }
    }
}
