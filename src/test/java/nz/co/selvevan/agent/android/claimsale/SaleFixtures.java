/*
 * Static helpers shared by the sale and valuation tests. repository() and first() read data
 * through the app's own repository, blocking on each Observable by idling the test backend, and
 * card, detail and saleEvent build screen extras from them. details, started and returnTo imitate
 * navigation between the details screen and the screens it opens. Robolectric only records started
 * intents, so started builds the recorded screen and returnTo feeds its result back. backend,
 * timelineSale and agentSales read the test backend's JSON over HTTP directly, so tests can check
 * what was stored without going through the app.
 */
package nz.co.selvevan.agent.android.claimsale;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.ServiceFactory;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.data.models.HMEvent;
import nz.co.selvevan.agent.android.data.models.HMPropertyAddress;
import nz.co.selvevan.agent.android.data.models.HMPropertyCard;
import nz.co.selvevan.agent.android.data.models.HMPropertyDetail;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.propertydetails.PropertyDetailsActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the sale and valuation screens: the extras the property details screen
 * gives them (read through the app's repository as it reads them), that screen itself, and the backend's view.
 */
public final class SaleFixtures {

    public static AgentRepository repository() {
        // A new repository is built on every call from the application context, against whichever
        // backend the test signed in to.
        return ServiceFactory.createRepository(RuntimeEnvironment.getApplication());
    }

    public static <T> T first(Observable<T> source) {
        AtomicReference<T> value = new AtomicReference<>();
        // value::set overwrites on each emission, so first() returns whatever value was set most
        // recently when the wait ends, not strictly the first one.
        source.subscribe(value::set);
        // Idling the test backend lets the request complete and the subscriber run before value is
        // read.
        TestBackend.idleUntil(() -> value.get() != null);
        return value.get();
    }

    public static HMPropertyCard card(String propertyId) {
        return first(repository().getPropertyCard(propertyId));
    }

    public static HMPropertyDetail detail(String propertyId) {
        return first(repository().getPropertyDetail(propertyId));
    }

    public static HMEvent saleEvent(String propertyId, int saleId) {
        // The property's events are scanned for the one whose id equals saleId. If none matches,
        // the result is null, and the intent then carries a null event.
        for (HMEvent event : first(repository().getEvents(propertyId))) {
            if (event.getEventId() == saleId) {
                return event;
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent from the recorded queue. A second call
        // therefore sees the next start or null, which is how tests assert that no screen was
        // started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The property details screen for the address, once its property is shown. */
    public static ActivityController<PropertyDetailsActivity> details(String address) {
        // The details screen is opened from an address alone, as a search result would open it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropertyDetailsActivity.class)
                .putExtra("address", new HMPropertyAddress(address));
        ActivityController<PropertyDetailsActivity> details = Robolectric.buildActivity(PropertyDetailsActivity.class, intent).setup();
        // The address label fills only after the property has loaded from the backend, so callers
        // get a populated screen.
        TestBackend.idleUntil(() -> text(details.get(), R.id.text_view_address).length() > 0);
        return details;
    }

    /** The claim button's text on the details screen's first sale row ("" before the row shows). */
    public static String saleButton(Activity details, boolean click) {
        RecyclerView list = details.findViewById(R.id.recycler_view_sales_history);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        if (row == null) {
            return "";
        }
        TextView button = row.itemView.findViewById(R.id.button_claim_sale);
        if (click) {
            // Clicking only when asked lets returnTo poll the label without starting another
            // screen.
            button.performClick();
        }
        return button.getText().toString();
    }

    /** The screen the activity started last, with the extras it gave. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        // peekNextStartedActivity leaves the intent queued, unlike nextStarted, so a later check
        // can still see it.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // A different screen fails the test at once with the intent that was actually started.
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent);
        }
        // The screen is built with the exact intent the caller recorded, so it gets the same
        // extras it would get in real navigation.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Back on the details screen with the result of the screen it started, then waits for its first sale row to read rowText. */
    public static void returnTo(ActivityController<PropertyDetailsActivity> details, Activity screen, String rowText) {
        // The pause, result and resume order matches how Android returns to a caller: it is
        // paused, receives onActivityResult, then resumes.
        details.pause();
        // Passing the started screen's own intent lets Robolectric match the result to the request
        // the details screen made for it.
        shadowOf(details.get()).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        details.resume();
        // The details screen reloads asynchronously, so the first row's label is polled until it
        // reads rowText.
        TestBackend.idleUntil(() -> saleButton(details.get(), false).equals(rowText));
    }

    /** The backend's timeline sale data of the property with the given sale price, or null. */
    public static JsonObject timelineSale(String propertyId, int price) throws Exception {
        for (JsonElement event : backend("/properties/" + propertyId + "/timeline").getAsJsonObject().getAsJsonArray("events")) {
            JsonObject data = event.getAsJsonObject().getAsJsonObject("data");
            // Only events whose data has sale_type count as sales, and the price must match
            // exactly. For example, 4650000 matches only a sale stored at 4,650,000.
            if (data.has("sale_type") && data.get("price").getAsInt() == price) {
                return data;
            }
        }
        return null;
    }

    public static JsonElement backend(String path) throws Exception {
        // The test backend's base URL is joined with the path, the body is decoded as UTF-8, and
        // try-with-resources closes the stream after parsing.
        try (InputStreamReader in = new InputStreamReader(new URL(TestBackend.get().getUrl() + path).openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in);
        }
    }

    public static List<Integer> agentSales(String agentId) throws Exception {
        List<Integer> ids = new ArrayList<>();
        // Each entry of the "sales" array contributes its integer id, so contains(504) checks
        // membership by sale id.
        for (JsonElement sale : backend("/agents/" + agentId + "/sales").getAsJsonObject().getAsJsonArray("sales")) {
            ids.add(sale.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }
}
