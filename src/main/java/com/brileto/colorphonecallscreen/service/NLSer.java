/*
 * Notification listener service whose posted and removed callbacks have empty bodies, so each
 * notification is ignored.
 */
package com.brileto.colorphonecallscreen.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class NLSer extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }
}
