/*
 * Builds XML element text from parallel arrays of attribute names and values. String values are
 * escaped through escapeXml, zero numbers may be hidden per attribute flag, and element content is
 * inserted as given.
 */
package com.dorsanex.util;

public class XmlUtils {
	public static String buildElement(String name, String[] attributeNames, Object[] attributeValues, String value) {
		// Every flag is true, so zero numbers are written rather than left empty.
		boolean[] attributeFlags = new boolean[attributeNames.length];
		for (int i = 0; i < attributeFlags.length; ++i) {
			attributeFlags[i] = true;
		}
		return buildElementWithFlags(name, attributeNames, attributeValues, attributeFlags, value);
	}

	public static String buildElementWithFlags(String name, String[] attributeNames, Object[] attributeValues, boolean[] attributeFlags, String value) {
		StringBuffer sb = new StringBuffer();
		sb.append("<");
		sb.append(name);
		// attributeValues and attributeFlags are indexed alongside attributeNames and must be at
		// least as long.
		for (int i = 0; i < attributeNames.length; ++i) {
			String attributeString = buildAttribute(attributeNames[i], attributeValues[i], attributeFlags[i]);
			// buildAttribute never returns null or empty, so every attribute is written, an empty
			// one as name="". For example, names {"n","c"}, values {"x",0} and flags {true,false}
			// give <e n="x" c=""/> when the content is empty.
			if (attributeString != null && attributeString.length() > 0) {
				sb.append(" ");
				sb.append(attributeString);
			}
		}
		// Null or empty content gives a self-closing tag. Otherwise the content sits unescaped on
		// its own line between the open and close tags.
		if (value == null || value.length() <= 0) {
			sb.append("/>");
		} else {
			sb.append(">\n");
			sb.append(value);
			sb.append("\n</");
			sb.append(name);
			sb.append(">");
		}
		return sb.toString();
	}

	public static String buildAttribute(String name, Object value, boolean showZero) {
		String stringValue = attributeValueString(value, showZero);
		if (stringValue != null && stringValue.length() > 0) {
			return name + "=\"" + stringValue + "\"";
		} else {
			return name + "=\"\"";
		}
	}

	public static String escapeXml(String string) {
		if (string == null || string.length() == 0) {
			return string;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < string.length(); ++i) {
			char c = string.charAt(i);
			if (c == '&') {
				sb.append("&amp;");
			} else if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else if (c == '"') {
				sb.append("&quot;");
			} else if (c == '\'') {
				sb.append("&#39;");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String attributeValueString(Object value, boolean showZero) {
		if (value == null) {
			return "";
		} else if (value instanceof String) {
			return escapeXml((String) value);
		} else if (value instanceof Number) {
			Number numberValue = (Number) value;
			// intValue truncates, so 0.4 also counts as zero and is hidden when showZero is false.
			if (showZero || numberValue.intValue() != 0) {
				return numberValue.toString();
			} else {
				return "";
			}
		} else {
			// Other types use toString without escaping.
			return value.toString();
		}
	}
}
