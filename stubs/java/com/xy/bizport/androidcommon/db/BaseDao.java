/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: a table's data access. On first use the
 * subclass declares its columns in createTable with the table's stored version (0 when new), which
 * is then stored. Only the table's columns are written, JSON values as their text; rows come back
 * as JSONObjects.
 */
package com.xy.bizport.androidcommon.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xy.bizport.androidcommon.db.criteria.Criteria;
import com.xy.bizport.androidcommon.db.generator.Column;
import com.xy.bizport.androidcommon.db.generator.Table;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDao {

    private static final String VERSION_TABLE = "tb_table_version";

    protected final Table table;
    private final DatabaseManager databaseManager;
    private boolean prepared;

    public BaseDao(DatabaseManager databaseManager, String tableName) {
        this.databaseManager = databaseManager;
        this.table = new Table(tableName);
    }

    protected abstract int getTableVersion();

    protected abstract void createTable(DatabaseManager databaseManager, int oldVersion) throws Exception;

    protected synchronized SQLiteDatabase database() {
        SQLiteDatabase database = databaseManager.getDatabase();
        if (!prepared) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + VERSION_TABLE
                    + " (name TEXT PRIMARY KEY, version INTEGER)");
            int oldVersion = 0;
            try (Cursor cursor = database.rawQuery("SELECT version FROM " + VERSION_TABLE
                    + " WHERE name = ?", new String[]{table.getName()})) {
                if (cursor.moveToFirst())
                    oldVersion = cursor.getInt(0);
            }
            try {
                createTable(databaseManager, oldVersion);
            } catch (Exception exception) {
                throw new IllegalStateException("cannot create " + table.getName(), exception);
            }
            ContentValues version = new ContentValues();
            version.put("name", table.getName());
            version.put("version", getTableVersion());
            database.insertWithOnConflict(VERSION_TABLE, null, version, SQLiteDatabase.CONFLICT_REPLACE);
            prepared = true;
        }
        return database;
    }

    public JSONObject findById(Object id) {
        List<JSONObject> rows = select(byPrimaryKey(id), null, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<JSONObject> query(Criteria criteria) {
        return select(criteria, null, null);
    }

    public List<JSONObject> query(QueryBuilder builder) {
        return select(builder.where, builder.orderBy, builder.limit);
    }

    public void insertOrUpdate(JSONObject model) {
        insertOrUpdate(model, byPrimaryKey(Criteria.MODEL_VALUE));
    }

    /**
     * Updates the rows that the criteria match, a "?" value taking the model's own value of that
     * column; inserts the model when none matches.
     */
    public void insertOrUpdate(JSONObject model, Criteria criteria) {
        ContentValues values = toValues(model);
        SQLiteDatabase database = database();
        if (database.update(table.getName(), values, criteria.toSQL(), criteria.arguments(model)) == 0)
            database.insertOrThrow(table.getName(), null, values);
    }

    public void insertOrUpdate(JSONArray models, Criteria criteria) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < models.length(); i++)
            list.add(models.getJSONObject(i));
        insertOrUpdate(list, criteria);
    }

    public void insertOrUpdate(List<JSONObject> models, Criteria criteria) {
        beginTransaction();
        try {
            for (JSONObject model : models)
                insertOrUpdate(model, criteria);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void deleteById(Object id) {
        delete(byPrimaryKey(id));
    }

    public void delete(Criteria criteria) {
        database().delete(table.getName(), criteria.toSQL(), criteria.arguments(null));
    }

    public String maxString(String column) {
        try (Cursor cursor = database().rawQuery("SELECT MAX(" + column + ") FROM " + table.getName(), null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void beginTransaction() {
        database().beginTransaction();
    }

    public void setTransactionSuccessful() {
        database().setTransactionSuccessful();
    }

    public void endTransaction() {
        database().endTransaction();
    }

    private Criteria byPrimaryKey(Object id) {
        database(); // declares the columns
        for (Column column : table.getColumns()) {
            if (column.isPrimaryKey())
                return Criteria.equals(column.getName(), id);
        }
        throw new IllegalStateException(table.getName() + " has no primary key");
    }

    private List<JSONObject> select(Criteria where, String orderBy, String limit) {
        List<JSONObject> rows = new ArrayList<>();
        try (Cursor cursor = database().query(table.getName(), null,
                where == null ? null : where.toSQL(), where == null ? null : where.arguments(null),
                null, null, orderBy, limit)) {
            while (cursor.moveToNext())
                rows.add(toJSON(cursor));
        }
        return rows;
    }

    private ContentValues toValues(JSONObject model) {
        ContentValues values = new ContentValues();
        for (Column column : table.getColumns()) {
            String name = column.getName();
            Object value = model.opt(name);
            if (value == null)
                continue;
            if (value == JSONObject.NULL)
                values.putNull(name);
            else if (value instanceof Integer || value instanceof Long)
                values.put(name, ((Number) value).longValue());
            else if (value instanceof Number)
                values.put(name, ((Number) value).doubleValue());
            else
                values.put(name, value.toString());
        }
        return values;
    }

    private static JSONObject toJSON(Cursor cursor) {
        JSONObject row = new JSONObject();
        try {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row.put(cursor.getColumnName(i), cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row.put(cursor.getColumnName(i), cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException ignore) {
        }
        return row;
    }
}
