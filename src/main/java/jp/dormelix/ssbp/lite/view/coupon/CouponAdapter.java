/*
 * Feeds coupons to a RecyclerView as cards. updateSSBPCoupon and updateBeaconCoupon store the
 * latest lists and call submit. submit picks the items for the view type, drops coupons outside
 * their start and end time, refreshes the list, and shows tvSupTitle only when nothing is left.
 * Each card gets its images through Glide, the favorite icon, a corner radius, a used overlay and
 * a new badge. Card and favorite taps go to the listener set by setClickedListener.
 */
package jp.dormelix.ssbp.lite.view.coupon;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import jp.dormelix.ssbp.core.SSBPDateTime;
import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPBeaconCoupon;
import jp.dormelix.ssbp.core.model.SSBPCoupon;
import jp.dormelix.ssbp.lite.inject.Injector;
import jp.dormelix.ssbp.sdk.R;

class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {
    private static final String TAG = CouponAdapter.class.getSimpleName();
    /**
     * The rows shown, replaced by submit; in FAVORITE and NORMAL it is the same list object as
     * couponList.
     */
    private List<SSBPCoupon> items = new ArrayList<>();
    private List<SSBPCoupon> couponList = new ArrayList<>();
    private List<SSBPBeaconCoupon> beaconCouponList = new ArrayList<>();
    public Set<SSBPCoupon> couponSetOne;
    public Set<SSBPCoupon> couponSetTwo;
    private CouponPocketListListener clickedListener;
    private COUPON_VIEW_TYPE couponViewType;
    /**
     * Passed to every card as its CardView corner radius.
     */
    private Float couponRatio;

    private Context mContext;

    private TextView tvSupTitle;

