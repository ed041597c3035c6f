/*
 * Turns XML text into Profile objects, each with its list of Record entries. parse encodes the
 * string as UTF-8 and builds a DOM, disallowing doctype declarations where the parser supports
 * that. readProfiles then walks every Profile element and the Record elements beneath it.
 * Malformed XML fails the whole call, while a bad record is only skipped.
 */
package com.dorsanex.sync;

import com.dorsanex.model2.Profile;
import com.dorsanex.model2.Record;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ProfileXmlParser {
    public ProfileXmlParser() {
    }

    public static List<Profile> parse(String xml) throws IOException, ParserConfigurationException, SAXException {
        InputStream stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Rejects any DOCTYPE in the input; a parser that lacks this feature throws here, and
            // parsing then continues with default settings.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // The platform parser does not support this feature
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document dom = db.parse(stream);

        return readProfiles(dom);
    }

    private static List<Profile> readProfiles(Document dom) {
        Element docEle = dom.getDocumentElement();
        // getElementsByTagName matches descendants at any depth in document order, so Profile
        // elements need not be direct children of the root; the same holds for Record elements
        // under each profile.
        NodeList profileNodes = docEle.getElementsByTagName("Profile");
        List<Profile> profileList = new ArrayList<Profile>(profileNodes.getLength());

        for (int i = 0; i < profileNodes.getLength(); i++) {
            Element profileEl = (Element)profileNodes.item(i);
            Profile profile = new Profile(profileEl);
            profileList.add(profile);

            NodeList recordNodes = profileEl.getElementsByTagName("Record");
            List<Record> recordList = new ArrayList<Record>(recordNodes.getLength());
            profile.setEntries(recordList);
            for (int j = 0; j < recordNodes.getLength(); j++) {
                Element recordEl = (Element)recordNodes.item(j);
                try {
                    Record entry = new Record(recordEl);
                    // Records whose getType returns null are dropped. An exception from the Record
                    // constructor is printed and skips only that record, whereas an exception from
                    // the Profile constructor is not caught and aborts the parse.
                    if (entry.getType() != null) {
                        recordList.add(entry);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return profileList;
    }
}
