/*
 * Base activity that, on creation, picks a SharedPreferences instance, settles the day/night mode,
 * applies the theme and then calls the subclass's initView. The mode is saved as an enum name
 * under "daynight_mode" through SPUtils and mirrored into AppCompatDelegate's process-wide
 * default. The first activity in a process restores the mode from storage, and later ones reuse
 * the process default.
 */
package com.lormetro.bear.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;

import com.lormetro.bear.R;
import com.lormetro.bear.contract.DayNightTheme;
import com.lormetro.bear.faster.LAStorageFile;
import com.lormetro.bear.faster.SPUtils;
import com.lormetro.bear.model.entity.ResponseDayNightMode;

/**
 * Activity父类
 */

public abstract class AliActivity extends BaseActivity implements DayNightTheme {

    protected SharedPreferences sp;

    protected Context mContext;

    protected Window mWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;

        // The two checks together cover every API level, so sp is always assigned before any later
        // step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            sp = LAStorageFile.INSTANCE.getSharedPreferences(mContext);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sp = LAStorageFile.INSTANCE.getDefaultSharedPreferences(mContext);
        }

        // The process-wide default decides whether the stored preference is consulted at all.
        int defaultNightMode = AppCompatDelegate.getDefaultNightMode();

        // Unspecified: nothing has been set in this process yet, so the
        // stored preference decides.
        if (defaultNightMode == AppCompatDelegate.MODE_NIGHT_UNSPECIFIED) {
            // Once a setter below has run, the default is no longer unspecified, so later activities take
            // the branches below instead.
            int modeCode = getDayNightMode().getCode();

            if (modeCode == ResponseDayNightMode.NIGHT.getCode()) {
                setNightTheme();
                //沉浸式
                fitStatusBar(false, true);
            } else if (modeCode == ResponseDayNightMode.DAY.getCode()) {
                setDayTheme();
                fitStatusBar(true, true);
            } else {
                followSystemTheme();
            }

        } else if (defaultNightMode == AppCompatDelegate.MODE_NIGHT_NO) {
            // A mode already set in this process is applied again, and the setter also rewrites
            // the stored name to match it.
            setDayTheme();
            fitStatusBar(true, true);
        } else if (defaultNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            setNightTheme();
            fitStatusBar(false, true);
        } else {
            followSystemTheme();
        }

        // This runs after the mode is chosen and before initView, so views that initView inflates
        // get this theme.
        setTheme(R.style.DayNightTheme);

        // mWindow is assigned before initView so that subclasses can use it there.
        mWindow = getWindow();

        initView();

        // Read after initView returns, so inside initView these fields do not yet hold these
        // values.
        inaBarlayout = getInaBarlayout();
        inaBadlayout = getInaBadlayout();
    }


    @Override
    public void onVoice(String action, String param) {
    }


    @Override
    public void setDayTheme() {
        // Each setter both stores the mode name and sets the process default, which keeps the two
        // in step.
        SPUtils.getInstance().putString("daynight_mode", ResponseDayNightMode.DAY.getName());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }


    @Override
    public void setNightTheme() {
        SPUtils.getInstance().putString("daynight_mode", ResponseDayNightMode.NIGHT.getName());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }


    @Override
    public void followSystemTheme() {
        SPUtils.getInstance().putString("daynight_mode", ResponseDayNightMode.SYSTEM.getName());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }


    /**
     * A missing key yields SYSTEM, but a stored string that is not a constant name makes
     * Enum.valueOf throw IllegalArgumentException.
     */
    public ResponseDayNightMode getDayNightMode() {
        return ResponseDayNightMode.valueOf(SPUtils.getInstance().getString("daynight_mode",
                ResponseDayNightMode.SYSTEM.getName()));
    }


    public abstract void initView();

}
