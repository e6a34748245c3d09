/*
 * Stand-in for the LitePal ORM over SQLite: initialize reads assets/litepal.xml (dbname, version,
 * mapped classes); each mapped class is a table named after the class, with a column per stored
 * field (int, long, boolean, double, float, String) and an autoincrement id.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    private static Context context;
    private static String dbName = "litepal";
    private static int version = 1;
    private static final List<String> mappings = new ArrayList<>();
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> ready = new HashSet<>();

    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        helper = null;
        ready.clear();
        mappings.clear();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if ("dbname".equals(p.getName())) dbName = p.getAttributeValue(null, "value");
                else if ("version".equals(p.getName())) version = Integer.parseInt(p.getAttributeValue(null, "value"));
                else if ("mapping".equals(p.getName())) mappings.add(p.getAttributeValue(null, "class"));
            }
        } catch (Exception e) {
            android.util.Log.w("LitePal", "litepal.xml: " + e);
        }
    }

    /** The database, with a table for each mapped class and for the given one. */
    public static synchronized SQLiteDatabase db(Class<?> type) {
        if (helper == null) {
            if (context == null) throw new IllegalStateException("LitePal.initialize was not called");
            helper = new SQLiteOpenHelper(context, dbName.endsWith(".db") ? dbName : dbName + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                // Tables change only through ensure in this stub: a missing column is added on
                // first use whatever the version, and none is ever dropped; LitePal changes tables
                // when the version in litepal.xml goes up and drops the columns of removed fields.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            for (String name : mappings) {
                try {
                    ensure(helper.getWritableDatabase(), Class.forName(name));
                } catch (ClassNotFoundException e) {
                    android.util.Log.w("LitePal", "no class " + name);
                }
            }
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ensure(db, type);
        return db;
    }

    private static void ensure(SQLiteDatabase db, Class<?> type) {
        if (!ready.add(type)) return;
        String table = table(type);
        db.execSQL("create table if not exists " + table + " (id integer primary key autoincrement)");
        Set<String> have = new HashSet<>();
        try (Cursor c = db.rawQuery("pragma table_info(" + table + ")", null)) {
            while (c.moveToNext()) have.add(c.getString(1).toLowerCase());
        }
        for (Field f : fields(type)) {
            if (!have.contains(f.getName().toLowerCase())) {
                db.execSQL("alter table " + table + " add column \"" + f.getName() + "\" " + sqlType(f.getType()));
            }
        }
    }

    public static String table(Class<?> type) {
        return type.getSimpleName().toLowerCase();
    }

    /** The stored fields of a model: not static, not transient, not ignored, of a column type. */
    public static List<Field> fields(Class<?> type) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                Column col = f.getAnnotation(Column.class);
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || (col != null && col.ignore()) || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                out.add(f);
            }
        }
        return out;
    }

    /**
     * Date and char fields get no column in this stub and so are not stored; LitePal stores both.
     */
    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == short.class || t == Short.class) return "integer";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "real";
        if (t == String.class) return "text";
        return null;
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        return db(modelClass).delete(table(modelClass), where, args(conditions));
    }

    public static String[] args(String... conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    /** The values of a model's stored fields. */
    public static ContentValues values(Object model) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                if (f.getName().equals("id")) continue;
                Object v = f.get(model);
                if (v == null) cv.putNull(f.getName());
                else if (v instanceof Boolean) cv.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof Number && !(v instanceof Double || v instanceof Float)) cv.put(f.getName(), ((Number) v).longValue());
                else if (v instanceof Number) cv.put(f.getName(), ((Number) v).doubleValue());
                else cv.put(f.getName(), v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    /** The rows of a query as models. */
    public static <T> List<T> read(Class<T> type, Cursor c) {
        List<T> out = new ArrayList<>();
        try {
            List<Field> fields = fields(type);
            int idCol = c.getColumnIndex("id");
            while (c.moveToNext()) {
                T m = type.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0) continue;
                    Class<?> t = f.getType();
                    if (c.isNull(i)) {
                        if (!t.isPrimitive()) f.set(m, null);
                    } else if (t == int.class || t == Integer.class) f.set(m, c.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(m, c.getLong(i));
                    else if (t == short.class || t == Short.class) f.set(m, c.getShort(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(m, c.getInt(i) != 0);
                    else if (t == double.class || t == Double.class) f.set(m, c.getDouble(i));
                    else if (t == float.class || t == Float.class) f.set(m, c.getFloat(i));
                    else f.set(m, c.getString(i));
                }
                if (m instanceof LitePalSupport) ((LitePalSupport) m).assignId(c.getLong(idCol));
                out.add(m);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    /** A query of rows matching conditions (a where clause with ?, then its arguments). */
    public static class FluentQuery {
        private final String[] conditions;

        FluentQuery(String[] conditions) {
            this.conditions = conditions;
        }

        /**
         * Only where conditions are taken in this stub; LitePal's query can also be given select,
         * order, limit and offset.
         */
        private <T> List<T> query(Class<T> type, String order, String limit) {
            String where = conditions.length > 0 ? conditions[0] : null;
            try (Cursor c = db(type).query(table(type), null, where, args(conditions), null, null, order, limit)) {
                return read(type, c);
            }
        }

        public <T> List<T> find(Class<T> modelClass) {
            return query(modelClass, "id asc", null);
        }

        public <T> T findFirst(Class<T> modelClass) {
            List<T> l = query(modelClass, "id asc", "1");
            return l.isEmpty() ? null : l.get(0);
        }

        public <T> T findLast(Class<T> modelClass) {
            List<T> l = query(modelClass, "id desc", "1");
            return l.isEmpty() ? null : l.get(0);
        }
    }
}
