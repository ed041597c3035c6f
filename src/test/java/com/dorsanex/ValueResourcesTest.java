/*
 * Checks resources under a bare Application, as set by the Config annotation. Each skin style is
 * looked up by name through reflection on R.style and must define every colour in SKIN_ATTRS plus
 * a header logo. The main menu is inflated by its MenuIds number into a PopupMenu's menu, and its
 * items are checked for their titles and layered icons.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.LayerDrawable;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Skins and menus as the code reaches them: themes by R.style, menus by their MenuIds numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValueResourcesTest {

    /**
     * The order is relied on below: index 0 is read as the primary colour, and indexes 5 and 6
     * (medium and forecast period colours) must differ.
     */
    private static final int[] SKIN_ATTRS = {
        R.attr.colorPrimary, R.attr.activityBackgroundColor, R.attr.homeParametersBackgroundColor,
        R.attr.homeViewPeriodColor, R.attr.periodLightColor, R.attr.periodMediumColor,
        R.attr.periodForecastColor, R.attr.periodHeavyColor,
    };

    @Test
    public void everySkinSetsItsColoursAndTheSkinsDiffer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Set<Integer> primaries = new HashSet<>();
        // The names are Skin01 to Skin30 from the format, so i = 0 gives Skin01 and i = 29 gives
        // Skin30, with Skin99 in the last of the 31 slots.
        String[] names = new String[31];
        for (int i = 0; i < 30; i++) names[i] = String.format("Skin%02d", i + 1);
        names[30] = "Skin99";
        for (String name : names) {
            // A name with no matching style makes getField throw NoSuchFieldException, which fails
            // the test.
            int style = R.style.class.getField(name).getInt(null);
            TypedArray values = context.obtainStyledAttributes(style, SKIN_ATTRS);
            for (int i = 0; i < SKIN_ATTRS.length; i++) {
                assertTrue(name + " attr " + i, values.hasValue(i));
            }
            // A missing colour has already failed above, so the default of 0 is never what gets
            // collected here.
            primaries.add(values.getColor(0, 0));
            assertNotEquals(name, values.getColor(5, 0), values.getColor(6, 0));
            values.recycle();
            TypedArray logo = context.obtainStyledAttributes(style, new int[] {R.attr.headerLogo});
            assertNotEquals(name, 0, logo.getResourceId(0, 0));
            logo.recycle();
        }
        // The set reaches 31 only when no two of the 31 skins share a primary colour.
        assertEquals(31, primaries.size());
    }

    @Test
    public void mainMenuInflatesByItsNumberWithBadgeIcons() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        Menu menu = new PopupMenu(context, new TextView(context)).getMenu();
        new android.view.MenuInflater(context).inflate(MenuIds.main_menu, menu);
        // Four items in all; the two badge items are read as LayerDrawable, and
        // action_switch_calendar's layers must include one with the ic_badge id.
        assertEquals(4, menu.size());
        assertEquals(context.getString(R.string.today), menu.findItem(R.id.action_today).getTitle().toString());
        assertTrue(menu.findItem(R.id.action_inbox).getIcon() instanceof LayerDrawable);
        LayerDrawable badge = (LayerDrawable) menu.findItem(R.id.action_switch_calendar).getIcon();
        assertTrue(badge.findDrawableByLayerId(R.id.ic_badge) != null);
    }
}
