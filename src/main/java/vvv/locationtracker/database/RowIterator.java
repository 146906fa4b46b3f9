/*
 * Walks a query cursor one row at a time, with the owning table turning each row into a record.
 * next returns null after the last row, and close must be called once the caller is done, because
 * it releases the cursor.
 */
package vvv.locationtracker.database;

import android.database.Cursor;

import app.locationtracker.data.table.BaseTable;

public class RowIterator<T> {
	private BaseTable table;
	private Cursor cursor;

	public RowIterator(BaseTable table, Cursor cursor) {
		this.table = table;
		this.cursor = cursor;
	}

	public T next() {
		if (cursor.moveToNext()) {
			return (T)table.loadFromCursor(cursor);
		}

		return null;
	}

	public void close() {
		cursor.close();
		// After close, both references are cleared, so next must not be called again.
		cursor = null;
		table = null;
	}
}
