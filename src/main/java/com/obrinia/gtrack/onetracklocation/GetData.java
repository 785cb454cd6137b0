package com.obrinia.gtrack.onetracklocation;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads ListInfo's pages of saved places through MenuTabActivity.helper.
 */
public class GetData {
	/**
	 * ListInfo's rows per page.
	 */
	private static final int PAGE_SIZE = 5;

	/**
	 * The page (from 1) of the places whose name contains filter, newest first as in ListInfo's
	 * ORDER_BY.
	 */
	public List<DataLocation> getListDataLocation(int page, String filter) {
		List<DataLocation> list = new ArrayList<DataLocation>();
		Cursor c = MenuTabActivity.helper.getReadableDatabase().rawQuery(
				"SELECT * FROM poi_info WHERE inputname LIKE ? ORDER BY time DESC LIMIT ? OFFSET ?",
				new String[] {"%" + filter + "%", String.valueOf(PAGE_SIZE), String.valueOf(Math.max(page - 1, 0) * PAGE_SIZE)});
		while (c.moveToNext()) {
			list.add(new DataLocation(c));
		}
		c.close();
		return list;
	}
}
