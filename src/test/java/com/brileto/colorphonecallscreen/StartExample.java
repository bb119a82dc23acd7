package com.brileto.colorphonecallscreen;

import android.widget.TextView;

import com.brileto.colorphonecallscreen.activities.HomeAc;
import com.brileto.colorphonecallscreen.model.ResourceEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as the launcher does and prints what the home screen shows. Not
 * part of the test run: see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        HomeAc home = AppDriver.startHome().get();
        System.out.println("HomeAc: " + ((TextView) home.findViewById(R.id.title)).getText());
        for (ResourceEntity row : AppDriver.homeRows(home)) {
            System.out.println(row.getType() == 1011 ? "  [notification access row]" : "  " + row.getName());
        }
    }
}
