/*
 * Shows a privacy screen with a single switch that turns personalized ads on or off. onCreate
 * finds the views, styles the top bar and fills every label through Strings.getString, which takes
 * this activity as context. The switch starts from the static flag FunctionSwitch.personality_ad.
 * Each tap writes the new value to that flag and saves it under the key "AD". The back image
 * closes the screen.
 */
package com.valsadex.bkCamera.uirelated.functionpage.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valsadex.bkCamera.WDApplication;
import com.valsadex.bkCamera.uirelated.other.FunctionSwitch;
import com.valsadex.bkCamera.uirelated.other.Language.Strings;
import com.valsadex.valsadex_camera.R;

/**
 * 个人隐私权限管理
 */
public class PrivaceSettingActivity extends AppCompatActivity {
    protected LinearLayout mTopBar;
    protected TextView mTitle;
    protected ImageView mBack;
    private TextView title;
    private TextView prompt;
    private android.widget.Switch aSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privace_setting);

        mTopBar = findViewById(R.id.app_about_topbar);
        mTitle = findViewById(R.id.app_topbar_center_text);
        mBack = findViewById(R.id.app_topbar_left_image);
        title=findViewById(R.id.title);
        prompt=findViewById(R.id.prompt);
        aSwitch=findViewById(com.valsadex.valsadex_camera.R.id.switch_title);
        mTopBar.setBackgroundColor(getResources().getColor(R.color.apptakeaction));

        mTitle.setTextColor(getResources().getColor(com.valsadex.valsadex_camera.R.color.appblack));
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(Strings.getString(com.valsadex.valsadex_camera.R.string.App_privacy_Rights, PrivaceSettingActivity.this));

        mBack.setImageResource( com.valsadex.valsadex_camera.R.drawable.ic_app_back_black);

        mBack.setVisibility(View.VISIBLE);
        title.setText(Strings.getString(R.string.App_personality, PrivaceSettingActivity.this));
        prompt.setText(Strings.getString(com.valsadex.valsadex_camera.R.string.App_privacy_Closing, PrivaceSettingActivity.this));
        // The checked state is read only once, at creation, so a change made to the flag elsewhere
        // while this screen is open is not shown.
        aSwitch.setChecked(FunctionSwitch.personality_ad);




        mBack.setOnClickListener(v -> finish());
        // By the time the click fires, the switch has already toggled, so isChecked() returns the
        // new value.
        aSwitch.setOnClickListener(v -> {
            // The static flag is set first, so in-process readers see the change at once. The
            // value is then also stored through the application's getSpUtils() helper.
            FunctionSwitch.personality_ad=aSwitch.isChecked();
            WDApplication.getInstance().getSpUtils().putBoolean("AD",FunctionSwitch.personality_ad);
        });
    }
}
