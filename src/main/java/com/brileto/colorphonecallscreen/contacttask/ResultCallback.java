/*
 * Completion callback for contact tasks: a success flag plus an entity that may be null.
 */
package com.brileto.colorphonecallscreen.contacttask;

import com.brileto.colorphonecallscreen.model.ResourceEntity;

public interface ResultCallback {

    void onResult(boolean isSuccess, ResourceEntity contact);

}
