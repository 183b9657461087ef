package nz.co.selvevan.agent.android.claimsale;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import b.b.j.b_2;
import b.b.j_2;
import b.b.k;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.api.agent.model.ClaimRequest;
import nz.co.selvevan.agent.android.data.api.agent.model.ErrorResponse;
import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;

/**
 * Each ClaimRequest from requestSale becomes a repository claimSale call, with loading set true
 * before the call and false when the ErrorResponse arrives.
 */
public class CreateSaleViewModel extends HMViewModel {


    private final LiveData<Resource<Agent>> saleLiveData;
    /**
     * Fed only by requestSale. saleFlow is built on it in the constructor.
     */
    private b_2<ClaimRequest> saleRequests = b_2.k();
    public final b_2<Boolean> loading = b_2.k();
    public final b_2<Boolean> completed = b_2.k();
    public j_2<ErrorResponse> saleFlow;

    public CreateSaleViewModel(Application application, AgentRepository repository) {
        super(application, repository);

        // Agent data is fetched once, at construction, and shared through getSaleLiveData.
        saleLiveData = repository.getAgent();

        saleFlow = saleRequests.a(request -> onSaleRequested(request))
                .b(request -> submitSale(repository, request))
                .a(response -> onSaleSubmitted(response));


    }

    private void onSaleRequested(ClaimRequest event){
        loading.a_(Boolean.TRUE);
    }

    private static k submitSale(AgentRepository repository,ClaimRequest request) throws Exception {
        return repository.claimSale(request);
    }

    private void onSaleSubmitted(ErrorResponse event) throws Exception{
        loading.a_(Boolean.FALSE);
    }

    public LiveData<Resource<Agent>> getSaleLiveData() {
        return saleLiveData;
    }

    public void requestSale(ClaimRequest requestCode) {
        saleRequests.a_(requestCode);
    }

}
