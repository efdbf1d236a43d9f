// Stand-in for xUtils 2 (com.lidroid.xutils): a small working replacement, called members only.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entities in an SQLite database. The table of a class is @Table(name) or its simple name, made on
 * the first save. Its columns are the @Id and @Column fields, or, in a class with no @Column, every
 * non-static, non-transient field of a primitive, boxed or String type. The key is the @Id field,
 * else a field named id or _id; an int or long key without @NoAutoIncrement is generated. Reads of
 * a missing table find nothing (findAll gives null); values are always bound parameters.
 */
public class DbUtils {
    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(String.class,
            int.class, Integer.class, long.class, Long.class, short.class, Short.class, byte.class, Byte.class,
            boolean.class, Boolean.class, float.class, Float.class, double.class, Double.class);

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public void save(Object entity) throws DbException {
        Entity e = new Entity(entity.getClass());
        try {
            if (!tableExists(e)) {
                db.execSQL(e.createSql());
            }
            // Unlike xUtils 2, whose save leaves the entity's id field untouched (saveBindingId
            // does that there), this stub writes the generated row id back into an int or long key
            // field that has no @NoAutoIncrement.
            long rowId = db.insertOrThrow(e.quotedTable, null, e.values(entity, !e.autoIncrement));
            if (e.autoIncrement) {
                e.id.set(entity, e.id.getType() == long.class || e.id.getType() == Long.class ? (Object) rowId : (Object) (int) rowId);
            }
        } catch (SQLException ex) {
            throw new DbException(ex);
        } catch (IllegalAccessException ex) {
            throw new DbException(ex);
        }
    }

    public void update(Object entity) throws DbException {
        Entity e = new Entity(entity.getClass());
        if (e.id == null) {
            throw new DbException("no id in " + entity.getClass().getName());
        }
        try {
            if (tableExists(e)) {
                db.update(e.quotedTable, e.values(entity, false), "\"" + e.idColumn + "\" = ?",
                        new String[] {String.valueOf(e.id.get(entity))});
            }
        } catch (SQLException ex) {
            throw new DbException(ex);
        } catch (IllegalAccessException ex) {
            throw new DbException(ex);
        }
    }

    public long count(Selector selector) throws DbException {
        Entity e = new Entity(selector.getEntityType());
        WhereBuilder where = selector.getWhereBuilder();
        try {
            if (!tableExists(e)) {
                return 0;
            }
            return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + e.quotedTable + whereSql(where),
                    where == null ? null : where.getArgs());
        } catch (SQLException ex) {
            throw new DbException(ex);
        }
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        WhereBuilder where = selector.getWhereBuilder();
        return query(new Entity(selector.getEntityType()), whereSql(where) + selector.getTail(),
                where == null ? null : where.getArgs());
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public <T> T findFirst(Class<T> entityType, WhereBuilder where) throws DbException {
        List<T> list = query(new Entity(entityType), whereSql(where) + " LIMIT 1", where == null ? null : where.getArgs());
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        Entity e = new Entity(entityType);
        try {
            if (tableExists(e)) {
                db.delete(e.quotedTable, where == null ? null : where.getSql(), where == null ? null : where.getArgs());
            }
        } catch (SQLException ex) {
            throw new DbException(ex);
        }
    }

    private static String whereSql(WhereBuilder where) {
        return where == null ? "" : " WHERE " + where.getSql();
    }

    private boolean tableExists(Entity e) {
        return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {e.table}) > 0;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Entity e, String tail, String[] args) throws DbException {
        try {
            if (!tableExists(e)) {
                return null;
            }
            Constructor<?> constructor = e.type.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<T> list = new ArrayList<T>();
            Cursor cursor = db.rawQuery("SELECT * FROM " + e.quotedTable + tail, args);
            try {
                while (cursor.moveToNext()) {
                    Object entity = constructor.newInstance();
                    for (int i = 0; i < e.fields.size(); i++) {
                        int index = cursor.getColumnIndex(e.columns.get(i));
                        if (index >= 0 && !cursor.isNull(index)) {
                            e.fields.get(i).set(entity, read(cursor, index, e.fields.get(i).getType()));
                        }
                    }
                    list.add((T) entity);
                }
            } finally {
                cursor.close();
            }
            return list;
        } catch (SQLException ex) {
            throw new DbException(ex);
        } catch (ReflectiveOperationException ex) {
            throw new DbException(ex);
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getInt(index);
    }

    /** The table, columns and key of an entity class. */
    private static final class Entity {
        final Class<?> type;
        final String table;
        final String quotedTable;
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();
        Field id;
        String idColumn;
        boolean autoIncrement;

        Entity(Class<?> type) {
            this.type = type;
            Table annotation = type.getAnnotation(Table.class);
            // Without @Table the table is the class's simple name. xUtils 2 instead uses the full
            // class name with dots turned into underscores, so a table made by one is not found by
            // the other.
            table = annotation != null ? annotation.name() : type.getSimpleName();
            quotedTable = "\"" + table + "\"";
            List<Field> all = new ArrayList<Field>();
            boolean annotated = false;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    all.add(f);
                    annotated |= f.isAnnotationPresent(Column.class);
                }
            }
            for (Field f : all) {
                Id idAnnotation = f.getAnnotation(Id.class);
                Column column = f.getAnnotation(Column.class);
                int modifiers = f.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || !TYPES.contains(f.getType())
                        || annotated && idAnnotation == null && column == null) {
                    continue;
                }
                String name = idAnnotation != null ? idAnnotation.column() : column != null ? column.column() : "";
                name = name.isEmpty() ? f.getName() : name;
                f.setAccessible(true);
                fields.add(f);
                columns.add(name);
                if (idAnnotation != null || id == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
                    id = f;
                    idColumn = name;
                }
            }
            Class<?> idType = id == null ? null : id.getType();
            autoIncrement = (idType == int.class || idType == Integer.class || idType == long.class
                    || idType == Long.class) && !id.isAnnotationPresent(NoAutoIncrement.class);
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + quotedTable + " (");
            for (int i = 0; i < fields.size(); i++) {
                Class<?> t = fields.get(i).getType();
                sql.append(i == 0 ? "\"" : ", \"").append(columns.get(i)).append("\" ")
                        .append(t == String.class ? "TEXT" : t == float.class || t == Float.class
                                || t == double.class || t == Double.class ? "REAL" : "INTEGER");
                if (fields.get(i) == id) {
                    sql.append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            return sql.append(')').toString();
        }

        /** The column values of an entity, with or without the key. */
        ContentValues values(Object entity, boolean withId) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (int i = 0; i < fields.size(); i++) {
                if (fields.get(i) == id && !withId) {
                    continue;
                }
                String key = "\"" + columns.get(i) + "\"";
                Object value = fields.get(i).get(entity);
                if (value == null) {
                    values.putNull(key);
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(key, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(key, ((Number) value).longValue());
                } else {
                    values.put(key, (String) value);
                }
            }
            return values;
        }
    }
}
