/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: a query's where clause, order and page.
 */
package com.xy.bizport.androidcommon.db;

import com.xy.bizport.androidcommon.db.criteria.Criteria;

public class QueryBuilder {

    Criteria where;
    String orderBy;
    String limit;

    public QueryBuilder where(Criteria where) {
        this.where = where;
        return this;
    }

    public QueryBuilder descWith(String column) {
        this.orderBy = column + " DESC";
        return this;
    }

    public QueryBuilder limit(int limit, int offset) {
        this.limit = offset + "," + limit;
        return this;
    }
}
