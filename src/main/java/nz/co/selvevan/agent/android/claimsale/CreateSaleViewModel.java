/*
 * Turns each ClaimRequest sent to requestSale into one repository claimSale call and exposes the
 * responses as saleFlow, emitting loading true before each call and false after its response. It
 * also passes the repository's agent LiveData through unchanged. Nothing runs until something
 * subscribes to saleFlow, and requests sent while nothing is subscribed are dropped by the
 * PublishSubject.
 */
package nz.co.selvevan.agent.android.claimsale;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.api.agent.model.ClaimRequest;
import nz.co.selvevan.agent.android.data.api.agent.model.ErrorResponse;
import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;

public class CreateSaleViewModel extends HMViewModel {


    private final LiveData<Resource<Agent>> agentLiveData;
    private PublishSubject<ClaimRequest> saleRequests = PublishSubject.create();
    public final PublishSubject<Boolean> loading = PublishSubject.create();
    public final PublishSubject<Boolean> completed = PublishSubject.create();
    public Observable<ErrorResponse> saleFlow;

    public CreateSaleViewModel(Application application, AgentRepository repository) {
        super(application, repository);

        // Agent data is fetched once, at construction, and shared through getAgentLiveData.
        agentLiveData = repository.getAgentLiveData();

        // flatMap lets a new request start before an earlier response returns, and it merges the
        // responses in the order they arrive.
        saleFlow = saleRequests.doOnNext(request -> onSaleRequested(request))
                .flatMap(request -> submitSale(repository, request))
                .doOnNext(response -> onSaleSubmitted(response));


    }

    private void onSaleRequested(ClaimRequest request){
        loading.onNext(Boolean.TRUE);
    }

    private static ObservableSource<ErrorResponse> submitSale(AgentRepository repository,ClaimRequest request) throws Exception {
        return repository.claimSale(request);
    }

    private void onSaleSubmitted(ErrorResponse response) throws Exception{
        loading.onNext(Boolean.FALSE);
    }

    public LiveData<Resource<Agent>> getAgentLiveData() {
        return agentLiveData;
    }

    public void requestSale(ClaimRequest request) {
        saleRequests.onNext(request);
    }

}
