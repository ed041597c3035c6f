/*
 * Builds the symptom picker list. A set of symptom types is chosen, sorted by title, and a row
 * view is inflated up front for each entry. symptoms and rows are parallel lists: rows.get(i) is
 * the prebuilt view for symptoms.get(i), and a null symptom gets a divider row. Each loader clears
 * both lists, rebuilds them and calls notifyDataSetChanged. getView hands back the cached row, and
 * the intensity accessors read or write the IntensityView inside it.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.icons.SymptomResources;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.util.SymptomTitleComparator;
import com.dorsanex.view.IntensityView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SymptomListAdapter2 extends BaseAdapter {
	/**
	 * Prebuilt rows by position. getView returns these directly, so a row and any value set on its
	 * IntensityView persist until the next reload.
	 */
	private List<ViewGroup> rows;
	/**
	 * Same length as rows; null entries mark divider positions.
	 */
	private List<TrackableItem> symptoms;
	private Context context;

	public SymptomListAdapter2(Context context) {
		this.context = context;
		this.rows = new ArrayList<ViewGroup>();
		this.symptoms = new ArrayList<TrackableItem>();
		populateSymptoms();
	}
	
	protected CalendarModel getModel() {
		return ((MainApplication) context.getApplicationContext()).getDataStore();
	}
	
	public void filter(String filterText) {
		rows.clear();
		symptoms.clear();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TrackableItem[] items = TrackableItem.SYMPTOM_ITEMS;
		// Arrays.sort reorders the shared SYMPTOM_ITEMS array itself, so other readers of that
		// array see the title order too.
		Arrays.sort(items, new SymptomTitleComparator(context));
		for (int i = 0; i < items.length; i++) {
			TrackableItem item = items[i];
			String itemTitle = context.getString(SymptomResources
					.getSymptomTitleRes(item)).toLowerCase();
			// A null or empty filter matches nothing, leaving the list empty rather than full.
			boolean validName = filterText != null && !filterText.equals("");
			if (validName && itemTitle.contains(filterText.toLowerCase())) {
				symptoms.add(item);
			}
		}
		for (int i = 0; i < symptoms.size(); i++) {
			TrackableItem item = symptoms.get(i);
			if (item != null) {
				// normal item
				ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.symptom_list_item, null);
				ImageView imgView = (ImageView) layout.findViewById(R.id.symptom_list_item_imageview);
				imgView.setImageResource(SymptomResources.getSymptomIconRes(item));
				TextView txtView = (TextView) layout.findViewById(R.id.symptom_list_item_textview);
				String text = context.getString(SymptomResources.getSymptomTitleRes(item));
				Spannable spannable = new SpannableString(text);
				int start = 0;
				// Reached only when some title matched, which requires a non-empty filter, so
				// filterText is not null here.
				filterText = filterText.toLowerCase();
				text = text.toLowerCase();
				// highlight every occurrence, overlapping ones included
				while (text.indexOf(filterText, start) > -1) {
					int index = text.indexOf(filterText, start);
					spannable.setSpan(new BackgroundColorSpan(0xFFFFFF00), index, filterText.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Advances by one, not by the match length: filter "aa" on "aaa" highlights
					// 0–2 and then 1–3.
					start = index + 1;
				}
				txtView.setText(spannable);
				rows.add(layout);
			} else {
				// divider
				ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.symptom_list_divider, null);
				rows.add(layout);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Lists the types from getRecordTypes first, then a divider, then the remaining symptom items,
	 * each part in title order.
	 */
	public void populateSymptoms() {
		rows.clear();
		symptoms.clear();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		List<TrackableItem> existingSymptoms = getModel().getRecordTypes();
		TrackableItem[] items = TrackableItem.SYMPTOM_ITEMS;
		Arrays.sort(items, new SymptomTitleComparator(context));
		for (int i = 0; i < items.length; i++) {
			TrackableItem item = items[i];
			if (existingSymptoms.contains(item)) {
				symptoms.add(item);
			}
			// Fires right after the last recorded type is added; with 3 recorded types the null
			// lands at index 3. Adding the null raises the size past the count, so the divider is
			// added only once. It is skipped when nothing is recorded or when a recorded type is
			// not in SYMPTOM_ITEMS.
			if (symptoms.size() == existingSymptoms.size()
					&& symptoms.size() != 0) {
				symptoms.add(null);
			}
		}
		for (int i = 0; i < items.length; i++) {
			TrackableItem item = items[i];
			if (!existingSymptoms.contains(item)) {
				symptoms.add(item);
			}
		}
		for (int i = 0; i < symptoms.size(); i++) {
			TrackableItem item = symptoms.get(i);
			if (item != null) {
				// normal item
				ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.symptom_list_item, null);
				ImageView imgView = (ImageView) layout.findViewById(R.id.symptom_list_item_imageview);
				imgView.setImageResource(SymptomResources.getSymptomIconRes(item));
				TextView txtView = (TextView) layout.findViewById(R.id.symptom_list_item_textview);
				// setText(int) resolves the title resource; unlike filter, no highlight is
				// applied.
				txtView.setText(SymptomResources.getSymptomTitleRes(item));
				rows.add(layout);
			} else {
				// divider between recorded and other symptoms
				ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.symptom_list_divider, null);
				rows.add(layout);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * position must be in 0..getCount()-1. Returns 0 when the row has no IntensityView.
	 */
	public int getIntensity(int position) {
		ViewGroup row = rows.get(position);
		IntensityView intensityView = (IntensityView) row
				.findViewById(R.id.symptom_list_item_intensityview);
		if (intensityView != null) {
			return intensityView.getValue();
		} else {
			return 0;
		}
	}

	public void setIntensity(int position, int value) {
		ViewGroup row = rows.get(position);
		IntensityView intensityView = (IntensityView) row
				.findViewById(R.id.symptom_list_item_intensityview);
		if (intensityView != null) {
			intensityView.setValue(value);
		}
	}

	/**
	 * Shows only the types recorded for the date three months before today, sorted by title, and
	 * adds no divider of its own.
	 */
	public void loadSymptomsThreeMonthsAgo() {
		rows.clear();
		symptoms.clear();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TrackableItem[] items = getModel().getRecordTypesForDate(SimpleDate.now().plusMonths(-3));
		Arrays.sort(items, new SymptomTitleComparator(context));
		for (int i = 0; i < items.length; i++) {
			TrackableItem item = items[i];
			symptoms.add(item);
		}

		for (int i = 0; i < symptoms.size(); i++) {
			TrackableItem item = symptoms.get(i);
			if (item != null) {
				// normal item
				ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.symptom_list_item, null);
				ImageView imgView = (ImageView) layout.findViewById(R.id.symptom_list_item_imageview);
				imgView.setImageResource(SymptomResources.getSymptomIconRes(item));
				TextView txtView = (TextView) layout.findViewById(R.id.symptom_list_item_textview);
				txtView.setText(SymptomResources.getSymptomTitleRes(item));
				rows.add(layout);
			} else {
				// divider
				ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.symptom_list_divider, null);
				rows.add(layout);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Same as loadSymptomsThreeMonthsAgo, but for the date six months back.
	 */
	public void loadSymptomsSixMonthsAgo() {
		rows.clear();
		symptoms.clear();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TrackableItem[] items = getModel().getRecordTypesForDate(SimpleDate.now().plusMonths(-6));
		Arrays.sort(items, new SymptomTitleComparator(context));
		for (int i = 0; i < items.length; i++) {
			TrackableItem item = items[i];
			symptoms.add(item);
		}

		for (int i = 0; i < symptoms.size(); i++) {
			TrackableItem item = symptoms.get(i);
			if (item != null) {
				// normal item
				ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.symptom_list_item, null);
				ImageView imgView = (ImageView) layout.findViewById(R.id.symptom_list_item_imageview);
				imgView.setImageResource(SymptomResources.getSymptomIconRes(item));
				TextView txtView = (TextView) layout.findViewById(R.id.symptom_list_item_textview);
				txtView.setText(SymptomResources.getSymptomTitleRes(item));
				rows.add(layout);
			} else {
				// divider
				ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.symptom_list_divider, null);
				rows.add(layout);
			}
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return symptoms.size();
	}

	public Object getItem(int position) {
		return symptoms.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView and parent are ignored; the prebuilt row for the position is returned.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return rows.get(position);
	}
}
