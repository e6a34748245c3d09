/* Stand-in for LitePal's model base: a model saves, updates and deletes its own table row. */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {
    private long baseObjId;

    /** Sets the row id, also into the model's own id field when it has one. */
    public void assignId(long id) {
        baseObjId = id;
        for (Field f : LitePal.fields(getClass())) {
            if (!f.getName().equals("id")) continue;
            try {
                if (f.getType() == int.class || f.getType() == Integer.class) f.set(this, (int) id);
                else if (f.getType() == long.class || f.getType() == Long.class) f.set(this, id);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    private String table() {
        return LitePal.table(getClass());
    }

    public boolean save() {
        SQLiteDatabase db = LitePal.db(getClass());
        ContentValues cv = LitePal.values(this);
        if (isSaved() && db.update(table(), cv, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
            return true;
        }
        long id = db.insert(table(), null, cv);
        if (id > 0) assignId(id);
        return id > 0;
    }

    /** Updates the rows matching the conditions with this model's values, or saves it as a new row when none match. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions.length == 0) return save();
        SQLiteDatabase db = LitePal.db(getClass());
        long last = -1;
        try (Cursor c = db.query(table(), new String[]{"id"}, conditions[0], LitePal.args(conditions), null, null, "id asc")) {
            while (c.moveToNext()) last = c.getLong(0);
        }
        if (last < 0) {
            baseObjId = 0;
            return save();
        }
        db.update(table(), LitePal.values(this), conditions[0], LitePal.args(conditions));
        assignId(last);
        return true;
    }

    public int updateAll(String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        return LitePal.db(getClass()).update(table(), LitePal.values(this), where, LitePal.args(conditions));
    }

    public int update(long id) {
        return LitePal.db(getClass()).update(table(), LitePal.values(this), "id = ?", new String[]{String.valueOf(id)});
    }

    public int delete() {
        if (!isSaved()) return 0;
        // Only this model's own row is deleted here, while LitePal's delete() also removes rows in
        // associated tables that link to it, and counts those rows in its result.
        int n = LitePal.db(getClass()).delete(table(), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return n;
    }
}
