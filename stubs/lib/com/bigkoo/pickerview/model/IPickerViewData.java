// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry serves:
// an item that gives the picker the text to show for it.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
