/*
 * Static string helpers with no shared state.
 */
package com.talvitia.utils;

import java.util.Collection;

public class StringUtil
{
    public static boolean isEmptyOrNull(String str)
    {
        return str == null || str.length() == 0;
    }

    public static String join(Collection<?> items, String separator)
    {
        StringBuilder sb = new StringBuilder();
        String sep = "";
        for (Object item : items)
        {
            sb.append(sep).append(item);
            // The separator is set only after the first item, so ["a","b"] with "," gives a,b and
            // an empty collection gives "".
            sep = separator;
        }
        return sb.toString();
    }
}
