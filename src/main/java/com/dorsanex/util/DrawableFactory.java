/*
 * Builds view backgrounds in code from a Skin's colors and from dimension resources. Private
 * helpers make GradientDrawable shapes: fully rounded, rounded except one corner, or square, with
 * the last two given a white border. Public methods return these shapes directly or wrap them in a
 * StateListDrawable that shows a calendar_day_touch drawable while pressed. Each call builds fresh
 * shape and state-list objects.
 */
package com.dorsanex.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.dorsanex.R;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.model2.Skin;

public class DrawableFactory {

    // ============================================
    // Skin color getters
    // ============================================

    public static int getPrimaryColor(Skin skin, Context context) {
        // Primary, secondary and accent map to the skin's light, medium and heavy period colors.
        return skin.getPeriodLightColor(context);
    }

    public static int getSecondaryColor(Skin skin, Context context) {
        return skin.getPeriodMediumColor(context);
    }

    public static int getAccentColor(Skin skin, Context context) {
        return skin.getPeriodHeavyColor(context);
    }

    // ============================================
    // Gradient drawable helpers with white stroke
    // ============================================

    private static GradientDrawable createStrokedDrawable(int fillColor, Context context) {
        // Square rectangle with a white border. getDimensionPixelSize rounds the stroke dimension
        // to whole pixels.
        int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.white_border_stroke_width);
        int whiteColor = context.getResources().getColor(R.color.white);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, whiteColor);
        return drawable;
    }

    private static GradientDrawable createDayDrawable(int fillColor, Context context) {
        int radius = context.getResources().getDimensionPixelSize(R.dimen.day_corner_radius);
        // The stroke width and color match createStrokedDrawable, so rounded and square day cells
        // share one border.
        int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.white_border_stroke_width);
        int whiteColor = context.getResources().getColor(R.color.white);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // bottom-right corner stays square.
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, radius, radius});
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, whiteColor);
        return drawable;
    }

    public static StateListDrawable createPressableDrawable(Skin skin, Context context) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed entry must be added before WILD_CARD. A StateListDrawable uses the first
        // matching entry, and the wildcard matches every state, so if it came first the pressed
        // look would never show. Here pressing darkens the primary color.
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundedDrawable(skin.getColorPrimaryDark(context), context));
        drawable.addState(StateSet.WILD_CARD, createRoundedDrawable(skin.getColorPrimary(context), context));
        return drawable;
    }

    private static GradientDrawable createRoundedDrawable(int color, Context context) {
        // All four corners use one radius, given as eight equal x/y values.
        int radius = context.getResources().getDimensionPixelSize(R.dimen.home_parameters_corner_radius);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[] {radius, radius, radius, radius, radius, radius, radius, radius});
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Same rounded shape as createRoundedDrawable, but filled with the home background color and
     * with no pressed state.
     */
    public static GradientDrawable createBackgroundDrawable(Skin skin, Context context) {
        int radius = context.getResources().getDimensionPixelSize(R.dimen.home_parameters_corner_radius);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[] {radius, radius, radius, radius, radius, radius, radius, radius});
        drawable.setColor(skin.getHomeBackgroundColor(context));
        return drawable;
    }

    /**
     * Wraps any caller drawable so that calendar_day_touch replaces it while pressed.
     */
    public static StateListDrawable createTouchDrawable(Drawable drawable, Context context) {
        StateListDrawable drawable2 = new StateListDrawable();
        // The pressed drawable is loaded from resources on each call.
        drawable2.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(CyleviaResourceIds.calendar_day_touch));
        drawable2.addState(StateSet.WILD_CARD, drawable);
        return drawable2;
    }

    public static StateListDrawable createTouchDrawableVariant(Drawable drawable, Context context, boolean extraFlag) {
        // With extraFlag false the pressed drawable is calendar_day_touch_new; with it true the
        // call falls through to createTouchDrawable.
        if (!extraFlag) {
            StateListDrawable drawable2 = new StateListDrawable();
            drawable2.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(CyleviaResourceIds.calendar_day_touch_new));
            drawable2.addState(StateSet.WILD_CARD, drawable);
            return drawable2;
        }
        return createTouchDrawable(drawable, context);
    }

    // ============================================
    // Day drawables
    // ============================================

    public static StateListDrawable createDayTouchDrawable(Skin skin, Context context) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(CyleviaResourceIds.calendar_day_touch));
        // Unpressed, the day shows the light period color in the partly rounded, bordered shape.
        drawable.addState(StateSet.WILD_CARD, createDayDrawable(skin.getPeriodLightColor(context), context));
        return drawable;
    }

    public static StateListDrawable createDayTouchDrawableVariant(Skin skin, Context context, boolean extraFlag) {
        // extraFlag false gives the square bordered shape with calendar_day_touch_new. True gives
        // createDayTouchDrawable's rounded shape with calendar_day_touch. The secondary and
        // tertiary variants follow the same split.
        if (!extraFlag) {
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(CyleviaResourceIds.calendar_day_touch_new));
            drawable.addState(StateSet.WILD_CARD, createStrokedDrawable(skin.getPeriodLightColor(context), context));
            return drawable;
        }
        return createDayTouchDrawable(skin, context);
    }

    public static StateListDrawable createPrimarySolidDrawable(Skin skin, Context context) {
        // A single wildcard entry, so pressing does not change the look.
        return createSolidColorDrawable(skin.getPeriodLightColor(context));
    }

    public static StateListDrawable createSecondaryDrawable(Skin skin, Context context) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(CyleviaResourceIds.calendar_day_touch));
        // Same as the day drawable, but with the medium period color.
        drawable.addState(StateSet.WILD_CARD, createDayDrawable(skin.getPeriodMediumColor(context), context));
        return drawable;
    }

    public static StateListDrawable createSecondaryDrawableVariant(Skin skin, Context context, boolean extraFlag) {
        if (!extraFlag) {
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(CyleviaResourceIds.calendar_day_touch_new));
            // Medium color in the square bordered shape.
            drawable.addState(StateSet.WILD_CARD, createStrokedDrawable(skin.getPeriodMediumColor(context), context));
            return drawable;
        }
        return createSecondaryDrawable(skin, context);
    }

    public static StateListDrawable createTertiaryDrawable(Skin skin, Context context) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(CyleviaResourceIds.calendar_day_touch));
        // Heavy period color in the same partly rounded shape.
        drawable.addState(StateSet.WILD_CARD, createDayDrawable(skin.getPeriodHeavyColor(context), context));
        return drawable;
    }

    public static StateListDrawable createTertiaryDrawableVariant(Skin skin, Context context, boolean extraFlag) {
        if (!extraFlag) {
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(CyleviaResourceIds.calendar_day_touch_new));
            drawable.addState(StateSet.WILD_CARD, createStrokedDrawable(skin.getPeriodHeavyColor(context), context));
            return drawable;
        }
        return createTertiaryDrawable(skin, context);
    }

    public static StateListDrawable createTertiarySolidDrawable(Skin skin, Context context) {
        // Heavy-color counterpart of createPrimarySolidDrawable.
        return createSolidColorDrawable(skin.getPeriodHeavyColor(context));
    }

    private static StateListDrawable createSolidColorDrawable(int color) {
        StateListDrawable drawable = new StateListDrawable();
        // With only the wildcard entry, the state list always draws the ColorDrawable, yet it
        // still returns the StateListDrawable type the other day methods return.
        drawable.addState(StateSet.WILD_CARD, new ColorDrawable(color));
        return drawable;
    }

    /**
     * Same shape as createBackgroundDrawable, but filled with the skin's primary color.
     */
    public static GradientDrawable createTintedBackgroundDrawable(Skin skin, Context context) {
        int radius = context.getResources().getDimensionPixelSize(R.dimen.home_parameters_corner_radius);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[] {radius, radius, radius, radius, radius, radius, radius, radius});
        drawable.setColor(skin.getColorPrimary(context));
        return drawable;
    }

    public static GradientDrawable createCornerRadiusDrawable(Skin skin, Context context) {
        // Same fill as createTintedBackgroundDrawable, but the radius comes from corner_radius
        // instead of home_parameters_corner_radius.
        int radius = context.getResources().getDimensionPixelSize(R.dimen.corner_radius);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[] {radius, radius, radius, radius, radius, radius, radius, radius});
        drawable.setColor(skin.getColorPrimary(context));
        return drawable;
    }
}
