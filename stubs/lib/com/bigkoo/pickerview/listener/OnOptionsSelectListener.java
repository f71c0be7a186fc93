// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry serves:
// the callback that receives the chosen index of each of the three columns.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
