/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: a where clause whose values go to SQL as
 * parameters. A value "?" stands for a model's own value of that column (see BaseDao.insertOrUpdate).
 */
package com.xy.bizport.androidcommon.db.criteria;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Criteria {

    public static final String MODEL_VALUE = "?";

    private final String clause;
    private final List<String> columns = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    private Criteria(String clause) {
        this.clause = clause;
    }

    private static Criteria compare(String column, String operator, Object value) {
        Criteria criteria = new Criteria(column + " " + operator + " ?");
        criteria.columns.add(column);
        criteria.values.add(value);
        return criteria;
    }

    public static Criteria equals(String column, Object value) {
        return compare(column, "=", value);
    }

    public static Criteria notEquals(String column, Object value) {
        return compare(column, "<>", value);
    }

    public static Criteria greater(String column, Object value) {
        return compare(column, ">", value);
    }

    public Criteria and(Criteria other) {
        Criteria criteria = new Criteria("(" + clause + ") AND (" + other.clause + ")");
        criteria.columns.addAll(columns);
        criteria.columns.addAll(other.columns);
        criteria.values.addAll(values);
        criteria.values.addAll(other.values);
        return criteria;
    }

    public String toSQL() {
        return clause;
    }

    /**
     * The parameters, a "?" value taken from the model (null for a plain query).
     */
    public String[] arguments(JSONObject model) {
        String[] arguments = new String[values.size()];
        for (int i = 0; i < arguments.length; i++) {
            Object value = values.get(i);
            if (model != null && MODEL_VALUE.equals(value))
                value = model.optString(columns.get(i));
            arguments[i] = String.valueOf(value);
        }
        return arguments;
    }
}
