// Stand-in for xUtils 2 (com.lidroid.xutils): a small working replacement, called members only.
package com.lidroid.xutils.db.sqlite;

/** A query on the table of an entity class: conditions, order, offset and limit. */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy = "";
    private int limit = -1;
    private int offset;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = " ORDER BY \"" + column + "\"" + (desc ? " DESC" : "");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The conditions, or null for every row. */
    public WhereBuilder getWhereBuilder() {
        return where;
    }

    /** The ORDER BY / LIMIT / OFFSET tail of the query. */
    public String getTail() {
        return orderBy + " LIMIT " + limit + " OFFSET " + offset;
    }
}
