/*
 * Holds the agent profile LiveData, fetched once from the repository, and turns each submitClaim
 * call into a claim request on the repository. Each request passes through requestSubject: loading
 * gets true before the repository call and false when its response comes through, and the response
 * is then emitted on claimResult. Every subscriber to claimResult subscribes to the subject
 * separately, so each subscriber sends its own request per claim. Requests made while nothing is
 * subscribed are dropped, because a PublishSubject replays nothing.
 */
package nz.co.selvevan.agent.android.claimsale;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.api.agent.model.SuccessResponse;

public class ClaimSaleViewModel extends HMViewModel
{
  /**
   * Carries each claim from submitClaim into the claimResult chain.
   */
  private PublishSubject<ClaimRequest> requestSubject = PublishSubject.create();

  public final PublishSubject<Boolean> loading = PublishSubject.create();
  public final PublishSubject<Boolean> submitting = PublishSubject.create();

  private final LiveData<Resource<Agent>> agentData;

  /**
   * Assigned once in the constructor; callers subscribe to it to receive each response and to
   * trigger the repository call.
   */
  public Observable<SuccessResponse> claimResult;

  public ClaimSaleViewModel(Application application, AgentRepository repository)
  {
    super(application, repository);

    agentData = repository.getAgentLiveData();

    claimResult = requestSubject
      .doOnNext(this::onRequestStarted)
      .flatMap(request -> {
        return submitRequest(repository, request);
      })
      .doOnNext(this::onRequestFinished);
  }

  private void onRequestStarted(ClaimRequest request)
    throws Exception
  {
    loading.onNext(true);
  }

  private static ObservableSource<SuccessResponse> submitRequest(AgentRepository repository, ClaimRequest request)
    throws Exception
  {
    return repository.claimSale(request.eventId,
                                 request.branchId,
                                 request.claimRole);
  }

  private void onRequestFinished(SuccessResponse response)
    throws Exception
  {
    loading.onNext(false);
  }

  public LiveData<Resource<Agent>> getAgentData()
  {
    return agentData;
  }

  /**
   * Packs the three values into a ClaimRequest and pushes it to subscribers of claimResult.
   */
  public void submitClaim(int eventId, String branchId, int claimRole)
  {
    requestSubject.onNext(new ClaimRequest(eventId, branchId, claimRole));
  }

  /**
   * Holds the three values for one claim, so they travel through the stream as one item.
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
