/*
 * ChooseLatLngUtil calls sure with the confirmed coordinates as "lat,lng".
 */
package com.dranono.android.kunappcollect.ChooseDialog;

public interface ChooseTextInterface {
    void sure(String text);
}
