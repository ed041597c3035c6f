/*
 * Builds a tappable grid for recording a cervical mucus observation into a MucusSet: a day row
 * with one column per MucusFertility value, then a header row and an options row for each
 * MucusCategory, all sharing those columns. initView creates every view once, filling dayViews and
 * observationViews with the labels to recolor and rowLayouts with each column's cells. Tapping a
 * day cell sets the set's type and tapping an option toggles that observation; both then call
 * refresh, which recolors labels from the set and shades the column matching its first type.
 * setCervicalMucus swaps the set the clicks edit and refreshes.
 */
package com.dorsanex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.R;
import com.dorsanex.icons.CervicalMucusResources;
import com.dorsanex.model2.CervicalMucus;
import com.dorsanex.model2.MucusFertility;
import com.dorsanex.model2.MucusCategory;
import com.dorsanex.model2.Skin;
import com.dorsanex.model2.MucusSet;
import com.dorsanex.util.AppUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Form laid out as rows: one day row with one column per MucusFertility value, then, for each
 * MucusCategory, a header row and an options row with the same columns. Selecting a type shades
 * its whole column across every row.
 */
public class CervicalMucusView extends LinearLayout {
    /**
     * Screen density, read in both constructors before initView because the layout helpers convert
     * dp values to pixels with it.
     */
    private float density;
    private Hashtable<MucusFertility, TextView> dayViews;
    private Hashtable<CervicalMucus, TextView> observationViews;
    /**
     * For each fertility value, the cells forming its column: the day cell first, then one options
     * cell per category in category order; refresh shades them together.
     */
    private Hashtable<MucusFertility, List<ViewGroup>> rowLayouts;
    private Context context;

    private Skin theme;
    /**
     * The set that taps mutate in place and getCervicalMucus returns; listeners read this field at
     * click time, so after setCervicalMucus they edit the new set.
     */
    private MucusSet cervicalMucus;

