/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: a TEXT column.
 */
package com.xy.bizport.androidcommon.db.generator;

public class TextColumn extends Column {

    public TextColumn(String name) {
        super(name, "TEXT");
    }
}
