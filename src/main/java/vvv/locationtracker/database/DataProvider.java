/*
 * Keeps a single, reference-counted handle on the app's SQLite database and hands out lazily
 * created wrappers for each table. open creates the shared instance on first use, creates the
 * tables in a new database, and counts each successful call. release undoes one open, or all of
 * them, and tears everything down when the count reaches zero. The table wrappers share the one
 * database handle and are dropped with it.
 */
package vvv.locationtracker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.locationtracker.data.table.CoordsTable;
import app.locationtracker.data.table.HistorySearchTable;
import app.locationtracker.data.table.PointTable;
import app.locationtracker.data.table.RouteCoordsTable;
import app.locationtracker.data.table.RouteTable;
import app.locationtracker.data.table.TrackTable;
import vvv.locationtracker.util.Logger;

public class DataProvider {
	/**
	 * The single shared instance. It is null before the first successful open and again after the
	 * final release.
	 */
	private static DataProvider instance = null;
	private int refCount;
	private SQLiteDatabase database = null;
	private HistorySearchTable historySearchTable = null;
	private TrackTable tracksTable = null;
	private CoordsTable coordsTable = null;
	private PointTable pointsTable = null;
	private RouteTable routesTable = null;
	private RouteCoordsTable routeCoordsTable = null;

	private DataProvider() {
		refCount = 0;
	}

	/**
	 * Opens db.sqlite in the app's files directory. If opening or setting up fails, the error is
	 * logged, no instance is kept, and null is returned.
	 */
	public static DataProvider open(Context context) {
		if (instance == null) {
			DataProvider provider = new DataProvider();
			try {
				provider.database = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir() + File.separator + "db.sqlite", null);
				int version = provider.database.getVersion();
				// A stored version of 1 means the tables are ready. Any other value runs
				// verifyTables, and the version is stored as 1 only if that succeeds.
				if (version != 1) {
					if (!provider.verifyTables(provider.database, version)) {
						throw new Exception("Data base upgrade ERROR");
					}

					provider.database.setVersion(1);
				}

				instance = provider;
			} catch (Exception e) {
				Logger.logError("__DataProvider", "Exception", e);

				// If openOrCreateDatabase itself threw, database is still null, and the exception
				// from this close call is caught and logged below.
				try {
					provider.database.close();
				} catch (Exception e2) {
					Logger.logError("__DataProvider", "Exception", e2);
				}
			}
		}

		if (instance != null) {
			// Each successful open adds one reference, which must be balanced by a call to
			// release(false).
			++instance.refCount;
		}

		return instance;
	}

	public void release(boolean close) {
		// release(true) drops all references at once, so the database closes no matter how many
		// opens are outstanding.
		if (close) {
			refCount = 0;
		} else {
			--refCount;
		}

		// Reaching zero closes the database and clears every cached table and the singleton, so
		// the next open starts from scratch.
		if (refCount == 0) {
			try {
				database.close();
			} catch (Exception e) {
				Logger.logError("__DataProvider", "Exception", e);
			}

			historySearchTable = null;
			tracksTable = null;
			coordsTable = null;
			pointsTable = null;
			routesTable = null;
			routeCoordsTable = null;
			database = null;

			instance = null;
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Each getter builds its table wrapper on first use and returns the same object afterwards,
	 * until release clears it.
	 */
	public HistorySearchTable getHistorySearchTable() {
		if (historySearchTable == null) {
			historySearchTable = new HistorySearchTable(database, "historysearch");
		}

		return historySearchTable;
	}

	public TrackTable getTracksTable() {
		if (tracksTable == null) {
			tracksTable = new TrackTable(database, "tracks");
		}

		return tracksTable;
	}

	public CoordsTable getCoordsTable() {
		if (coordsTable == null) {
			coordsTable = new CoordsTable(database, "coords");
		}

		return coordsTable;
	}

	public PointTable getPointsTable() {
		if (pointsTable == null) {
			pointsTable = new PointTable(database, "points");
		}

		return pointsTable;
	}

	public RouteTable getRoutesTable() {
		if (routesTable == null) {
			routesTable = new RouteTable(database, "routes");
		}

		return routesTable;
	}

	public RouteCoordsTable getRouteCoordsTable() {
		if (routeCoordsTable == null) {
			routeCoordsTable = new RouteCoordsTable(database, "routecoords");
		}

		return routeCoordsTable;
	}

	// A new database (version 0) gets all tables created; other versions are accepted as they are
	private boolean verifyTables(SQLiteDatabase db, int version) {
		// The && chain stops at the first createTable that returns false. open then throws and
		// leaves the version unchanged.
		return (version != 0)
				|| (new HistorySearchTable(db, "historysearch"))
				.createTable() && (new TrackTable(db, "tracks"))
				.createTable() && (new CoordsTable(db, "coords"))
				.createTable() && (new PointTable(db, "points"))
				.createTable() && (new RouteTable(db, "routes"))
				.createTable() && (new RouteCoordsTable(db, "routecoords"))
				.createTable();
	}
}
