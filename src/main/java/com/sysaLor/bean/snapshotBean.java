/*
 * Holds one snapshot row's id, as filled in by controlDB.snapshotIDlist.
 */
package com.sysaLor.bean;

// 快照表中的一条记录
public class snapshotBean {

	private int id;

	public snapshotBean( int id ) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
