package nz.co.selvevan.agent.android.claimsale;

import android.app.Application;

import b.b.j.b_2;
import b.b.j_2;
import b.b.k;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.api.agent.model.SuccessResponse;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;

/**
 * Each id from requestUnclaim becomes a repository call. loading is set true before the call and
 * false once the SuccessResponse arrives.
 */
public class UnclaimSaleViewModel extends HMViewModel {

    private b_2<Integer> eventIdSubject = b_2.k();

    public final b_2<Boolean> loading = b_2.k();
    public final b_2<Boolean> completed = b_2.k();
    public final j_2<SuccessResponse> unclaimFlow;
    public UnclaimSaleViewModel(Application application, AgentRepository repository) {
        super(application, repository);
        unclaimFlow = eventIdSubject.a(event -> onUnclaimRequested(event))
                                    .b(event -> unclaimEvent(repository, event))
                                    .a(response -> onUnclaimCompleted(response));
    }


    private void onUnclaimRequested(Integer event) throws Exception {
        loading.a_(Boolean.TRUE);
    }

    private static k unclaimEvent(AgentRepository repository, Integer event) throws Exception {
        return repository.getActivityCount(event.intValue());
    }

    private void onUnclaimCompleted(SuccessResponse response) throws Exception {
        loading.a_(Boolean.FALSE);
    }

    /**
     * Boxed to Integer for eventIdSubject. UnclaimSaleActivity passes HMEvent.getDataCode here.
     */
    public void requestUnclaim(int eventId) {
        eventIdSubject.a_(Integer.valueOf(eventId));
    }
}
