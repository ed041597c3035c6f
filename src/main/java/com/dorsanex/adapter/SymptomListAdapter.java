/*
 * Shows tracked items grouped under their cycle phases: each phase is a header row followed by one
 * row per item with its intensity control. reloadItems flattens the phases into rows and inflates
 * every row view at once into rowViews at the same index. getView hands these prebuilt views back.
 * The adapter listens to each intensity view, and onIntensityUpdate writes a new value into every
 * row whose item belongs to the given type.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.MainApplication;
import com.dorsanex.R;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.CycleEntry;
import com.dorsanex.model2.ItemHolder;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.icons.SymptomResources;
import com.dorsanex.util.AppUtil;
import com.dorsanex.view.IntensityView;
import com.dorsanex.view.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SymptomListAdapter extends BaseAdapter implements ItemClickListener {
    private Context context;
    /**
     * Mixed list of CycleEntry headers and ItemHolder items, in display order.
     */
    private List<Object> rows;
    /**
     * One prebuilt view per entry in rows, at the same index.
     */
    private List<ViewGroup> rowViews;

    public SymptomListAdapter(Context context) {
        this.context = context;
        rowViews = new ArrayList<>();
        rows = new ArrayList<>();
        reloadItems();
    }

    @Override
    public void onIntensityUpdate(TrackableItem type, int value) {
        Log.d("onIntensityUpdate", type.toString() + " - " + value);
        // index counts every row, headers included, so it stays in step with rowViews; every
        // matching item row is updated, not only the first.
        int index = 0;
        for (Object item : rows) {
            if (item instanceof ItemHolder) {
                if (((ItemHolder)item).getOwner().equals(type)) {
                    IntensityView intensityView = rowViews.get(index).findViewById(R.id.symptom_list_item_intensityview);
                    if (intensityView != null)
                        intensityView.setValue(value);
                }
            }
            index++;
        }
    }

    protected CalendarModel getModel() {
        return ((MainApplication) context.getApplicationContext()).getDataStore();
    }

    /**
     * Returns 0 for a row that has no intensity view.
     */
    public int getIntensity(int position) {
        IntensityView intensityView = rowViews.get(position).findViewById(R.id.symptom_list_item_intensityview);
        if (intensityView != null)
            return intensityView.getValue();
        return 0;
    }

    public void setIntensityAndType(int position, int value, TrackableItem type) {
        IntensityView intensityView =  rowViews.get(position).findViewById(R.id.symptom_list_item_intensityview);
        if (intensityView != null) {
            intensityView.setValue(value);
            intensityView.setRecordType(type);
        }

    }

    /**
     * Rebuilds both lists from the current phases. Every row must be a CycleEntry or an
     * ItemHolder, because only those add a view; any other type would shift rowViews out of line
     * with rows.
     */
    public void reloadItems() {
        rowViews.clear();
        rows.clear();

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (CycleEntry entry : getModel().getPhaseCalculator().getPhases()) {
            rows.add(entry);
            rows.addAll(entry.getItems());
        }

        for (int i = 0; i < rows.size(); i++) {
            Object item = rows.get(i);
            if (item instanceof CycleEntry) {
                CycleEntry cycle = (CycleEntry) item;
                ViewGroup root = (ViewGroup) li.inflate(R.layout.symptom_plus_list_header, null);
                TextView textView = root.findViewById(R.id.symptom_list_item_textview);
                String title = cycle.getStartDate().getDay() + " " + AppUtil.formatMonthShort(context, cycle.getStartDate());
                // Example: start day 3 and end day 7 give "3 <month> - 7 <month> - " followed by
                // the header text; when the keys match, only the start date is shown.
                if (cycle.getStartDate().toKey() != cycle.getEndDate().toKey())
                    title = title.concat(" - ") + cycle.getEndDate().getDay() + " " + AppUtil.formatMonthShort(context, cycle.getEndDate());
                textView.setText(title.concat(" - ").concat(cycle.getHeaderText(context)));
                textView = root.findViewById(R.id.symptom_list_sub_textview);
                textView.setText(cycle.getSubText(context));
                rowViews.add(root);
            }
            else if (item instanceof ItemHolder) {
                ItemHolder r = (ItemHolder) item;
                ViewGroup root = (ViewGroup) li.inflate(R.layout.symptom_plus_list_item, null);
                IntensityView intensityView = root.findViewById(R.id.symptom_list_item_intensityview);
                intensityView.setUpdateListener(this);
                ImageView imageView = root.findViewById(R.id.symptom_list_item_imageview);
                imageView.setImageResource(SymptomResources.getSymptomIconRes((r.getOwner())));
                TextView textView = root.findViewById(R.id.symptom_list_item_textview);
                textView.setText(SymptomResources.getSymptomTitleRes(r.getOwner()));
                textView = root.findViewById(R.id.symptom_list_percent_textview);
                // The percentage is left blank when recording is enabled today for this item;
                // otherwise a value of 40 shows "40%".
                if (getModel().isRecordEnabled(SimpleDate.now(), r.getOwner())) {
                    textView.setText("");
                }
                else
                    textView.setText(r.getValue() + "%");
                rowViews.add(root);
            }

        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored because every row view is already built by reloadItems.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowViews.get(position);
    }
}
