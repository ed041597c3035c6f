/*
 * Builds XML text for syncing profiles. One group of methods makes small diff documents that add,
 * replace or remove profile attributes, whole profiles or single records, each selecting the
 * target profile by its cloudId. toXml and toXmlAlternate export a full profile list. Every method
 * fills a StringBuffer and returns its text, appending values from Profile and Record as they are
 * returned.
 */
package com.dorsanex.sync;

import com.dorsanex.model2.Profile;
import com.dorsanex.model2.Record;

import java.util.List;

public class XmlDiffBuilder {
    public static String addDiff(Profile profile, String[] attribs) {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<diff>");
        for (int i = 0; i < attribs.length; i++) {
            String param = attribs[i];
            String value = profile.getParamValue(param);
            if (value != null) {
                sb.append("<add sel=\"//*/Profile[@cloudId='");
                sb.append(profile.getCloudId());
                sb.append("']\" type=\"@").append(param).append("\">");

                sb.append(value);
                sb.append("</add>");
            }
        }
        sb.append("</diff>");
        return sb.toString();
    }

    /**
     * Unlike addDiff, the attribute is part of the sel path itself, so the element's text replaces
     * the existing value of that attribute on the matching profile.
     */
    public static String replaceDiff(Profile profile, String[] attribs) {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<diff>");
        for (int i = 0; i < attribs.length; i++) {
            String param = attribs[i];
            String value = profile.getParamValue(param);
            if (value != null) {
                sb.append("<replace sel=\"//*/Profile[@cloudId='");
                sb.append(profile.getCloudId());
                sb.append("']/@").append(param).append("\">");

                sb.append(value);
                sb.append("</replace>");
            }
        }
        sb.append("</diff>");
        return sb.toString();
    }


    public static String profileDiff(Profile profile, boolean add, boolean remove) {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<diff>");
        // add takes precedence when both flags are true; with both false the diff is empty.
        if (add) {
            sb.append("<add sel=\"CyleVia\">");
            // The body comes from localizeParamValue called with an empty string, whereas toXml
            // passes the profile's record lines to the same method.
            sb.append(profile.localizeParamValue(""));
            sb.append("</add>");
        } else if (remove) {
            sb.append("<remove msel=\"//*/Profile[@cloudId='");
            sb.append(profile.getCloudId());
            sb.append("']\"/>");
        }
        sb.append("</diff>");
        return sb.toString();
    }

    public static String recordDiff(boolean add, Record entry, String profileCloudId) {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<diff>");
        // Additions are inserted under the profile matched by cloudId. Removals match a record
        // under it by both its date string and its type's enum name, so a null date or type throws
        // NullPointerException here.
        if (add) {
            sb.append("<add sel=\"//*/Profile[@cloudId='");
            sb.append(profileCloudId).append("']\">");
            sb.append(entry.describe());
            sb.append("</add>");
        } else {
            sb.append("<remove msel=\"//*/Profile[@cloudId='");
            sb.append(profileCloudId);
            sb.append("']/Record[@date='");
            sb.append(entry.getDate().toString());
            sb.append("' and @type='");
            sb.append(entry.getType().name());
            sb.append("']\"/>");
        }
        sb.append("</diff>");

        return sb.toString();
    }

    /**
     * Each profile becomes one line indented by two spaces. Its records are rendered by describe
     * on lines indented by four spaces, and that block goes to localizeParamValue. A profile with
     * a null entry list passes an empty string.
     */
    public static String toXml(List<Profile> profiles) {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<WomanLog>\n");
        for (int i = 0; i < profiles.size(); i++) {
            Profile profile = profiles.get(i);
            StringBuffer sb2 = new StringBuffer();
            List<Record> entries = profile.getEntries();
            if (entries != null) {
                for (int j = 0; j < entries.size(); j++) {
                    Record entry = entries.get(j);
                    sb2.append("    " + entry.describe() + "\n");
                }
            }
            sb.append("  " + profile.localizeParamValue(sb2.toString()) + "\n");
        }
        sb.append("</WomanLog>\n");
        return sb.toString();
    }

    /**
     * Same layout as toXml, but the record block is passed to localizeParam instead of
     * localizeParamValue.
     */
    public static String toXmlAlternate(List<Profile> profiles) {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<WomanLog>\n");
        for (int i = 0; i < profiles.size(); i++) {
            Profile profile = profiles.get(i);
            StringBuffer sb2 = new StringBuffer();
            List<Record> entries = profile.getEntries();
            if (entries != null) {
                for (int j = 0; j < entries.size(); j++) {
                    Record entry = entries.get(j);
                    sb2.append("    " + entry.describe() + "\n");
                }
            }
            sb.append("  " + profile.localizeParam(sb2.toString()) + "\n");
        }
        sb.append("</WomanLog>\n");
        return sb.toString();
    }
}
