/*
 * Writes three recent searches through AppPreferences, the third repeating the first, then reads
 * them back and clears them. Each write is awaited with blockingAwait before the next starts, so
 * the order of the stored list is fixed. The read takes the first value of the returned stream.
 */
package nz.co.selvevan.agent.android.data.preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import nz.co.selvevan.agent.android.data.models.HMPropertyAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void recentSearchesKeepOneOfEachNewestFirstAndClear() {
        AppPreferences preferences = AppPreferences.create(RuntimeEnvironment.getApplication());

        preferences.addRecentSearch(new HMPropertyAddress("1 Queen Street")).blockingAwait();
        preferences.addRecentSearch(new HMPropertyAddress("2 King Street")).blockingAwait();
        // Re-adding the first address leaves two entries, not three, and moves it ahead of the
        // second address instead of keeping its old slot.
        preferences.addRecentSearch(new HMPropertyAddress("1 Queen Street")).blockingAwait();

        List<HMPropertyAddress> searches = preferences.getRecentSearches().blockingFirst();
        assertEquals(2, searches.size());
        assertEquals("1 Queen Street", searches.get(0).getAddress());
        assertEquals("2 King Street", searches.get(1).getAddress());

        preferences.clearRecentSearches().blockingAwait();
        assertTrue(preferences.getRecentSearches().blockingFirst().isEmpty());
    }
}
