/*
 * Copies one poi_info cursor row into fields at construction, so the object stays usable after the
 * cursor moves on or closes, and the getters just return those copies.
 */
package com.obrinia.gtrack.onetracklocation;

import android.database.Cursor;

/**
 * One saved place, a row of poi_info as GetData reads it.
 */
public class DataLocation {
	private int id;
	private String name, type, lat, lng, status, image, picname, desc, username, uid, refno;

	/**
	 * Reads the cursor's current row; getColumnIndexOrThrow throws IllegalArgumentException for
	 * any column the query did not select, so the query must return all twelve names (GetData uses
	 * SELECT *). Package-private, so only this package builds these.
	 */
	DataLocation(Cursor c) {
		id = c.getInt(c.getColumnIndexOrThrow("ID"));
		name = c.getString(c.getColumnIndexOrThrow("inputname"));
		type = c.getString(c.getColumnIndexOrThrow("inputtype"));
		// Coordinates stay as the stored text and are not parsed into numbers.
		lat = c.getString(c.getColumnIndexOrThrow("latitude"));
		lng = c.getString(c.getColumnIndexOrThrow("longitude"));
		status = c.getString(c.getColumnIndexOrThrow("status"));
		image = c.getString(c.getColumnIndexOrThrow("imglocation"));
		picname = c.getString(c.getColumnIndexOrThrow("picname"));
		desc = c.getString(c.getColumnIndexOrThrow("description"));
		username = c.getString(c.getColumnIndexOrThrow("username"));
		uid = c.getString(c.getColumnIndexOrThrow("userid"));
		refno = c.getString(c.getColumnIndexOrThrow("refno"));
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getLat() {
		return lat;
	}

	/**
	 * Returns the longitude text, despite the name getLong.
	 */
	public String getLong() {
		return lng;
	}

	public String getStatus() {
		return status;
	}

	public String getImage() {
		return image;
	}

	public String getPicname() {
		return picname;
	}

	public String getDesc() {
		return desc;
	}

	public String getUsername() {
		return username;
	}

	public String getUid() {
		return uid;
	}

	public String getRefNo() {
		return refno;
	}
}
