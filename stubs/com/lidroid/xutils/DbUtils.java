/*
 * Stand-in for the xUtils DbUtils: keeps rows in SQLite through android.database. One table per
 * entity class, named after the class, with one column per field of a plain type (String,
 * numbers, boolean, char, Date, byte[]); a field named id is the integer primary key, given by
 * autoincrement when it is 0. Tables are created when missing, and every value is bound as a
 * parameter.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

	/** 同一数据库文件只打开一次 */
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();

	private final SQLiteDatabase database;
	private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** 应用私有数据库目录下的 xUtils.db。 */
	public static DbUtils create(Context context) {
		return create(context, null, "xUtils.db");
	}

	/** 应用私有数据库目录下的 dbName。 */
	public static DbUtils create(Context context, String dbName) {
		return create(context, null, dbName);
	}

	/** dbDir 目录（不存在时创建）下的 dbName；dbDir 为空时用应用私有数据库目录。 */
	public static DbUtils create(Context context, String dbDir, String dbName) {
		File file;
		if (TextUtils.isEmpty(dbDir)) {
			file = context.getApplicationContext().getDatabasePath(dbName);
		} else {
			file = new File(dbDir, dbName);
		}
		String path = file.getAbsolutePath();
		synchronized (INSTANCES) {
			DbUtils db = INSTANCES.get(path);
			if (db == null || !db.database.isOpen()) {
				File dir = file.getParentFile();
				if (dir != null && !dir.isDirectory()) {
					dir.mkdirs();
				}
				db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
				INSTANCES.put(path, db);
			}
			return db;
		}
	}

	// ---------------------------------------------------------------- 写入

	/** 插入一行；id 为 0 时由自增生成并写回实体。 */
	public synchronized void save(Object entity) throws DbException {
		Table table = prepare(entity.getClass());
		try {
			insert(table, entity, false);
		} catch (SQLiteException e) {
			throw new DbException(e);
		}
	}

	/** 在一个事务中逐个插入。 */
	public synchronized void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		inTransaction(entities, false);
	}

	/** id 为 0 时插入；否则按 id 插入或替换已有的行。 */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		Table table = prepare(entity.getClass());
		try {
			insert(table, entity, true);
		} catch (SQLiteException e) {
			throw new DbException(e);
		}
	}

	/** 在一个事务中逐个 saveOrUpdate。 */
	public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		inTransaction(entities, true);
	}

	/** 按 id 更新已有的行。 */
	public synchronized void update(Object entity) throws DbException {
		Table table = prepare(entity.getClass());
		Object id = table.idValue(entity);
		try {
			database.update(table.name, table.values(entity, false),
					WhereBuilder.quote(table.idColumn()) + " = ?", new String[] { String.valueOf(id) });
		} catch (SQLiteException e) {
			throw new DbException(e);
		}
	}

	// ---------------------------------------------------------------- 查询

	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		Table table = prepare(selector.getEntityType());
		List<String> args = new ArrayList<String>();
		String sql = "SELECT * FROM " + WhereBuilder.quote(table.name)
				+ clauses(selector, args, true);
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, args.toArray(new String[args.size()]));
			while (cursor.moveToNext()) {
				result.add((T) table.read(cursor));
			}
		} catch (SQLiteException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public synchronized <T> T findFirst(Class<T> entityType) throws DbException {
		return findFirst(Selector.from(entityType));
	}

	/** 第一条符合的记录，没有时为 null。 */
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector.limit(1));
		return list.isEmpty() ? null : list.get(0);
	}

	/** 按 id 查一条，没有时为 null。 */
	public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		Table table = prepare(entityType);
		return findFirst(Selector.from(entityType).where(table.idColumn(), "=", idValue));
	}

	public synchronized long count(Class<?> entityType) throws DbException {
		return count(Selector.from(entityType));
	}

	/** 符合条件的行数（不计 limit/offset）。 */
	public synchronized long count(Selector selector) throws DbException {
		Table table = prepare(selector.getEntityType());
		List<String> args = new ArrayList<String>();
		String sql = "SELECT COUNT(*) FROM " + WhereBuilder.quote(table.name)
				+ clauses(selector, args, false);
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, args.toArray(new String[args.size()]));
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} catch (SQLiteException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// ---------------------------------------------------------------- 删除

	/** 删除与实体 id 相同的行。 */
	public synchronized void delete(Object entity) throws DbException {
		Table table = prepare(entity.getClass());
		deleteById(entity.getClass(), table.idValue(entity));
	}

	/** 删除符合条件的行；where 为 null 时删除全部。 */
	public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		Table table = prepare(entityType);
		try {
			if (where == null || where.getWhereItemSize() == 0) {
				database.delete(table.name, null, null);
			} else {
				database.delete(table.name, where.toString(), where.getArgs());
			}
		} catch (SQLiteException e) {
			throw new DbException(e);
		}
	}

	public synchronized void deleteById(Class<?> entityType, Object idValue) throws DbException {
		Table table = prepare(entityType);
		delete(entityType, WhereBuilder.b(table.idColumn(), "=", idValue));
	}

	/** 删除该类的全部行。 */
	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	/** 在一个事务中按 id 逐个删除。 */
	public synchronized void deleteAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				delete(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	// ---------------------------------------------------------------- 表

	/** 表不存在时创建。 */
	public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
		prepare(entityType);
	}

	public synchronized void close() {
		synchronized (INSTANCES) {
			INSTANCES.values().remove(this);
		}
		database.close();
	}

	private Table prepare(Class<?> entityType) throws DbException {
		Table table = tableOf(entityType);
		if (!createdTables.contains(entityType)) {
			try {
				database.execSQL(table.createSql());
			} catch (SQLiteException e) {
				throw new DbException(e);
			}
			createdTables.add(entityType);
		}
		return table;
	}

	private void inTransaction(List<?> entities, boolean replace) throws DbException {
		Table table = prepare(entities.get(0).getClass());
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				Table own = entity.getClass() == table.type ? table : prepare(entity.getClass());
				insert(own, entity, replace);
			}
			database.setTransactionSuccessful();
		} catch (SQLiteException e) {
			throw new DbException(e);
		} finally {
			database.endTransaction();
		}
	}

	private void insert(Table table, Object entity, boolean replace) throws DbException {
		boolean autoId = table.id != null && table.isAutoId(entity);
		ContentValues values = table.values(entity, !autoId);
		long rowId = replace
				? database.insertWithOnConflict(table.name, null, values, SQLiteDatabase.CONFLICT_REPLACE)
				: database.insertOrThrow(table.name, null, values);
		if (rowId == -1) {
			throw new DbException("insert into " + table.name + " failed");
		}
		if (autoId) {
			table.setId(entity, rowId);
		}
	}

	private static String clauses(Selector selector, List<String> args, boolean withPaging) {
		StringBuilder sql = new StringBuilder();
		WhereBuilder where = selector.getWhereBuilder();
		if (where != null && where.getWhereItemSize() > 0) {
			sql.append(" WHERE ").append(where.toString());
			for (String arg : where.getArgs()) {
				args.add(arg);
			}
		}
		if (withPaging) {
			if (selector.getOrderBy() != null) {
				sql.append(" ORDER BY ").append(selector.getOrderBy());
			}
			if (selector.getLimit() >= 0 || selector.getOffset() > 0) {
				sql.append(" LIMIT ").append(selector.getLimit())
						.append(" OFFSET ").append(selector.getOffset());
			}
		}
		return sql.toString();
	}

	private static Table tableOf(Class<?> type) throws DbException {
		Table table = TABLES.get(type);
		if (table == null) {
			table = new Table(type);
			TABLES.put(type, table);
		}
		return table;
	}

	/** 一个实体类与其表之间的对应。 */
	private static class Table {
		final Class<?> type;
		final String name;
		/** 主键字段，没有名为 id 的字段时为 null */
		final Field id;
		/** 除主键外的列 */
		final List<Field> columns = new ArrayList<Field>();

		Table(Class<?> type) throws DbException {
			this.type = type;
			this.name = type.getName().replace('.', '_').replace('$', '_');
			List<Class<?>> chain = new ArrayList<Class<?>>();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				chain.add(0, c);
			}
			Field idField = null;
			Set<String> names = new HashSet<String>();
			for (Class<?> c : chain) {
				for (Field field : c.getDeclaredFields()) {
					int mod = field.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
							|| sqlType(field.getType()) == null) {
						continue;
					}
					field.setAccessible(true);
					// 子类同名字段覆盖父类字段
					if (!names.add(field.getName().toLowerCase())) {
						removeColumn(field.getName());
						if (idField != null && idField.getName().equalsIgnoreCase(field.getName())) {
							idField = null;
						}
					}
					if ("id".equals(field.getName()) && idField == null) {
						idField = field;
					} else {
						columns.add(field);
					}
				}
			}
			this.id = idField;
		}

		private void removeColumn(String fieldName) {
			for (int i = columns.size() - 1; i >= 0; i--) {
				if (columns.get(i).getName().equalsIgnoreCase(fieldName)) {
					columns.remove(i);
				}
			}
		}

		String createSql() {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
					.append(WhereBuilder.quote(name)).append(" (");
			boolean first = true;
			if (id != null) {
				sql.append(WhereBuilder.quote(id.getName()));
				if ("INTEGER".equals(sqlType(id.getType()))) {
					sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					sql.append(' ').append(sqlType(id.getType())).append(" PRIMARY KEY");
				}
				first = false;
			}
			for (Field field : columns) {
				if (!first) {
					sql.append(", ");
				}
				sql.append(WhereBuilder.quote(field.getName())).append(' ').append(sqlType(field.getType()));
				first = false;
			}
			return sql.append(')').toString();
		}

		String idColumn() throws DbException {
			if (id == null) {
				throw new DbException(type.getName() + " has no id field");
			}
			return id.getName();
		}

		Object idValue(Object entity) throws DbException {
			idColumn();
			try {
				Object value = id.get(entity);
				if (value == null) {
					throw new DbException(type.getName() + " has a null id");
				}
				return value;
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		/** 整数主键为 0（或 null）时由数据库自增。 */
		boolean isAutoId(Object entity) throws DbException {
			if (!"INTEGER".equals(sqlType(id.getType()))) {
				return false;
			}
			try {
				Object value = id.get(entity);
				return value == null || ((Number) value).longValue() == 0;
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		void setId(Object entity, long rowId) throws DbException {
			try {
				Class<?> t = id.getType();
				if (t == int.class || t == Integer.class) {
					id.set(entity, (int) rowId);
				} else if (t == long.class || t == Long.class) {
					id.set(entity, rowId);
				} else if (t == short.class || t == Short.class) {
					id.set(entity, (short) rowId);
				} else if (t == byte.class || t == Byte.class) {
					id.set(entity, (byte) rowId);
				}
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		ContentValues values(Object entity, boolean withId) throws DbException {
			ContentValues values = new ContentValues();
			try {
				if (withId && id != null) {
					put(values, id, id.get(entity));
				}
				for (Field field : columns) {
					put(values, field, field.get(entity));
				}
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
			return values;
		}

		private static void put(ContentValues values, Field field, Object value) {
			String key = field.getName();
			if (value == null) {
				values.putNull(key);
			} else if (value instanceof String) {
				values.put(key, (String) value);
			} else if (value instanceof Boolean) {
				values.put(key, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Date) {
				values.put(key, ((Date) value).getTime());
			} else if (value instanceof Character) {
				values.put(key, value.toString());
			} else if (value instanceof Double || value instanceof Float) {
				values.put(key, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				values.put(key, ((Number) value).longValue());
			} else if (value instanceof byte[]) {
				values.put(key, (byte[]) value);
			}
		}

		Object read(Cursor cursor) throws DbException {
			Object entity;
			try {
				Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				entity = constructor.newInstance();
			} catch (Exception e) {
				throw new DbException(type.getName() + " needs a no-argument constructor", e);
			}
			try {
				if (id != null) {
					readField(cursor, entity, id);
				}
				for (Field field : columns) {
					readField(cursor, entity, field);
				}
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
			return entity;
		}

		private static void readField(Cursor cursor, Object entity, Field field) throws IllegalAccessException {
			int index = cursor.getColumnIndex(field.getName());
			if (index < 0) {
				return;
			}
			Class<?> t = field.getType();
			if (cursor.isNull(index)) {
				if (!t.isPrimitive()) {
					field.set(entity, null);
				}
				return;
			}
			if (t == String.class) {
				field.set(entity, cursor.getString(index));
			} else if (t == int.class || t == Integer.class) {
				field.set(entity, cursor.getInt(index));
			} else if (t == long.class || t == Long.class) {
				field.set(entity, cursor.getLong(index));
			} else if (t == short.class || t == Short.class) {
				field.set(entity, cursor.getShort(index));
			} else if (t == byte.class || t == Byte.class) {
				field.set(entity, (byte) cursor.getInt(index));
			} else if (t == boolean.class || t == Boolean.class) {
				field.set(entity, cursor.getInt(index) != 0);
			} else if (t == double.class || t == Double.class) {
				field.set(entity, cursor.getDouble(index));
			} else if (t == float.class || t == Float.class) {
				field.set(entity, cursor.getFloat(index));
			} else if (t == char.class || t == Character.class) {
				String s = cursor.getString(index);
				if (s.length() > 0) {
					field.set(entity, s.charAt(0));
				}
			} else if (t == Date.class) {
				field.set(entity, new Date(cursor.getLong(index)));
			} else if (t == byte[].class) {
				field.set(entity, cursor.getBlob(index));
			}
		}

		/** 字段类型对应的列类型；不能存为一列的类型为 null（该字段不入库）。 */
		static String sqlType(Class<?> t) {
			if (t == String.class || t == char.class || t == Character.class) {
				return "TEXT";
			}
			if (t == int.class || t == Integer.class || t == long.class || t == Long.class
					|| t == short.class || t == Short.class || t == byte.class || t == Byte.class
					|| t == boolean.class || t == Boolean.class || t == Date.class) {
				return "INTEGER";
			}
			if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
				return "REAL";
			}
			if (t == byte[].class) {
				return "BLOB";
			}
			return null;
		}
	}
}
