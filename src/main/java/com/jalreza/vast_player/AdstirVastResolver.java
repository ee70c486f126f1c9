/*
 * Resolves a VAST document on a background thread: each wrapper ad's tag URI is fetched, parsed
 * and attached recursively, then wrapper layers are folded into the inline ads they lead to, and
 * the result is turned into an AdstirVastVideo for the listener. initAdstirVast stores the user
 * agent, context and deserializer that the worker reads, so it must run before any resolution.
 * Failures are stored as codes on each tag URI during fetching and reported to the error URLs of
 * every enclosing wrapper during merging. A failing ad is dropped rather than aborting the whole
 * document.
 */
package com.jalreza.vast_player;

import android.content.Context;
import android.text.TextUtils;

import com.jalreza.common.AdStirHttpClient;
import com.jalreza.common.Http;
import com.jalreza.common.Log;
import com.jalreza.vast_player.vast.Ad;
import com.jalreza.vast_player.vast.BlockedAdCategories;
import com.jalreza.vast_player.vast.Category;
import com.jalreza.vast_player.vast.InLine;
import com.jalreza.vast_player.vast.VAST;
import com.jalreza.vast_player.vast.VASTAdTagURI;
import com.jalreza.vast_player.vast.Wrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdstirVastResolver {

    /**
     * One worker runs the whole resolution, including blocking HTTP calls, off the caller's
     * thread; it is shut down right after the first task is queued, so that task still runs but
     * the executor rejects any later submission.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;

    /**
     * Both callbacks run on the executor's worker thread, not on the thread that called
     * initAdstirVast.
     */
    public interface AdstirVastResolverListener {
        void OnCreateAdstirVastVideo(AdstirVastVideo adstirVastVideo);
        void OnFailToCreateAdstirVastVideo();
    }

    private void evaluateVastAsync(VAST vast, AdstirVastResolverListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdstirVastResolver.this.resolveAndMergeVast(vast, listener);
            }
        });
        executor.shutdown();
    }

    /**
     * Returns a one-element list for an accepted inline, an empty list when the ad is consumed
     * after its error is tracked, or null when the ad has neither inline nor wrapper. errorList
     * carries every enclosing wrapper's error URLs and blockedAdCategories comes from the direct
     * parent wrapper; root ads get null for both, so root inline ads are never category-blocked.
     */
    private List<Ad> mergeWrapperAndTrackError(Ad ad, List<com.jalreza.vast_player.vast.Error> errorList, List<BlockedAdCategories> blockedAdCategories) {

        InLine inline = ad.getInLine();
        Wrapper wrapper = ad.getWrapper();

        if (inline != null) {

            List<Category> category = inline.getCategory();

            if (blockedAdCategories != null) {
                // The first matching category leaves both loops through the return below, so a
                // blocked ad is reported only once.
                for (Category adCategory: category) {
                    for (BlockedAdCategories blocked : blockedAdCategories) {
                        if (blocked.isBlocked(adCategory)) {
                            {
                                // Wrapper の blocked に一致する場合、Wrapper/InLine の Error でトラッキング
                                if (errorList != null) {
                                    AdstirVastErrorTracker.trackError(errorList, VASTErrorCode.VIOLATES_WRAPPER_BLOCKED_AD_CATEGORIES_ERROR);
                                }
                                if (wrapper != null) {
                                    AdstirVastErrorTracker.trackError(wrapper.getError(), VASTErrorCode.VIOLATES_WRAPPER_BLOCKED_AD_CATEGORIES_ERROR);

                                }
                                AdstirVastErrorTracker.trackError(inline.getError(), VASTErrorCode.VIOLATES_WRAPPER_BLOCKED_AD_CATEGORIES_ERROR);
                            }
                            // 対象 Ad は消化して何もなかったようにする
                            return new ArrayList<>();
                        }
                    }
                }
            }

            return new ArrayList<>(Collections.singletonList(ad));


        } else if (wrapper != null) {
            // Codes were stored while fetching; only NO_ERROR leads into the child document, and
            // every other code drops this wrapper.
            VASTErrorCode wrapperErrorCode = wrapper.getVastAdTagURI().getCode();

            if (wrapperErrorCode != VASTErrorCode.NO_ERROR) {
                // Wrapper に Error が設定された場合、そのエラーをトラッキング → 何もなかったようにする
                Log.d("error : " + wrapperErrorCode);
                if (errorList != null) {
                    AdstirVastErrorTracker.trackError(errorList, wrapperErrorCode);
                }
                AdstirVastErrorTracker.trackError(wrapper.getError(), wrapperErrorCode);
                return new ArrayList<>();
            }
            VAST childVast = wrapper.getVastAdTagURI().getVast();
            List<Ad> mergedList = new ArrayList<>();
            for (Ad vastAd: childVast.getAd()) {

                // Each child gets its own copy of the inherited URLs plus this wrapper's, so for a
                // chain A → B → inline an error reaches both A's and B's error URLs.
                List<com.jalreza.vast_player.vast.Error> mergedErrorList = new ArrayList<>();
                if ( errorList != null) {
                    mergedErrorList.addAll(errorList);
                }
                mergedErrorList.addAll(wrapper.getError());

                // The rejected child wrapper is never added to mergedList, so it disappears from
                // the result.
                if (!wrapper.isFollowAdditionalWrappers() && vastAd.getWrapper() != null) {
                    // Wrapper 追加不可の場合、下位 Wrapper に対して エラー
                    AdstirVastErrorTracker.trackError(mergedErrorList, VASTErrorCode.GENERAL_WRAPPER_ERROR);
                } else {
                    // Recursion unwinds innermost first: for A → B → C, C comes back alone, B is
                    // merged into it here, then A is merged into the same ad one level up.
                    List<Ad> wrapperInlineAds = mergeWrapperAndTrackError(vastAd, mergedErrorList, wrapper.getBlockedAdCategories());

                    if (wrapperInlineAds == null) {
                        // do nothing and look at the next ad element.
                        continue;
                    }

                    for (Ad wrapperInlineAd: wrapperInlineAds) {
                        wrapperInlineAd.mergeWrapperIntoInLine(wrapper);
                        mergedList.add(wrapperInlineAd);
                        wrapperInlineAd.setParent(childVast);
                    }

                }
            }

            // The child document now holds only flattened ads, and the wrapper is removed from the
            // original ad, which is not itself returned.
            childVast.replaceAd(mergedList);
            ad.removeWrapper();
            return mergedList;
        }

        return null;
    }

    /**
     * Flattens every root ad with no inherited errors or blocked categories, then rebuilds the
     * root ad list from the results and parents each result to the root.
     */
    private void mergeWrapperAndTrackError(VAST rootVast) {

        List<Ad> adList = new ArrayList<>();

        for (Ad ad: rootVast.getAd()) {

            List<Ad> mergedAds = mergeWrapperAndTrackError(ad, null, null);

            if (mergedAds == null) {
                continue;
            }

            for (Ad mergedAd: mergedAds) {
                mergedAd.setParent(rootVast);
            }
            adList.addAll(mergedAds);
        }

        rootVast.replaceAd(adList);

        for (Ad ad: rootVast.getAd()) {
            if (ad.getInLine() != null) {
                // InLine の extensions を解析してテンプレ入れる
                ad.getInLine().resolveExtensions();
            }
        }
    }

    /**
     * The order matters: merging reads the tag URI codes and child documents that fetching sets,
     * and the validity check sees only the flattened ads. With a null listener the result is
     * discarded.
     */
    private void resolveAndMergeVast(final VAST rootVast, AdstirVastResolverListener listener) {
        // wrapper 解決
        resolveVastWrapper(rootVast);
        // レイヤー解消
        mergeWrapperAndTrackError(rootVast);
        // VAST チェック
        if ((rootVast.isValidVast() && !rootVast.isNoAd())) {
            AdstirVastVideo vastVideo = rootVast.getAdstirVastVideo(context);
            if (listener != null) {
                if (vastVideo != null) {
                    listener.OnCreateAdstirVastVideo(vastVideo);
                } else {
                    listener.OnFailToCreateAdstirVastVideo();
                }
            }
        } else if (listener != null) {
            listener.OnFailToCreateAdstirVastVideo();
        }
    }

    private void resolveVastWrapper(VAST baseVast) {
        resolveVastWrapper(baseVast, null, 0);
    }

    /**
     * Depth-first: a wrapper's child is fully resolved before the next sibling is fetched. The
     * root runs with count 0, so a document fetched at the sixth nested level arrives with count 6
     * and its parent wrapper's tag URI is set to no document with the chain-limit error.
     */
    private void resolveVastWrapper(VAST baseVast, Wrapper parent, int wrapperCount) {

        if (wrapperCount > 5) {
            // too long wrapper chain error.
            if (parent != null) {
                // parent exist and over wrapper limit.
                parent.getVastAdTagURI().setVast(null, VASTErrorCode.VAST_WRAPPER_LIMIT_CHAIN_ERROR);
            }
            return;
        }

        // baseVast の中から [NOT NULL WRAPPER] Ad を解析する
        for (Ad ad : baseVast.getAd()) {
            Wrapper wrapper = ad.getWrapper();

            if (wrapper == null) {
                // nothing to do : inline or none
                continue;
            }
            VASTAdTagURI tractErrorList;
            String vastUrl = AdstirVastAdMacroConverter.ConvertVideoMacro(wrapper.getVastAdTagURI().getContent());

            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", ua);

            AdStirHttpClient.AdStirHttpResponse response = null;
            // Only a null response is retried, up to MAX_RETRY_COUNT attempts; an HTTP error
            // status or empty body is kept from the first attempt and handled below.
            for (int i = 0; i < MAX_RETRY_COUNT; ++i) {
                response = new AdStirHttpClient(vastUrl, TIMEOUT, headers).get();
                if (response != null) {
                    break;
                }
            }

            VASTErrorCode vastErrorCode = VASTErrorCode.UNDEFINED;

            if (response == null) {
                // time out error
                tractErrorList = wrapper.getVastAdTagURI();
                vastErrorCode = VASTErrorCode.VAST_WRAPPER_URI_TIMEOUT;

            } else if (response.getResponseCode() != 200 || TextUtils.isEmpty(response.getResponseBody())) {
                // other errors
                tractErrorList = wrapper.getVastAdTagURI();
                vastErrorCode = VASTErrorCode.GENERAL_WRAPPER_ERROR;

            } else {
                VAST vast = vastDeserializer.deserializeVast(response.getResponseBody());
                if (vast != null) {
                    // The recursion can store the chain-limit code on this same tag URI, which is
                    // why the code is checked before the document is attached.
                    if (vast.getVASTErrorCode() == VASTErrorCode.NO_ERROR) {

                        resolveVastWrapper(vast, wrapper, wrapperCount + 1);

                        // the VASTErrorCode is not set (it means vast contains no error)
                        if (wrapper.getVastAdTagURI().getCode() == VASTErrorCode.UNDEFINED) {

                            tractErrorList = wrapper.getVastAdTagURI();
                            if (vast.isNoAd()) {
                                // BAD VAST -  No type ad.
                                tractErrorList.setVast(vast, VASTErrorCode.VAST_WRAPPER_NO_AD_ERROR);
                            } else {
                                tractErrorList.setVast(vast, VASTErrorCode.NO_ERROR);
                            }
                        }
                    } else {
                        // has some error or no ad
                    }
                    // Skips the final assignment below, which would otherwise clear the attached
                    // document.
                    continue;

                } else {
                    // VAST BAD METHOD
                    tractErrorList = wrapper.getVastAdTagURI();
                    vastErrorCode = VASTErrorCode.VAST_WRAPPER_NO_AD_ERROR;
                }
            }

            // set error code & null
            tractErrorList.setVast(null, vastErrorCode);
        }
    }

    /**
     * Created in initAdstirVast, which must run before resolveVastWrapper uses it.
     */
    private AdstirVastDeserializer vastDeserializer;
    private String ua;
    private static final int MAX_RETRY_COUNT = 3;
    private static final int TIMEOUT = 30000;

    /**
     * Stores what the worker needs and returns at once; the outcome arrives later through the
     * listener.
     */
    public void initAdstirVast(Context context, final VAST rootVast, AdstirVastResolverListener listener) {
        ua = Http.getUA(context);
        this.context = context;
        this.vastDeserializer = new AdstirVastDeserializer();
        evaluateVastAsync(rootVast, listener);
    }
}
