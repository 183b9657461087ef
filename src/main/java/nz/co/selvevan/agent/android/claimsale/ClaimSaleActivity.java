/*
 * Lets an agent claim a sale: it reads the property card and event from the intent extras, shows a
 * confirmation message built from the agent's data, and collects a listing and/or selling role and
 * a branch. The branch is prefilled from the agent's profile or picked in BranchPickerActivity.
 * Submitting validates these fields and then hands them to the view model. The claim result and
 * the loading state arrive through subscriptions held between onResume and onPause. A successful
 * response opens the success screen, sets RESULT_OK and finishes.
 */
package nz.co.selvevan.agent.android.claimsale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.disposables.CompositeDisposable;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.models.HMBranchSearchResult;
import nz.co.selvevan.agent.android.data.models.HMEvent;
import nz.co.selvevan.agent.android.data.models.HMPropertyCard;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;
import nz.co.selvevan.agent.android.data.api.agent.model.SuccessResponse;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.helpers.TextFormatter;
import nz.co.selvevan.agent.android.api.UserActionReporter;

public class ClaimSaleActivity extends BaseActivity
{
  /**
   * Role codes sent to the view model; submitClaim chooses one from the two checkboxes.
   */
  static final int CLAIM_ROLE_BOTH = 0;
  static final int CLAIM_ROLE_LISTING = 1;
  static final int CLAIM_ROLE_SELLING = 2;

  /**
   * Matched in onActivityResult to recognise the branch picker's reply.
   */
  private static final int REQUEST_CODE_BRANCH_PICKER = 109;

  private final CompositeDisposable disposables = new CompositeDisposable();

  protected HMPropertyCard propertyCard;
  private HMEvent event;
  /**
   * Null until the agent's profile or the picker supplies a branch; submitting is blocked while it
   * is null.
   */
  protected HMBranchSearchResult branch;

