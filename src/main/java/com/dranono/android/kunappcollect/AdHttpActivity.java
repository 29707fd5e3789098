package com.dranono.android.kunappcollect;

/**
 * The type Ad http activity.
 */
public class AdHttpActivity  {
  }
