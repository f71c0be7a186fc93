/*
 * Abstract fragment base that passes view creation straight to BaseFragment and adds an empty
 * reload hook that subclasses may override.
 */
package com.lormetro.bear.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * fragment父类
 */

public abstract class AliFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void reload() {
    }

}
