/*
 * Lists app backups in a ListView, one row per AppBackupInfo, each with a two-line text summary
 * and a platform icon. The list starts empty and is swapped out wholesale by setBackups, which
 * also tells the view to redraw. For each row, getView inflates the layout, fills the text from
 * getBackupDescription and picks the icon from the backup's platform code.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisalor.netaccount.AppBackupInfo;
import com.dorsanex.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BackupListAdapter extends BaseAdapter {

	private Context context;

	private List<AppBackupInfo> backups;

	/**
	 * Starts with an empty list, so getCount returns 0 until setBackups is called.
	 */
	public BackupListAdapter(Context context) {
		this.context = context;
		this.backups = new ArrayList<AppBackupInfo>();
	}

	/**
	 * Builds the row text for the backup at position. The first line holds the formatted
	 * timestamp, an optional record count and the size from StringUtils.formatByteSize. After a
	 * CR-LF break, the second line holds the app name, version, capitalized status and key. With a
	 * record count of 3 the count part reads "3 record(s), ", and with 0 it is left out entirely.
	 */
	public String getBackupDescription(int position) {
		AppBackupInfo b = backups.get(position);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(b.getCreatedTs());
		// The pattern ends in ", " so the next part joins directly onto it; it formats in the
		// default locale and time zone.
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss, ");
		String countText = ((b.getRecordCount()) > 0 ? ((String.valueOf(b
				.getRecordCount())) + " record(s), ") : "");

		return df.format(cal.getTime()).concat(countText)
				.concat(StringUtils.formatByteSize(b.getSize(), true))
				.concat("\r\n").concat(b.getAppName())
				.concat(", v.").concat(b.getAppVersion()).concat(", ")
				.concat(StringUtils.capitalize(b.getStatus()))
				.concat(", #").concat(b.getKey());
	}

	/**
	 * Keeps the given list reference and notifies observers so the rows redraw; the list must not
	 * be null, since getCount reads its size.
	 */
	public void setBackups(List<AppBackupInfo> backups) {
		this.backups = backups;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return backups.size();
	}

	@Override
	public Object getItem(final int position) {
		return backups.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is not reused.
		ViewGroup view = (ViewGroup) vi.inflate(
				com.dorsanex.R.layout.first_run_backup_list_item, null);
		TextView textView = (TextView) view
				.findViewById(com.dorsanex.R.id.account_list_item_textview);

		textView.setText(getBackupDescription(position));

		AppBackupInfo b = backups.get(position);
		ImageView osImageView = (ImageView) view.findViewById(com.dorsanex.R.id.os_imageview);
		// getPlatform() must not be null. "I" and "A" pick an icon, and any other code clears the
		// image.
		if (b.getPlatform().equals("I")) {
			osImageView.setImageResource(com.dorsanex.CyleviaResourceIds.ios_icon);
		}
		else if (b.getPlatform().equals("A")) {
			osImageView.setImageResource(com.dorsanex.CyleviaResourceIds.android_icon);
		}
		else {
			osImageView.setImageDrawable(null);
		}

		return view;
	}

}
