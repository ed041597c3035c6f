/*
 * Shows menu items in a dropdown, with each row showing an icon tinted in the skin's primary
 * colour and a name. The closed view and the open dropdown rows are filled by the same helper.
 * getPositionOf maps a menu action back to a row position.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.model2.SummaryMenuItem;

import java.util.ArrayList;

public class GraphDropdownAdapter extends ArrayAdapter<SummaryMenuItem> {

	private ArrayList<SummaryMenuItem> items;
	private int color;

	public GraphDropdownAdapter(Context context, ArrayList<SummaryMenuItem> values) {
		super(context, 0, values);

		this.items = values;
		// The tint is read only here, so a skin change takes effect only in a newly built adapter.
		this.color = ((MainApplication) context.getApplicationContext()).getDataStore().getSkin().getColorPrimary(context);
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		return inflateItemView(position, cnvtView, prnt);
	}

	@Override
	public View getView(int pos, View cnvtView, ViewGroup prnt) {
		return inflateItemView(pos, cnvtView, prnt);
	}

	/**
	 * Reuses cnvtView when one is given. The item's getId() is passed to setImageResource, so it
	 * must be a drawable resource id.
	 */
	private View inflateItemView(int pos, View cnvtView, ViewGroup prnt) {
		if(cnvtView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			cnvtView = inflater.inflate(R.layout.summary_graphs_list_item, prnt, false);
		}

		ImageView imgView = (ImageView) cnvtView.findViewById(R.id.dropdown_imageview);
		TextView textView = (TextView) cnvtView.findViewById(R.id.dropdown_textview);
		SummaryMenuItem menuItem = getItem(pos);

		if(menuItem != null) {
			imgView.setColorFilter(this.color);
			imgView.setImageResource(menuItem.getId());
			textView.setText(menuItem.getName());
		}

		return cnvtView;
	}

	/**
	 * Linear search comparing actions by identity. When no item matches, it returns items.size(),
	 * one past the last position.
	 */
	public int getPositionOf(SummaryMenuItem.MenuAction action) {
		int index = 0;
		for (SummaryMenuItem menuItem2 : items) {
			if (menuItem2.getAction() == action)
				return index;
			++index;
		}
		return index;
	}
}
