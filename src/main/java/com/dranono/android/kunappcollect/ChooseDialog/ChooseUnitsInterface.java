/*
 * Single-method callback whose sure receives selected items as a string-to-string map.
 */
package com.dranono.android.kunappcollect.ChooseDialog;

import java.util.Map;

public interface ChooseUnitsInterface {
    void sure(Map<String, String> selectedItemList);
}
