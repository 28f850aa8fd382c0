/*
 * Feeds a ListView in which the first row is a progress header and every other row shows one badge
 * record. The header turns the coins earned into a position on a DonutProgress arc. It uses tier
 * thresholds from a PointSystem built for retailer or non-retailer mode, names the next level from
 * the coins still to earn, and fills its texts half a second later. Other rows map the record's
 * badge name to an icon and a localized label. Rows are recycled through two view types, each with
 * its own holder stored as the view's tag.
 */
package com.melretia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.config.PointSystem;
import com.melretia.model.BadgeRecordModel;
import com.melretia.view.DonutProgress;

import java.util.ArrayList;
import java.util.List;

public class UserBadgeRecordListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<BadgeRecordModel> recordList = new ArrayList<>();
    private Context context;
    /**
     * Set during each header bind and read later by the delayed text update; an empty value makes
     * that update show the maximum-level message.
     */
    private String NextLevelName = "";

    private int mCointEarned = 0, mYouNeedtoEarn = 0;
    private boolean mIsRetailer = false;

    private PointSystem pointSystem = null;

    public UserBadgeRecordListAdapter(Context context, List<BadgeRecordModel> records, int coinsEarned, int youNeedTo, boolean isRetailer) {
        // The caller's list is kept as given, not copied, and its size includes the header row,
        // since getCount returns it unchanged.
        recordList = records;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.mCointEarned = coinsEarned;
        this.mYouNeedtoEarn = youNeedTo;
        this.mIsRetailer = isRetailer;

        // Every tier threshold and the arc total used in getView come from this object, so the
        // retailer flag decides the whole progress scale.
        pointSystem = new PointSystem(isRetailer);
    }

    @Override
    public int getCount() {
        return recordList.size();
    }

    @Override
    public BadgeRecordModel getItem(int i) {
        return recordList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int pos) {
        // Position 0 is always the progress header and its record is never read, so the first
        // badge row shown is the record at index 1.
        if (pos == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values returned by getItemViewType so the ListView keeps separate
        // recycling pools for header and badge rows.
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        ViewHolderFirst mViewHolderFirst = null;
        MyViewHolder mViewHolder = null;
        if (type == 0) {
            if (view == null) {
                view = inflater.inflate(R.layout.row_badge_custom_progress_view_item, viewGroup, false);
                mViewHolderFirst = new ViewHolderFirst(view);
                view.setTag(mViewHolderFirst);
            } else {
                mViewHolderFirst = (ViewHolderFirst) view.getTag();
            }

            // Reset on each bind because the field outlives the previous header bind and would
            // otherwise keep an old level name.
            NextLevelName = "";

            int progress = 0;
            // Converts degrees to progress units: the donut's max is TOTAL_POINT, so one degree of
            // the 360-degree arc is TOTAL_POINT / 360 units.
            float anglePointWeightage = pointSystem.getTOTAL_POINT() / 360f;

            // With zero or fewer coins the arc stays at 0 and bronze is named as the next level.
            if (mCointEarned <= 0 && mCointEarned <= pointSystem.getBRONZE_POINT()) {
                // bronze : 0 - 45
                NextLevelName = context.getString(R.string.badgelist_bronzelevel);

            } else if (mCointEarned > 0 && mCointEarned <= pointSystem.getBRONZE_POINT()) {
                // bronze : 0 - 45
                if ((mCointEarned + mYouNeedtoEarn) <= pointSystem.getBRONZE_POINT()) {
                    // In each tier the current tier is named while coins plus the amount still to
                    // earn stay within its upper threshold; otherwise the tier above is named.
                    NextLevelName = context.getString(R.string.badgelist_bronzelevel);
                } else {
                    NextLevelName = context.getString(R.string.badgelist_silverlevel);
                }
                // Each tier maps linearly onto its own span of degrees; e.g. if BRONZE_POINT were
                // 100 and TOTAL_POINT 720, 40 coins give 40 * 45 / 100 = 18 degrees, times the
                // weight of 2 = 36 units.
                progress = (int) (((mCointEarned * 45f) / pointSystem.getBRONZE_POINT()) * anglePointWeightage);

            } else if (mCointEarned > pointSystem.getBRONZE_POINT() && mCointEarned <= pointSystem.getSILVER_POINT()) {
                // silver : 45 - 135
                if ((mCointEarned + mYouNeedtoEarn) <= pointSystem.getSILVER_POINT()) {
                    NextLevelName = context.getString(R.string.badgelist_silverlevel);
                } else {
                    NextLevelName = context.getString(R.string.badgelist_goldlevel);
                }
                // Offset by the 45 degrees that bronze fills, so halfway through silver gives 45 +
                // 45 = 90 degrees; the two parts are truncated to int separately before being
                // added.
                progress = (int) ((((mCointEarned - pointSystem.getBRONZE_POINT()) * 90f) / (pointSystem.getSILVER_POINT() - pointSystem.getBRONZE_POINT())) * anglePointWeightage) + (int) ((45) * anglePointWeightage);

            } else if (mCointEarned > pointSystem.getSILVER_POINT() && mCointEarned <= pointSystem.getGOLD_POINT()) {
                // gold : 135 - 180
                if ((mCointEarned + mYouNeedtoEarn) <= pointSystem.getGOLD_POINT()) {
                    NextLevelName = context.getString(R.string.badgelist_goldlevel);
                } else {
                    NextLevelName = context.getString(R.string.badgelist_platinumlevel);
                }
                progress = (int) ((((mCointEarned - pointSystem.getSILVER_POINT()) * 45f) / (pointSystem.getGOLD_POINT() - pointSystem.getSILVER_POINT())) * anglePointWeightage) + (int) ((135) * anglePointWeightage);

            } else if (mCointEarned > pointSystem.getGOLD_POINT() && mCointEarned <= pointSystem.getPLATINUM_POINT()) {
                // platinum : 180 - 225
                if ((mCointEarned + mYouNeedtoEarn) <= pointSystem.getPLATINUM_POINT()) {
                    NextLevelName = context.getString(R.string.badgelist_platinumlevel);
                } else {
                    NextLevelName = context.getString(R.string.badgelist_diamondlevel);

                }

                // Gold and platinum each span 45 degrees, starting at 135 and 180, so platinum
                // ends at 225 degrees.
                progress = (int) ((((mCointEarned - pointSystem.getGOLD_POINT()) * 45f) / (pointSystem.getPLATINUM_POINT() - pointSystem.getGOLD_POINT())) * anglePointWeightage) + (int) ((180) * anglePointWeightage);

            } else if (mCointEarned > pointSystem.getPLATINUM_POINT() && mCointEarned < pointSystem.getDIAMOND_POINT()) {
                // diamond : 225 - 315
                if ((mCointEarned + mYouNeedtoEarn) <= pointSystem.getDIAMOND_POINT()) {
                    // There is no else here: when coins plus the remaining amount pass
                    // DIAMOND_POINT, the name stays empty and the header shows the maximum-level
                    // message.
                    NextLevelName = context.getString(R.string.badgelist_diamondlevel);
                }
                // The strict upper bound sends a count exactly equal to DIAMOND_POINT to the next
                // branch instead of this one.
                progress = (int) ((((mCointEarned - pointSystem.getPLATINUM_POINT()) * 90f) / (pointSystem.getDIAMOND_POINT() - pointSystem.getPLATINUM_POINT())) * anglePointWeightage) + (int) ((225) * anglePointWeightage);
            } else if (mCointEarned >= pointSystem.getDIAMOND_POINT()) {
                // max level reached
                progress = pointSystem.getDIAMOND_POINT();
            }

            // Max, progress and animation are set again on every bind because the header view may
            // be recycled.
            mViewHolderFirst.donutProgress.setMax(pointSystem.getTOTAL_POINT());
            mViewHolderFirst.donutProgress.setProgress(progress);
            mViewHolderFirst.donutProgress.startAnimatingArc();

            final ViewHolderFirst viewHolderFirst = mViewHolderFirst;

            // Texts are written 500 ms after binding, and the Runnable reads mCointEarned,
            // mYouNeedtoEarn and NextLevelName when it runs, not when it is posted.
            mViewHolderFirst.tvCoinsEarned.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewHolderFirst.tvCoinsEarned.setText(String.valueOf(mCointEarned));
                    if (TextUtils.isEmpty(NextLevelName)) {
                        viewHolderFirst.tvYouNeedTo.setText(String.format(context.getString(R.string.badgelist_youreachmaxlevel), context.getString(R.string.badgelist_diamondlevel)));
                    } else {
                        viewHolderFirst.tvYouNeedTo.setText(String.format(context.getString(R.string.badgelist_youneedto), String.valueOf(mYouNeedtoEarn), NextLevelName));
                    }
                }
            }, 500);

        } else {
            if (view == null) {
                view = inflater.inflate(R.layout.row_badge_list_item, viewGroup, false);
                mViewHolder = new MyViewHolder(view);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (MyViewHolder) view.getTag();
            }
            // getItem uses the same index as the list, so position i shows recordList.get(i).
            BadgeRecordModel mBadgeRecordModel = getItem(i);

            String BadgeName = mBadgeRecordModel.getBadges();

            mViewHolder.tvPointsToAchieve.setText(String.format(context.getString(R.string.badgelist_pointstoachieve), String.valueOf(mBadgeRecordModel.getPointsToAchieve())));

            // Names are matched ignoring case; an empty name leaves the name text and icon as the
            // recycled view had them, and an unknown name sets only the text, so the previous icon
            // stays.
            if (!TextUtils.isEmpty(BadgeName)) {
                if (BadgeName.equalsIgnoreCase("Bronze")) {
                    mViewHolder.ivBadgesIcon.setImageResource(R.drawable.ic_bronze);
                    mViewHolder.tvBadgeName.setText(context.getString(R.string.badgelist_bronzelevel));
                } else if (BadgeName.equalsIgnoreCase("Silver")) {
                    mViewHolder.ivBadgesIcon.setImageResource(R.drawable.ic_silver);
                    mViewHolder.tvBadgeName.setText(context.getString(R.string.badgelist_silverlevel));
                } else if (BadgeName.equalsIgnoreCase("Gold")) {
                    mViewHolder.ivBadgesIcon.setImageResource(R.drawable.ic_gold);
                    mViewHolder.tvBadgeName.setText(context.getString(R.string.badgelist_goldlevel));
                } else if (BadgeName.equalsIgnoreCase("Platinum")) {
                    mViewHolder.ivBadgesIcon.setImageResource(R.drawable.ic_platinum);
                    mViewHolder.tvBadgeName.setText(context.getString(R.string.badgelist_platinumlevel));
                } else if (BadgeName.equalsIgnoreCase("Diamond")) {
                    mViewHolder.ivBadgesIcon.setImageResource(R.drawable.ic_diamond);
                    mViewHolder.tvBadgeName.setText(context.getString(R.string.badgelist_diamondlevel));
                } else if (BadgeName.equalsIgnoreCase("Start")) {
                    mViewHolder.ivBadgesIcon.setImageResource(R.drawable.ic_start);
                    mViewHolder.tvBadgeName.setText(context.getString(R.string.badgelist_startlevel));
                } else {
                    mViewHolder.tvBadgeName.setText(BadgeName);
                }
            }
        }

        return view;
    }

    private class ViewHolderFirst {
        DonutProgress donutProgress = null;
        TextView tvCoinsEaredText, tvCoinsEarned, tvYouNeedTo, tvStart, tvSecond;

        public ViewHolderFirst(View mView) {
            donutProgress = (DonutProgress) mView.findViewById(R.id.donut_progress);
            tvCoinsEaredText = (TextView) mView.findViewById(R.id.tvCoinsEaredText);
            tvCoinsEarned = (TextView) mView.findViewById(R.id.tvCoinsEarned);
            tvYouNeedTo = (TextView) mView.findViewById(R.id.tvYouNeedTo);
            tvStart = (TextView) mView.findViewById(R.id.tvStart);
            tvSecond = (TextView) mView.findViewById(R.id.tvSecond);

            // Set once when the header view is inflated, since this label does not change between
            // binds.
            tvSecond.setText(context.getString(R.string.badgelist_startlevel).toUpperCase());
        }
    }

    private class MyViewHolder {
        TextView tvBadgeName, tvPointsToAchieve;
        ImageView ivBadgesIcon;

        public MyViewHolder(View mView) {
            tvBadgeName = (TextView) mView.findViewById(R.id.tvBadgesName);
            tvPointsToAchieve = (TextView) mView.findViewById(R.id.tvPointsToAchieve);
            ivBadgesIcon = (ImageView) mView.findViewById(R.id.ivBadgesIcon);
        }
    }
}
