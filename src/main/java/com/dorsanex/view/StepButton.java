/*
 * A button labelled "+" when input is true and "-" otherwise, with 21 sp text and a fixed width of
 * 43 dp converted to pixels.
 */
package com.dorsanex.view;

import android.content.Context;
import android.widget.Button;

public class StepButton extends Button {
	
	public StepButton(Context context, boolean input) {
		super(context);

        final float scale = getContext().getResources().getDisplayMetrics().density;
		int max = (int) (43 * scale);

		String toDisplay = "-";
		if (input)
			toDisplay = "+";

		setText(toDisplay);
		setTextSize(21);
		
		setMinWidth(max);
		setWidth(max);
		
	}
}
