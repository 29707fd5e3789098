/*
 * Callback for ChooseTextUtilCustom; sure gets the option the user confirmed.
 */
package com.dranono.android.kunappcollect.ChooseDialog;

public interface ChooseTextCustomInterface {
    void sure(String text);
}
