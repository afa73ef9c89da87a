/*
 * Renders nested values as compact text in which empty, zero and false values disappear.
 */
package analytics;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class ObjectFormatter {
    /**
     * Recursive worker. depth is 0 for the top-level value and grows by one for each nested map or
     * list.
     */
    private static String formatValue(Object value, int depth) {
        // Past ten levels of nesting, it returns an error marker instead of recursing further.
        if (depth > 10) {
            return "ERROR: Recursive toString calls";
        } else if (value == null) {
            return "";
        } else {
            if (value instanceof String) {
                String string = (String) value;
                if (TextUtils.isEmpty(string)) {
                    return "";
                }
                return string;
            } else if (!(value instanceof Integer)) {
                if (value instanceof Long) {
                    if (((Long) value).longValue() == 0) {
                        return "";
                    }
                } else if (value instanceof Double) {
                    if (((Double) value).doubleValue() == 0.0d) {
                        return "";
                    }
                } else if (value instanceof Boolean) {
                    if (!((Boolean) value).booleanValue()) {
                        return "";
                    }
                } else if (!(value instanceof List)) {
                    // Maps must have non-null, mutually comparable String keys, because TreeMap
                    // sorts them and each key is cast to String.
                    if (value instanceof Map) {
                        int start = 0;
                        boolean braceOpened = false;
                        StringBuilder sb = new StringBuilder();
                        // Iterating a TreeMap copy gives key order. For example, {b=1, a=0,
                        // c={x=true}} formats as "b=1, c={x=true}": a=0 formats empty and is
                        // dropped.
                        for (Object item : new TreeMap((Map) value).entrySet()) {
                            Map.Entry entry = (Map.Entry) item;
                            String formatValue = formatValue(entry.getValue(), depth + 1);
                            if (!TextUtils.isEmpty(formatValue)) {
                                // Nested maps get braces, but only once an entry is kept, so a
                                // nested map whose values are all empty formats as "" and is
                                // itself dropped by its parent.
                                if (depth > 0 && !braceOpened) {
                                    sb.append("{");
                                    start = sb.length();
                                    braceOpened = true;
                                }
                                // start marks where entries begin, so the separator goes only
                                // between entries and never before the first.
                                if (sb.length() > start) {
                                    sb.append(", ");
                                }
                                sb.append((String) entry.getKey());
                                sb.append('=');
                                sb.append(formatValue);
                            }
                        }
                        if (braceOpened) {
                            sb.append("}");
                        }
                        return sb.toString();
                    }
                    // Values of any other type use their own toString with no filtering.
                    return value.toString();
                } else {
                    StringBuilder sb = new StringBuilder();
                    // Nested lists are bracketed even when empty; top-level lists are not.
                    if (depth > 0) {
                        sb.append("[");
                    }
                    int start = sb.length();
                    // Unlike map entries, empty elements are kept, so a nested list [0, 1] formats
                    // as "[, 1]".
                    for (Object next : (List) value) {
                        if (sb.length() > start) {
                            sb.append(", ");
                        }
                        sb.append(formatValue(next, depth + 1));
                    }
                    if (depth > 0) {
                        sb.append("]");
                    }
                    return sb.toString();
                }
            } else if (((Integer) value).intValue() == 0) {
                return "";
            }
            return value.toString();
        }
    }

    /**
     * Entry point; starts at depth 0, so the outer map or list gets no braces or brackets.
     */
    public static String format(Object value) {
        return formatValue(value, 0);
    }
}
