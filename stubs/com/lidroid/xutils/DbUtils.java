// Stand-in for xUtils 2's DbUtils: a small object store over SQLiteDatabase. One table per entity
// class (its @Table name, else its class name with '.' as '_'), one column per field of a plain
// type; the key is the @Id field, else the field "id" or "_id" (an int/long key of 0 is left to
// SQLite). Values go in as parameters. A database opens at a version (1 unless given).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final SQLiteDatabase db;

	private DbUtils(Context context, String dbName) {
		db = context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	public static DbUtils create(Context context) {
		return create(context, "xUtils.db");
	}

	public static DbUtils create(Context context, String dbName) {
		return create(context, dbName, 1, null);
	}

	/** A file at another version loses every table (the program passes no upgrade listener). */
	public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		DbUtils d = INSTANCES.get(dbName);
		if (d == null || !d.db.isOpen()) {
			d = new DbUtils(context, dbName);
			INSTANCES.put(dbName, d);
		}
		int oldVersion = d.db.getVersion();
		if (oldVersion != dbVersion) {
			if (oldVersion != 0) {
				d.dropDb();
			}
			d.db.setVersion(dbVersion);
		}
		return d;
	}

	public interface DbUpgradeListener {
	}

	public void save(Object entity) throws DbException {
		insert(entity, false);
	}

	public void saveAll(List<?> entities) throws DbException {
		for (Object e : entities) {
			insert(e, false);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		for (Object e : entities) {
			insert(e, true);
		}
	}

	/**
	 * Only the named columns go into the update. A call naming none reaches SQLiteDatabase.update
	 * with no values, which throws IllegalArgumentException, whereas xUtils then updates every
	 * column.
	 */
	public void update(Object entity, String... columns) throws DbException {
		Field id = idField(entity.getClass());
		ContentValues values = values(entity, null);
		ContentValues set = new ContentValues();
		for (String c : columns) {
			set.put(c, values.getAsString(c));
		}
		db.update(table(entity.getClass()), set, quote(id.getName()) + "=?", new String[] { get(id, entity) });
	}

	public void delete(Object entity) throws DbException {
		Field id = idField(entity.getClass());
		if (tableExists(entity.getClass())) {
			db.delete(table(entity.getClass()), quote(id.getName()) + "=?", new String[] { get(id, entity) });
		}
	}

	public void delete(Class<?> type, WhereBuilder where) throws DbException {
		if (tableExists(type)) {
			db.delete(table(type), where.sql.toString(), where.args.toArray(new String[0]));
		}
	}

	public void deleteAll(Class<?> type) throws DbException {
		if (tableExists(type)) {
			db.delete(table(type), null, null);
		}
	}

	public void deleteAll(List<?> entities) throws DbException {
		for (Object e : entities) {
			delete(e);
		}
	}

	public void dropTable(Class<?> type) throws DbException {
		db.execSQL("DROP TABLE IF EXISTS " + quote(table(type)));
	}

	public void dropDb() {
		List<String> tables = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		for (String t : tables) {
			db.execSQL("DROP TABLE IF EXISTS " + quote(t));
		}
	}

	public <T> List<T> findAll(Class<T> type) throws DbException {
		return findAll(Selector.from(type));
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.entityType;
		if (!tableExists(type)) {
			return null;
		}
		WhereBuilder w = selector.where;
		String limit = selector.limit < 0 ? null : selector.offset + "," + selector.limit;
		Cursor c = db.query(table(type), null, w == null ? null : w.sql.toString(),
				w == null ? null : w.args.toArray(new String[0]), null, null, null, limit);
		List<T> list = new ArrayList<T>();
		try {
			while (c.moveToNext()) {
				T entity = type.getDeclaredConstructor().newInstance();
				for (Field f : columns(type)) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) {
						f.set(entity, read(c, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			c.close();
		}
		return list;
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector.limit(1));
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	private void insert(Object entity, boolean replace) throws DbException {
		Class<?> type = entity.getClass();
		createTable(type);
		Field id = idField(type);
		ContentValues values = values(entity, isAutoId(id) && "0".equals(get(id, entity)) ? id : null);
		long row = replace ? db.replace(table(type), null, values) : db.insert(table(type), null, values);
		if (row < 0) {
			throw new DbException("insert into " + table(type) + " failed");
		}
	}

	private void createTable(Class<?> type) throws DbException {
		Field id = idField(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table(type))).append(" (");
		for (Field f : columns(type)) {
			sql.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
			if (f.equals(id)) {
				sql.append(isAutoId(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
			sql.append(',');
		}
		sql.setCharAt(sql.length() - 1, ')');
		db.execSQL(sql.toString());
	}

	private boolean tableExists(Class<?> type) {
		Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[] { table(type) });
		boolean exists = c.moveToFirst();
		c.close();
		return exists;
	}

	private static ContentValues values(Object entity, Field skip) throws DbException {
		ContentValues v = new ContentValues();
		for (Field f : columns(entity.getClass())) {
			if (!f.equals(skip)) {
				v.put(f.getName(), get(f, entity));
			}
		}
		return v;
	}

	private static String get(Field f, Object entity) throws DbException {
		try {
			Object o = f.get(entity);
			return o == null ? null : WhereBuilder.toArg(o);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class) return c.getString(i);
		if (t == int.class || t == Integer.class) return c.getInt(i);
		if (t == long.class || t == Long.class) return c.getLong(i);
		if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
		if (t == double.class || t == Double.class) return c.getDouble(i);
		if (t == float.class || t == Float.class) return c.getFloat(i);
		return new Date(c.getLong(i));
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) return "TEXT";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
		return "INTEGER";
	}

	/**
	 * A field of any other type is left out of the table, unlike xUtils, which also maps byte,
	 * short, char, byte[] and java.sql.Date fields to columns.
	 */
	private static boolean plain(Class<?> t) {
		return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class || t == double.class || t == Double.class
				|| t == float.class || t == Float.class || t == Date.class;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && plain(f.getType())) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static Field idField(Class<?> type) throws DbException {
		Field named = null;
		for (Field f : columns(type)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
			if (named == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
				named = f;
			}
		}
		if (named == null) {
			throw new DbException(type.getName() + " has no id field");
		}
		return named;
	}

	private static boolean isAutoId(Field id) {
		Class<?> t = id.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static String table(Class<?> type) {
		Table t = type.getAnnotation(Table.class);
		return t != null ? t.name() : type.getName().replace('.', '_');
	}

	private static String quote(String name) {
		return '"' + name + '"';
	}
}
