package com.dranono.android.kunappcollect.adapter;

/**
 * The type of the picture screens' (unused) mAdapter2 field.
 */
public class AddPicAdapter {
}
