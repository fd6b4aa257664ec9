package com.braderio.m9ikandian.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The greenDAO calls the database managers make, over one table keyed by "_id". A subclass names
 * its table and other columns and maps an entity to and from a row; in a row read back, the key is
 * at cursor index 0 and the declared columns follow in their order.
 */
public abstract class AbstractDao<T> {
	private static final String KEY = "_id";
	private final SQLiteDatabase db;
	private final String table;
	private final String[] columns;
	private final String[] projection;

	AbstractDao(SQLiteDatabase db, String table, String... columns) {
		this.db = db;
		this.table = table;
		this.columns = columns;
		projection = new String[columns.length + 1];
		projection[0] = KEY;
		for (int i = 0; i < columns.length; i++) {
			projection[i + 1] = columns[i].split(" ")[0];
		}
	}

	protected abstract Long getKey(T entity);

	protected abstract void setKey(T entity, Long key);

	protected abstract void bindValues(ContentValues values, T entity);

	protected abstract T readEntity(Cursor cursor);

	void createTable() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
				.append(" (").append(KEY).append(" INTEGER PRIMARY KEY");
		for (String column : columns) {
			sql.append(", ").append(column);
		}
		db.execSQL(sql.append(')').toString());
	}

	void dropTable() {
		db.execSQL("DROP TABLE IF EXISTS " + table);
	}

	/**
	 * Inserts with the entity's key when it has one, otherwise gives the entity the new row's key.
	 */
	public long insert(T entity) {
		long key = db.insertOrThrow(table, null, toValues(entity));
		setKey(entity, key);
		return key;
	}

	public void update(T entity) {
		db.update(table, toValues(entity), KEY + " = ?", new String[] {String.valueOf(getKey(entity))});
	}

	/**
	 * Inserts an entity without a key, otherwise updates the row with its key.
	 */
	public void save(T entity) {
		if (getKey(entity) == null) {
			insert(entity);
		} else {
			update(entity);
		}
	}

	public void delete(T entity) {
		deleteByKey(getKey(entity));
	}

	public void deleteByKey(Long key) {
		db.delete(table, KEY + " = ?", new String[] {String.valueOf(key)});
	}

	public void deleteAll() {
		db.delete(table, null, null);
	}

	public QueryBuilder<T> queryBuilder() {
		return new QueryBuilder<T>(this);
	}

	private ContentValues toValues(T entity) {
		ContentValues values = new ContentValues();
		if (getKey(entity) != null) {
			values.put(KEY, getKey(entity));
		}
		bindValues(values, entity);
		return values;
	}

	/**
	 * A column that a query can test.
	 */
	public static class Property {
		private final String column;

		Property(String column) {
			this.column = column;
		}

		/**
		 * A null value matches the rows where the column is NULL.
		 */
		public Condition eq(Object value) {
			return new Condition(value == null ? column + " IS NULL" : column + " = ?", value);
		}
	}

	/**
	 * One test of a query, with its value passed as a parameter.
	 */
	public static class Condition {
		private final String sql;
		private final Object value;

		Condition(String sql, Object value) {
			this.sql = sql;
			this.value = value;
		}
	}

	/**
	 * The rows, in key order, that meet every condition given to where. build() returns the
	 * builder itself, which answers what greenDAO's built query answers.
	 */
	public static class QueryBuilder<T> {
		private final AbstractDao<T> dao;
		private final StringBuilder selection = new StringBuilder();
		private final List<String> args = new ArrayList<String>();

		QueryBuilder(AbstractDao<T> dao) {
			this.dao = dao;
		}

		public QueryBuilder<T> where(Condition condition) {
			selection.append(selection.length() == 0 ? "" : " AND ").append(condition.sql);
			if (condition.value != null) {
				args.add(String.valueOf(condition.value));
			}
			return this;
		}

		public QueryBuilder<T> build() {
			return this;
		}

		public List<T> list() {
			List<T> rows = new ArrayList<T>();
			Cursor cursor = dao.db.query(dao.table, dao.projection,
					selection.length() == 0 ? null : selection.toString(),
					args.toArray(new String[args.size()]), null, null, KEY);
			try {
				while (cursor.moveToNext()) {
					T entity = dao.readEntity(cursor);
					dao.setKey(entity, cursor.getLong(0));
					rows.add(entity);
				}
			} finally {
				cursor.close();
			}
			return rows;
		}

		/**
		 * Null when no row matches; more than one match is an error, as in greenDAO.
		 */
		public T unique() {
			List<T> rows = list();
			if (rows.size() > 1) {
				throw new IllegalStateException("Expected one row, found " + rows.size());
			}
			return rows.isEmpty() ? null : rows.get(0);
		}
	}
}
