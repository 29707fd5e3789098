/*
 * Callback contract that receives the chosen names together with their numeric division IDs.
 */
package com.dranono.android.kunappcollect.ChooseDialog;

public interface ChooseCityInterface2 {
    void sure(String[] newCityArray, int[] divisonID);
}
