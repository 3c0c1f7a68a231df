/*
 * Holds one row of the community list; the type is fixed at construction, so a row never switches
 * between video and ad. The other fields are filled through setters from a stored document, and
 * the DocumentReference keeps a handle to the document the row came from.
 */
package com.solrivo.videodownloaderforfacebook.Community;

import com.google.firebase.firestore.DocumentReference;

/**
 * A row of the community list: a shared video (type 0) or an ad row (type 1).
 */
public class CommunityItem {

    private final int type;
    private String url;
    private String thumbnail;
    private String countryCode;
    private String userId;
    private int reportCount;
    private DocumentReference documentReference;

    /**
     * The no-argument constructor gives a video row of type 0.
     */
    public CommunityItem() {
        this(0);
    }

    public CommunityItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getReportCount() {
        return reportCount;
    }

    /** Takes the document's number (a Long), or null for none. */
    public void setReportCount(Object reportCount) {
        // The stored count arrives as a generic Number, so a Long 3 becomes the int 3, and a
        // missing field gives 0 instead of a NullPointerException from the cast.
        this.reportCount = reportCount == null ? 0 : ((Number) reportCount).intValue();
    }

    public DocumentReference getDocumentReference() {
        return documentReference;
    }

    public void setDocumentReference(DocumentReference documentReference) {
        this.documentReference = documentReference;
    }
}
