package com.pelrivo.data.library.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelrivo.data.library.data.annotations.Column;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Data object whose {@link Column} annotated fields map to the columns of a database table
 * 
 */
public abstract class AppData {

	/**
	 * Creates this class from a Sql query
	 * 
	 * @param cursor
	 *            a cursor holding the entire row from the data source searched previously
	 * @return an object of this class that respects the table columns
	 */
	public static <T extends AppData> T createFromDB(Cursor cursor, Class<T> t) {
		// Returns null if construction fails; if a later field set fails, the partly filled object
		// is returned. Parse errors thrown by valueOf are not caught here.
		AppData appData = null;
		try {
			appData = t.getConstructor().newInstance();

			// add all cursor columns data that are SQL columns type to data
			for (Field field : appData.getClass().getDeclaredFields()) {
				// Only fields declared on t itself are read; inherited fields are ignored. A field
				// with no matching cursor column keeps its default value.
				Column column = field.getAnnotation(Column.class);

				// Column index
				int index = cursor.getColumnIndex(field.getName());
				// only add annotated fields
				if (column != null && index >= 0) {
					// primitive types
					if (field.getType() == int.class) {
						field.set(appData, cursor.getInt(index));
					} else if (field.getType() == boolean.class) {
						// Any stored value other than 1, such as 2 or -1, reads as false.
						field.set(appData, cursor.getInt(index) == 1);
					} else if (field.getType() == long.class) {
						field.set(appData, cursor.getLong(index));
					} else if (field.getType() == short.class) {
						field.set(appData, cursor.getShort(index));
					} else if (field.getType() == float.class) {
						field.set(appData, cursor.getFloat(index));
					} else if (field.getType() == double.class) {
						field.set(appData, cursor.getDouble(index));
						// Wrappers of primitives, null when the column value is empty
					} else {
						String string = cursor.getString(index);
						// When b.e accepts the text, the field is set to null and its type is
						// never checked.
						if (StringUtils.isEmpty(string)) {
							field.set(appData, null);
							continue;
						}

						if (field.getType() == Integer.class) {
							field.set(appData, Integer.valueOf(string));
						} else if (field.getType() == Boolean.class) {
							// A stored "1" or the text "true", ignoring case, reads as true.
							field.set(appData, "1".equals(string) || Boolean.valueOf(string));
						} else if (field.getType() == Long.class) {
							field.set(appData, Long.valueOf(string));
						} else if (field.getType() == Short.class) {
							field.set(appData, Short.valueOf(string));
						} else if (field.getType() == Float.class) {
							field.set(appData, Float.valueOf(string));
						} else if (field.getType() == Double.class) {
							field.set(appData, Double.valueOf(string));
							// Leave the rest to be Strings
						} else {
							field.set(appData, cursor.getString(index));
						}
					}
				}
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
		return (T) appData;
	}

	/**
	 * Names of annotated fields declared on t, in getDeclaredFields order. The list is empty when
	 * no field is annotated.
	 */
	public static <T extends AppData> List<String> getColumns(Class<T> t) {
		Field[] fields = t.getDeclaredFields();
		List<String> columns = new ArrayList<String>();

		for (Field field : fields) {
			if (field.isAnnotationPresent(Column.class)) {
				columns.add(field.getName());
			}
		}

		return columns;
	}

	/**
	 * @param t
	 *            Class of this object
	 * @return the columns of this object with its type
	 */
	public static <T extends AppData> List<String> getColumnsWithTypes(Class<T> t) {

		Field[] fields = t.getDeclaredFields();
		List<String> columns = new ArrayList<String>();

		for (Field field : fields) {
			// only add annotated data
			if (field.isAnnotationPresent(Column.class)) {
				// For example, an int id marked primary and auto-increment yields "id INTEGER
				// PRIMARY KEY AUTOINCREMENT".
				StringBuilder column = new StringBuilder(field.getName());
				Column annotation = field.getAnnotation(Column.class);

				// column type
				if (annotation.columnType().equals("field_type")) {
					if (field.getType() == String.class) {
						column.append(" VARCHAR");
					} else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
						column.append(" BOOLEAN");
					} else if (field.getType() == int.class || field.getType() == Integer.class || field.getType() == long.class || field.getType() == Long.class
							|| field.getType() == short.class || field.getType() == Short.class || field.getType() == float.class || field.getType() == Float.class
							|| field.getType() == double.class || field.getType() == Double.class) {
						column.append(" INTEGER");
					} else {
						column.append(" VARCHAR");
					}
				} else {
					column.append(" ").append(annotation.columnType());
				}

				// primary key
				if (annotation.isPrimary()) {
					column.append(" PRIMARY KEY");
				}

				// auto increment
				if (annotation.isAutoIncrement()) {
					column.append(" AUTOINCREMENT");
				}

				// not null
				if (annotation.isNotNull()) {
					column.append(" NOT NULL");
				}

				// add column
				columns.add(column.toString());
			}
		}

		return columns;
	}

	/**
	 * @return A set of name-value pairs including only the fields of this specific class and not the inherited ones
	 * @throws IllegalAccessException
	 */
	public ContentValues getContentValues() throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : getClass().getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);

