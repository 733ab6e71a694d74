/*
 * Shows the firmware upgrade screen, which starts an upgrade as soon as it is created and then
 * shows the result. startFirmUpgrade starts a Timer that drives the progress bar through the
 * Handler and asks FirmUpgradeInstance to run the upgrade. The result is posted to the UI thread
 * and switches the layout to a success or failure state, stopping the timer. The single button
 * either retries or closes the screen, depending on its current text. The screen also closes when
 * the camera reports it went offline.
 */
package com.valsadex.bkCamera.uirelated.functionpage.firmupgrade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valsadex.bkCamera.logicrelated.camera.CameraEventObserver;
import com.valsadex.bkCamera.logicrelated.camera.CameraManager;
import com.valsadex.bkCamera.uirelated.other.Language.Strings;
import com.valsadex.bkCamera.uirelated.other.valsadexUtil.SystemUtil;
import com.valsadex.valsadex_camera.R;

import java.util.Timer;
import java.util.TimerTask;

public class FirmUpgradeActivity extends AppCompatActivity implements CameraEventObserver.OfflineListener{
    private LinearLayout mTopBar;
    private TextView mTitle;
    private ImageView mBack;
    private LinearLayout upgradeingLl;
    private LinearLayout upgradeEndLl;

    private TextView upgradeingTv;
    private ProgressBar upgradeingProgress;
    private TextView upgradeingPrompt;
    private TextView upgradeingPrompt1;
    private TextView upgradeingPrompt2;
    private TextView upgradeEndTv1;
    private TextView upgradeEndTv2;

    private TextView comfirm;
    private TextView cancel;


    private ImageView upgradeStatusImg;



    /**
     * A new timer is made for each upgrade attempt, and every path that ends or restarts an
     * attempt cancels and clears it, so only one task feeds the bar at a time.
     */
    private Timer timer;

