/*
 * Replacement for LitePal 1.x's org.litepal.crud.DataSupport (the library is served by no package
 * registry): save / findAll / deleteAll over Android's SQLite. The database name, version and the
 * mapped classes come from assets/litepal.xml. Each mapped class is a table named after the class,
 * with an "id" row key and one column per declared non-static field of a simple type; a field whose
 * type is another mapped class is a foreign key column "<type>_id" (lower case), written by save()
 * and, as in LitePal, not loaded back by findAll. A field named "id" (int or long) gets the row key.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {

    private static final String ID = "id";

    private static Helper sHelper;

    /**
     * The row key once saved, 0 before.
     */
    private long baseObjId;

    /**
     * Inserts this object as a new row, or updates its row when it was saved or read before.
     *
     * @return false when the database refused it
     */
    public synchronized boolean save() {
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field field : columnFields(getClass())) {
                if (isIdField(field)) {
                    idField = field;
                    continue;
                }
                Object value = field.get(this);
                if (isMapped(field.getType())) {
                    long foreignId = value == null ? 0 : ((DataSupport) value).baseObjId;
                    if (foreignId > 0) {
                        values.put(foreignKey(field.getType()), foreignId);
                    }
                } else {
                    putValue(values, columnName(field), value);
                }
            }
            String table = tableName(getClass());
            if (baseObjId > 0) {
                db.update(table, values, ID + " = ?", new String[]{String.valueOf(baseObjId)});
            } else {
                long rowId = db.insertOrThrow(table, null, values);
                baseObjId = rowId;
                if (idField != null) {
                    setId(idField, this, rowId);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * All rows of the class's table, or the rows with the given ids; an empty list for none.
     */
    public static synchronized <T> List<T> findAll(Class<T> modelClass, long... ids) {
        String selection = null;
        String[] selectionArgs = null;
        if (ids != null && ids.length > 0) {
            StringBuilder in = new StringBuilder();
            selectionArgs = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                in.append(i == 0 ? "?" : ",?");
                selectionArgs[i] = String.valueOf(ids[i]);
            }
            selection = ID + " in (" + in + ")";
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = getDatabase().query(tableName(modelClass), null, selection, selectionArgs,
                null, null, ID);
        try {
            List<Field> fields = columnFields(modelClass);
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                long rowId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                ((DataSupport) model).baseObjId = rowId;
                for (Field field : fields) {
                    if (isIdField(field)) {
                        setId(field, model, rowId);
                    } else if (!isMapped(field.getType())) {
                        readValue(cursor, field, model);
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + modelClass.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Deletes all rows of the class's table, or those matching conditions: a where clause with ?
     * placeholders followed by their values.
     *
     * @return the number of rows deleted
     */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        String whereClause = null;
        String[] whereArgs = null;
        if (conditions != null && conditions.length > 0) {
            whereClause = conditions[0];
            whereArgs = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return getDatabase().delete(tableName(modelClass), whereClause, whereArgs);
    }

    // ---------------------------------------------------------------------------------------

    private static String tableName(Class<?> modelClass) {
        // Tables keep the exact simple class name here, and columns keep the field name. LitePal
        // by default lowercases table and column names unless litepal.xml sets a cases tag, which
        // this stub's config reader never looks at.
        return modelClass.getSimpleName();
    }

    private static String columnName(Field field) {
        return field.getName();
    }

    private static String foreignKey(Class<?> associatedClass) {
        return associatedClass.getSimpleName().toLowerCase() + "_" + ID;
    }

    private static boolean isIdField(Field field) {
        return ID.equalsIgnoreCase(field.getName())
                && (field.getType() == int.class || field.getType() == long.class);
    }

    private static boolean isMapped(Class<?> type) {
        return DataSupport.class.isAssignableFrom(type);
    }

    /**
     * Declared non-static fields of a simple type or of a mapped class, made accessible.
     */
    private static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())
                    || columnType(field.getType()) == null && !isMapped(field.getType())) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    /**
     * The SQLite column type of a simple Java type, null for any other type.
     */
    private static String columnType(Class<?> type) {
        // Only these types become columns in this stub. LitePal also stores fields such as short
        // and java.util.Date, which are skipped here and never saved or read.
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "integer";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "real";
        }
        if (type == String.class) {
            return "text";
        }
        return null;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else {
            values.put(column, (String) value);
        }
    }

    private static void readValue(Cursor cursor, Field field, Object model) throws IllegalAccessException {
        int index = cursor.getColumnIndex(columnName(field));
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(model, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(model, cursor.getLong(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        } else if (type == double.class || type == Double.class) {
            field.set(model, cursor.getDouble(index));
        } else if (type == float.class || type == Float.class) {
            field.set(model, cursor.getFloat(index));
        } else {
            field.set(model, cursor.getString(index));
        }
    }

    private static void setId(Field idField, Object model, long rowId) throws IllegalAccessException {
        if (idField.getType() == int.class) {
            idField.setInt(model, (int) rowId);
        } else {
            idField.setLong(model, rowId);
        }
    }

    private static String createTable(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("create table if not exists ")
                .append(tableName(modelClass)).append(" (").append(ID)
                .append(" integer primary key autoincrement");
        for (Field field : columnFields(modelClass)) {
            if (isIdField(field)) {
                continue;
            }
            if (isMapped(field.getType())) {
                sql.append(", ").append(foreignKey(field.getType())).append(" integer");
            } else {
                sql.append(", ").append(columnName(field)).append(' ').append(columnType(field.getType()));
            }
        }
        return sql.append(')').toString();
    }

    /**
     * The database of the current application context, opened (and its tables created) on first
     * use.
     */
    private static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (sHelper == null || sHelper.context != context) {
            sHelper = new Helper(context);
        }
        return sHelper.getWritableDatabase();
    }

    private static class Helper extends SQLiteOpenHelper {

        final Context context;
        private final List<String> mappings;

        Helper(Context context) {
            this(context, new LitePalConfig(context));
        }

        private Helper(Context context, LitePalConfig config) {
            super(context, config.dbName, null, config.version);
            this.context = context;
            this.mappings = config.mappings;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version change here only runs "create table if not exists". Newly mapped classes
            // get their tables, but existing tables keep their old columns. LitePal itself also
            // adds and drops columns on upgrade to match the current model classes.
            createTables(db);
        }

        private void createTables(SQLiteDatabase db) {
            for (String className : mappings) {
                try {
                    db.execSQL(createTable(Class.forName(className)));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("litepal.xml maps a missing class " + className, e);
                }
            }
        }
    }

    /**
     * assets/litepal.xml: &lt;dbname value&gt;, &lt;version value&gt;, &lt;list&gt;&lt;mapping class&gt;.
     */
    private static class LitePalConfig {

        String dbName;
        int version = 1;
        final List<String> mappings = new ArrayList<String>();

        LitePalConfig(Context context) {
            try {
                InputStream in = context.getAssets().open("litepal.xml");
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, "UTF-8");
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                            event = parser.next()) {
                        if (event != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String name = parser.getName();
                        if ("dbname".equals(name)) {
                            dbName = parser.getAttributeValue(null, "value");
                        } else if ("version".equals(name)) {
                            version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                        } else if ("mapping".equals(name)) {
                            mappings.add(parser.getAttributeValue(null, "class"));
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read assets/litepal.xml", e);
            }
            if (dbName == null) {
                throw new IllegalStateException("assets/litepal.xml has no dbname");
            }
            if (!dbName.endsWith(".db")) {
                dbName = dbName + ".db";
            }
        }
    }
}
