/*
 * Rewrites sort clauses into column form: the last space splits the name from the direction, and
 * plain names go through NameUtil.humpToUnderline.
 */
package com.evvavio.util;

public class MapperUtil {

    /**
     * "userName desc" -> "user_name DESC": 字段转为列名, 方向大写; 表达式如 count(id) 保持不变
     */
    public static String fiexdSortby(Class<?> beanClass, String sortby) {
        String s = sortby.trim();
        // Example: in "createTime desc" the space at index 10 gives the name createTime and the
        // direction " DESC", so the result is "create_time DESC"; "stars" on its own has no
        // direction.
        int space = s.lastIndexOf(' ');
        String name = space == -1 ? s : s.substring(0, space).trim();
        String direction = space == -1 ? "" : " " + s.substring(space + 1).toUpperCase();
        // Names that contain a parenthesis, such as count(userId), are kept as written.
        if (name.indexOf('(') == -1) {
            name = NameUtil.humpToUnderline(name);
        }
        return name + direction;
    }

    public static String[] fiexdSortby(Class<?> beanClass, String[] sortby) {
        String[] fixed = new String[sortby.length];
        for (int i = 0; i < sortby.length; i++) {
            fixed[i] = fiexdSortby(beanClass, sortby[i]);
        }
        return fixed;
    }
}