    /**
     * Read from the intent extra "targetFirmVersion" and used only at the end of the success text.
     */
    private String targetFirmVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firm_upgrade);
        SystemUtil.setTransparent(this);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Otherwise the timer thread would keep posting progress messages after the screen is
        // gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Pairs with the setOnOfflineListener call in initListener.
        CameraManager.getInstance().removeEventObserverListenser(CameraEventObserver.OFFLINE_LISTENER, this);
    }

    private void initView() {
        mTopBar = findViewById(R.id.firm_top_bar);
        mTitle = findViewById(R.id.app_topbar_center_text);
        mBack = findViewById(R.id.app_topbar_left_image);
        upgradeStatusImg = findViewById(R.id.upgrade_status_img);
        upgradeingLl = findViewById(R.id.upgradeing_ll);
        upgradeEndLl = findViewById(R.id.upgrade_end_ll);
        upgradeingProgress = findViewById(R.id.upgradeing_progress);
        upgradeingTv = findViewById(R.id.upgradeing_tv);
        upgradeingPrompt = findViewById(R.id.upgradeing_prompt);
        upgradeingPrompt1 = findViewById(R.id.upgradeing_prompt1);
        upgradeingPrompt2 = findViewById(R.id.upgradeing_prompt2);

        upgradeEndTv1 = findViewById(R.id.upgrade_end_tv1);
        upgradeEndTv2 = findViewById(R.id.upgrade_end_tv2);
        comfirm = findViewById(R.id.comfirm);
        cancel = findViewById(R.id.cancel);
    }

    private void initData() {
        mTopBar.setBackgroundColor(getResources().getColor(R.color.apptakeaction));

        mTitle.setTextColor(getResources().getColor(R.color.appblack));

        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(Strings.getString(R.string.Firmware_Upgrade_Title, this));

        upgradeingTv.setText(Strings.getString(R.string.Firmware_Upgrade_Upgrading, this));

        upgradeingPrompt.setText(Strings.getString(R.string.Firmware_Upgrade_Upgrading_Note, this));
        upgradeingPrompt1.setText(Strings.getString(R.string.Firmware_Upgrade_Upgrading_Note1, this));
        upgradeingPrompt2.setText(Strings.getString(R.string.Firmware_Upgrade_Upgrading_Note2, this));

        comfirm.setText(Strings.getString(R.string.Firmware_Upgrade_Finish, this));

        if (getIntent().hasExtra("targetFirmVersion")) {
            targetFirmVersion = getIntent().getStringExtra("targetFirmVersion");
        }
        startFirmUpgrade();
    }

    private void initListener() {
        comfirm.setOnClickListener(v -> {
            // The button text is the only record of the last outcome: firmUpgradeError sets the
            // retry text, while initData and firmUpgradeSuss set the finish text, so a match with
            // the retry string means the last attempt failed and should be restarted.
            if(Strings.getString(R.string.Firmware_Upgrade_Retry, FirmUpgradeActivity.this).equals(comfirm.getText())){
                startFirmUpgrade();
            }else {
                finish();
            }
        });
        // Lets onOfflineListener close the screen if the camera disconnects during the upgrade.
        CameraManager.getInstance().setOnOfflineListener(this);
    }

    private void startFirmUpgrade() {
        upgradeStatusImg.setImageResource(R.drawable.ic_firm_upgradeing);
        upgradeingLl.setVisibility(View.VISIBLE);
        upgradeEndLl.setVisibility(View.GONE);
        // INVISIBLE keeps the button's space in the layout; the button stays hidden until a result
        // arrives.
        comfirm.setVisibility(View.INVISIBLE);

        upgradeingProgress.setMax(100);
        // A retry after a failure must drop the old timer first, or two tasks would feed the bar.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // Fires every 100 ms after a 100 ms delay with counts 1, 2, 3 and so on, so the bar
        // reaches its max of 100 after about 10 seconds and stays full because ProgressBar clamps
        // larger values; it tracks elapsed time, not real upgrade progress.
        timer.schedule(new TimerTask() {
            private int mRecoderTime = 0;

            @Override
            public void run() {
                mRecoderTime++;
                handler.sendMessage(handler.obtainMessage(123, mRecoderTime));
            }
        }, 100, 100);
        // startUpgrade reports on a worker thread, or on this thread when no firmware info exists,
        // so the result is moved to the UI thread before it touches any views.
        FirmUpgradeInstance.getInstance().startUpgrade(isSuss -> runOnUiThread(() -> {
            if(isSuss){
                firmUpgradeSuss();
            }else {
                firmUpgradeError();
            }
        }));
    }

    private void firmUpgradeSuss(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        upgradeStatusImg.setImageResource(R.drawable.ic_firm_upgrade_suss);
        upgradeingLl.setVisibility(View.GONE);
        upgradeEndLl.setVisibility(View.VISIBLE);
        upgradeEndTv1.setText(Strings.getString(R.string.Firmware_Upgrade_Upgrad_Suc, this));


        upgradeEndTv2.setText(Strings.getString(R.string.Firmware_Upgrade_Upgrad_Suc_Text, this)+targetFirmVersion);

        comfirm.setVisibility(View.VISIBLE);
        comfirm.setText(Strings.getString(R.string.Firmware_Upgrade_Finish, this));
    }

    private void firmUpgradeError(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        upgradeStatusImg.setImageResource(R.drawable.ic_firm_upgrade_error);
        upgradeingLl.setVisibility(View.GONE);
        upgradeEndLl.setVisibility(View.VISIBLE);
        upgradeEndTv1.setText(Strings.getString(R.string.Firmware_Upgrade_Upgrad_Fail, this));
        upgradeEndTv2.setText(Strings.getString(R.string.Firmware_Upgrade_Upgrad_Fail_Text, this));

        comfirm.setVisibility(View.VISIBLE);
        // The click listener checks for this text to decide whether to retry.
        comfirm.setText(Strings.getString(R.string.Firmware_Upgrade_Retry, this));
    }

    @Override
    public void onOnlineListener() {

    }

    @Override
    public void onOfflineListener() {
        // Leaving the screen is the only reaction to a disconnect; the other connection callbacks
        // do nothing here.
        finish();
    }

    @Override
    public void onUpdataDeviceListener() {

    }

    @Override
    public void onConnectErrorListener(int unloginErrortype) {

    }

    @Override
    public void onConnectingListener() {

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity. Because
     * dispatchMessage is overridden, message 123 from the timer task is handled here, with obj
     * carrying the boxed tick count.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 123) {
                int mRecoderTime = (int) msg.obj;
                upgradeingProgress.setProgress(mRecoderTime);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key, so the screen can be left only through the finish button or the
        // offline callback.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