    public CervicalMucusView(Context context, Skin theme){
        super(context);
        this.density = getResources().getDisplayMetrics().density;
        this.context = context;
        initView(theme);
    }
    public CervicalMucusView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.density = getResources().getDisplayMetrics().density;
        this.context = context;
        initView(Skin.DEFAULT);
    }

    /**
     * Column cell with weight 1 so cells in a row share its width equally. Callers pass index > 0
     * and index < last, so with three values the first gets only a right margin, the middle both
     * and the last only a left, leaving a 2dp gap between neighbours and none at the outer edges.
     */
    private ViewGroup createCellLayout(boolean applyMarginLeft, boolean applyMarginRight) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        if (applyMarginLeft) {
            layoutParams.leftMargin = (int) Math.round(1.0 * density);
        }
        if (applyMarginRight) {
            layoutParams.rightMargin = (int) Math.round(1.0 * density);
        }
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(layoutParams);

        return linearLayout;
    }

    /**
     * Shows the first label, then, if the alternate string differs, waits for the first layout
     * pass; if the text wrapped onto more than one line it swaps in the alternate in bold with a
     * line break after every hyphen, so "a-b" shows as "a-" over "b".
     */
    private TextView createLabel(final int labelResId, final int altLabelResId) {
        final String label = getContext().getString(labelResId);
        final String altLabel = getContext().getString(altLabelResId);

        final TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);

        textView.setText(labelResId);
        // Landscape uses the smaller size 10 instead of 13 so labels fit the shorter rows.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppUtil.setTextSize(textView, 10);
        } else {
            AppUtil.setTextSize(textView, 13);
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        int padding = (int) Math.round(1.0 * density);
        textView.setPadding(0, padding, 0, padding);
        // Identical strings, as for observation labels which pass the same id twice, need no wrap
        // check.
        if (!label.equals(altLabel)) {
            ViewTreeObserver vto = textView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = textView.getViewTreeObserver();
                    // Removed on its first call so the check runs once; otherwise every later
                    // layout pass would re-run it.
                    obs.removeGlobalOnLayoutListener(this);
                    if (textView.getLineCount() > 1) {
                        String multiLineAltLabel = altLabel.replace("-", "-<br/>");
                        textView.setText(Html.fromHtml("<b>" + multiLineAltLabel + "</b>"));
                    }
                }
            });
        }
        return textView;
    }

    /**
     * wc true gives a row as tall as its content; false gives weight 1, so the options rows split
     * the height left over by the day and header rows equally.
     */
    private ViewGroup createRowLayout(boolean wc) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams;
        if (wc) {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
        }
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        int padding = (int) Math.round(1.0 * density);
        linearLayout.setPadding(0, padding, 0, padding);
        return linearLayout;
    }

    private void initView(Skin theme) {
        // Starts from a new empty set; the final refresh makes the colors match it.
        this.cervicalMucus = new MucusSet();
        this.theme = theme;
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        dayViews = new Hashtable<>();
        observationViews = new Hashtable<>();
        rowLayouts = new Hashtable<>();

        // day row

        final ViewGroup dayRow = createRowLayout(true);
        addView(dayRow);

        MucusFertility[] values = MucusFertility.values();
        for (int i = 0; i < values.length; i++) {
            MucusFertility cm = values[i];

            List<ViewGroup> rows = new ArrayList<>();
            rowLayouts.put(cm, rows);

            ViewGroup cellLayout = this.createCellLayout(i > 0, i < values.length - 1);
            dayRow.addView(cellLayout);
            // The day cell becomes the first entry of this column's list.
            rows.add(cellLayout);

            // The subcell is what receives taps; the outer cell is what carries the column
            // shading.
            ViewGroup subcell = getSubCellView();
            cellLayout.addView(subcell);

            // 3dp vertical padding
            int verticalPadding = (int) Math.round(3.0 * density);

            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(CervicalMucusResources.getDayCervicalMucusRes(cm));
            imageView.setPadding(0, verticalPadding, 0, verticalPadding);
            subcell.addView(imageView);

            int cervicalMucusRes = CervicalMucusResources.getCervicalMucusRes(cm);
            int cervicalMucusSepRes = CervicalMucusResources.getCervicalMucusSepRes(cm);

            TextView day = createLabel(cervicalMucusRes, cervicalMucusSepRes);
            // The tag carries the value to the click handler, which reads it back from the tapped
            // view.
            subcell.setTag(cm);
            subcell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MucusFertility cm = (MucusFertility) v.getTag();
                    cervicalMucus.setType(cm);
                    refresh();
                }
            });
            
            dayViews.put(cm, day);
            subcell.addView(day);
        }

        // category rows

        MucusCategory[] categories = MucusCategory.values();
        for (MucusCategory category : categories) {
            ViewGroup cellRow = this.createRowLayout(true);
            addView(cellRow);

            // Without side margins the header cell fills its row as a single colored band titling
            // the options row below it.
            ViewGroup headerCellLayout = this.createCellLayout(false, false);
            headerCellLayout.setBackgroundColor(this.theme.getColorPrimary(getContext()));
            cellRow.addView(headerCellLayout);

            ViewGroup subcell = getSubCellView();
            headerCellLayout.addView(subcell);

            TextView textView = new TextView(getContext());
            textView.setTextColor(Color.parseColor("#ffffff"));
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                AppUtil.setTextSize(textView, 10);
            } else {
                AppUtil.setTextSize(textView, 13);
            }
            textView.setText(category.getLabelResId());
            subcell.addView(textView);

            // observation options

            final ViewGroup optionsRow = this.createRowLayout(false);
            addView(optionsRow);

            for (int i = 0; i < values.length; i++) {
                MucusFertility cm = values[i];
                ViewGroup optionCellLayout = this.createCellLayout(i > 0, i < values.length - 1);
                optionsRow.addView(optionCellLayout);

                // Uses the same column index as the day row, so this options cell is shaded
                // together with that fertility value's column.
                rowLayouts.get(cm).add(optionCellLayout);

                // A category may return several observations for one column, each stacked as its
                // own tappable subcell, or none, leaving the cell empty.
                for (CervicalMucus observation : category.getValuesFor(cm)) {
                    ViewGroup subCell = getSubCellView();
                    optionCellLayout.addView(subCell);

                    final TextView observationRadio = createLabel(observation.getLabelResId(), observation.getLabelResId());

                    subCell.setTag(observation);
                    subCell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CervicalMucus observation = (CervicalMucus) v.getTag();
                            cervicalMucus.toggle(observation);
                            refresh();
                        }
                    });

                    observationViews.put(observation, observationRadio);
                    subCell.addView(observationRadio);
                }
            }
        }

        // Paints the initial empty state so no label keeps its default color.
        refresh();
    }

    /**
     * Day labels are highlighted for every type the set reports through isType, but column shading
     * follows only getFirstType, so when several types match, only the first one's column is
     * shaded.
     */
    private void refresh() {
        // type
        MucusFertility type = this.cervicalMucus.getFirstType();
        for (MucusFertility cm : MucusFertility.values()) {
            TextView dayView = this.dayViews.get(cm);
            if (this.cervicalMucus.isType(cm)) {
                setTextHighlight(dayView, true);
            } else {
                setTextHighlight(dayView, false);
            }
            for (ViewGroup rowLayout : this.rowLayouts.get(cm)) {
                if (cm == type) {
                    setRowHighlight(rowLayout, true);
                } else {
                    setRowHighlight(rowLayout, false);
                }
            }
        }

        // symptoms

        for (CervicalMucus observation : CervicalMucus.values()) {
            TextView view = this.observationViews.get(observation);
            if (this.cervicalMucus.contains(observation)) {
                setTextHighlight(view, true);
            } else {
                setTextHighlight(view, false);
            }
        }
    }

    /**
     * Clickable wrapper holding a label. Margins are 3dp in portrait but overwritten with 3 raw
     * pixels in landscape; at density 2.0 that is 6px versus 3px.
     */
    private ViewGroup getSubCellView() {
        LinearLayout subcellLayout = new LinearLayout(getContext());
        subcellLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams subcellLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subcellLayoutParams.weight = 1;
        subcellLayoutParams.topMargin = (int) Math.round(3.0 * density);
        subcellLayoutParams.bottomMargin = (int) Math.round(3.0 * density);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            subcellLayoutParams.topMargin = 3;
            subcellLayoutParams.bottomMargin = 3;
        }
        subcellLayout.setLayoutParams(subcellLayoutParams);
        subcellLayout.setGravity(Gravity.CENTER);
        return subcellLayout;
    }

    /**
     * Applied to single cells rather than whole rows: shaded cells take the theme's dark primary
     * color, others white.
     */
    private void setRowHighlight(ViewGroup row, boolean highlight) {
        if (highlight) {
            row.setBackgroundColor(theme.getColorPrimaryDark(getContext()));
        } else {
            row.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Highlighted labels are white and bold so they read on the dark shading; others are gray with
     * normal weight.
     */
    private void setTextHighlight(TextView textView, boolean highlight) {
        if (highlight) {
            textView.setTextColor(Color.WHITE);
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setTextColor(getResources().getColor(R.color.cervical_gray));
            textView.setTypeface(null, Typeface.NORMAL);
        }
    }

    public MucusSet getCervicalMucus() {
        return this.cervicalMucus;
    }

    /**
     * Replaces the set rather than copying into it, so the caller's object is the one later taps
     * edit.
     */
    public void setCervicalMucus(MucusSet cervicalMucus) {
        this.cervicalMucus = cervicalMucus;
        refresh();
    }
}
