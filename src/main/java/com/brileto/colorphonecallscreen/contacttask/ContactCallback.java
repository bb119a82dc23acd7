/*
 * Main-thread callback that receives the contact ContactLoader found, which may be null.
 */
package com.brileto.colorphonecallscreen.contacttask;

import com.brileto.colorphonecallscreen.model.ContactItem;

public interface ContactCallback {

    void onLoaded(ContactItem contactItem);

}
