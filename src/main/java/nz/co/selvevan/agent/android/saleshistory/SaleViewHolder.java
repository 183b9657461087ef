/*
 * Shows one sale in the sales history list and turns taps on its claim button into events. The
 * adapter sets claimed before each bind, and bind reads it to choose the button label and to
 * decide whether the view-on-site button shows. Claim taps are pushed to one of two subjects
 * shared by all holders, so subscribers receive the sale that was tapped.
 */
package nz.co.selvevan.agent.android.saleshistory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.reactivex.subjects.PublishSubject;

import nz.co.selvevan.agent.android.HMApplication;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.data.models.HMEvent;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.helpers.TextFormatter;

public class SaleViewHolder extends RecyclerView.ViewHolder {

    protected PublishSubject<HMEvent> claimListener;
    protected PublishSubject<HMEvent> unclaimListener;
    protected View rootView;
    /**
     * Set by the adapter before bind; it decides both the button labels and which subject a claim
     * tap goes to.
     */
    protected boolean claimed;
    protected Context context;
    protected View.OnClickListener viewOnSiteListener;

    public SaleViewHolder(View itemView,
                          PublishSubject<HMEvent> claimListener,
                          PublishSubject<HMEvent> unclaimListener,
                          View.OnClickListener viewOnSiteListener) {
        super(itemView);
        this.claimed = false;
        this.context = HMApplication.getAppContext();

        this.rootView = itemView;
        this.claimListener = claimListener;
        this.unclaimListener = unclaimListener;
        this.viewOnSiteListener = viewOnSiteListener;
    }

    public void bind(HMEvent hmEvent) {
        ((TextView)rootView.findViewById(R.id.text_view_sale_date))
                .setText(DateUtils.formatDate(hmEvent.getDate(), "MMM yyyy"));
        ((TextView)rootView.findViewById(R.id.text_view_sale_price))
                .setText(TextFormatter.formatPrice(hmEvent.data.price, "TBC"));

        final Button viewOnSite = (Button)rootView.findViewById(R.id.button_view_on_site);
        final Button claimSale = (Button)rootView.findViewById(R.id.button_claim_sale);

        // View-on-site is shown only for claimed sales, and the claimed label switches between
        // delete and unclaim wording depending on isAsrWithSingleAgent.
        if (claimed) {
            viewOnSite.setVisibility(View.VISIBLE);
            claimSale.setText(hmEvent.data.isAsrWithSingleAgent() ? "Delete your sale" : "Unclaim this sale");
        } else {
            viewOnSite.setVisibility(View.GONE);
            claimSale.setText("Claim this sale");
        }

        viewOnSite.setOnClickListener(viewOnSiteListener);
        // The listener is replaced on each bind, so a recycled holder never fires with the
        // previous sale's event.
        claimSale.setOnClickListener(view -> onClaimClicked(hmEvent, view));
    }

    private void onClaimClicked(HMEvent event, View view) {
        (claimed ? unclaimListener : claimListener).onNext(event);
    }
}
