/*
 * Serializable record of six string fields for one entry (an id, two name forms, a user head
 * value, a date and a user name), all stored and returned unchanged through getters and setters.
 */
package com.dranono.android.kunappcollect.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or renaming a
 * field changes it, and older serialized instances can then no longer be read.
 */
public class IdentInfo implements Serializable {
	private String inentId;
	private String inentName;
	private String inentNameZH;
	private String inentUserHead;
	/**
	 * The date is kept as a plain string; no format is parsed or checked here.
	 */
	private String inentDate;
	private String inentUserName;
	public String getInentUserName() {
		return inentUserName;
	}
	public void setInentUserName(String inentUserName) {
		this.inentUserName = inentUserName;
	}
	public String getInentId() {
		return inentId;
	}
	public void setInentId(String inentId) {
		this.inentId = inentId;
	}
	public String getInentName() {
		return inentName;
	}
	public void setInentName(String inentName) {
		this.inentName = inentName;
	}
	public String getInentNameZH() {
		return inentNameZH;
	}
	public void setInentNameZH(String inentNameZH) {
		this.inentNameZH = inentNameZH;
	}
	public String getInentUserHead() {
		return inentUserHead;
	}
	public void setInentUserHead(String inentUserHead) {
		this.inentUserHead = inentUserHead;
	}
	public String getInentDate() {
		return inentDate;
	}
	public void setInentDate(String inentDate) {
		this.inentDate = inentDate;
	}
	
	

}
