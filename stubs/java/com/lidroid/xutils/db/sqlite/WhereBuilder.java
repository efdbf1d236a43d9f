// Stand-in for xUtils 2 (com.lidroid.xutils): a small working replacement, called members only.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A WHERE clause of conditions "column op ?" joined with AND; op is "=", "!=", "<", ">" or "in"
 * (an array or a list of values). The values stay bound parameters.
 */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append("", column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append(" AND ", column, op, value);
    }

    private WhereBuilder append(String joint, String column, String op, Object value) {
        sql.append(joint).append('"').append(column).append("\" ");
        if ("in".equalsIgnoreCase(op)) {
            List<?> items = value instanceof Object[] ? Arrays.asList((Object[]) value) : (List<?>) value;
            sql.append("IN (");
            for (int i = 0; i < items.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.add(String.valueOf(items.get(i)));
            }
            sql.append(')');
        } else {
            sql.append(op).append(" ?");
            args.add(String.valueOf(value));
        }
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
