/*
 * Declares the empty public class temp, with no fields or methods.
 */
package com.dranono.android.kunappcollect.ui.fragment.third.child;

public class temp {

}
