/*
 * Checks NewsFeedClient against CoreExample's server: a fetch of push-notification entries,
 * writing back their shown and read flags, the token sent with a request, and an empty answer
 * below the oldest entry.
 */
package newsfeed.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.repro.android.CoreExample;
import io.repro.android.newsfeed.NewsFeedCampaignType;
import io.repro.android.newsfeed.NewsFeedEntry;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedClientTest {

    @Test
    public void listsEntriesAndUpdatesShownAndRead() throws Exception {
        try (CoreExample core = new CoreExample()) {
            NewsFeedClient client = core.newsFeedClient();
            // Ten entries at most and no starting id: the server's two entries come back with id 3
            // first, and neither is shown yet.
            List<NewsFeedEntry> entries = client.getNewsFeeds(10, null, NewsFeedCampaignType.PushNotification);
            assertEquals(2, entries.size());
            assertEquals(3, entries.get(0).id);
            assertFalse(entries.get(0).shown);

            entries.get(0).shown = true;
            entries.get(0).read = true;
            entries.get(1).shown = true;
            // Each entry's flags are sent as set. The second fetch shows they were stored per
            // entry, with read set only on the first.
            client.updateNewsFeeds(entries);

            List<NewsFeedEntry> again = client.getNewsFeeds(10, null, NewsFeedCampaignType.PushNotification);
            assertTrue(again.get(0).shown && again.get(0).read);
            assertTrue(again.get(1).shown && !again.get(1).read);
            assertEquals("test-sdk-token", core.server.requests("/v1/newsfeeds/1").get(0).token);

            // Nothing below the oldest entry: the server answers 404, the client an empty list.
            assertTrue(client.getNewsFeeds(10, 1L, NewsFeedCampaignType.PushNotification).isEmpty());
        }
    }
}
