/*
 * A tracked record: a date, a TrackableItem type and generic float, string and int slots, plus a
 * primary key and an owning profile key. It can be filled from an XML element's attributes and
 * written back as an element by describe(). It is copied with its date duplicated. COLUMN_NAMES
 * names the same slots, plus the two keys, as table columns.
 */
package com.dorsanex.model2;

import com.dorsanex.util.XmlUtils2;
import org.w3c.dom.Element;

public class Record implements Cloneable {
    /**
     * Twelve names matching the fields below, keys first; intnullvalue is the one int slot typed
     * Integer.
     */
    public final static String[] COLUMN_NAMES = new String[] { "pk", "profilepk", "date", "type", "floatvalue", "stringvalue", "intvalue", "intvalue2", "intvalue3", "stringvalue2", "stringvalue3", "intnullvalue"};

    private long pk, profilePk;
    private SimpleDate date;
    private TrackableItem type;
    private float floatValue;
    private String stringValue, stringValue2, stringValue3;
    private int intValue, intValue2, intValue3;
    /**
     * Integer rather than int, so an unset value can be null, unlike the three int slots that
     * default to 0.
     */
    private Integer intNullValue;

    public Record() {

    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public void setProfilePk(long profilePk) {
        this.profilePk = profilePk;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public void setStringValue2(String stringValue2) {
        this.stringValue2 = stringValue2;
    }

    public void setStringValue3(String stringValue3) {
        this.stringValue3 = stringValue3;
    }

    public void setType(TrackableItem type) {
        this.type = type;
    }

    /**
     * The three arrays are parallel by index, so a slot added here needs an entry at the same
     * position in all three. pk and profilePk are not written, and readAttributes reads the same
     * attribute names back.
     */
    public String describe() {
        return XmlUtils2.buildElement("Record", new String[] { "date", "type", "floatValue", "stringValue", "stringValue2", "stringValue3", "intValue", "intValue2", "intValue3", "intNullValue" },
                new Object[] { date, type, floatValue, stringValue, stringValue2, stringValue3, intValue, intValue2, intValue3, intNullValue },
                new boolean[] { true, true, false, true, true, true, false, false, false, true }, null);
    }

    /**
     * If clone() throws, this prints the stack trace and returns null, so callers get no
     * exception.
     */
    public Record copy()  {
        try {
            return (Record) clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public SimpleDate getDate() {
        return date;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() copies every field shallowly. The date is then replaced by its own clone,
        // so the copy holds a separate SimpleDate, while type and the strings stay shared
        // references.
        Record copy = (Record)super.clone();
        if (getDate() != null) {
            copy.setDate((SimpleDate) getDate().clone());
        } else {
            copy.setDate(null);
        }
        return copy;
    }

    public float getFloatValue() {
        return floatValue;
    }

    public Integer getIntNullValue() {
        return intNullValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public int getIntValue2() {
        return intValue2;
    }

    public int getIntValue3() {
        return intValue3;
    }

    public long getPk() {
        return pk;
    }

    public long getProfilePk() {
        return profilePk;
    }

    public String getStringValue() {
        return stringValue;
    }

    public String getStringValue2() {
        return stringValue2;
    }

    public String getStringValue3() {
        return stringValue3;
    }

    public TrackableItem getType() {
        return type;
    }

    /**
     * Overwrites every field except pk and profilePk, so reusing a Record leaves no values from an
     * earlier element.
     */
    public void readAttributes(Element root) {
        String dateStr, typeStr, floatStr;

        // Element.getAttribute returns an empty string, not null, for a missing attribute, which
        // is why the checks below test the length as well as null.
        dateStr = root.getAttribute("date");
        typeStr = root.getAttribute("type");
        floatStr = root.getAttribute("floatValue");

        // The string slots test hasAttribute instead, so an attribute that is present but empty
        // stays "" while an absent one becomes null.
        if (root.hasAttribute("stringValue")) {
            stringValue = root.getAttribute("stringValue");
        } else stringValue = null;
        if (root.hasAttribute("stringValue2")) {
            stringValue2 = root.getAttribute("stringValue2");
        } else stringValue2 = null;
        if (root.hasAttribute("stringValue3")) {
            stringValue3 = root.getAttribute("stringValue3");
        } else stringValue3 = null;

        if (dateStr != null && dateStr.length() > 0)
            date = SimpleDate.parse(dateStr);
        else
            date = null;
        // Failures from TrackableItem.valueOf and from the Float and Integer parses below are not
        // caught. A malformed attribute ends the read part way, with the earlier fields already
        // overwritten.
        if (typeStr != null && typeStr.length() > 0)
            type = TrackableItem.valueOf(typeStr);
        else
            type = null;
        if (floatStr != null && floatStr.length() > 0) {
            floatValue = Float.valueOf(floatStr);
        } else floatValue = 0f;

        // A missing or empty int attribute becomes 0, so an absent value and a stored 0 read the
        // same. Example: intValue="" gives 0, and intValue="7" gives 7.
        String intValueStr = root.getAttribute("intValue");
        if (intValueStr != null && intValueStr.length() > 0) {
            intValue = Integer.valueOf(intValueStr);
        } else intValue = 0;

        String intValue2Str = root.getAttribute("intValue2");
        if (intValue2Str != null && intValue2Str.length() > 0) {
            intValue2 = Integer.valueOf(intValue2Str);
        } else intValue2 = 0;

        String intValue3Str = root.getAttribute("intValue3");
        if (intValue3Str != null && intValue3Str.length() > 0) {
            intValue3 = Integer.valueOf(intValue3Str);
        } else intValue3 = 0;

        // Unlike the three int slots, this one becomes null when absent, keeping "no value"
        // distinct from 0.
        String intNullValueStr = root.getAttribute("intNullValue");
        if (intNullValueStr != null && intNullValueStr.length() > 0) {
            intNullValue = Integer.valueOf(intNullValueStr);
        } else intNullValue = null;

    }

    public void setDate(SimpleDate date) {
        this.date = date;
    }

    public void setFloatValue(float floatValue) {
        this.floatValue = floatValue;
    }

    public void setIntNullValue(Integer intNullValue) {
        this.intNullValue = intNullValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public void setIntValue2(int intValue2) {
        this.intValue2 = intValue2;
    }

    public void setIntValue3(int intValue3) {
        this.intValue3 = intValue3;
    }

    /**
     * Only the XML attributes fill the record, so pk and profilePk stay 0 until they are set.
     */
    public Record(Element root) {
        this();
        readAttributes(root);
    }

    /**
     * getTrackableItem, getId and getProfileId return the same fields as getType, getPk and
     * getProfilePk.
     */
    public TrackableItem getTrackableItem() {
        return type;
    }

    public long getId() {
        return pk;
    }

    public long getProfileId() {
        return profilePk;
    }

    /**
     * The measured value (temperature in kelvin, weight in kilograms); for notes above 0 when set.
     */
    public float getValue() {
        return floatValue;
    }

    /**
     * Returns the same field as getStringValue2.
     */
    public String getSecondStringValue() {
        return stringValue2;
    }
}
