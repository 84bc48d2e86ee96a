/*
 * Reads and updates the volumes and snapshots tables of the backup PostgreSQL database. Each query
 * opens its own connection through run, which binds the values to the placeholders in order and
 * keeps only the first column. first reduces that column to its first value or a default, and the
 * public lookups cast that value. Errors are printed, not thrown, so a failed query looks the same
 * as an empty result.
 */
package com.sysaLor.function;

import com.sysaLor.bean.snapshotBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class controlDB {

	static final String DATABASE = "backup";
	static final String USER = "backup";
	static final String PASSWORD = "backup";

	String url;

	public controlDB( String pghost ) {
		url = "jdbc:postgresql:" + pghost + "/" + DATABASE;
	}

	// 返回结果第一列的值
	ArrayList<Object> run( String sql, Object... values ) {
		ArrayList<Object> column = new ArrayList<Object>();
		try (Connection conn = DriverManager.getConnection(url, USER, PASSWORD);
				PreparedStatement ps = conn.prepareStatement(sql)) {
			for ( int i = 0; i < values.length; i ++ ) {ps.setObject(i + 1, values[i]);}
			// execute is true only when the statement returns rows; an update leaves the list
			// empty.
			if ( ps.execute() ) {
				ResultSet rs = ps.getResultSet();
				while ( rs.next() ) {column.add(rs.getObject(1));}
			}
		} catch (Exception eRun) {
			eRun.printStackTrace();
		}
		return column;
	}

	Object first( Object none, String sql, Object... values ) {
		ArrayList<Object> column = run(sql, values);
		return column.isEmpty() ? none : column.get(0);
	}

	public int fetchVolumesID( String volumeName ) {
		// 0 comes back when no volume has this name; the cast relies on id arriving as an Integer.
		return (Integer) first(0, "select id from volumes where name = ?", volumeName);
	}

	// volume 的 ZFS dataset
	public String folderPath( String volumeName ) {
		return (String) first("", "select folder_path from volumes where name = ?", volumeName);
	}

	public String oldVersion( int id ) {
		return (String) first("", "select version from snapshots where id = ?", id);
	}

	// volume 下的快照，最新的在前
	public ArrayList<snapshotBean> snapshotIDlist( int volumeId ) {
		ArrayList<snapshotBean> snapshots = new ArrayList<snapshotBean>();
		// Sorting the version text gives time order because versions are fixed-width digit strings
		// such as 20260103-000000.
		for ( Object id : run("select id from snapshots where volume_id = ? order by version desc", volumeId) ) {
			snapshots.add(new snapshotBean((Integer) id));
		}
		return snapshots;
	}

	public void changeSnapshotVersion( int id, String newVersion ) {
		run("update snapshots set version = ? where id = ?", newVersion, id);
	}
}
