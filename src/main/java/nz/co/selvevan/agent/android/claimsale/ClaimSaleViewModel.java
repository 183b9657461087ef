package nz.co.selvevan.agent.android.claimsale;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import b.b.d.d_2;
import b.b.j.b_2;
import b.b.j_2;
import b.b.k;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.api.agent.model.SuccessResponse;

/**
 * Submits sale claims through the repository and exposes the agent data used to build the claim
 * message.
 */
public class ClaimSaleViewModel extends HMViewModel
{
  /**
   * Each submitClaim call adds a ClaimRequest here. claimResult is built from it.
   */
  private b_2<ClaimRequest> requestSubject = b_2.k();

  public final b_2<Boolean> loading = b_2.k();
  public final b_2<Boolean> submitting = b_2.k();

  private final LiveData<Resource<Agent>> saleData;

  public j_2<SuccessResponse> claimResult;

  public ClaimSaleViewModel(Application application, AgentRepository repository)
  {
    super(application, repository);

    // The agent data comes from the repository's LiveData, so the activity is updated whenever it
    // changes.
    saleData = repository.getAgentLiveData();

    claimResult = requestSubject
      .a((d_2<ClaimRequest>) this::onRequestStarted)
      .b(request -> {
        return submitRequest(repository, request);
      })
      .a((d_2<SuccessResponse>) this::onRequestFinished);
  }

  private void onRequestStarted(ClaimRequest request)
    throws Exception
  {
    loading.a_(true);
  }

  private static k submitRequest(AgentRepository repository, ClaimRequest request)
    throws Exception
  {
    return repository.claimSale(request.eventId,
                                 request.branchId,
                                 request.claimRole);
  }

  private void onRequestFinished(SuccessResponse response)
    throws Exception
  {
    loading.a_(false);
  }

  public LiveData<Resource<Agent>> getSaleData()
  {
    return saleData;
  }

  public void submitClaim(int eventId, String branchId, int claimRole)
  {
    // claimRole takes one of the ClaimSaleActivity role codes: 0 both, 1 listing, 2 selling.
    requestSubject.a_(new ClaimRequest(eventId, branchId, claimRole));
  }

  /**
   * Holds the event id, branch id and role together so they are sent as one claim.
   */
  public class ClaimRequest
  {
    public final int eventId;
    public final String branchId;
    public final int claimRole;

    public ClaimRequest(int eventId, String branchId, int claimRole)
    {
      this.eventId = eventId;
      this.branchId = branchId;
      this.claimRole = claimRole;
    }
  }
}
