/*
 * Walks every drawable field of the generated R class and, for each one that CyleviaResourceIds
 * also declares under the same name, checks that the two ids match, that the id's resource entry
 * carries that name and that a drawable loads from it. Fields without a counterpart are skipped,
 * and the number checked must pass a floor.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LayerDrawable;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The drawables the code names by CyleviaResourceIds numbers resolve to the placeholder of that name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawablesTest {

    @Test
    public void holderNumbersResolveToTheDrawableOfThatName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int checked = 0;
        for (Field field : R.drawable.class.getFields()) {
            Field holder;
            try {
                // A missing field of that name throws NoSuchFieldException, which only skips this
                // drawable.
                holder = CyleviaResourceIds.class.getField(field.getName());
            } catch (NoSuchFieldException notPinned) {
                continue;
            }
            // Both are static int fields, so getInt is passed null.
            int id = holder.getInt(null);
            assertEquals(field.getName(), id, field.getInt(null));
            // Dots in the entry name become underscores before comparing, since a Java field name
            // can hold none.
            assertEquals(field.getName(), context.getResources().getResourceEntryName(id).replace('.', '_'));
            assertNotNull(field.getName(), context.getDrawable(id));
            checked++;
        }
        // More than 700 must match, so an empty or mostly skipped walk fails.
        assertTrue("drawables checked: " + checked, checked > 700);
        assertTrue(context.getDrawable(CyleviaResourceIds.robot_smile_animation) instanceof AnimationDrawable);
        assertTrue(context.getDrawable(CyleviaResourceIds.other_calendars_badge) instanceof LayerDrawable);
        assertNotNull(BitmapFactory.decodeResource(context.getResources(), CyleviaResourceIds.calendar_ovulation));
    }
}
