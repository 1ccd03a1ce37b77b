/*
 * Holds one contact entry (name, phone, id and owning user id). It can be read from JSON, written
 * back to JSON with the same keys, and passed through a Parcel. The JSON keys in the constructor
 * and in toJsonObject must stay identical for a round trip to keep all four values.
 */
package com.evtator.smartpark_as.groupmanager;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsList implements Parcelable {

    public static final Creator<ContactsList> CREATOR = new Creator<ContactsList>()
    {
        @Override
        public ContactsList createFromParcel(Parcel source) {
            return new ContactsList(source);
        }

        @Override
        public ContactsList[] newArray(int size) {
            return new ContactsList[size];
        }
    };

    private String contactsName;
    private String contactsPhone;
    private int id;
    private int userId;

    public void setContactsName(String contactsName) {
        this.contactsName = contactsName;
    }
    public String getContactsName() {
        return contactsName;
    }
    
    public void setContactsPhone(String contactsPhone) {
        this.contactsPhone = contactsPhone;
    }
    public String getContactsPhone() {
        return contactsPhone;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }
    
    public void setUserId(int userId) {
        this.userId = userId;
    }
    public int getUserId() {
        return userId;
    }

    public ContactsList(JSONObject json)
    {
        // A null object leaves the strings null and the ids 0.
        if (json == null)
        {
            return;
        }
        contactsName = json.optString("contactsName");
        contactsPhone = json.optString("contactsPhone");
        id = json.optInt("id");
        userId = json.optInt("userId");
    }

    /**
     * Builds a new object with the same four keys the constructor reads. In org.json, putting a
     * null value removes the key, so a contact with no name or phone comes out without that key.
     */
    public JSONObject toJsonObject(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("contactsName", contactsName);
            obj.put("contactsPhone", contactsPhone);
            obj.put("id", id);
            obj.put("userId", userId);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the same order as the reads in the Parcel constructor below.
        dest.writeString(this.contactsName);
        dest.writeString(this.contactsPhone);
        dest.writeInt(this.id);
        dest.writeInt(this.userId);
    }

    protected ContactsList(Parcel in) {
        this.contactsName = in.readString();
        this.contactsPhone = in.readString();
        this.id = in.readInt();
        this.userId = in.readInt();
    }


}
