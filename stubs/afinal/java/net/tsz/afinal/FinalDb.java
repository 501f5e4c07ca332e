// Stands in for afinal's net.tsz.afinal.FinalDb (the afinal library is not served anywhere):
// a small object store on SQLite (database afinal.db, one table per class named after the class with
// '.' -> '_', one column per field, the field "id" or "_id" as the key). Only the members the app uses.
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

public class FinalDb {

    private static final String DB_NAME = "afinal.db";
    private static FinalDb sInstance;
    private static Context sContext;

    private final SQLiteDatabase mDb;
    private final Set<String> mTables = new HashSet<>();

    private FinalDb(Context context) {
        mDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    public static synchronized FinalDb create(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sContext != app) {
            sInstance = new FinalDb(app);
            sContext = app;
        }
        return sInstance;
    }

    /** 存一条记录（主键为0时由数据库生成） */
    public void save(Object entity) {
        String table = checkTable(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(entity.getClass())) {
                Object v = f.get(entity);
                if (v == null || isId(f) && ((Number) v).longValue() == 0) {
                    continue;
                }
                if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(f.getName(), ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        mDb.insert(table, null, values);
    }

    /** 按保存的先后取出该类的全部记录 */
    public <T> List<T> findAll(Class<T> clazz) {
        String table = checkTable(clazz);
        List<T> list = new ArrayList<>();
        Cursor c = mDb.query(table, null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                T t = clazz.getDeclaredConstructor().newInstance();
                for (Field f : fields(clazz)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) {
                        continue;
                    }
                    Class<?> type = f.getType();
                    if (type == int.class || type == Integer.class) {
                        f.set(t, c.getInt(i));
                    } else if (type == long.class || type == Long.class) {
                        f.set(t, c.getLong(i));
                    } else if (type == double.class || type == Double.class) {
                        f.set(t, c.getDouble(i));
                    } else if (type == float.class || type == Float.class) {
                        f.set(t, c.getFloat(i));
                    } else if (type == boolean.class || type == Boolean.class) {
                        f.set(t, c.getInt(i) != 0);
                    } else {
                        f.set(t, c.getString(i));
                    }
                }
                list.add(t);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    private String checkTable(Class<?> clazz) {
        String table = clazz.getName().replace('.', '_');
        if (mTables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            String sep = "";
            for (Field f : fields(clazz)) {
                sql.append(sep).append(f.getName());
                sep = ", ";
                Class<?> type = f.getType();
                if (isId(f)) {
                    sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
                    sql.append(" REAL");
                } else if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
                    sql.append(" INTEGER");
                } else {
                    sql.append(" TEXT");
                }
            }
            mDb.execSQL(sql.append(")").toString());
        }
        return table;
    }

    /** 存入数据库的字段：非static、非transient；String、数字和boolean */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Field f : clazz.getDeclaredFields()) {
            int m = f.getModifiers();
            Class<?> type = f.getType();
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                    || !(type.isPrimitive() && type != char.class || type == String.class
                    || Number.class.isAssignableFrom(type) || type == Boolean.class)) {
                continue;
            }
            f.setAccessible(true);
            list.add(f);
        }
        return list;
    }

    private static boolean isId(Field f) {
        return f.getName().equals("id") || f.getName().equals("_id");
    }
}
