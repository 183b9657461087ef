/*
 * Forwards a valuation request to the repository held by HMViewModel and returns its Observable
 * unchanged, leaving subscription and threading to the caller.
 */
package nz.co.selvevan.agent.android.cma;

import android.app.Application;
import android.support.annotation.NonNull;

import io.reactivex.Observable;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.listings.branch.model.ValuationResponse;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;

public class UploadValuationViewModel extends HMViewModel {
    public UploadValuationViewModel(@NonNull Application application, AgentRepository repository) {
        super(application, repository);
    }

    /**
     * propertyId is passed through unchanged to submitValuation. closestDate is the yyyy-MM-dd
     * text the activity supplies.
     */
    public Observable<ValuationResponse> requestValuation(String propertyId, int minValue, int maxValue, String userType, String closestDate) {
        // No checking happens here; the activity has already validated the range and estimate
        // before calling.
        return repository.submitValuation(propertyId, minValue, maxValue, userType, closestDate);
    }
}
