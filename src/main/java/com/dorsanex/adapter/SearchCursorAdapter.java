/*
 * Binds search-result cursor rows to a list item with a highlighted title, a short date and an
 * optional icon. Column 2 is the title, 4 the search text, 3 a date key for SimpleDate and 1 an
 * image resource id, where 0 means no icon.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.dorsanex.R;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppUtil;

public class SearchCursorAdapter extends CursorAdapter {
    private LayoutInflater inflator;
    public SearchCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        inflator =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View newView(Context context,
                                        Cursor cursor, ViewGroup parent) {
        return inflator.inflate(R.layout.search_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView label = (TextView)view.findViewById(R.id.search_list_title);

        // format label and filter value to highlight occurrence of filter
        String labelStr = cursor.getString(2);
        String filterStr = cursor.getString(4);

        Spannable sp = new SpannableString(labelStr);
        // Matching is done on the lowercased title, so only search text already in lower case can
        // match; span offsets still apply to the original text because both strings have the same
        // indices.
        String labelLStr = labelStr.toLowerCase();
        int offset = 0;
        while (labelLStr.indexOf(filterStr, offset) > -1) {
            int index = labelLStr.indexOf(filterStr, offset);
            BackgroundColorSpan span = new BackgroundColorSpan(Color.YELLOW);
            sp.setSpan(span, index, index + filterStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Advancing by one instead of by the match length also marks overlapping matches, for
            // example "aa" in "aaa" at 0 and 1.
            offset = index + 1;
        }

        label.setText(sp);

        SimpleDate date = SimpleDate.fromKey(cursor.getInt(3));
        TextView subtitle = (TextView)view.findViewById(R.id.search_list_subtitle);
        subtitle.setText(AppUtil.formatDateShort(context, date));

        if (cursor.getInt(1) != 0)
            ((ImageView) view.findViewById(R.id.search_list_imageview)).setImageResource(cursor.getInt(1));
        else
            ((ImageView) view.findViewById(R.id.search_list_imageview)).setImageDrawable(null);
    }

}
