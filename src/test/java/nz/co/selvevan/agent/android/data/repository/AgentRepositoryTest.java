/*
 * Exercises AgentRepository as ServiceFactory builds it, with TestBackend answering the network
 * calls. It covers address and suburb search, sign-in gated on an admin role or premium agent
 * status, view statistics, and the error path when the backend cannot be reached. LiveData results
 * go through outcome, which waits until the value leaves LOADING. Callback-based range fetches are
 * collected into a list, and the test idles until the callback has run. The stats tests sign in
 * first.
 */
package nz.co.selvevan.agent.android.data.repository;

import android.arch.lifecycle.LiveData;
import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nz.co.selvevan.agent.android.ServiceFactory;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.data.agent.AgentStatsRepository;
import nz.co.selvevan.agent.android.data.models.HMDatePair;
import nz.co.selvevan.agent.android.data.models.HMPropertyAddress;
import nz.co.selvevan.agent.android.data.models.SortOption;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.models.HMDateRange;
import nz.co.selvevan.agent.android.models.ViewStat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The repositories as ServiceFactory joins them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AgentRepositoryTest {

    private AgentRepository repository;

    @Before
    public void setUp() {
        // Premium marks persist in TestBackend.get() across tests, so they are reset here.
        // Otherwise a test that promoted A200 would turn the later non-premium sign-in into a
        // success.
        TestBackend.get().resetPremium();
        repository = ServiceFactory.createRepository(RuntimeEnvironment.getApplication());
    }

    /**
     * observeForever keeps the LiveData active so its loading runs. idleUntil then pumps until the
     * value is non-null and its status is not LOADING, and that final SUCCESS or ERROR Resource is
     * returned. The observer is never removed.
     */
    private static <T> Resource<T> outcome(LiveData<Resource<T>> data) {
        data.observeForever(value -> { });
        TestBackend.idleUntil(() -> data.getValue() != null && data.getValue().getStatus() != Status.LOADING);
        return data.getValue();
    }

    @Test
    public void addressTypeaheadAndNeighbouringSuburbs() {
        // blockingFirst waits for the first emitted list only, so just that first batch of matches
        // is checked.
        List<HMPropertyAddress> addresses = repository.searchAddresses("jervois").blockingFirst();
        List<String> texts = new ArrayList<>();
        for (HMPropertyAddress address : addresses) {
            texts.add(address.getAddress());
        }
        assertEquals(2, texts.size());
        assertTrue(texts.get(0) + texts.get(1), texts.toString().contains("45 Jervois Road"));
        assertTrue(texts.toString().contains("150 Jervois Road"));

        List<String> suburbs = new ArrayList<>();
        for (SortOption option : repository.searchSuburbs("Herne Bay").blockingFirst()) {
            suburbs.add(option.getLabel());
        }
        // The contains checks ignore order, and the size check below rules out any extra suburbs
        // beyond the two named.
        assertTrue(suburbs.toString(), suburbs.contains("Ponsonby") && suburbs.contains("Westmere"));
        assertEquals(2, suburbs.size());
    }

    @Test
    public void signInNeedsAdminOrPremiumAgent() throws Exception {
        // TestBackend.signIn supplies the credentials passed to login; the admin account succeeds
        // here while premium marks are cleared, so the admin role alone is enough.
        Resource<UserSession> admin = outcome(repository.login(TestBackend.signIn("admin@agency.example", "admin-pass")));
        assertEquals(Status.SUCCESS, admin.getStatus());
        assertTrue(admin.getData().isAdmin());

        Resource<UserSession> agent = outcome(repository.login(TestBackend.signIn("tom.tui@agency.example", "tom-pass")));
        // A valid agent login without premium status fails with NON_PREMIUM_AGENT rather than with
        // a credential error.
        assertEquals(Status.ERROR, agent.getStatus());
        assertEquals(ErrorType.NON_PREMIUM_AGENT, agent.getError());

        TestBackend.get().makePremium("A200");
        // After makePremium on that agent's id, the same credentials succeed, and the repository's
        // agent LiveData then holds A200.
        Resource<UserSession> premium = outcome(repository.login(TestBackend.signIn("tom.tui@agency.example", "tom-pass")));
        assertEquals(Status.SUCCESS, premium.getStatus());
        assertFalse(premium.getData().isAdmin());
        assertEquals("A200", repository.getAgentLiveData().getValue().getData().getId());
    }

    @Test
    public void statsSourcesTotalTodayAndFillTheWeek() throws Exception {
        TestBackend.get().makePremium("A100");
        // The outcome is not checked here; the call only puts the A100 agent in place for the
        // stats calls that follow.
        outcome(repository.login(TestBackend.signIn("jane.doe@agency.example", "jane-pass")));

        // The data gives Jane 9 face views today.
        assertEquals(Integer.valueOf(9), outcome(repository.getProfileViewStats(DateUtils.todayPair(), "day")).getData());

        Date today = DateUtils.startOfToday().getTime();
        // lastSevenDaysRange ends on today, so the seven points below run from six days ago at
        // index 0 to today at index 6.
        Pair<Date, Date> week = DateUtils.lastSevenDaysRange(today);
        final List<List<ViewStat>> loaded = new ArrayList<>();
        // This fetch reports through a callback rather than LiveData. Only the first list of the
        // pair is kept, and onError does nothing, so a failure just leaves loaded empty.
        repository.fetchProfileViewRange(new HMDateRange(week), new DataLoader.LoadCallback() {
            @Override
            public void onLoaded(Pair<List<ViewStat>, List<ViewStat>> dataInPeriod) {
                loaded.add(dataInPeriod.first);
            }

            @Override
            public void onError() {
            }
        });
        TestBackend.idleUntil(() -> !loaded.isEmpty());
        List<ViewStat> points = loaded.get(0);
        // There are seven points for seven days even though some days have no data, so the missing
        // days are filled in as points.
        assertEquals(7, points.size());
        // Six days ago Jane had no face views: the gap is filled with a zero point.
        assertEquals(0, points.get(0).count);
        assertEquals(9, points.get(6).count);
    }

    @Test
    public void statsAndListingsEndInAnErrorWhenTheBackendCannotBeReached() throws Exception {
        TestBackend.get().makePremium("A100");
        outcome(repository.login(TestBackend.signIn("jane.doe@agency.example", "jane-pass")));
        // setUnreachable is global on TestBackend.get(), so the finally block switches it back
        // off. Otherwise later tests in the same run would find the backend down.
        TestBackend.get().setUnreachable(true);
        try {
            Date today = DateUtils.startOfToday().getTime();
            HMDatePair pair = new HMDatePair(DateUtils.minusDays(today, 100), today);
            assertEquals(Status.ERROR, outcome(repository.getListings()).getStatus());
            assertEquals(Status.ERROR, outcome(repository.getProfileViewStats(pair, "day")).getStatus());
            assertEquals(Status.ERROR, outcome(repository.getFullProfileViewStats(pair, "day")).getStatus());
            // The listing stats come from AgentStatsRepository's shared instance rather than from
            // the repository field.
            assertEquals(Status.ERROR, outcome(AgentStatsRepository.getInstance(null).fetchListingStats(pair, "day")).getStatus());

            final List<String> ended = new ArrayList<>();
            DataLoader.LoadCallback callback = new DataLoader.LoadCallback() {
                @Override
                public void onLoaded(Pair<List<ViewStat>, List<ViewStat>> dataInPeriod) {
                    ended.add("loaded");
                }

                @Override
                public void onError() {
                    ended.add("error");
                }
            };
            HMDateRange week = new HMDateRange(DateUtils.lastSevenDaysRange(today));
            // All three fetches share one callback, so ended grows in completion order. Waiting
            // for three entries that are all error shows that none of them called onLoaded.
            repository.fetchProfileViewRange(week, callback);
            repository.fetchFullProfileViewRange(week, callback);
            repository.fetchRangeForListing("L1", week, callback);
            TestBackend.idleUntil(() -> ended.size() == 3);
            assertEquals(Arrays.asList("error", "error", "error"), ended);
        } finally {
            TestBackend.get().setUnreachable(false);
        }
    }
}
