/*
 * Vertical LinearLayout forming one tappable button for a single ParameterType. The constructor
 * inflates the day_button_view layout, picks the icon and label for the type, and hides the label
 * on small screens. The owner then calls updateState whenever the day's data changes. That call
 * sets the enabled flag on every child and picks the background, tint and action badge. The tint
 * color is read from the skin once, at construction.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.model2.ParameterType;
import com.dorsanex.util.AppUtil;

public class DayButtonView extends LinearLayout {

    /**
     * Public so callers can reach the inner layout directly, for example to attach listeners.
     */
    public RelativeLayout dayButtonLayout;
    private ParameterType type;
    private RelativeLayout rootLayout;
    private TextView label;
    private ImageView icon;
    private ImageView iconBackground;
    private ImageView actionIcon;
    /**
     * Tint applied to the icon and background; read once, so it does not follow a later skin
     * change.
     */
    private int tintColor;

    public DayButtonView(Context context, ParameterType parameterType) {
        super(context);
        this.tintColor = ((MainApplication) context.getApplicationContext()).getDataStore().getSkin().getTintColor(context);
        this.type = parameterType;
        setOrientation(VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Weight 1 lets sibling buttons in a LinearLayout parent share its space evenly.
        params.weight = 1.0f;
        setLayoutParams(params);
        // Inflated without attaching, so the child views can be set up before addView adds the
        // root.
        rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.day_button_view, this, false);
        label = (TextView) rootLayout.findViewById(R.id.text_parameter);
        icon = (ImageView) rootLayout.findViewById(R.id.image_parameter_icon);
        iconBackground = (ImageView) rootLayout.findViewById(R.id.image_parameter_icon_background);
        actionIcon = (ImageView) rootLayout.findViewById(R.id.image_parameter_action);
        dayButtonLayout = (RelativeLayout) rootLayout.findViewById(R.id.layout_day_button);

        updateIcon();
        addView(rootLayout);
        // No default case: a type not listed here keeps whatever label text the layout defines.
        switch (type) {
            case START_PERIOD: {
                label.setText(R.string.start_period);
                break;
            }
            case END_PERIOD: {
                label.setText(R.string.end_period);
                break;
            }
            case BBT: {
                label.setText(R.string.bmt);
                break;
            }
            case SYMPTOMS: {
                label.setText(R.string.symptoms);
                break;
            }
            case PILL: {
                label.setText(R.string.pill);
                break;
            }
            case WEIGHT: {
                label.setText(R.string.weight);
                break;
            }
            case MOOD: {
                label.setText(R.string.mood);
                break;
            }
            case SEX: {
                label.setText(R.string.sex);
                break;
            }
            case NOTE: {
                label.setText(R.string.note);
                break;
            }
            case CERVICAL_MUCUS: {
                label.setText(R.string.cervical_mucus);
                break;
            }
            case OVULATION_DATE: {
                label.setText(R.string.ovulation_date);
                break;
            }
            case OVULATION_TEST: {
                label.setText(R.string.ovulation_test);
                break;
            }
            case PREGNANCY_TEST: {
                label.setText(R.string.pregnancy_test);
                break;
            }
            case BLOOD_PRESSURE: {
                label.setText(R.string.blood_pressure);
                break;
            }
        }

        // The label has a fixed 10.5 dp size; on screens reported as "small" it is removed from
        // layout, leaving just the icon.
        AppUtil.setTextSizeDp(label, 10.5f);
        if (AppUtil.getScreenSizeName(context).equals("small")) {
            label.setVisibility(GONE);
        }

    }

    /**
     * Each listed type always uses its "active" image; enabled and filled state change only the
     * color filters and background, in updateState.
     */
    private void updateIcon() {
        switch (type) {
            case START_PERIOD: {
                icon.setImageResource(CyleviaResourceIds.day_start_period_active);
                break;
            }
            case END_PERIOD: {
                icon.setImageResource(CyleviaResourceIds.day_end_period_active);
                break;
            }
            case BBT: {
                icon.setImageResource(CyleviaResourceIds.day_bmt_active);
                break;
            }
            case SYMPTOMS: {
                icon.setImageResource(CyleviaResourceIds.day_symptoms_active);
                break;
            }
            case PILL: {
                icon.setImageResource(CyleviaResourceIds.day_pills_active);
                break;
            }
            case WEIGHT: {
                icon.setImageResource(CyleviaResourceIds.day_weight_active);
                break;
            }
            case MOOD: {
                icon.setImageResource(CyleviaResourceIds.day_moods_active);
                break;
            }
            case SEX: {
                icon.setImageResource(CyleviaResourceIds.day_sex_active);
                break;
            }
            case NOTE: {
                icon.setImageResource(CyleviaResourceIds.day_note_active);
                break;
            }
            case CERVICAL_MUCUS: {
                icon.setImageResource(CyleviaResourceIds.day_cervical_mucus_active);
                break;
            }
            case OVULATION_DATE: {
                icon.setImageResource(CyleviaResourceIds.day_ovulation_date_active);
                break;
            }
            case OVULATION_TEST: {
                icon.setImageResource(CyleviaResourceIds.day_ovulation_test_active);
                break;
            }
            case PREGNANCY_TEST: {
                icon.setImageResource(CyleviaResourceIds.day_pregnancy_test_active);
                break;
            }
            case BLOOD_PRESSURE: {
                icon.setImageResource(CyleviaResourceIds.day_blood_pressure_active);
                break;
            }
        }
    }

    /**
     * The enabled flag goes to the view and every child so their state-dependent drawables agree.
     * Disabled wins over every other flag. Enabled and filled gives a tinted icon and background
     * with no badge. Enabled and not filled gives an untinted icon on the tinted active
     * background, plus a badge chosen from editable and removable.
     */
    public void updateState(boolean filled, boolean editable, boolean removable, boolean enabled) {
        super.setEnabled(enabled);

        rootLayout.setEnabled(enabled);
        label.setEnabled(enabled);
        icon.setEnabled(enabled);
        iconBackground.setEnabled(enabled);
        actionIcon.setEnabled(enabled);
        dayButtonLayout.setEnabled(enabled);

        if (enabled) {
            label.setTextColor(Color.BLACK);
            if (filled) {
                iconBackground.setImageResource(CyleviaResourceIds.day_button_);
                iconBackground.setColorFilter(tintColor);
                icon.setColorFilter(tintColor);
                // A filled button shows no action badge, whatever editable and removable say.
                actionIcon.setImageDrawable(null);
            } else {
                icon.setColorFilter(null);
                iconBackground.setImageResource(CyleviaResourceIds.day_button_active);
                iconBackground.setColorFilter(tintColor);
                // Editable beats removable: with both true the edit badge is shown, and the remove
                // badge appears only when removable alone is true.
                if (removable && !editable) {
                    actionIcon.setImageResource(CyleviaResourceIds.day_button_remove);
                    actionIcon.setColorFilter(null);
                } else {
                    if (editable) {
                        actionIcon.setImageResource(CyleviaResourceIds.day_button_edit);
                        actionIcon.setColorFilter(null);
                    } else {
                        actionIcon.setImageDrawable(null);
                        actionIcon.setColorFilter(null);
                    }
                }
            }
        } else {
            // Disabled state grays the background and label and drops the badge and icon tint,
            // ignoring filled, editable and removable.
            icon.setColorFilter(null);
            iconBackground.setImageResource(CyleviaResourceIds.day_button_2);
            iconBackground.setColorFilter(Color.LTGRAY);
            actionIcon.setImageDrawable(null);
            actionIcon.setColorFilter(null);
            label.setTextColor(Color.LTGRAY);
        }
    }

}
