/*
 * Carries one sync record as a mutable bean of string fields plus a long key, with COLUMN_NAMES
 * giving a lowercase column name for each field. Counts and dates are kept as strings, with no
 * parsing or checks. clone gives a field-by-field copy.
 */
package com.dorsanex.model2;

public class SyncRecord implements Cloneable {
    /**
     * Fourteen names, one per field and in field order from pk to clientId; reordering either side
     * breaks the match for any code that pairs them by index.
     */
    public static final String[] COLUMN_NAMES = new String[]{
            "pk", "commentenglish", "commentlocale", "changedata", "operationtype", "objecttype",
            "recordtype", "recorddate", "cloudid", "profilecount", "recordcount", "mindate", "maxdate", "clientid"};
    private long pk;
    /**
     * Both comment fields start null, as do the other string fields, which have no initializer.
     */
    private String commentEnglish = null;
    private String commentLocale = null;
    private String changeData;
    private String operationType;

    private String objectType;
    private String recordType;
    private String recordDate;
    private String cloudId;
    /**
     * Held as text; nothing here checks that it contains a number.
     */
    private String profileCount;
    private String recordCount;
    /**
     * Dates are plain strings and no format is enforced here.
     */
    private String minDate;
    private String maxDate;
    private String clientId;

    public void setMinDate(String minDate) {
        this.minDate = minDate;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public void setProfileCount(String profileCount) {
        this.profileCount = profileCount;
    }

    public void setRecordCount(String recordCount) {
        this.recordCount = recordCount;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getChangeData() {
        return changeData;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Object.clone copies each field; because every field is a long or an immutable String, the
     * copy shares nothing that can change. Implementing Cloneable keeps super.clone from throwing
     * CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getCommentEnglish() {
        return commentEnglish;
    }

    public String getCommentLocale() {
        return commentLocale;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public String getMinDate() {
        return minDate;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getOperationType() {
        return operationType;
    }

    public long getPk() {
        return pk;
    }

    public String getProfileCount() {
        return profileCount;
    }

    public String getRecordCount() {
        return recordCount;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setChangeData(String changeData) {
        this.changeData = changeData;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void setCommentEnglish(String commentEnglish) {
        this.commentEnglish = commentEnglish;
    }

    public void setCommentLocale(String commentLocale) {
        this.commentLocale = commentLocale;
    }

    public void setMaxDate(String maxDate) {
        this.maxDate = maxDate;
    }
}
