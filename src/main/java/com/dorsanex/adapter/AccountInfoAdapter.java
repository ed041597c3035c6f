/*
 * Formats a list of backup records, plus an optional leading cloud-sync summary row, into list
 * rows that each hold a block of text and a platform icon. setAccounts stores the list and
 * refreshes the view. getView then calls getInfoText for a row's text and picks the icon from the
 * same record's platform value. A record whose key is empty is shown as the sync summary instead
 * of as a backup.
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
import com.dorsanex.R;
import com.dorsanex.storage.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AccountInfoAdapter extends BaseAdapter {

    private Context context;
    private List<AppBackupInfo> accounts;

    public AccountInfoAdapter(Context context) {
        this.context = context;
        this.accounts = new ArrayList<>();
    }

    /**
     * Picks one of two formats by whether the record's key is empty. A backup record gives the
     * creation date, then for example "3 record(s), ", the formatted byte size, a CRLF line break,
     * and then app name, ", v." plus version, the capitalized status, and "#" plus the key. A
     * record count of 0 drops the record part entirely.
     */
    public String getInfoText(int position) {

        AppBackupInfo info = accounts.get(position);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(info.getCreatedTs());
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(info.getLastCheckTime());
        // The first pattern ends in ", " so the record count or size follows it directly; the
        // second has no separator because its date ends the summary text.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss, ");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

        String result;
        if (!info.getKey().equals("")) {
            // record exists
            String recordString = "";
            if (info.getRecordCount() > 0)
                recordString = "" + info.getRecordCount() + " record(s), ";
            result = sdf.format(cal.getTime())
                    .concat(recordString)

                    .concat( com.dorsanex.util.StringUtils.formatByteSize(info.getSize(), true))
                    .concat("\r\n")
                    .concat(info.getAppName())
                    .concat(", v.").concat(info.getAppVersion())
                    .concat(", ")
                    .concat(com.dorsanex.util.StringUtils.capitalize(info.getStatus()))
                    .concat(", #")
                    .concat(info.getKey());
        } else {
            result = sdf.format(cal.getTime())
                    .concat(" ")
                    .concat(context.getString(R.string.cloud_switch_text));

            // A non-empty status marks the last sync as failed; a null or empty status counts as
            // success.
            if (info.getStatus() != null && !info.getStatus().equals("")) {
                result = result.concat(": ").concat(context.getString(R.string.cloud_failure));
            } else {
                result = result.concat(": ").concat(context.getString(R.string.cloud_success));
            }
            // A last-check time of 0 means no check is recorded, so the suffix is left off.
            if (info.getLastCheckTime() != 0) {
                result = result.concat(", ").concat(context.getString(R.string.cloud_last_check_info))
                        .concat(": ").concat(sdf2.format(cal2.getTime()));
            }
        }
        return result;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * When asked, inserts a synthetic sync entry at index 0 of the caller's own list, so the
     * caller sees that list grow by one. The adapter then keeps that same list reference and
     * notifies the view. The entry is built from an empty string, filled from the cloud preference
     * values, and given "SYNCICON" through setOs.
     */
    public void setAccounts(List<AppBackupInfo> accounts, boolean appendSyncEntry) {

        if (appendSyncEntry) {
            AppBackupInfo syncEntry = new AppBackupInfo("");
            PreferenceStore pref = new PreferenceStore(context);
            syncEntry.setCreatedTs(pref.getCloudTimestamp());
            syncEntry.setRestoredTime(pref.getCloudCheckTimestamp());
            syncEntry.setType(pref.getCloudLastError());
            syncEntry.setOs("SYNCICON");

            accounts.add(0, syncEntry);
        }
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) li.inflate(R.layout.account_info_list_item, null);
        TextView textView = root.findViewById(R.id.account_list_item_textview);
        textView.setText(getInfoText(position));

        AppBackupInfo info = accounts.get(position);

        ImageView imageView = root.findViewById(R.id.os_imageview);
        // Platform "I" and "A" select the two OS icons and "SYNCICON" selects the sync icon; any
        // other value clears the image.
        if (info.getPlatform().equals("I"))
            imageView.setImageResource(R.drawable.ios_icon);
        else if (info.getPlatform().equals("A"))
            imageView.setImageResource(R.drawable.android_icon);
        else if (info.getPlatform().equals("SYNCICON"))
            imageView.setImageResource(R.drawable.ic_sync_black_24dp);
        else
            imageView.setImageDrawable(null);

        return root;
    }
}
