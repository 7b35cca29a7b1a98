/* Stands in for xUtils 2 (com.lidroid.xutils); not the original library. Written from the app's callers. */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An object store on SQLite. Each entity class has a table named after the class, with a column per field of a
 * simple type (static, transient, @Transient and @Finder fields left out). The id column is the @Id field, else the
 * field named "id"; a whole-number id is generated unless @NoAutoIncrement. Values go in as bound parameters.
 */
public class DbUtils {

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** One instance per database file. */
    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        DbUtils dbUtils = INSTANCES.get(path);
        if (dbUtils == null || !dbUtils.db.isOpen()) {
            dbUtils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, dbUtils);
        }
        return dbUtils;
    }

    public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
        Table table = table(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (");
        for (int i = 0; i < table.fields.size(); i++) {
            Field field = table.fields.get(i);
            // Columns always take the field's own name; xUtils takes the name from a @Column
            // annotation when a field has one.
            sql.append(i == 0 ? "\"" : ", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
            if (field == table.id) {
                sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        exec(sql.append(')').toString(), new Object[0]);
    }

    public synchronized void dropTable(Class<?> entityType) throws DbException {
        exec("DROP TABLE IF EXISTS \"" + table(entityType).name + "\"", new Object[0]);
    }

    /** Deletes every row; no-op when the table is missing. */
    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        Table table = table(entityType);
        if (exists(table)) {
            exec("DELETE FROM \"" + table.name + "\"", new Object[0]);
        }
    }

    /** Inserts the entity; a generated id is left to SQLite. */
    public synchronized void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert(entity, false);
    }

    public synchronized void saveAll(List<?> entities) throws DbException {
        insertAll(entities, false);
    }

    /** Inserts the entity, replacing the row with the same id. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert(entity, true);
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        insertAll(entities, true);
    }

    /** All rows, or null when the table is missing. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /** The matching rows, or null when the table is missing. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector, "");
    }

    /** The first matching row, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<Object> rows = query(selector, " LIMIT 1");
        return rows == null || rows.isEmpty() ? null : (T) rows.get(0);
    }

    /** The row with this id, or null. */
    public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Table table = table(entityType);
        if (table.id == null) {
            throw new DbException(entityType.getName() + " has no id");
        }
        return findFirst(Selector.from(entityType).where(table.id.getName(), "=", idValue));
    }

    private void insertAll(List<?> entities, boolean replace) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        createTableIfNotExist(entities.get(0).getClass());
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, replace);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void insert(Object entity, boolean replace) throws DbException {
        Table table = table(entity.getClass());
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        try {
            for (Field field : table.fields) {
                Object value = field.get(entity);
                if (value instanceof Date) {
                    value = ((Date) value).getTime();
                }
                boolean unset = value == null || (value instanceof Number && ((Number) value).longValue() == 0);
                if (field == table.id && table.autoIncrement && (!replace || unset)) {
                    continue;
                }
                columns.append(columns.length() == 0 ? "\"" : ", \"").append(field.getName()).append('"');
                marks.append(marks.length() == 0 ? "?" : ", ?");
                values.add(value);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        exec((replace ? "INSERT OR REPLACE INTO \"" : "INSERT INTO \"") + table.name + "\" (" + columns
                + ") VALUES (" + marks + ")", values.toArray());
    }

    private List<Object> query(Selector selector, String limit) throws DbException {
        Table table = table(selector.getEntityType());
        if (!exists(table)) {
            return null;
        }
        List<Object> rows = new ArrayList<Object>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM \"" + table.name + "\"" + selector.getClause() + limit,
                    selector.getArgs());
            Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (Field field : table.fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, value(cursor, index, field.getType()));
                    }
                }
                rows.add(entity);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    private boolean exists(Table table) throws DbException {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table.name});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void exec(String sql, Object[] args) throws DbException {
        try {
            db.execSQL(sql, args);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static Object value(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == Date.class) {
            return new Date(cursor.getLong(index));
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        return cursor.getString(index);
    }

    /** The SQLite type of a field type, or null when such a field is not a column. */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class
                || type == Date.class) {
            return "INTEGER";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        } else if (type == String.class) {
            return "TEXT";
        } else if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static Table table(Class<?> entityType) {
        synchronized (TABLES) {
            Table table = TABLES.get(entityType);
            if (table == null) {
                table = new Table(entityType);
                TABLES.put(entityType, table);
            }
            return table;
        }
    }

    /** The table of an entity class: its name, columns and id. */
    private static final class Table {
        final String name;
        final List<Field> fields = new ArrayList<Field>();
        final Field id;
        final boolean autoIncrement;

        Table(Class<?> entityType) {
            // Only the class name is used, with '$' turned into '_' as well as '.'. xUtils
            // replaces only '.' and lets a @Table annotation name the table.
            name = entityType.getName().replace('.', '_').replace('$', '_');
            Field idField = null;
            Field named = null;
            for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Transient.class) || field.isAnnotationPresent(Finder.class)
                            || sqlType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                    if (field.isAnnotationPresent(Id.class)) {
                        idField = field;
                    } else if (field.getName().equals("id")) {
                        named = field;
                    }
                }
            }
            id = idField != null ? idField : named;
            Class<?> idType = id == null ? null : id.getType();
            autoIncrement = id != null && !id.isAnnotationPresent(NoAutoIncrement.class)
                    && (idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class);
        }
    }
}
