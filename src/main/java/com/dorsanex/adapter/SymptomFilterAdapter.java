/*
 * Binds a list of integers to a RecyclerView of filter rows, showing each as a string resource in
 * the skin's primary colour. The row whose value equals the selected one gets a bar in that
 * colour. Row clicks are passed by position to an optional listener. The caller moves the
 * highlight through setSelectedValue, which redraws every row.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsanex.R;
import com.dorsanex.model2.Skin;

import java.util.List;

public class SymptomFilterAdapter extends RecyclerView.Adapter<SymptomFilterAdapter.FilterViewHolder> {
    /**
     * String resource ids; setText(int) in onBindViewHolder looks each one up as a resource.
     */
    private List<Integer> items;
    private Integer selectedValue;
    private Skin colors;
    private Context context;
    private LayoutInflater inflater;
    private OnFilterClickListener listener;

    public SymptomFilterAdapter(Context context, List<Integer> items, Integer selectedValue, Skin colors) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.selectedValue = selectedValue;
        this.colors = colors;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        int name = items.get(position);
        holder.nameView.setText(name);
        holder.nameView.setTextColor(colors.getColorPrimary(context));
        // Compares the stored value itself, not the position, so an id listed twice would
        // highlight both rows.
        if (name == this.selectedValue) {
            holder.selectedView.setBackgroundColor(colors.getColorPrimary(context));
        } else {
            holder.selectedView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public SymptomFilterAdapter.FilterViewHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {
        View view = inflater.inflate(R.layout.symptom_filter_item, parent, false);
        return new FilterViewHolder(view);
    }

    public void setSelectedValue(Integer value) {
        this.selectedValue = value;
        // notifyDataSetChanged rebinds all rows, so the previously highlighted row is cleared as
        // well.
        notifyDataSetChanged();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        View selectedView;
        TextView nameView;

        FilterViewHolder(View itemView) {
            super(itemView);
            selectedView = itemView.findViewById(R.id.symptom_filter_selected);
            nameView = (TextView) itemView.findViewById(R.id.symptom_filter_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks before a listener is set are dropped. The position passed is the adapter
            // position at click time.
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }

    public void setOnFilterClickListener(OnFilterClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    public interface OnFilterClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Integer getItem(int position) {
        return items.get(position);
    }

    public Integer getSelectedValue() {
        return selectedValue;
    }
}
