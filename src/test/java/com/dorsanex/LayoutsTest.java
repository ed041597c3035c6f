/*
 * Inflates every layout file under src/main/res/layout on a bare AppCompatActivity themed with
 * AppTheme. The test collects every failure so that one run reports them all.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the app inflates with the app theme, custom views and all. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The theme must be set before the inflater is taken so that theme attributes in the
        // layouts resolve.
        Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        String[] names = new File("src/main/res/layout").list();
        for (String file : names) {
            String name = file.replace(".xml", "");
            // Finds the layout id by reflection from the file name. A file with no matching R
            // field throws here and fails the test outright instead of being collected.
            int id = R.layout.class.getField(name).getInt(null);
            try {
                // The FrameLayout parent lets root layout params resolve while attachToRoot false
                // leaves the view unattached.
                View root = inflater.inflate(id, new FrameLayout(activity), false);
                assertNotNull(name, root);
            } catch (RuntimeException e) {
                failed.add(name + ": " + e);
            }
        }
        assertEquals(failed.toString(), 0, failed.size());
        // Guards against passing with an empty or wrong directory, since the path is relative to
        // the working directory.
        assertTrue(names.length > 150);
    }
}
