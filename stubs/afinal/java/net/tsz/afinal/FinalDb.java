// Stands in for afinal's net.tsz.afinal.FinalDb (the afinal library is not served anywhere):
// a small object store on SQLite (database afinal.db, one table per class named after the class with
// '.' -> '_', one column per int or String field, the field "id" or "_id" as the key). Only the members the app uses.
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

/**
 * Keeps one shared instance per application context that maps each class to a SQLite table created
 * on first use, writing the object's fields on save and setting them again by reflection in
 * findAll. Unlike afinal, which also stores fields such as long, boolean and Date, this stub
 * stores and restores only non-static int and String fields and silently skips every other field.
 */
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
                if (v == null || isId(f) && (Integer) v == 0) {
                    continue;
                }
                if (v instanceof Integer) {
                    values.put(f.getName(), (Integer) v);
                } else {
                    values.put(f.getName(), (String) v);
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
                    if (f.getType() == int.class) {
                        f.set(t, c.getInt(i));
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
                if (isId(f)) {
                    sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                } else {
                    sql.append(f.getType() == int.class ? " INTEGER" : " TEXT");
                }
            }
            mDb.execSQL(sql.append(")").toString());
        }
        return table;
    }

    /** 存入数据库的字段：非static的int和String字段 */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Field f : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.getType() != int.class && f.getType() != String.class) {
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
