/*
 * Plain holder for three ad strings (a link, a source and a description), stored and returned
 * unchanged through getters and setters.
 */
package com.dranono.android.kunappcollect.model;

public class AdInfo {

	private String adlink;
	private String adsrc;
	private String addesc;
	public String getAdlink() {
		return adlink;
	}
	public void setAdlink(String adlink) {
		this.adlink = adlink;
	}
	public String getAdsrc() {
		return adsrc;
	}
	public void setAdsrc(String adsrc) {
		this.adsrc = adsrc;
	}
	public String getAddesc() {
		return addesc;
	}
	public void setAddesc(String addesc) {
		this.addesc = addesc;
	}
	
	
}
