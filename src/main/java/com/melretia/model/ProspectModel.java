/*
 * Holds one saved prospect: the contact's name, number and address, the outlet name, a note, when
 * it was saved and its image references. Every field is read only, and the class is Serializable
 * so a prospect can be written whole.
 */
package com.melretia.model;

import java.io.Serializable;
import java.util.List;

/**
 * One saved prospect (possible new outlet). prospectDateTime is "yyyyMMddHHmmssSSS".
 */
public class ProspectModel implements Serializable {

    private int prospectId;
    private String contactName;
    private String contactNumber;
    private String note;
    private String contactAddress;
    private String outletName;
    /**
     * Because the format is fixed width, digits only and most significant part first,
     * String.compareTo on two such values orders them by time.
     */
    private String prospectDateTime;
    private List<String> prospectImage;

    public int getProspectId() {
        return prospectId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getNote() {
        return note;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public String getOutletName() {
        return outletName;
    }

    public String getProspectDateTime() {
        return prospectDateTime;
    }

    public List<String> getProspectImage() {
        return prospectImage;
    }
}
