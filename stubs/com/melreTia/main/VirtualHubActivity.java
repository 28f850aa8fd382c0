// Stand-in for com.melreTia.main.VirtualHubActivity (VirtualHub library, not served).
package com.melreTia.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melreTia.common.preferences;

/**
 * The VirtualHub settings screen: shows the server and lets the user switch the run-as-service
 * option.
 */
public class VirtualHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView serverView = new TextView(this);
        serverView.setText("Server: " + preferences.getServerURL(this));
        layout.addView(serverView);

        CheckBox runAsServiceView = new CheckBox(this);
        runAsServiceView.setText("Run as service");
        runAsServiceView.setChecked(preferences.getRunAsService(this));
        runAsServiceView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setRunAsService(VirtualHubActivity.this, isChecked);
            }
        });
        layout.addView(runAsServiceView);

        setContentView(layout);
    }
}
