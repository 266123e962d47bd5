/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: a column of a table to create.
 */
package com.xy.bizport.androidcommon.db.generator;

public abstract class Column {

    private final String name;
    private final String type;
    private boolean primaryKey;
    private boolean notNull;
    private boolean autoIncrement;
    private Long defaultValue;

    protected Column(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public Column primaryKey() {
        primaryKey = true;
        return this;
    }

    public Column notNull() {
        notNull = true;
        return this;
    }

    public Column autoIncrement() {
        autoIncrement = true;
        return this;
    }

    public Column defaultValue(Long value) {
        defaultValue = value;
        return this;
    }

    public String getName() {
        return name;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    String definition() {
        StringBuilder sql = new StringBuilder(name).append(' ').append(type);
        if (primaryKey)
            sql.append(" PRIMARY KEY");
        if (autoIncrement)
            sql.append(" AUTOINCREMENT");
        if (notNull)
            sql.append(" NOT NULL");
        if (defaultValue != null)
            sql.append(" DEFAULT ").append(defaultValue);
        return sql.toString();
    }
}
