/*
 * Builds and runs SQL text for one SQLite table whose columns a subclass supplies as Column
 * objects through setColumns. The column array also serves as a one-row buffer. Load methods copy
 * a cursor row into each column's value, and insert, update and delete methods read those values
 * back into SQL, with column 0 used as the key. A subclass sets column values, calls a helper, and
 * then turns the buffer into a record through createRecord. Each try block logs its exception, and
 * the method then returns false, -1, null or a default instead of throwing.
 */
package app.locationtracker.data.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import vvv.locationtracker.util.Logger;

public abstract class BaseTable {

    /**
     * The same connection serves every statement, which lets insertAndGetId read the rowid of the
     * insert it just ran.
     */
    private final SQLiteDatabase database;
    private String tableName;
    /**
     * Set once by the subclass constructor and read by every SQL builder, so it must be set before
     * any other call; index 0 is the key.
     */
    private Column[] columns;
    /**
     * Null until checkModernSqlite first runs; after that it caches the answer, so the version
     * query runs once per table object.
     */
    private Boolean modernSqlite = null;


    BaseTable(SQLiteDatabase database, String tableName) {
        this.database = database;
        this.tableName = tableName;
    }

    abstract Object createRecord();

    /**
     * Order matters: fillFromCursor first copies the cursor's current row into the column values,
     * and only then does createRecord read them. The cursor must already be positioned on a row.
     */
    public Object loadFromCursor(Cursor c) {
        fillFromCursor(c);
        return createRecord();
    }

    // true for SQLite 3.7.11 or newer
    boolean checkModernSqlite() {
        // Compares the major number, then the minor, then the patch: 3.7.11 and 3.8.0 give true,
        // while 3.7.10 and 3.6.22 give false.
        if (modernSqlite == null) {
            int[] version = getSqliteVersion();
            if (version[0] > 3) {
                modernSqlite = true;
            } else if (version[0] < 3) {
                modernSqlite = false;
            } else { // SQLite v. 3
                if (version[1] > 7) {
                    modernSqlite = true;
                } else if (version[1] < 7) {
                    modernSqlite = false;
                } else { // SQLite v. 3.7
                    modernSqlite = version[2] >= 11;
                }
            }
        }
        return modernSqlite;
    }

    private int[] getSqliteVersion() {
        int[] version = new int[] {100,100,100}; // expect high version by default
        try {
            Cursor c = database.rawQuery("SELECT sqlite_version()", null);
            String[] parts = null;
            if (c.moveToFirst()) {
                parts = c.getString(0).split("\\.");   // get numbers in point format as array
            }
            c.close();
            // A version string with fewer than three parts, such as "3.8", leaves the 100.100.100
            // default in place, so checkModernSqlite treats it as new.
            if (parts != null && parts.length >= 3) {
                version[0] = Integer.valueOf(parts[0]);
                version[1] = Integer.valueOf(parts[1]);
                version[2] = Integer.valueOf(parts[2]);
            }
        } catch (Exception e) {
            Logger.logError("__Table", "Exception", e);
        }
        return version;
    }

    /**
     * Called by subclass constructors. The array order fixes the column order in CREATE TABLE and
     * INSERT, and its first entry becomes the key.
     */
    void setColumns(Column[] columns) {
        this.columns = columns;
    }

