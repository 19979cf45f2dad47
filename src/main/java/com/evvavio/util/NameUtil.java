/*
 * Converts between camel case and underscore form one character at a time; neither method changes
 * the first character.
 */
package com.evvavio.util;

public class NameUtil {

    /**
     * 驼峰转下划线: userName -> user_name
     */
    public static String humpToUnderline(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            // The length check keeps a leading capital, so "UserName" becomes "User_name", and
            // "userID" becomes "user_i_d".
            if (Character.isUpperCase(c) && sb.length() > 0) {
                sb.append('_').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 下划线转驼峰: user_name -> userName
     */
    public static String underlineToHump(String name) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : name.toCharArray()) {
            // A leading underscore is kept ("_id" stays "_id"); repeated underscores collapse
            // ("a__b" gives "aB"), and a trailing underscore is dropped.
            if (c == '_' && sb.length() > 0) {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }
}
