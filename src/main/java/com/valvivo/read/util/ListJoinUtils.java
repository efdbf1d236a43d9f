package com.valvivo.read.util;

import java.util.List;

/**
 * Joins lists into the comma-separated text the posts and uploads use.
 */
public class ListJoinUtils {

    /**
     * "a,b,c"; an empty list gives "".
     */
    public static String join(List<String> list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }

    /**
     * The picked file paths as one text, the same form as join; "" when none is picked.
     */
    public static String joinPaths(List<String> paths) {
        return join(paths);
    }
}
