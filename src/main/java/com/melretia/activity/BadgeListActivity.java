/*
 * Shows the badge records passed in through the intent as a list, with an extra type 0 record
 * placed ahead of them, and closes only from the close icon. Point totals and the retailer flag go
 * to the adapter: they come from the cached home model, or from the cached login model when no
 * home model exists.
 */
package com.melretia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melretia.adapter.UserBadgeRecordListAdapter;
import com.melretia.model.BadgeRecordModel;
import com.melretia.model.UserBadgeListModel;
import com.melretia.model.UserHomeModel;
import com.melretia.model.UserLoginModel;
import com.melretia.utility.GsonParserUtils;

import java.util.ArrayList;
import java.util.List;

public class BadgeListActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key for a serializable UserBadgeListModel; when the extra is missing the
     * activity finishes straight away.
     */
    public static final String KEY_BADGELIST = "key_badgelist";
    private UserBadgeListModel userBadgeListModel = null;

    private ImageView img_close = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge_list);
        setTitle("");
        // A touch outside the window does not finish the activity, so the close icon or back is
        // the way out.
        setFinishOnTouchOutside(false);
        img_close = (ImageView) findViewById(R.id.img_close);
        img_close.setOnClickListener(this);

        // These defaults reach the adapter unchanged when neither cached model exists: 0 points, 0
        // to the next level, not a retailer.
        int totalPoints = 0;
        int pointsToNextAchievementLevel = 0;
        boolean isRetailer = false;

        UserHomeModel userHomeModel = GsonParserUtils.getUserHomeModel(this);

        // The home model takes priority, and isRetailer is read only from the login model, so it
        // stays false whenever a home model exists.
        if(userHomeModel!=null) {
            totalPoints = userHomeModel.getTotalPoints();
            pointsToNextAchievementLevel = userHomeModel.getPointsToNextAchievementLevel();
        }else {
            UserLoginModel userModel = GsonParserUtils.getUserLoginModel(this);

            if(userModel!=null) {
                totalPoints = userModel.getTotalPoints();
                pointsToNextAchievementLevel = userModel.getPointsToNextAchievementLevel();
                // A null retailer value counts as false.
                isRetailer = Boolean.TRUE.equals(userModel.getIsRetailer());
            }
        }

        userBadgeListModel = (UserBadgeListModel) getIntent().getSerializableExtra(KEY_BADGELIST);

        if (userBadgeListModel != null) {
            ListView badgelistview = findViewById(R.id.lvBadgeList);

            if (userBadgeListModel.getSuccess()) {
                // The blank type 0 record is put at position 0, ahead of every fetched record.
                BadgeRecordModel badgeRecordModel = new BadgeRecordModel();
                badgeRecordModel.setType(0);
                List<BadgeRecordModel> records = new ArrayList<>();
                records.add(badgeRecordModel);
                records.addAll(userBadgeListModel.getRecords());
                // Needs at least two fetched records besides the type 0 one; for example, one
                // badge gives a size of 2, no adapter is set and the list stays empty.
                if (records.size() > 2) {
                    badgelistview.setAdapter(new UserBadgeRecordListAdapter(this, records, totalPoints, pointsToNextAchievementLevel, isRetailer));
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.img_close) {
            finish();
        }
    }


}