  private ClaimSaleViewModel viewModel;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_claim_sale);

    setTitle(R.string.disclaimer);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    viewModel = getViewModel(ClaimSaleViewModel.class);

    propertyCard = getIntent().getParcelableExtra("property_card");
    event = getIntent().getParcelableExtra("event");
    if (propertyCard == null || event == null)
    {
      // finish() only schedules the close, so the rest of onCreate still runs.
      finish();
    }

    final CheckBox sellingAgentCheckbox = (CheckBox) findViewById(R.id.checkbox_selling_agent);
    final CheckBox listingAgentCheckbox = (CheckBox) findViewById(R.id.checkbox_listing_agent);
    final TextView roleErrorView = (TextView) findViewById(R.id.text_view_role_error);
    final TextView branchErrorView = (TextView) findViewById(R.id.text_view_branch_error);
    final Button claimButton = (Button) findViewById(R.id.button_submit);

    // The errors start hidden; INVISIBLE keeps their space so the layout does not move when they
    // appear.
    roleErrorView.setVisibility(View.INVISIBLE);
    branchErrorView.setVisibility(View.INVISIBLE);

    claimButton.setOnClickListener(view -> submitClaim(sellingAgentCheckbox, listingAgentCheckbox, roleErrorView, branchErrorView, view));

    viewModel.getAgentData().observe(this, resource -> showSaleInfo(resource));

    findViewById(R.id.edit_text_branch).setOnClickListener(view -> onBranchFieldClick(view));
  }

  /**
   * The visibility of the two error views records which checks failed, and the claim is sent only
   * when both are hidden.
   */
  private void submitClaim(CheckBox sellingAgentCheckbox, CheckBox listingAgentCheckbox,
                           TextView roleErrorView, TextView branchErrorView, View claimButton)
  {
    int claimRole;
    if (sellingAgentCheckbox.isChecked() || listingAgentCheckbox.isChecked())
    {
      roleErrorView.setVisibility(View.INVISIBLE);
    }
    else
    {
      roleErrorView.setVisibility(View.VISIBLE);
    }

    if (branch != null)
    {
      branchErrorView.setVisibility(View.INVISIBLE);
    }
    else
    {
      branchErrorView.setVisibility(View.VISIBLE);
    }

    if (roleErrorView.getVisibility() == View.VISIBLE || branchErrorView.getVisibility() == View.VISIBLE)
    {
      return;
    }

    // Both boxes ticked gives CLAIM_ROLE_BOTH (0), only selling gives 2, and only listing gives 1;
    // the last branch is reached only with listing ticked, because validation ensured at least one
    // box is ticked.
    if (sellingAgentCheckbox.isChecked() && listingAgentCheckbox.isChecked())
    {
      claimRole = CLAIM_ROLE_BOTH;
    }
    else if (sellingAgentCheckbox.isChecked())
    {
      claimRole = CLAIM_ROLE_SELLING;
    }
    else
    {
      claimRole = CLAIM_ROLE_LISTING;
    }

    viewModel.submitClaim(event.getEventId(), branch.id,
                          claimRole);

    // Logged once the request is sent, whatever the outcome.
    UserActionReporter.getInstance().trackAction(this, "agent",
                                                 "submit", "ClaimThisSale.popup");
  }

  private void showSaleInfo(Resource<Agent> resource)
  {
    // Ignores loading, error and empty resources; the LiveData may deliver several times, and only
    // a successful one with data fills the text.
    if (resource == null || resource.getStatus() != Status.SUCCESS || resource.getData() == null)
    {
      return;
    }

    Agent myInfo = resource.getData();

    TextView msgTextView = (TextView) findViewById(R.id.text_view_message);
    msgTextView.setText(Html.fromHtml("I confirm that I, <b>" +
                                          myInfo.getName() + "</b> was the"));
    TextView messagePart2TextView = (TextView) findViewById(R.id.text_view_message_part_2);
    String messagePart2 = "for the property: <b>" + propertyCard.propertyDetails.address + "</b>" +
        " on the <b>" + DateUtils.formatOrdinalDate(event.getDate()) + "</b>";
    // The price is left out when it is NaN or not positive; a price of 0 gives no " for ..." part.
    if (!Double.isNaN(event.data.price) && event.data.price > 0)
    {
      messagePart2 += " for <b>" + TextFormatter.formatPriceOrDash(event.data.price) + "</b>";
    }
    messagePart2TextView.setText(Html.fromHtml(messagePart2));

    // Prefills the branch from the agent's profile, so the claim can be submitted without opening
    // the picker.
    if (myInfo.getBranch() != null)
    {
      branch = myInfo.getBranch();
      EditText branchEditText = (EditText) findViewById(R.id.edit_text_branch);
      branchEditText.setText(branch.getDisplayName());
    }
  }

  private void onBranchFieldClick(View view)
  {
    openBranchPicker();
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // Both subscriptions are made on every resume, and onPause calls disposables.clear().
    disposables.add(viewModel.claimResult.subscribe(successResponse -> handleClaimResult(successResponse)));
    disposables.add(viewModel.loading.subscribe(isSubmitting -> onSubmittingChanged(isSubmitting)));
  }

  /**
   * Only a response whose success flag is true moves on; any other response leaves the screen as
   * it is.
   */
  private void handleClaimResult(SuccessResponse successResponse)
    throws Exception
  {
    if (successResponse.getSuccess())
    {
      openSuccessScreen();
    }
  }

  private void onSubmittingChanged(Boolean isSubmitting)
    throws Exception
  {
    showLoading(isSubmitting);
  }

  @Override
  protected void onPause()
  {
    disposables.clear();

    super.onPause();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == REQUEST_CODE_BRANCH_PICKER)
    {
      // A cancelled picker leaves the current branch and field text unchanged.
      if (resultCode == RESULT_OK)
      {
        branch = data.getParcelableExtra("branch");
        EditText branchEditText = (EditText) findViewById(R.id.edit_text_branch);
        branchEditText.setText(branch.getDisplayName());
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void openBranchPicker()
  {
    Intent intent = new Intent(this, BranchPickerActivity.class);
    startActivityForResult(intent, REQUEST_CODE_BRANCH_PICKER);
  }

  /**
   * The success screen is started before this activity finishes, and the empty RESULT_OK intent
   * tells the caller that the claim went through.
   */
  private void openSuccessScreen()
  {
    Intent intent = new Intent(this, ClaimSaleSuccessActivity.class);
    startActivity(intent);
    UserActionReporter.getInstance().trackAction(this, "agent",
                                                 "view", "ClaimThisSale.SuccessMessage");
    setResult(RESULT_OK, new Intent());
    finish();
  }
}
