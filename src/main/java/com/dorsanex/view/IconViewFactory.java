/*
 * Builds small icon views for calendar cells from bitmaps in the application's shared bitmap
 * cache. Each icon can be scaled up by a quarter and topped with a count label. The public getters
 * choose a resource id and pass it through the same builder with no count.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.MainApplication;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.icons.MoodResources;
import com.dorsanex.model2.Mood;

import java.util.ArrayList;
import java.util.List;

public class IconViewFactory {
	private Context context;
	private MainApplication app;
	private boolean enlarged;
	private int iconColor = Color.DKGRAY;

	public IconViewFactory(Context context, boolean enlarged) {
		super();
		this.context = context;
		this.app = (MainApplication) context.getApplicationContext();
		this.enlarged = enlarged;
	}

	private View createPlainIconView(int iconResId) {
		return buildIconView(iconResId, 0);
	}

	/**
	 * Returns the bare ImageView when counter is 0 or less. Otherwise it stacks the ImageView and
	 * a right-aligned count text in a FrameLayout, with the text in iconColor at size 7.
	 */
	private View buildIconView(int iconResId, int counter) {
		ImageView iconView = new ImageView(context);

		Bitmap bitmap = app.getBitmapCache().getBitmap(iconResId);
		if (enlarged) {
			// Enlarged icons are a new scaled copy at 1.25 times, truncated to int. A 16x16 bitmap
			// becomes 20x20, and 15x15 becomes 18x18.
			Bitmap enlargedBitmap = Bitmap.createScaledBitmap(bitmap,
					(int) (bitmap.getWidth() * 1.25), (int) (bitmap.getHeight() * 1.25), true);
			Log.d("getIconViewWithCount", "enlarged bitmap H:" + enlargedBitmap.getHeight() + ", W:" + enlargedBitmap.getWidth());
			iconView.setImageBitmap(enlargedBitmap);
		} else {
			Log.d("getIconViewWithCount", "normal bitmap H:" + bitmap.getHeight() + ", W:" + bitmap.getWidth());
			iconView.setImageBitmap(bitmap);
		}

		if (counter > 0) {
			FrameLayout container = new FrameLayout(context);
			container.addView(iconView);
			TextView counterView = new TextView(context);
			counterView.setTextColor(iconColor);
			counterView.setTextSize(7.0f);
			counterView.setText(String.valueOf(counter));
			counterView.setGravity(Gravity.RIGHT);
			container.addView(counterView);
			return container;
		} else {
			return iconView;
		}
	}

	public List<View> getIconList() {
		// The list holds only the happy mood icon.
		List<View> iconList = new ArrayList<View>();
		iconList.add(createPlainIconView(MoodResources.getCalendarMoodRes(Mood.HAPPY)));
		return iconList;
	}

	public View getOvulationIconView() {
		return createPlainIconView(CyleviaResourceIds.calendar_ovulation);
	}
}