    public CouponAdapter(RecyclerView recyclerView, COUPON_VIEW_TYPE couponViewType, Context context, Float mCouponRatio,
                         TextView tvSupTitle) {
        // The adapter attaches itself at construction, so the caller needs no separate setAdapter
        // call.
        recyclerView.setAdapter(this);
        this.couponViewType = couponViewType;
        this.couponRatio = mCouponRatio;
        this.mContext = context;
        this.tvSupTitle = tvSupTitle;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        final SSBPCoupon item = items.get(position);
        holder.bind(item, couponRatio);
        // With no listener set, rows get no click handlers. Used and unused coupons get the same
        // two handlers, one for the card and one for its favorite icon.
        if (clickedListener != null) {

            if (item.isCouponUsed()) {
                holder.itemView.setOnClickListener(v -> clickedListener.onItemClicked(item));
                holder.itemView.findViewById(R.id.itemFavorite).setOnClickListener(v -> clickedListener.onItemFavoriteClicked(item));
            } else {
                holder.itemView.setOnClickListener(v -> clickedListener.onItemClicked(item));

                holder.itemView.findViewById(R.id.itemFavorite).setOnClickListener(v -> clickedListener.onItemFavoriteClicked(item));
            }
        }
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false));
    }

    public void setClickedListener(CouponPocketListListener clickedListener) {
        this.clickedListener = clickedListener;
    }

    public enum COUPON_VIEW_TYPE {
        BEACON, FAVORITE, NORMAL
    }

    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        public CouponViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(SSBPCoupon couponEntity, float couponRatio) {
            String img = couponEntity.getCreative().getListImage();

            ImageView imgCoupon = itemView.findViewById(R.id.imvCoupon);
            Glide.with(itemView.getContext())
                    .load(img)
                    .centerInside()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imgCoupon);

            ImageView itemFavorite = itemView.findViewById(R.id.itemFavorite);
            boolean isFavorite = couponEntity.getFavorite();
            if (isFavorite) {
                itemFavorite.setImageResource(R.drawable.ic_icon_fav_on);
            } else {
                itemFavorite.setImageResource(R.drawable.ic_icon_fav_off);
            }

            ImageView imBrandLogo = itemView.findViewById(R.id.imBrandLogo);
            Glide.with(itemView.getContext())
                    .load(couponEntity.getCreative().getBrandIcon())
                    .centerInside()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imBrandLogo);

            //Set ratio for card view
            CardView cardView = itemView.findViewById(R.id.itemCardView);
            cardView.setRadius(couponRatio);


            //Display layer used coupon
            ConstraintLayout itemUsed = itemView.findViewById(R.id.itemUsed);
            // The used overlay shows only for single-use coupons that are already used; a coupon
            // with any other limit stays plain even when used.
            if (couponEntity.getCreative().getUseLimit() == 1 && couponEntity.isCouponUsed()) {
                itemUsed.setVisibility(View.VISIBLE);
            } else {
                itemUsed.setVisibility(View.GONE);
            }

            //Display new coupon
            ImageView itemNew = itemView.findViewById(R.id.itemNew);
            if (couponEntity.isCouponNew()) {
                // Once the current time passes endNewDate, the new flag is set to 0, saved through
                // the repository and the badge is hidden. Before that moment the badge shows.
                if (SSBPDateTime.getCurrentDate("yyyy-MM-dd HH:mm:ss").after(couponEntity.getEndNewDate())) {
                    couponEntity.setNewCoupon(0);
                    Injector.getSSBPCouponRepository().updateNewCoupon(couponEntity);
                    itemNew.setVisibility(View.GONE);
                } else {
                    itemNew.setVisibility(View.VISIBLE);
                }
            } else {
                itemNew.setVisibility(View.GONE);
            }
            LogUtil.d(TAG,"Load img coupon with url= " + img,null);
        }
    }

    /**
     * Returns true when now lies between start and end inclusive, after both stored times are
     * parsed and converted by gmttoLocalDate. Example: start 10:00 and end 12:00 give true at
     * 12:00 through the equals check and false at 12:01. A parse failure is logged and counts as
     * false, so submit drops that coupon.
     */
    public boolean checkExpiredDate(SSBPCoupon entity, Context mContext) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = Calendar.getInstance().getTime();
        try {
            Date endDate = format.parse(entity.getEndAt());
            Date startDate = format.parse(entity.getStartAt());
            Date eDate = SSBPDateTime.gmttoLocalDate(endDate);
            Date sDate = SSBPDateTime.gmttoLocalDate(startDate);
            if (now.equals(sDate) || now.equals(eDate) || (now.after(sDate) && now.before(eDate))) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            LogUtil.i(TAG + "convertStringToDate" + " - " + "ERROR" + ":" + e);
            e.printStackTrace();
        }
        return false;
    }

    public interface CouponPocketListListener {
        void onItemClicked(SSBPCoupon couponEntity);

        void onItemFavoriteClicked(SSBPCoupon couponEntity);
    }

    public void submit() {
        Log.d(TAG, "observe -> submit");
        switch (couponViewType) {
            case BEACON:
                // BEACON keeps beacon order: for each beacon coupon, the first coupon with the
                // same id is added. Example: beacon ids [B, A] with coupons [A, B, C] give [B, A].
                // A beacon id with no matching coupon adds nothing, and a repeated beacon id adds
                // its coupon twice.
                List<SSBPCoupon> list = new LinkedList<>();
                for (int i = 0; i < beaconCouponList.size(); i++) {
                    for (int x = 0; x < couponList.size(); x++) {
                        if (couponList.get(x).getCouponId().equals(beaconCouponList.get(i).getBeaconCouponId())) {
                            list.add(couponList.get(x));
                            break;
                        }
                    }
                }
                items = list;
                break;
            // No favorite filtering happens here; items becomes couponList as given.
            case FAVORITE:
                items = couponList;
                break;
            case NORMAL:
                items = couponList;
                break;
        }

        // Removing shifts later items down one place. Example: [x expired, y] removes x at 0, i
        // goes to -1 and then 0, and y is checked. For FAVORITE and NORMAL this removes from
        // couponList itself.
        for (int i= 0; i < items.size();i++) {
            SSBPCoupon item = items.get(i);
            if (!checkExpiredDate(item,mContext)) {
                items.remove(item);
                // Stay on this index, the next item has moved into it
                i--;
            }
        }

        // The whole list is refreshed, since rows may have been added, removed or reordered.
        notifyDataSetChanged();
        // tvSupTitle shows only when no coupon remains.
        if (items.size() > 0) {
            tvSupTitle.setVisibility(View.GONE);
        } else {
            tvSupTitle.setVisibility(View.VISIBLE);
        }
        Log.d(TAG, "observe -> notifyDataSetChanged()");
    }

    public void updateBeaconCoupon(List<SSBPBeaconCoupon> ssbpBeaconCouponEntites) {
        Log.d(TAG, "observe -> updateBeaconCoupon");
        // The beacon list is kept as given and only affects BEACON mode, though submit rebuilds in
        // every mode.
        beaconCouponList = ssbpBeaconCouponEntites;
        submit();
    }

    public void updateSSBPCoupon(List<SSBPCoupon> ssbpCouponEntities) {

        Log.d(TAG, "observe -> updateSSBPCoupon");
        // A null list keeps the previous coupons, but submit still runs, so expiry is checked
        // again against the current time.
        if (ssbpCouponEntities != null) {
            couponList = ssbpCouponEntities;
        }
        submit();
    }
}
