/*
 * Serves message markup from a 10-entry LRU memory cache, or fetches it through two executors: one
 * for markup and one for recommendation data. fetchMarkup is the urgent path. It starts one thread
 * per needed request, each thread enqueues a HIGHEST task and waits up to 1000 ms, and the caller
 * waits up to 1100 ms on a latch before merging the results. prefetchMarkup is the background
 * path: it queues LOWEST tasks at rising levels, and each task fills the cache itself. Freshness
 * compares a stored updatedAt string with the message's updated date.
 */
package app.integration;

import android.util.LruCache;

import app.integration.SilverEggIntegration.SilverEggContext;
import app.message.InAppMessage;
import io.repro.android.m;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A store for message markup and recommendation data.
 */
public class MarkupStore {

    /**
     * Holds the recommendation body exactly as received; the fetch task builds one only when the
     * JSON has a non-empty items array.
     */
    public static class SilverEggRecommendation {

        private final String json;

        public SilverEggRecommendation(String json) {
            this.json = json;
        }

        public String getJson() {

            return this.json;
        }
    }

    /**
     * Markup for one message version; fetchMarkup may attach a recommendation after construction,
     * which is why that field is not final.
     */
    public static class CachedMarkup {
        private final String messageId;
        private final String updatedAt;
        private final String html;
        private final MarkupResponse response;
        private SilverEggRecommendation silverEggRecommendation;

        public CachedMarkup(String messageId, String updatedAt, MarkupResponse response, String html) {
            this.messageId = messageId;
            this.updatedAt = updatedAt;
            this.html = html;
            this.response = response;
        }

        public MarkupResponse getResponse() {
            return response;
        }

        /**
         * True when the stored time is not earlier than the message's, so equal times count as
         * fresh. An unparseable stored time or a null message date throws NullPointerException
         * inside and gives false.
         */
        public boolean isUpToDate(InAppMessage message) {
            try {
                return !this.parseUpdatedAt().before(message.getUpdatedDate());
            } catch (NullPointerException e) {
                return false;
            }
        }

        /**
         * Replaces the exact stub function text with one that returns the recommendation JSON;
         * HTML without that exact stub comes back unchanged.
         */
        public String getHtmlWithRecommendations() {
            if (this.silverEggRecommendation == null || this.silverEggRecommendation.getJson() == null) {
                return this.html;
            }

            final String recommendationFunctionStr =
                    String.format(Locale.US, "function getSilverEggRecommendations() { return %s; };", silverEggRecommendation.getJson());
            return this.html.replace("function getSilverEggRecommendations() { return null; };", recommendationFunctionStr);
        }

        public String getRecommendationJson() {

            if (this.silverEggRecommendation == null) {
                return null;
            }

            return this.silverEggRecommendation.getJson();
        }

        /**
         * The Z is matched as a literal, so the text is read in the device's default time zone;
         * text that does not match the pattern returns null.
         */
        public Date parseUpdatedAt() {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            try {
                return sdf.parse(this.updatedAt);
            } catch (ParseException e) {
                return null;
            }
        }

