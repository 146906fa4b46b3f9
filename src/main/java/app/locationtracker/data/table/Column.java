/*
 * Holds one table column's name, flags, typed default and current value, and turns that value into
 * SQL text. readValue picks a Cursor getter from the runtime type of the default, so the default
 * both fixes the column's type and is the fallback when the column is missing. The clause builders
 * join the name, an operator and a literal, and the table classes combine these into where
 * clauses.
 */
package app.locationtracker.data.table;

import android.database.Cursor;

class Column<T> {
	final T defaultValue;
	String name;
	T value;
	int flags;

	Column(String name, T defaultValue, int flags) {
		this.name = name;
		this.value = defaultValue;
		this.flags = flags;
		this.defaultValue = defaultValue;
	}

	Column(String name, T defaultValue) {
		this(name, defaultValue, 0);
	}

	/**
	 * Strings are wrapped in single quotes and anything else uses toString, so "abc" gives 'abc'
	 * and 5 gives 5.
	 */
	static String sqlLiteral(Object value) {
		return value instanceof String ? "'" + value + "'" : value.toString();
	}

	@SuppressWarnings("unchecked")
	T readValue(Cursor cursor) {
		T value = defaultValue;
		int index = cursor.getColumnIndex(name);
		// getColumnIndex returns -1 when the cursor has no such column, and then the default is
		// returned unchanged.
		if (index >= 0) {
			// Byte values are read as a short and then narrowed. A default of any type not listed
			// here is returned as is.
			if (defaultValue instanceof Byte) {
				value = (T)new Byte((byte) cursor.getShort(index));
			} else if (defaultValue instanceof Short) {
				value = (T) new Short(cursor.getShort(index));
			} else if (defaultValue instanceof Integer) {
				value = (T)new Integer(cursor.getInt(index));
			} else if (defaultValue instanceof Long) {
				value = (T)new Long(cursor.getLong(index));
			} else if (defaultValue instanceof Float) {
				value = (T) new Float(cursor.getFloat(index));
			} else if (defaultValue instanceof Double) {
				value = (T) new Double(cursor.getDouble(index));
			} else if (defaultValue instanceof String) {
				value = (T) cursor.getString(index);
			} else if (defaultValue instanceof byte[]) {
				value = (T)cursor.getBlob(index);
			}
		}

		return value;
	}

	void load(Cursor cursor) {
		value = readValue(cursor);
	}

	/**
	 * For a column named trackId, equalsClause(3) yields trackId=3.
	 */
	String equalsClause(T value) {
		return name + "=" + sqlLiteral(value);
	}

	String lessOrEqualClause(T value) {
		return name + "<=" + sqlLiteral(value);
	}

	String greaterOrEqualClause(T value) {
		return name + ">=" + sqlLiteral(value);
	}

	String equalsCurrentClause() {
		return equalsClause(value);
	}

}
