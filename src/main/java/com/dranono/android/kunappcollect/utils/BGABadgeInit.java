/*
 * Declares an empty public class with no fields or methods.
 */
package com.dranono.android.kunappcollect.utils;

public class BGABadgeInit {}
