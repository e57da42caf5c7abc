/*
 * Reads a server item from a positional cursor row whose column 25 holds JSON and whose other
 * columns hold the id, version, sort text, ten optional ints and ten optional keys. createFromDB
 * first deserialises the JSON into the requested subclass, then overwrites the shared fields from
 * the fixed columns, so the columns win over same-named JSON fields. KonsoleCommonData copies
 * these fields, except the JSON payload, into a Realm object. Equality and hashing use only the
 * id, while compareTo sorts by the sort string.
 */
package com.pelrivo.data.library.data;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class KonsoleServerData implements Comparable<KonsoleServerData> {

	protected long i;
	protected String s;

	protected Integer i0, i1, i2, i3, i4, i5, i6, i7, i8, i9;
	protected String k0, k1, k2, k3, k4, k5, k6, k7, k8, k9;
	protected JsonElement d;
	protected long v;

	public static <T extends KonsoleServerData> T createFromDB(Cursor cursor, Class<T> t) {
		KonsoleServerData konsoleServerData = null;

		try {
			// The class passed as t decides which subclass Gson fills; a null result makes the
			// following assignment throw, and the method then returns null.
			konsoleServerData = new Gson().fromJson(cursor.getString(25), t);

			// adds all cursor columns data that are SQL columns type to
			// konsoleServerData
			konsoleServerData.i = cursor.getLong(0);
			// Column 3 is the version and column 4 the sort text; columns 1 and 2 are skipped.
			konsoleServerData.v = cursor.getLong(3);
			konsoleServerData.s = cursor.getString(4);

			// The ints arrive as text and are parsed; a NULL column leaves the Gson value in
			// place, and unparseable text aborts the rest of the row.
			if (!cursor.isNull(5)) {
				konsoleServerData.i0 = Integer.valueOf(cursor.getString(5));
			}
			if (!cursor.isNull(6)) {
				konsoleServerData.i1 = Integer.valueOf(cursor.getString(6));
			}
			if (!cursor.isNull(7)) {
				konsoleServerData.i2 = Integer.valueOf(cursor.getString(7));
			}
			if (!cursor.isNull(8)) {
				konsoleServerData.i3 = Integer.valueOf(cursor.getString(8));
			}
			if (!cursor.isNull(9)) {
				konsoleServerData.i4 = Integer.valueOf(cursor.getString(9));
			}
			if (!cursor.isNull(10)) {
				konsoleServerData.i5 = Integer.valueOf(cursor.getString(10));
			}
			if (!cursor.isNull(11)) {
				konsoleServerData.i6 = Integer.valueOf(cursor.getString(11));
			}
			if (!cursor.isNull(12)) {
				konsoleServerData.i7 = Integer.valueOf(cursor.getString(12));
			}
			if (!cursor.isNull(13)) {
				konsoleServerData.i8 = Integer.valueOf(cursor.getString(13));
			}
			if (!cursor.isNull(14)) {
				konsoleServerData.i9 = Integer.valueOf(cursor.getString(14));
			}
			if (!cursor.isNull(15)) {
				konsoleServerData.k0 = cursor.getString(15);
			}
			if (!cursor.isNull(16)) {
				konsoleServerData.k1 = cursor.getString(16);
			}
			if (!cursor.isNull(17)) {
				konsoleServerData.k2 = cursor.getString(17);
			}
			if (!cursor.isNull(18)) {
				konsoleServerData.k3 = cursor.getString(18);
			}
			if (!cursor.isNull(19)) {
				konsoleServerData.k4 = cursor.getString(19);
			}
			if (!cursor.isNull(20)) {
				konsoleServerData.k5 = cursor.getString(20);
			}
			if (!cursor.isNull(21)) {
				konsoleServerData.k6 = cursor.getString(21);
			}
			if (!cursor.isNull(22)) {
				konsoleServerData.k7 = cursor.getString(22);
			}
			if (!cursor.isNull(23)) {
				konsoleServerData.k8 = cursor.getString(23);
			}
			if (!cursor.isNull(24)) {
				konsoleServerData.k9 = cursor.getString(24);
			}

		} catch (Exception e) {
			// Errors are printed and swallowed, returning either null or a partly filled object,
			// so callers must check the result.
			e.printStackTrace();
		}
		return (T) konsoleServerData;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof KonsoleServerData) {
			KonsoleServerData p = (KonsoleServerData) obj;
			// Two items with the same id are equal even if their payloads or versions differ.
			return this.i == p.i;
		} else
			return false;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XORing its high and low halves, matching equals on
		// i.
		return (int) (i ^ (i >>> 32));
	}

	/**
	 * @return a string with the data item
	 */
	public String getDataString() {
		// Throws NullPointerException when the JSON had no d field, since only Gson sets d.
		return d.toString();
	}

	public long getID() {
		return i;
	}

	public Integer getInt0() {
		return i0;
	}

	public Integer getInt1() {
		return i1;
	}

	public Integer getInt2() {
		return i2;
	}

	public Integer getInt3() {
		return i3;
	}

	public Integer getInt4() {
		return i4;
	}

	public Integer getInt5() {
		return i5;
	}

	public Integer getInt6() {
		return i6;
	}

	public Integer getInt7() {
		return i7;
	}

	public Integer getInt8() {
		return i8;
	}

	public Integer getInt9() {
		return i9;
	}

	public String getKey0() {
		return k0;
	}

	public String getKey1() {
		return k1;
	}

	public String getKey2() {
		return k2;
	}

	public String getKey3() {
		return k3;
	}

	public String getKey4() {
		return k4;
	}

	public String getKey5() {
		return k5;
	}

	public String getKey6() {
		return k6;
	}

	public String getKey7() {
		return k7;
	}

	public String getKey8() {
		return k8;
	}

	public String getKey9() {
		return k9;
	}

	public String getSort() {
		return s;
	}

	public long getVersion() {
		return v;
	}

	@Override
	public int compareTo(KonsoleServerData another) {
		// Orders by the sort string; a null s on either side throws NullPointerException.
		return this.s.compareTo(another.s);
	}
}
