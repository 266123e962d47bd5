/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: an INTEGER column.
 */
package com.xy.bizport.androidcommon.db.generator;

public class IntegerColumn extends Column {

    public IntegerColumn(String name) {
        super(name, "INTEGER");
    }
}
