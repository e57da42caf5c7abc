/*
 * Captures a whole cursor row as text, keyed by column name, for rows that do not map to a fixed
 * layout; createFromDB must fill the map before get is used.
 */
package com.pelrivo.data.library.data;

import android.database.Cursor;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class RawData {

	protected Map<String, String> d;


	/**
	 * Returns null for a column name absent from the row or whose value was NULL.
	 */
	public String get(String key) {
		return d.get(key);
	}

	public static <T extends RawData> T createFromDB(Cursor cursor, Class<T> t) {
		RawData rawData = null;
		try {
			// t must have a public no-argument constructor; otherwise the exception is printed and
			// null is returned.
			rawData = t.getConstructor().newInstance();

			rawData.d = new HashMap<String, String>();

			for(String columnName: cursor.getColumnNames()) {
				rawData.d.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return (T) rawData;
	}
}
