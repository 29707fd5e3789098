/*
 * Pairs a view ID with a position value to record a location; both ints are set in the constructor
 * and can be changed later.
 */
package com.dranono.android.kunappcollect.model;

public class MarkpointBean {// 用于保存位置信息
	private int Id;// 所在视图ID
	private int pos;

	public MarkpointBean(int id, int pos) {
		Id = id;
		this.pos = pos;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

}
