/*
 * Stand-in for afinal's SyncFinalDb: a small SQLite mapping of plain beans. One table per bean
 * class (its name with '.' as '_'), one column per non-static String/long/double field, the field
 * marked @Id as primary key; a table is created when first used.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Id;

public class SyncFinalDb {
	private final SQLiteDatabase mDb;
	private final Set<String> mCheckedTables = new HashSet<String>();

	private SyncFinalDb(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * Opens (or creates) dbName. On a version change every table is dropped, to be created again
	 * from the beans. The app asks for no debug log and passes no update listener.
	 */
	public static SyncFinalDb create(Context context, String dbName, boolean debug, int version,
			Object listener) {
		SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		if (db.getVersion() != version) {
			dropTables(db);
			db.setVersion(version);
		}
		return new SyncFinalDb(db);
	}

	private static void dropTables(SQLiteDatabase db) {
		List<String> names = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		for (String name : names) {
			db.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
		}
	}

	public void save(Object entity) {
		String table = checkTable(entity.getClass());
		mDb.insert(table, null, toValues(entity));
	}

	/**
	 * Updates the row with the entity's id; false when there is no such row.
	 */
	public boolean update(Object entity) {
		Class<?> cls = entity.getClass();
		String table = checkTable(cls);
		Field idField = getIdField(cls);
		String[] args = { String.valueOf(getValue(idField, entity)) };
		return mDb.update(table, toValues(entity), idField.getName() + " = ?", args) > 0;
	}

	public void deleteByWhere(Class<?> cls, String where) {
		mDb.delete(checkTable(cls), where, null);
	}

	public <T> T findById(Object id, Class<T> cls) {
		List<T> list = query(cls, getIdField(cls).getName() + " = ?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The rows matching the SQL condition; a null condition gives every row.
	 */
	public <T> List<T> findAllByWhere(Class<T> cls, String where) {
		return query(cls, where, null);
	}

	private <T> List<T> query(Class<T> cls, String where, String[] args) {
		List<T> list = new ArrayList<T>();
		List<Field> fields = getColumns(cls);
		Cursor c = mDb.query(checkTable(cls), null, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				T obj = cls.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) {
						f.set(obj, readColumn(c, i, f.getType()));
					}
				}
				list.add(obj);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static Object readColumn(Cursor c, int i, Class<?> type) {
		if (type == String.class) {
			return c.getString(i);
		} else if (type == long.class) {
			return c.getLong(i);
		}
		return c.getDouble(i);
	}

	private ContentValues toValues(Object entity) {
		ContentValues cv = new ContentValues();
		for (Field f : getColumns(entity.getClass())) {
			Object v = getValue(f, entity);
			if (v instanceof Double) {
				cv.put(f.getName(), (Double) v);
			} else if (v instanceof Long) {
				cv.put(f.getName(), (Long) v);
			} else {
				cv.put(f.getName(), (String) v);
			}
		}
		return cv;
	}

	/**
	 * The table name for cls, after creating the table if this database has not yet seen it.
	 */
	private String checkTable(Class<?> cls) {
		String table = cls.getName().replace('.', '_');
		synchronized (mCheckedTables) {
			if (!mCheckedTables.contains(table)) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
				List<Field> fields = getColumns(cls);
				for (int i = 0; i < fields.size(); i++) {
					Field f = fields.get(i);
					sql.append(i > 0 ? ", " : "").append(f.getName()).append(' ').append(getSqlType(f.getType()));
					if (f.isAnnotationPresent(Id.class)) {
						sql.append(" PRIMARY KEY");
					}
				}
				sql.append(')');
				mDb.execSQL(sql.toString());
				mCheckedTables.add(table);
			}
		}
		return table;
	}

	private static List<Field> getColumns(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : cls.getDeclaredFields()) {
			int mod = f.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && getSqlType(f.getType()) != null) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * Only String, long and double fields become columns here. afinal's FinalDb also maps int,
	 * boolean and other simple field types, which this stub leaves out of the table and never
	 * writes or reads back.
	 */
	private static String getSqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == long.class) {
			return "INTEGER";
		} else if (type == double.class) {
			return "REAL";
		}
		return null;
	}

	private static Field getIdField(Class<?> cls) {
		for (Field f : getColumns(cls)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
		}
		throw new IllegalArgumentException(cls.getName() + " has no @Id field");
	}

	private static Object getValue(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
