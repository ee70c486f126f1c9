/*
 * Runs the SDK's coupon screens under Robolectric against an SsbpStandIn, whose server supplies
 * the coupons and records each request by name. The first test fetches the coupons and stores the
 * first one in the local database. It then taps through list, favourite, detail, code screen and
 * use, checking after each step the activity started, the action of the newest addCouponLogs
 * request and the stored favourite and used columns. The second test closes the server, then
 * checks that the last coupon fetch time stays as it was and that a failed log request reaches its
 * listener once.
 */
package jp.dormelix.ssbp.lite.view.coupon;

import static jp.dormelix.ssbp.lite.SsbpStandIn.couponColumn;
import static jp.dormelix.ssbp.lite.SsbpStandIn.dump;
import static jp.dormelix.ssbp.lite.SsbpStandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.dormelix.ssbp.core.cache.SSBPCache;
import jp.dormelix.ssbp.core.model.SSBPCoupon;
import jp.dormelix.ssbp.core.response.CouponResponse;
import jp.dormelix.ssbp.lite.SSBPManager;
import jp.dormelix.ssbp.lite.SsbpStandIn;
import jp.dormelix.ssbp.lite.inject.Injector;
import jp.dormelix.ssbp.lite.view.SSBPShowCouponCodeActivity;
import jp.dormelix.ssbp.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class CouponPocketTest {

    /**
     * The pocket with the stand-in's coupon: list, favourite, detail, the code screen and its use, with the
     * coupon logs sent. The SDK's coupon sync (SSBPSdkIF.loadAllCoupon) and the lists' database reads stop on a hidden
     * column name (StringConstantsTen.TYPE_COLUMN), so the test stores the server's coupons and hands them to the list
     * as its LiveData would.
     */
    @Test
    public void listDetailCodeAndUse() throws Exception {
        try (SsbpStandIn standIn = new SsbpStandIn()) {
            AtomicReference<CouponResponse> got = new AtomicReference<>();
            // getAllCoupon answers on another thread through the listener, so await polls until
            // the response has been set before it is read.
            SSBPManager.getInstance(standIn.app).getAllCoupon(got::set);
            SsbpStandIn.await(() -> got.get() != null);
            List<SSBPCoupon> coupons = new ArrayList<>(got.get().getCoupon());
            // The server must return at least one coupon: get(0) throws on an empty list, and this
            // coupon is the one every later tap works on.
            SSBPCoupon coupon = coupons.get(0);
            // the dates SSBPSdkIF.loadAllCoupon sets before its insert
            java.util.Date now = new java.util.Date();
            coupon.setCreatedDate(now);
            coupon.setDeletedDate(now);
            // 86_400_000 ms is 24 hours, so the coupon stays new until one day after now.
            coupon.setEndNewDate(new java.util.Date(now.getTime() + 86_400_000L));
            Injector.getSSBPCouponRepository().insertCoupon(coupon);

            CouponActivity pocket = Robolectric.buildActivity(CouponActivity.class).setup().get();
            // Opening the list sends the first coupon log. awaitRecorded waits until one
            // addCouponLogs request is recorded, and the first action of that request must be
            // list.
            assertEquals("list", standIn.awaitRecorded("addCouponLogs", 1).get(0).getAsJsonArray("actions")
                    .get(0).getAsJsonObject().get("action").getAsString());
            ((CouponAdapter) pocket.couponView.recyclerView.getAdapter()).updateSSBPCoupon(coupons);
            idle(300);
            String screen = dump(pocket.getWindow().getDecorView());
            assertTrue(screen.contains("Coupons nearby") && screen.contains("Favourites"));
            View item = pocket.couponView.recyclerView.getChildAt(0);
            assertNotNull(item);
            assertEquals(View.GONE, pocket.couponView.tvNormalSupTitle.getVisibility());

            item.findViewById(R.id.itemFavorite).performClick();
            // The favourite is written to the database off the main thread, so the column is
            // polled until it reads 1.
            SsbpStandIn.await(() -> couponColumn(coupon.getCouponId(), "isFavorite") == 1);

            item.performClick();
            assertEquals("detail", action(standIn.awaitRecorded("addCouponLogs", 2).get(1)));
            // Robolectric records the started intent but does not launch it, so the next screen is
            // built from that intent by hand.
            Intent detail = shadowOf(pocket).getNextStartedActivity();
            assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());

            CouponDetailActivity detailScreen = Robolectric.buildActivity(CouponDetailActivity.class, detail).setup().get();
            dump(detailScreen.getWindow().getDecorView());
            detailScreen.findViewById(R.id.btnUseCoupon).performClick();
            // Each step adds one recorded request, so the nth action is read from index n-1:
            // tabUse is the third, at index 2.
            assertEquals("tabUse", action(standIn.awaitRecorded("addCouponLogs", 3).get(2)));
            Intent code = shadowOf(detailScreen).getNextStartedActivity();
            assertEquals(SSBPShowCouponCodeActivity.class.getName(), code.getComponent().getClassName());

            SSBPShowCouponCodeActivity codeScreen = Robolectric.buildActivity(SSBPShowCouponCodeActivity.class, code).setup().get();
            dump(codeScreen.getWindow().getDecorView());
            assertEquals(View.VISIBLE, codeScreen.findViewById(R.id.ll_barcode).getVisibility());
            codeScreen.findViewById(R.id.btnBarCodeUseAndCLose).performClick();
            assertEquals("used", action(standIn.awaitRecorded("addCouponLogs", 4).get(3)));
            SsbpStandIn.await(() -> couponColumn(coupon.getCouponId(), "used") == 1);
            assertTrue(codeScreen.isFinishing());
        }
    }

    /**
     * With the server out of reach, a coupon fetch keeps the window of its last fetch, so the next one asks for what
     * was missed, and a request's error reaches its listener once rather than being sent again and again.
     */
    @Test
    public void unreachableServerKeepsTheCouponWindowAndFailsOnce() throws Exception {
        try (SsbpStandIn standIn = new SsbpStandIn()) {
            // the time of the start's own coupon fetch, a second before this one
            SSBPCache cache = SSBPCache.getInstance(standIn.app);
            // The SsbpStandIn's start makes its own coupon fetch. The test waits until that fetch
            // has stored its time, so window is never null.
            SsbpStandIn.await(() -> cache.getString(SSBPCache.LAST_TIME_GET_ALL_COUPON, null) != null);
            String window = cache.getString(SSBPCache.LAST_TIME_GET_ALL_COUPON, null);
            // After sleeping past a second, any time the next fetch wrote would differ from
            // window, so the equality below shows the failed fetch left it alone.
            Thread.sleep(1100);
            standIn.server.close();
            AtomicBoolean answered = new AtomicBoolean();
            // The listener is called even when the request fails, and that call is what ends the
            // wait.
            SSBPManager.getInstance(standIn.app).getAllCoupon(response -> answered.set(true));
            SsbpStandIn.await(answered::get);
            assertEquals(window, cache.getString(SSBPCache.LAST_TIME_GET_ALL_COUPON, null));

            AtomicInteger errors = new AtomicInteger();
            SSBPManager.getInstance(standIn.app).addOfferLogs(new ArrayList<>(), event -> errors.incrementAndGet());
            SsbpStandIn.await(() -> errors.get() > 0);
            // Two seconds of idling give any repeated send time to call the listener again, yet
            // the count must still be one.
            idle(2000);
            assertEquals(1, errors.get());
        }
    }

    /**
     * Reads the action of the first entry in a log's actions array. An empty array makes get(0)
     * throw.
     */
    private static String action(com.google.gson.JsonObject log) {
        return log.getAsJsonArray("actions").get(0).getAsJsonObject().get("action").getAsString();
    }
}
