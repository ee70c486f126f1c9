/*
 * Exercises MarkupStore against the stub server with three HTML messages: a Silver Egg one fetched
 * with recommendations for the product being viewed, a plain one prefetched into the memory cache,
 * and one whose markup the server lacks, whose queued retry clearMarkupQueue must drop. The
 * recommend requests the server records are read by index to check which product each fetch asked
 * about.
 */
package app.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.message.InAppMessage;
import app.trigger.TriggerEvent;
import io.repro.android.CoreExample;
import stub.repro.ReproStubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarkupStoreTest {

    /**
     * Builds an html-kind message triggered by "view", with one panel pointing at url; only the
     * first message passes a non-empty service, silver_egg_v2.
     */
    private static JSONObject htmlMessage(String id, String url, String service) throws Exception {
        JSONObject panel = new JSONObject().put("url", url).put("service_name", service)
                .put("spec_id", "spec-top").put("item_num", "2").put("updated_at", "2026-12-01T00:00:00.000Z");
        return new JSONObject().put("id", id).put("variant_group_id", "v-" + id).put("kind", "html")
                .put("trigger", new JSONObject().put("event", "view")).put("panels", new JSONArray().put(panel));
    }

    /**
     * Polls every 20 ms and fails once 10 s pass.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void fetchesWithRecommendationsPrefetchesCachesAndClearsQueue() throws Exception {
        try (CoreExample core = new CoreExample()) {
            ReproStubServer server = core.server;
            // Each message's markup URL is this prefix plus its id, so the server records one path
            // per message.
            String markups = server.url() + "/markups/";
            List<InAppMessage> messages = CoreExample.messages(new JSONArray()
                    .put(htmlMessage("silver-egg-1", markups + "silver-egg-1", "silver_egg_v2"))
                    .put(htmlMessage("html-1", markups + "html-1", ""))
                    .put(htmlMessage("html-gone", markups + "html-gone", "")));
            MarkupStore store = MarkupStore.getInstance();

            // fetchMarkup waits 1.1 s at most: the JVM's first TLS handshake is made beforehand.
            ((HttpURLConnection) new URL("https://127.0.0.1/pycre5/json/recommend").openConnection()).getResponseCode();
            InAppMessage silverEgg = messages.get(0);
            // The trigger event carries prod_id p1, which fetchMarkup is told to read under the
            // "prod_id" key.
            silverEgg.setListener(new TriggerEvent("view", Collections.<String, Object>singletonMap("prod_id", "p1")));
            // The last argument leaves the cache off for this first fetch.
            MarkupStore.CachedMarkup fetched = store.fetchMarkup(silverEgg, "cookie-1", "prod_id", false);
            assertNotNull(fetched);
            JSONArray items = new JSONObject(fetched.getRecommendationJson()).getJSONArray("items");
            // The stub answers with two items, p2 first.
            assertEquals("p2", items.getJSONObject(0).getString("id"));
            assertEquals(2, items.length());
            // The recommendation JSON is inlined in the HTML as the value of a return statement.
            assertTrue(fetched.getHtmlWithRecommendations().contains("return " + fetched.getRecommendationJson() + ";"));
            // Index 1 is the first fetch, which asked about p1.
            assertEquals("p1", server.requests("/pycre5/json/recommend").get(1).query.get("prod"));
            // With the cache on, a second fetch still asks for recommendations, for the product now viewed.
            store.fetchMarkup(silverEgg, "cookie-1", "prod_id", true);
            // Switching the trigger to p3 must reach the next request even though the markup is
            // cached.
            silverEgg.setListener(new TriggerEvent("view", Collections.<String, Object>singletonMap("prod_id", "p3")));
            store.fetchMarkup(silverEgg, "cookie-1", "prod_id", true);
            assertEquals("p3", server.requests("/pycre5/json/recommend").get(3).query.get("prod"));

            InAppMessage html = messages.get(1);
            store.prefetchMarkup(html);
            // prefetchMarkup returns before the download ends, so the test waits for the memory
            // cache to fill.
            await(() -> store.getMemoryCachedMarkup(html) != null);
            // getMarkup hands back the very object held in the memory cache, and the single
            // request below shows it was not downloaded again.
            assertSame(store.getMemoryCachedMarkup(html), store.getMarkup(html));
            assertEquals(1, server.requests("/markups/html-1").size());

            // No markup on the server: the first prefetch fails and the next waits 3 s, then the queue is cleared.
            InAppMessage gone = messages.get(2);
            store.prefetchMarkup(gone);
            // Waiting for the failed first attempt makes sure the retry is queued before the queue
            // is cleared.
            await(() -> server.requests("/markups/html-gone").size() == 1);
            store.clearMarkupQueue();
            // 3.5 s covers the 3 s wait of the queued retry; still only one request means the
            // retry was dropped.
            Thread.sleep(3500);
            assertEquals(1, server.requests("/markups/html-gone").size());
        }
    }
}
