// Stand-in for the AMap search SDK: the street and house number of an address.
package com.amap.api.services.geocoder;

public class StreetNumber {
    private final String mStreet;
    private final String mNumber;

    public StreetNumber(String street, String number) {
        mStreet = street;
        mNumber = number;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getNumber() {
        return mNumber;
    }
}
