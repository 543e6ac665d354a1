/*
 * Stores plain objects in one SQLite database by reflection, one table per class, named by its
 * simple name. Every public call first goes through open, which creates the table if it is missing
 * and returns a fresh connection that the call closes when done. Columns are an autoincrement id
 * plus the class's own instance fields. query hands each row to a DataRender, and insert writes
 * field values as text.
 */
package hk.zalvotia.framework.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hk.zalvotia.framework.FrameworkApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库. 每个模型类一张表, 表名为类名, 字段为 id (自增主键) 加上类的其它字段
 * 
 */
public class FrameworkDataHelper {
	/**
	 * 把查询结果的一行转成对象
	 */
	public interface DataRender<T> {
		/**
		 * Called once per row, with the cursor already moved to that row; moving the cursor here
		 * would change which rows the loop visits.
		 */
		T render(Cursor cursor);
	}

	private static SQLiteDatabase open(Class<?> cls) {
		SQLiteDatabase db = FrameworkApplication.getContext().openOrCreateDatabase("framework.db", Context.MODE_PRIVATE, null);
		// For Product this builds "create table if not exists Product (id integer primary key
		// autoincrement, key text)". It runs only when the table is missing, so fields added later
		// do not change an existing table.
		StringBuilder sql = new StringBuilder("create table if not exists " + cls.getSimpleName() + " (id integer primary key autoincrement");
		for (Field field : fields(cls)) {
			Class<?> type = field.getType();
			// Only int, long and their boxed types become integer columns; everything else,
			// booleans and doubles included, is text.
			boolean number = type == int.class || type == long.class || type == Integer.class || type == Long.class;
			sql.append(", ").append(field.getName()).append(number ? " integer" : " text");
		}
		db.execSQL(sql.append(")").toString());
		return db;
	}

	/**
	 * The class's own instance fields, id left out, in the order they are declared.
	 */
	private static List<Field> fields(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : cls.getDeclaredFields()) {
			// Static fields, synthetic fields and the field named id are left out, since id is the
			// table's own key. getDeclaredFields gives no inherited fields.
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && !field.getName().equals("id")) {
				// Needed so that field.get can read private fields such as Product's.
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	public static <T> List<T> query(Class<T> cls, DataRender<T> render) {
		return query(cls, "select * from " + cls.getSimpleName(), render);
	}

	/**
	 * sql may read any table; open(cls) only makes sure that cls's table exists.
	 */
	public static <T> List<T> query(Class<T> cls, String sql, DataRender<T> render) {
		SQLiteDatabase db = open(cls);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				list.add(render.render(cursor));
			}
		} finally {
			// The cursor and the connection are closed even when render throws.
			cursor.close();
			db.close();
		}
		return list;
	}

	public static void insert(Object object) {
		SQLiteDatabase db = open(object.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(object.getClass())) {
				Object value = field.get(object);
				// Every value goes in as its string, and SQLite's column affinity turns numeric
				// text back into integers for integer columns. No id is written, so SQLite assigns
				// the next one.
				values.put(field.getName(), value == null ? null : value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		db.insert(object.getClass().getSimpleName(), null, values);
		db.close();
	}

	public static void delete(Class<?> cls, int id) {
		SQLiteDatabase db = open(cls);
		// id is bound as a parameter, not pasted into the where clause.
		db.delete(cls.getSimpleName(), "id = ?", new String[] { String.valueOf(id) });
		db.close();
	}

	public static void deleteAll(Class<?> cls) {
		SQLiteDatabase db = open(cls);
		// A null where clause deletes every row but keeps the table.
		db.delete(cls.getSimpleName(), null, null);
		db.close();
	}
}
