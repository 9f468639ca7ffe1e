/*
 * Shows a splash screen that configures the share SDK's platform keys, draws its layout behind the
 * status bar and, after three seconds, opens the main screen and closes itself. The delayed start
 * is posted to this activity's own Handler, so onDestroy can drop it and the main screen is never
 * opened once the splash is gone.
 */
package com.britevik.youxinjietiao.activity.launch;

import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.britevik.common.ui.BaseActivity;
import com.britevik.youxinjietiao.R;
import com.britevik.youxinjietiao.activity.main.MainActivity_;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_launch)
public class LaunchActivity extends BaseActivity {

    @ViewById
    ViewPager view_pager;
    @ViewById
    Button btn_skip;
    @ViewById
    Button btn_next;
    @ViewById
    LinearLayout layoutDots;
    @ViewById
    LinearLayout line_start;
    /**
     * Owned by this activity so that onDestroy can remove exactly the callbacks posted here.
     */
    private final Handler handler = new Handler();

    @AfterViews
    void init(){
        UMShareAPI.get(this);
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        Config.DEBUG=true;
        // The layout flags let the content extend under the status bar with stable insets; they
        // are applied only on Lollipop (API 21) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // Show the splash screen for a fixed delay before opening the main screen
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchHomeScreen();
            }
        }, 3000);
    }
    private void launchHomeScreen() {
        MainActivity_.intent(this).start();
        // Finishing takes the splash off the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    /**
     * Leaving the splash early cancels the pending start of the main screen.
     */
    @Override
    protected void onDestroy() {
        // A null token removes every callback and message on this handler, including the pending
        // launch.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
