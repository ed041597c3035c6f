/*
 * Lists every Mood in label order for picking. Moods the data store already uses come first, then
 * a divider, then all the others. Moods in the given selection are shown in bold with a checkmark.
 * The constructor builds the final list once; getView then draws either a mood row or, for the
 * null entry, a divider.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.MainApplication;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Mood;
import com.dorsanex.icons.MoodResources;
import com.dorsanex.util.MoodLabelComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class MoodListAdapter extends BaseAdapter {

    private Context context;

    private List<Mood> moods;

    /**
     * Held by reference, so changes the caller makes to the set show the next time a row is drawn.
     */
    private Set<Mood> selectedMoods;

    public MoodListAdapter(Context context, Set<Mood> selectedMoods) {
        this.context = context;
        this.selectedMoods = selectedMoods;
        List<Mood> allMoods = getModel().getAllMoods();

        // Sorts all Mood constants by their display labels using MoodLabelComparator.
        Mood[] moods = Mood.values();
        Arrays.sort(moods, new MoodLabelComparator(context));

        this.moods = new ArrayList<Mood>();
        // The null divider is added in the same pass, as soon as every model mood has been placed.
        // Example: sorted [A, B, C, D] with model moods {B, D}. B makes the size 1, D makes it 2,
        // which equals 2, so null is appended. The second loop then adds A and C, giving [B, D,
        // null, A, C]. With no model moods the size check fails, so no divider is added.
        for (int i = 0; i < moods.length; i++) {
            Mood mood = moods[i];
            if (allMoods.contains(mood)) {
                this.moods.add(mood);
            }

            // a null entry marks the divider after the model's moods
            if (this.moods.size() == allMoods.size() && this.moods.size() != 0) {
                this.moods.add(null);
            }
        }

        // Appends the moods the model doesn't use, in the same label order.
        for (int i = 0; i < moods.length; i++) {
            Mood mood = moods[i];
            if (!allMoods.contains(mood)) {
                this.moods.add(mood);
            }
        }
    }

    protected CalendarModel getModel() {
        return ((MainApplication) this.context.getApplicationContext())
                .getDataStore();
    }

    @Override
    public int getCount() {
        return this.moods.size();
    }

    @Override
    public Object getItem(final int position) {
        // Returns null at the divider's position.
        return this.moods.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        Mood mood = moods.get(position);
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The divider is drawn from its own layout and has no text or icon.
        if (mood != null) {
            ViewGroup view = (ViewGroup) vi.inflate(
                    com.dorsanex.R.layout.mood_list_item, null);
            TextView textView = (TextView) view
                    .findViewById(com.dorsanex.R.id.mood_list_item_textview);
            ImageView iconView = (ImageView) view
                    .findViewById(com.dorsanex.R.id.mood_list_item_imageview);
            iconView.setImageResource(MoodResources.getDayMoodRes(mood));
            textView.setText(" " + context.getString(MoodResources.getMoodRes(mood)));
            // Selected moods get bold text and a checkmark; other rows keep the layout's defaults.
            if (this.selectedMoods.contains(mood)) {
                textView.setTypeface(null, Typeface.BOLD);
                iconView = (ImageView) view
                        .findViewById(com.dorsanex.R.id.mood_list_item_checkmark);
                iconView.setImageResource(com.dorsanex.CyleviaResourceIds.ic_check_black_24dp);
            }

            return view;
        } else {
            return (ViewGroup) vi.inflate(com.dorsanex.R.layout.mood_list_divider, null);
        }
    }

}
