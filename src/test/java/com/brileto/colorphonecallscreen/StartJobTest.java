/*
 * Starts the home activity through AppDriver and checks the title and the bundled theme list. Rows
 * of type 1011 are left out of the count, so exactly 17 named themes must remain, among them
 * "Golden Chain" and "Neon".
 */
package com.brileto.colorphonecallscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brileto.colorphonecallscreen.activities.HomeAc;
import com.brileto.colorphonecallscreen.model.ResourceEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @After
    public void reset() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void startOpensHomeListingTheBundledThemes() throws Exception {
        HomeAc home = AppDriver.startHome().get();
        List<String> names = new ArrayList<>();
        for (ResourceEntity row : AppDriver.homeRows(home)) {
            // Type 1011 marks a row that is not a bundled theme; StartExample prints it as the
            // notification access row.
            if (row.getType() != 1011) {
                names.add(row.getName());
            }
        }
        assertEquals("Color Call Screen", ((TextView) home.findViewById(R.id.title)).getText().toString());
        assertEquals(17, names.size());
        assertTrue(names.contains("Golden Chain") && names.contains("Neon"));
    }
}