    public boolean createTable() {
        try {
            // Each definition is the column name plus a type taken from the Java class of its
            // default value. IF NOT EXISTS leaves an existing table untouched.
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" + columnDefinitions() + ")";
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            Logger.logError("__Table", "Exception", e);
        }
        return false;
    }

    boolean insert() {
        try {
            // Starting at index 1 leaves the key column out of both lists, so SQLite assigns it.
            // With columns trackId, startAt and name, the SQL lists only startAt and name.
            String sql = "INSERT INTO " + tableName + " (" + joinColumnNames(1) + ") VALUES (" + joinColumnValues(1) + ")";
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            Logger.logError("__Table", "Exception", e);
        }
        return false;
    }

    /**
     * values must be ready-made SQL row tuples for the columns from index 1 on, e.g.
     * "(1,'a'),(2,'b')". SQLite accepts several tuples in one VALUES list only from 3.7.11, the
     * version checkModernSqlite tests for.
     */
    boolean insertValues(String values) {
        try {
            String sql = "INSERT INTO " + tableName + " (" + joinColumnNames(1) + ") VALUES " + values;
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            Logger.logError("__Table", "Exception", e);
        }
        return false;
    }

    int insertAndGetId() {
        // Stays -1 when the insert fails, when the rowid query fails or when it returns no row.
        int id = -1;
        if (insert()) try {
            // last_insert_rowid() is tracked per connection, so it reports the row just inserted
            // through this same database object.
            Cursor c = database.rawQuery("SELECT last_insert_rowid()", null);
            if (c.moveToFirst()) {
                id = c.getInt(0);
            }
            c.close();
        } catch (Exception e) {
            Logger.logError("__Table", "Exception", e);
        }
        return id;
    }

    boolean updateAll() {
        return updateColumns(columns);   // writes every column of the current row
    }

    boolean updateColumn(Column column) {
        try {
            // The WHERE clause comes from the key column's current value, so the key must be set
            // before the call. Only the given column's value is written.
            String sql = "UPDATE " + tableName + " SET " + column.equalsCurrentClause() + " WHERE " + columns[0].equalsCurrentClause();
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            Logger.logError("__Table", "Exception", e);
        }
        return false;
    }

    boolean updateColumns(Column[] columns) {
        try {
            // this.columns is needed because the parameter shadows the field. The SET list covers
            // only the passed columns, while the WHERE clause still uses the table's own key
            // column.
            String sql = "UPDATE " + tableName + " SET " + joinAssignments(columns) + " WHERE " + this.columns[0].equalsCurrentClause();
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            Logger.logError("__Table", "Exception", e);
        }
        return false;
    }

    Cursor query(String where, String orderBy, int limit) {
        try {
            // Each clause is optional: a null where or orderBy, or a limit of 0, drops that
            // clause. So query(null, null, 0) is just SELECT * FROM plus the table name, and
            // query(w, o, 1) ends with " LIMIT 1". The caller must close the returned cursor.
            String sql = "SELECT * FROM " + tableName + (where == null? "" : " WHERE " + where) +
                    (orderBy == null? "" : " ORDER BY " + orderBy) + (limit == 0? "" : " LIMIT " + limit);
            return database.rawQuery(sql, null);
        } catch (Exception e) {
            Logger.logError("__Table", "Exception", e);
        }
        return null;
    }

    Cursor queryAll() {
        try {
            String sql = "SELECT * FROM " + tableName;
            return database.rawQuery(sql, null);
        } catch (Exception e) {
            Logger.logError("__Table", "Exception", e);
        }
        return null;
    }

    Cursor queryAllDescending() {
        try {
            // Sorts by the key column's name, so with an increasing key the newest rows come
            // first.
            String sql = "SELECT * FROM " + tableName + " ORDER BY " + columns[0].name + " DESC";
            return database.rawQuery(sql, null);
        } catch (Exception e) {
            Logger.logError("__Table", "Exception", e);
        }
        return null;
    }

    /**
     * Returns false and leaves the column values untouched when query fails or finds no row;
     * otherwise it copies only the first row.
     */
    boolean loadFirst(String where, String orderBy) {
        boolean success = false;
        Cursor c = query(where, orderBy, 1);
        if (c != null) {
            if (c.moveToFirst()) {
                fillFromCursor(c);
                success = true;
            }
            c.close();
        }
        return success;
    }

    boolean loadByKey() {
        boolean success = false;
        try {
            // The key column's current value selects the row, so set it first. On success every
            // column, the key included, is overwritten from the row.
            String sql = "SELECT * FROM " + tableName + " WHERE " + columns[0].equalsCurrentClause() + " LIMIT 1";
            Cursor c = database.rawQuery(sql, null);
            success = c.moveToFirst();
            if (success) {
                fillFromCursor(c);
            }
            c.close();
        } catch (Exception e) {
            Logger.logError("__Table", "Exception", e);
        }
        return success;
    }

    /**
     * where is pasted after WHERE as raw SQL text; an empty string makes invalid SQL, so the
     * method returns false.
     */
    boolean deleteWhere(String where) {
        try {
            String sql = "DELETE FROM " + tableName + " WHERE " + where;
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            Logger.logError("__Table", "Exception", e);
        }
        return false;
    }

    boolean deleteByKey() {
        try {
            // Deletes the row whose key equals the key column's current value. Matching no row
            // still returns true, because execSQL reports no row count.
            String sql = "DELETE FROM " + tableName + " WHERE " + columns[0].equalsCurrentClause();
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            Logger.logError("__Table", "Exception", e);
        }
        return false;
    }

    /**
     * For example, it's becomes it''s. line must not be null.
     */
    String escapeQuotes(String line) {
        return line.replace("'","''"); // quotes in SQL strings must be doubled
    }

    private void fillFromCursor(Cursor cursor) {
        // Each Column loads its own value from the current cursor row.
        for (Column column : columns) {
            column.load(cursor);
        }
    }

    private String joinColumnNames(int start) {
        StringBuilder names = new StringBuilder();
        for (int i = start; i < columns.length; i++) {
            names.append(columns[i].name).append(',');
        }
        // Drops the trailing comma, so "b,c," becomes "b,c". At least one column must lie at or
        // past start, or the length would go negative and throw.
        names.setLength(names.length() - 1);
        return names.toString();
    }

    private String joinColumnValues(int start) {
        StringBuilder values = new StringBuilder();
        for (int i = start; i < columns.length; i++) {
            // Column.sqlLiteral turns each value into SQL literal text, in the same order as
            // joinColumnNames, so names and values pair up.
            values.append(Column.sqlLiteral(columns[i].value)).append(',');
        }
        values.setLength(values.length() - 1);
        return values.toString();
    }

    private String joinAssignments(Column[] columns) {
        StringBuilder assignments = new StringBuilder();
        for (Column column : columns) {
            assignments.append(column.equalsCurrentClause()).append(',');
        }
        assignments.setLength(assignments.length() - 1);
        return assignments.toString();
    }

    private String columnDefinition(Column column) {
        StringBuilder definition = new StringBuilder();
        definition.append(column.name).append(' ');
        // The SQL type follows the class of the default value. Any other class, including a null
        // default, adds no type, which SQLite accepts.
        if (column.defaultValue instanceof Byte || column.defaultValue instanceof Short || column.defaultValue instanceof Integer || column.defaultValue instanceof Long) {
            definition.append("INTEGER");
        } else if (column.defaultValue instanceof Float || column.defaultValue instanceof Double) {
            definition.append("REAL");
        } else if (column.defaultValue instanceof String) {
            definition.append("TEXT");
        } else if (column.defaultValue instanceof byte[]) {
            definition.append("BLOB");
        }
        // flags is a bit set in which 1 adds PRIMARY, 2 adds KEY and 4 adds AUTOINCREMENT. A
        // column with an Integer default and flags 7 therefore gives "trackId INTEGER PRIMARY KEY
        // AUTOINCREMENT".
        if ((column.flags & 1) != 0) definition.append(" PRIMARY");
        if ((column.flags & 2) != 0) definition.append(" KEY");
        if ((column.flags & 4) != 0) definition.append(" AUTOINCREMENT");
        return definition.toString();
    }

    private String columnDefinitions() {
        StringBuilder definitions = new StringBuilder();
        for (Column column : columns) {
            definitions.append(columnDefinition(column)).append(",");
        }
        // Removes the last comma; this needs a non-empty column array.
        definitions.setLength(definitions.length() - 1);
        return definitions.toString();
    }
}