        /**
         * updatedAt only has to be non-null here; the id and the HTML must also be non-empty.
         */
        public boolean isValid() {
            return this.messageId != null
                    && !this.messageId.isEmpty()
                    && this.updatedAt != null
                    && this.html != null
                    && !this.html.isEmpty();
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "Message ID: %s, updated_at: %s", this.messageId, this.updatedAt);
        }
    }

    /**
     * LruCache counts each entry as size 1 unless sizeOf is overridden, so maxSize is an entry
     * count and the least recently used entry is evicted first.
     */
    static class MemoryCache extends LruCache<String, CachedMarkup> {

        MemoryCache(int maxSize) {
            super(maxSize);
        }

        CachedMarkup removeCachedMarkup(String key) {
            final CachedMarkup markup = this.remove(key);
            if (markup != null) {
                m.e("MarkupStore: Removed cached message from memory cache. (ID: " + key + ")");
            }
            return markup;
        }
    }

    private static MarkupStore instance;

    private final MarkupFetchTaskExecutor<CachedMarkup> markupExecutor = new MarkupFetchTaskExecutor<>();
    private final MarkupFetchTaskExecutor<SilverEggRecommendation> silverEggExecutor = new MarkupFetchTaskExecutor<>();

    private MemoryCache memoryCache = new MemoryCache(10);

    /**
     * Read by getPrefetchCount: true limits each prefetch to a single level.
     */
    private boolean highPriorityFetch;

    private MarkupStore() {
    }

    /**
     * Leaves result[0] null on a timeout, an error or a non-recommendation message. The latch is
     * counted down on every path, so the caller is released once the 1000 ms future wait ends.
     */
    private Runnable createSilverEggRunnable(final InAppMessage message, final SilverEggContext context, final CountDownLatch latch, final SilverEggRecommendation[] result) {
        return new Runnable() {
            @Override
            public void run() {
                if (SilverEggIntegration.isSilverEgg(message)) {
                    final String url = SilverEggIntegration.buildRecommendUrl(message, context);

                    final SilverEggFetchTask task = new SilverEggFetchTask(message, url);
                    // HIGHEST preempts any running recommendation fetch and puts this one at the
                    // head of its queue.
                    final Future<SilverEggRecommendation> future = silverEggExecutor.enqueue(task, TaskExecutor.TaskPriority.HIGHEST);
                    try {
                        // This 1000 ms limit is 100 ms under fetchMarkup's latch wait of 1100 ms.
                        result[0] = future.get(1000, TimeUnit.MILLISECONDS);

                    } catch (TimeoutException e) {
                        m.d("MarkupStore: Fetching Silver Egg recommendation info timeout: (ID: "
                                + message.getId() + ")", e);

                    } catch (Exception e) {
                        m.d("MarkupStore: An error occurred while fetching Silver Egg recommendation info: (ID: "
                                + message.getId() + ")", e);
                    }
                }
                // success, error, timeout
                latch.countDown();
            }
        };
    }

    /**
     * Works like the recommendation runnable, for markup. When cache is true and the result is
     * valid, it overwrites the memory entry for the id, with no recommendation-message check like
     * the one in MarkupFetchTask.execute.
     */
    private Runnable createMarkupRunnable(final InAppMessage message, final boolean cache, final CountDownLatch latch, final CachedMarkup[] result) {
        return new Runnable() {
            @Override
            public void run() {
                // HIGHEST priority with level 0, which fetches without waiting
                final MarkupFetchTask task = new MarkupFetchTask(message, TaskExecutor.TaskPriority.HIGHEST, 0);
                // The HIGHEST enqueue cancels a running prefetch and interrupts its sleep, so the
                // urgent request does not sit behind a wait of up to 30000 ms.
                final Future<CachedMarkup> future = markupExecutor.enqueue(task, TaskExecutor.TaskPriority.HIGHEST);
                try {
                    result[0] = future.get(1000, TimeUnit.MILLISECONDS);

                } catch (TimeoutException e) {
                    m.d("MarkupStore: Fetching markup string timed out: (ID: "
                            + message.getId() + ")", e);

                } catch (Exception e) {
                    m.d("MarkupStore: An error occurred while fetching markup string: (ID: "
                            + message.getId() + ")", e);
                }
                // If a cached message is outdated, its contents are overwritten.
                if (result[0] != null && result[0].isValid() && cache) {
                    memoryCache.put(message.getId(), result[0]);
                    m.e("MarkupStore: Succeeded to do caching (ID: " + message.getId() + ")");
                } else if (cache) {
                    m.e("MarkupStore: Failed to do caching (ID: " + message.getId() + ")");
                }

                // success, error, timeout
                latch.countDown();
            }
        };
    }

    /**
     * Synchronized on the class, so concurrent first calls share one instance.
     */
    public static synchronized MarkupStore getInstance() {
        if (instance == null) {
            instance = new MarkupStore();
        }
        return instance;
    }

    /**
     * With four levels a prefetch tries after waits of 0, 3000, 10000 and 30000 ms; with one level
     * it tries once with no wait.
     */
    private int getPrefetchCount() {
        return this.highPriorityFetch ? 1 : 4;
    }

    /**
     * Null when the message is not of HTML kind, not cached, or cached with an older or unreadable
     * time.
     */
    private CachedMarkup getFreshCachedMarkup(InAppMessage message) {
        synchronized (this) {

            final CachedMarkup cached = getMemoryCachedMarkup(message);
            if (cached == null) {
                m.e("MarkupStore: The message cache data could not be found. Try to download the message. (ID: " + message.getId() + ")");
                return null;
            }

            if (cached.isUpToDate(message)) {
                return cached;
            }

            m.e("MarkupStore: A cached message was found, but it was not up to date. Try to download the message. (ID: " + message.getId() + ")");
            return null;
        }
    }

    /**
     * Fetch markup and recommendation.
     *
     * @return markup data and recommendation is merged.
     */
    public CachedMarkup fetchMarkup(InAppMessage message, String cookie, String prodKey, boolean useCache) {

        // cache
        if (useCache && !SilverEggIntegration.isSilverEgg(message)) {
            // Recommendation messages skip this lookup, so each call fetches both markup and
            // recommendation.
            CachedMarkup cached = getFreshCachedMarkup(message);
            if (cached != null) {
                return cached;
            }
        }

        // fetching markup, recommendation
        final CachedMarkup[] result = new CachedMarkup[1];
        final SilverEggRecommendation[] recommendation = new SilverEggRecommendation[1];

        final CountDownLatch latch;
        final int timeout = 1100;// milliseconds

        if (SilverEggIntegration.isSilverEgg(message)) {
            // fetch markup, recommendation in parallel

            final SilverEggContext context = SilverEggContext.create().withCookie(cookie).withProdKey(prodKey);

            // Two counts, one from each runnable, so both requests run at the same time.
            latch = new CountDownLatch(2);

            Thread markupThread = new Thread(createMarkupRunnable(message, useCache, latch, result), "io.repro.android.message.data.fetchMarkupUrgent.call-message-api");
            Thread recommendationThread = new Thread(createSilverEggRunnable(message, context, latch, recommendation), "io.repro.android.message.data.fetchMarkupUrgent.call-silver-egg-api");

            markupThread.start();
            recommendationThread.start();

        } else {
            // fetch markup only
            latch = new CountDownLatch(1);
            new Thread(createMarkupRunnable(message, useCache, latch, result), "io.repro.android.message.data.fetchMarkupUrgent.call-message-api").start();
        }

        try {

            // The return value is ignored. On timeout the method goes on with whatever the threads
            // have stored so far, and a null slot counts as failure below.
            latch.await(timeout, TimeUnit.MILLISECONDS);

        } catch (InterruptedException e) {

            // The started threads keep running and may still write to the cache.
            return null;

        }

        // in case of failure in only markup fetching.
        if (result[0] == null) {
            return null;
        }

        if (SilverEggIntegration.isSilverEgg(message)// in case of failure in only recommendation fetching.
                && recommendation[0] == null) {
            return null;
        }

        // For a plain message recommendation[0] is null, which getHtmlWithRecommendations treats
        // as no recommendation.
        result[0].silverEggRecommendation = recommendation[0];

        return result[0];
    }

    /**
     * Returns the entry it replaced, or null.
     */
    public CachedMarkup putMemoryCache(String messageId, CachedMarkup data) {
        return this.memoryCache.put(messageId, data);
    }

    public void clearMarkupQueue() {
        this.markupExecutor.clearQueue();
    }

    /**
     * Enqueues low-priority prefetch tasks for an HTML message without a fresh cache entry.
     */
    public void prefetchMarkup(final InAppMessage message) {

        // Non-HTML and recommendation messages are never prefetched.
        if (!message.isHtml() || SilverEggIntegration.isSilverEgg(message)) {
            return;
        }

        final CachedMarkup cached = getFreshCachedMarkup(message);
        if (cached != null) {
            return;
        }

        final TaskExecutor.TaskPriority priority = TaskExecutor.TaskPriority.LOWEST;
        // Each level is a separate LOWEST task at the queue tail. The first that succeeds removes
        // the others through cancelFetchTasks, and later ones also stop at the cache hit in
        // execute.
        for (int level = 1; level <= getPrefetchCount(); level++) {
            final MarkupFetchTask task = new MarkupFetchTask(message, priority, level);
            this.markupExecutor.enqueue(task, priority);
        }
    }

    public void cancelFetchTasks(final InAppMessage message, MarkupFetchTask task) {
        this.markupExecutor.removeStaleTasks(message, task);
    }

    /**
     * Keeps only entries whose message is in the list and whose stored time is not earlier than
     * that message's. Ids absent from the list, outdated entries and entries whose dates cannot be
     * compared are all removed. Example: the cache holds A and B and the list has only A, up to
     * date, so B is evicted.
     */
    public void removeOutdatedCache(final List<InAppMessage> messages) {

        // snapshot is a copy, so removing keys from it marks entries to keep without touching the
        // cache.
        final Map<String, CachedMarkup> snapshot = this.memoryCache.snapshot();

        for (InAppMessage message : messages) {

            if (!snapshot.containsKey(message.getId())) {
                continue;
            }

            final CachedMarkup cached = snapshot.get(message.getId());
            try {
                if (!cached.parseUpdatedAt().before(message.getUpdatedDate())) {
                    snapshot.remove(message.getId());
                }
            } catch (NullPointerException e) {
                // Date cannot be resolved
                io.repro.android.d_2.a("MarkupStore: Failed to compare dates. (ID: " + message.getId() + ")");
            }
        }

        // remove rest of markup data in cache
        for (String key : snapshot.keySet()) {
            this.memoryCache.removeCachedMarkup(key);
        }
    }

    /**
     * Affects only later prefetchMarkup calls; tasks already queued keep their levels.
     */
    public void setHighPriorityFetch(boolean highPriorityFetch) {

        this.highPriorityFetch = highPriorityFetch;
    }

    public CachedMarkup getMarkup(InAppMessage message) {
        return fetchMarkup(message, null, null, true);
    }

    /**
     * Unlike clearMarkupQueue, this also drops pending and running recommendation tasks.
     */
    public void clearAll() {
        this.markupExecutor.clearQueue();
        this.silverEggExecutor.clearQueue();
    }

    /**
     * No freshness check is done here, and a hit moves the entry to the most recently used end of
     * the LRU order.
     */
    public CachedMarkup getMemoryCachedMarkup(InAppMessage message) {

        if (message.getKind() != InAppMessage.MessageKind.HTML) {
            return null;
        }

        m.e("MarkupStore: Try to find cached message from the memory cache. (ID: " + message.getId() + ")");
        final CachedMarkup ret = this.memoryCache.get(message.getId());
        m.e(ret == null ?
                "MarkupStore: Cached data does not exist in the memory cache. (ID: " + message.getId() + ")" :
                "MarkupStore: Cached data finding was successful. (ID: " + message.getId() + ")");
        return ret;
    }
}
