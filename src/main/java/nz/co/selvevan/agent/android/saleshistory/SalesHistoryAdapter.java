/*
 * Feeds a list of sale events into a RecyclerView and marks which of them are claimed. setSales
 * replaces the contents, and bindSaleViewHolder sets each holder's claimed flag from the stored
 * ids before binding it. Every holder shares the two subjects and the view-on-site listener passed
 * to the constructor. There is a single view type, and its value is the layout id inflated for
 * each row.
 */
package nz.co.selvevan.agent.android.saleshistory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.subjects.PublishSubject;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.data.models.HMEvent;
import nz.co.selvevan.agent.android.data.models.IdResponse;

public class SalesHistoryAdapter extends RecyclerView.Adapter {

    private List<HMEvent> events = new ArrayList<>();
    /**
     * Holds only the identifier of each claimed response, so claim lookups compare ids rather than
     * response objects.
     */
    private List<Integer> claimedIds = new ArrayList<>();
    private PublishSubject<HMEvent> claimListener;
    private PublishSubject<HMEvent> unclaimListener;
    private View.OnClickListener viewOnSiteListener;

    public SalesHistoryAdapter(
            PublishSubject<HMEvent> claimListener,
            PublishSubject<HMEvent> unclaimListener,
            View.OnClickListener viewOnSiteListener) {
        this.claimListener = claimListener;
        this.unclaimListener = unclaimListener;
        this.viewOnSiteListener = viewOnSiteListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createSaleViewHolder(viewGroup, viewType);
    }

    public void setSales(List<HMEvent> events, List<IdResponse> claimedIds) {
        // Copying into the adapter's own lists means later changes to the caller's lists are not
        // seen until setSales runs again; a null argument makes addAll or the loop throw.
        this.events.clear();
        this.events.addAll(events);

        this.claimedIds.clear();
        for (IdResponse r : claimedIds) {
            this.claimedIds.add(r.identifier);
        }
        // A full refresh is needed because claimed status can change for rows whose events stayed
        // the same.
        notifyDataSetChanged();
    }

    public SaleViewHolder createSaleViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);
        return new SaleViewHolder(itemView, claimListener, unclaimListener, viewOnSiteListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder saleViewHolder, int pos) {
        bindSaleViewHolder((SaleViewHolder) saleViewHolder, pos);
    }

    public void bindSaleViewHolder(SaleViewHolder saleViewHolder, int pos) {
        final HMEvent hmEvent = events.get(pos);
        // contains scans the list using equals: with stored ids 12 and 40, an event whose id
        // equals 40 binds as claimed and its button offers unclaiming.
        saleViewHolder.claimed = claimedIds.contains(hmEvent.getEventId());
        saleViewHolder.bind(hmEvent);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_recycler_view_sales_history;
    }

}
