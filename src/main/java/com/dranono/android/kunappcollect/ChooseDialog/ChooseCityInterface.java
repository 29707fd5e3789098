/*
 * Callback contract that receives the chosen names as one string array.
 */
package com.dranono.android.kunappcollect.ChooseDialog;

public interface ChooseCityInterface {
    void sure(String[] newCityArray);
}
