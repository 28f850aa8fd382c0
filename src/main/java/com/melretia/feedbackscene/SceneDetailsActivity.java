package com.melretia.feedbackscene;

import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.language.Language;

/**
 * Shows the IR result of one scene (extras "session_id", "scene_id", "scene_name") or, without a
 * scene id, of the whole session. The fragment inside fetches the result and may append a note
 * such as "(Partial Result)" to the title.
 */
public class SceneDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = SceneDetailsActivity.class.getSimpleName();

    private TextView mTitleTextView;
    private Language mLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_details);

        mLanguage = Language.getInstance();
        findViewById(R.id.img_back_arrow).setOnClickListener(this);
        mTitleTextView = (TextView) findViewById(R.id.txt_scene_details_title);

        String sessionUid = getIntent().getStringExtra("session_id");
        String sceneUid = getIntent().getStringExtra("scene_id");
        String sceneName = getIntent().getStringExtra("scene_name");
        MyBugfender.Log.d(TAG, "session: " + sessionUid + " scene: " + sceneUid);

        if (!TextUtils.isEmpty(sceneName)) {
            mTitleTextView.setText(sceneName);
        } else {
            mTitleTextView.setText(mLanguage.get("Results", "Results"));
        }

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            Fragment fragment = TextUtils.isEmpty(sceneUid)
                    ? FragmentSessionDetails.newInstance(null, sessionUid)
                    : FragmentSceneDetailTwo.newInstance(sceneUid, sessionUid);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.scene_details_container, fragment)
                    .commit();
        }
    }

    /**
     * Appends the text to the title after a space, e.g. "Results (Partial Result)".
     */
    public void appendTitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            mTitleTextView.append(" " + text);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back_arrow) {
            finish();
        }
    }
}
