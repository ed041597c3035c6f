/*
 * Builds XML element text by plain string concatenation. createElement calls buildElement, which
 * formats each attribute through formatAttribute, valueToString and escapeXml. Attributes whose
 * formatted value is empty are left out. The three arrays are read by the same index, so each must
 * be at least as long as attributeNames.
 */
package com.dorsanex.util;

public class XmlUtils2 {

    public static String createElement(String name, String[] attributeNames, Object[] attributeValues, String value) {
        int n = attributeNames.length;
        // Setting every flag to true keeps numeric zeros in the output, for example id="0".
        boolean[] writeZeroValues = new boolean[n];
        for (int i = 0; i < n; i++) {
            writeZeroValues[i] = true;
        }
        return buildElement(name, attributeNames, attributeValues, writeZeroValues, value);
    }

    public static String buildElement(String name, String[] attributeNames, Object[] attributeValues, boolean[] writeZero, String value) {
        StringBuffer buf = new StringBuffer();
        buf.append("<");
        buf.append(name);
        for (int i = 0; i < attributeNames.length; i++) {
            String str = formatAttribute(attributeNames[i], attributeValues[i], writeZero[i]);
            if (str != null && str.length() > 0) {
                buf.append(" ").append(str);
            }
        }
        // The body is inserted without escaping. A null or empty body produces a self-closing tag,
        // such as "<item/>".
        if (value != null && value.length() > 0) {
            buf.append(">\n");
            buf.append(value);
            buf.append("\n</");
            buf.append(name);
            buf.append(">");
        } else {
            buf.append("/>");
        }
        return buf.toString();
    }

    public static String formatAttribute(String name, Object value, boolean writeZeroValues) {
        String str = valueToString(value, writeZeroValues);
        // Null values and empty strings produce "", which buildElement skips.
        if (str != null && str.length() > 0) {
            return name + "=\"" + str + "\"";
        }
        return "";
    }

    public static String escapeXml(String s) {
        // A null or empty input is returned unchanged. Otherwise each special character becomes an
        // entity, so "a<b" becomes "a&lt;b".
        if (s != null && s.length() != 0) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (ch == '&') {
                    buf.append("&amp;");
                } else if (ch == '<') {
                    buf.append("&lt;");
                } else if (ch == '>') {
                    buf.append("&gt;");
                } else if (ch == '"') {
                    buf.append("&quot;");
                } else if (ch == '\'') {
                    buf.append("&#39;");
                } else {
                    buf.append(ch);
                }
            }
            return buf.toString();
        }
        return s;
    }

    public static String valueToString(Object value, boolean writeZeroValues) {
        String str = "";
        if (value == null) {
            str = "";
        } else if (value instanceof String) {
            String s = (String) value;
            str = escapeXml(s);
        } else if (value instanceof Number) {
            Number num = (Number) value;
            // The zero test uses intValue(), so 0.5 with writeZeroValues false is dropped, while
            // 2.5 is written as "2.5".
            if (writeZeroValues || num.intValue() != 0) {
                str = num.toString();
            } else {
                str = "";
            }
        } else {
            // Values that are neither strings nor numbers use toString() and are not escaped.
            str = value.toString();
        }
        return str;
    }
}
