// Stand-in for tamir7 Contacts (com.github.tamir7.contacts, not served by the registry):
// one phone number of a contact.
package com.github.tamir7.contacts;

public final class PhoneNumber {
    private final String number;

    PhoneNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
