/*
 * Turns each event id passed to requestUnclaim into one repository unclaimSale call and exposes
 * the responses as unclaimFlow, emitting loading true before each call and false after its
 * response. The chain runs only for a subscriber, and ids sent while none is subscribed are
 * dropped.
 */
package nz.co.selvevan.agent.android.claimsale;

import android.app.Application;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.api.agent.model.SuccessResponse;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;

public class UnclaimSaleViewModel extends HMViewModel {

    private PublishSubject<Integer> eventIdSubject = PublishSubject.create();

    public final PublishSubject<Boolean> loading = PublishSubject.create();
    public final PublishSubject<Boolean> completed = PublishSubject.create();
    public final Observable<SuccessResponse> unclaimFlow;
    public UnclaimSaleViewModel(Application application, AgentRepository repository) {
        super(application, repository);
        // Each subscriber builds its own chain, so two subscribers would make two repository calls
        // for one id; UnclaimSaleActivity holds one subscription at a time.
        unclaimFlow = eventIdSubject.doOnNext(eventId -> onUnclaimRequested(eventId))
                                    .flatMap(eventId -> unclaimEvent(repository, eventId))
                                    .doOnNext(response -> onUnclaimCompleted(response));
    }


    private void onUnclaimRequested(Integer eventId) throws Exception {
        loading.onNext(Boolean.TRUE);
    }

    /**
     * Unboxes the id for the repository call.
     */
    private static ObservableSource<SuccessResponse> unclaimEvent(AgentRepository repository, Integer eventId) throws Exception {
        return repository.unclaimSale(eventId.intValue());
    }

    private void onUnclaimCompleted(SuccessResponse response) throws Exception {
        loading.onNext(Boolean.FALSE);
    }

    /**
     * Boxed to Integer for eventIdSubject. UnclaimSaleActivity passes HMEvent.getEventId here.
     */
    public void requestUnclaim(int eventId) {
        eventIdSubject.onNext(Integer.valueOf(eventId));
    }
}
