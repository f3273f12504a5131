// Stand-in for tamir7 Contacts (com.github.tamir7.contacts, not served by the registry):
// one contact of the device's address book.
package com.github.tamir7.contacts;

import java.util.ArrayList;
import java.util.List;

public final class Contact {
    private final Long id;
    private final String displayName;
    private final String photoUri;
    private final List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();

    Contact(Long id, String displayName, String photoUri) {
        this.id = id;
        this.displayName = displayName;
        this.photoUri = photoUri;
    }

    void addPhoneNumber(PhoneNumber number) {
        phoneNumbers.add(number);
    }

    public Long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public String getPhotoUri() {
        return photoUri;
    }
}
