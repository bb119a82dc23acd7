package com.brileto.colorphonecallscreen.util;

import com.brileto.colorphonecallscreen.model.ContactItem;

import java.util.Comparator;

// Sorts by key, with "#" entries placed last
public class SortKeyComparator implements Comparator<ContactItem> {
    @Override
    public int compare(ContactItem contactItem, ContactItem contactItem2) {
        // getSortLetter must not return null for either item, or these calls throw.
        if (contactItem.getSortLetter().equals(contactItem2.getSortLetter())) {
            return 0;
        }
        if (contactItem2.getSortLetter().equals("#")) {
            return -1;
        }
        if (contactItem.getSortLetter().equals("#")) {
            return 1;
        }
        return contactItem.getSortLetter().compareTo(contactItem2.getSortLetter());
    }
}
