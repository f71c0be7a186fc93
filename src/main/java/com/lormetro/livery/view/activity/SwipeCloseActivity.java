/*
 * Abstract base activity that sets the theme and network listener before any subclass view exists.
 * onCreate picks the preferences store by API level and resolves a day, night or follow-system
 * mode. The mode comes from AppCompat's process-wide default night mode or, when that is unset,
 * from the saved "daynight_mode" string. It then applies the mode and status bar, binds a
 * swipe-close layout to the activity, runs the subclass initView and checks the network. Each
 * theme setter saves its choice under "daynight_mode" and then changes AppCompat's default mode.
 */
package com.lormetro.livery.view.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;

import com.lormetro.bear.contract.DayNightTheme;
import com.lormetro.bear.faster.LAStorageFile;
import com.lormetro.bear.faster.NetBroadcastReceiver;
import com.lormetro.bear.faster.SPUtils;
import com.lormetro.bear.layout.INASwipeCloseFrameLayout;
import com.lormetro.bear.model.entity.ResponseDayNightMode;
import com.lormetro.bear.view.BaseActivity;
import com.lormetro.livery.R;

/** * 侧滑关闭 */
public abstract class SwipeCloseActivity extends BaseActivity implements NetBroadcastReceiver.NetEvevt, DayNightTheme {

    protected Window mWindow;
    protected SharedPreferences sp;
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The two API checks cover every level, so exactly one branch assigns sp.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            sp = LAStorageFile.INSTANCE.getSharedPreferences(mContext);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sp = LAStorageFile.INSTANCE.getDefaultSharedPreferences(mContext);
        }
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        // UNSPECIFIED means no mode has been set in this process yet, so the saved preference
        // decides. After that, the default set by a setter takes priority.
        if (nightMode==AppCompatDelegate.MODE_NIGHT_UNSPECIFIED){
            int mode = getDayNightMode().getCode();
            if (mode==ResponseDayNightMode.NIGHT.getCode()){
                setNightTheme();
                fitStatusBar(false,true);
            }else if (mode==ResponseDayNightMode.DAY.getCode()){
                setDayTheme();
                fitStatusBar(true,true);
            }else{
                // Any saved mode other than NIGHT or DAY, including SYSTEM, falls through to
                // following the system.
                followSystemTheme();
            }
        }else if (nightMode==AppCompatDelegate.MODE_NIGHT_NO){
            setDayTheme();
            fitStatusBar(true,true);
        }else if (nightMode==AppCompatDelegate.MODE_NIGHT_YES){
            setNightTheme();
            fitStatusBar(false,true);
        }else{
            followSystemTheme();
        }
        //必须放在setContentView之前
        setTheme(R.style.DayNightTheme);
        mWindow = getWindow();

        INASwipeCloseFrameLayout mSwipeCloseFrameLayout = new INASwipeCloseFrameLayout(this);
        mSwipeCloseFrameLayout.bindActivity(this);

        // initView runs after the theme calls, so subclass views are built with the chosen mode.
        initView();
        // The listener is assigned before inspectNet is called.
        evevt=this;
        inspectNet();
    }

    @Override
    public void setDayTheme() {
        SPUtils.getInstance().putString("daynight_mode",ResponseDayNightMode.DAY.getName());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Override
    public void setNightTheme() {
        SPUtils.getInstance().putString("daynight_mode",ResponseDayNightMode.NIGHT.getName());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }

    @Override
    public void followSystemTheme() {
        SPUtils.getInstance().putString("daynight_mode",ResponseDayNightMode.SYSTEM.getName());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    public ResponseDayNightMode getDayNightMode() {
        String name = SPUtils.getInstance().getString("daynight_mode", ResponseDayNightMode.SYSTEM.getName());
        // With no stored value this falls back to SYSTEM. valueOf throws IllegalArgumentException
        // if the stored string names no constant.
        return ResponseDayNightMode.valueOf(name);
    }

    public abstract void initView();



    @Override
    public void onNetChange(int netModel) {
        this.netModel = netModel;
        isNetConnect();
    }

    @Override
    public boolean isNetConnect() {
        // Both 1 and 0 count as connected. Example: netModel 0 gives true, while -1 or any other
        // value gives false.
        if (netModel == 1) {
            return true;
        } else if (netModel == 0) {
            return true;
        } else if (netModel == -1) {
            return false;
        }
        return false;
    }


}