			if (field.isAnnotationPresent(Column.class)) {
				// skip null values and auto increment keys that are not set
				if (field.get(this) == null || column.isAutoIncrement() && ((Number) field.get(this)).longValue() == 0) {
					continue;
				}

				// Each value goes through toString and is parsed back, so the stored type follows
				// the field type.
				String value = field.get(this).toString();
				if (field.getType() == boolean.class || field.getType() == Boolean.class) {
					values.put(field.getName(), Boolean.valueOf(value));
				} else if (field.getType() == int.class || field.getType() == Integer.class) {
					values.put(field.getName(), Integer.valueOf(value));
				} else if (field.getType() == long.class || field.getType() == Long.class) {
					values.put(field.getName(), Long.valueOf(value));
				} else if (field.getType() == short.class || field.getType() == Short.class) {
					values.put(field.getName(), Short.valueOf(value));
				} else if (field.getType() == float.class || field.getType() == Float.class) {
					values.put(field.getName(), Float.valueOf(value));
				} else if (field.getType() == double.class || field.getType() == Double.class) {
					values.put(field.getName(), Double.valueOf(value));
				} else {
					values.put(field.getName(), value);
				}
			}
		}

		return values;
	}

	/**
	 * Builds a list of entries for an insert 'values' clause
	 * 
	 * @return A list of values for this object
	 */
	public List<String> getInsertValues() {
		// Entries are positional. They match getColumns(getClass()) only because both walk the
		// same declared fields and skip the same unannotated ones.
		Field[] fields = getClass().getDeclaredFields();
		List<String> entries = new ArrayList<String>();

		for (Field field : fields) {
			Column column = field.getAnnotation(Column.class);
			if (column == null) {
				continue;
			}

			try {
				// add next_id case
				if (column.isAutoIncrement() && field.get(this) != null && ((Number) field.get(this)).longValue() == 0) {
					// The literal token $next_id stands in for an unset auto-increment key.
					entries.add("$next_id");

					// null value case
				} else if (field.get(this) == null) {
					entries.add("NULL");

					// string case, single quotes are doubled to keep the literal intact
				} else if (field.getType() == String.class) {
					// For example, it's becomes 'it''s'.
					entries.add("'" + field.get(this).toString().replace("'", "''") + "'");

					// boolean case
				} else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
					// Booleans are written as 1 or 0, and createFromDB reads a primitive boolean
					// as true only for 1.
					entries.add((Boolean) field.get(this) ? "1" : "0");

					// rest cases
				} else {
					// Numbers use toString, so 2.5 stays 2.5 and a Long 7 becomes 7.
					entries.add(field.get(this).toString());
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return entries;
	}
}
