/*
 * Simple holder filled through setters; nothing is checked or derived. photoId is a boxed Long, so
 * it can stay null.
 */
package utils.objects;

/**
 * A contact of the phone's address book: its name, first phone number, sort key (the name's
 * spelling the list is sorted and indexed by), photo id and lookup key.
 */
public class ContactBean {
    private String desplayName;
    private String phoneNum;
    /**
     * Sorting and section indexing of the contact list use this, not the display name.
     */
    private String sortKey;
    private Long photoId;
    private String lookUpKey;

    public String getDesplayName() {
        return desplayName;
    }

    public void setDesplayName(String desplayName) {
        this.desplayName = desplayName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }
}
