package com.evtator.smartpark_as.groupmanager.contact;

/**
 * A maintainer who can be picked for a site: name, phone (contact) and user id.
 */
public class ContactItem implements java.io.Serializable {
    public String name;
    public String contact;
    public int id;
    public boolean checked;

    public ContactItem(String name, String contact, int id) {
        this.name = name;
        this.contact = contact;
        this.id = id;
    }
}
