/*
 * Empty Serializable base type whose own serialVersionUID is fixed at 1.
 */
package com.dranono.android.kunappcollect.model;

import java.io.Serializable;

public class BaseBean implements Serializable{
	private static final long serialVersionUID = 1L;

}
