/*
 * Wraps a white, divider-less ListView that fills this layout and is backed by a
 * ProfileSwitchAdapter. Every public setter, refresh and reset call is forwarded to that adapter.
 * The invitation lists, the error, the listener and the invite-enabled flag all live in the
 * adapter, so this view keeps no state besides the two references.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prisalor.netaccount.ShareInvitation;
import com.dorsanex.MainApplication;
import com.dorsanex.adapter.ProfileSwitchAdapter;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.util.StatusListener;

import java.util.List;

public class ProfileSwitchListView extends LinearLayout {

    private ProfileSwitchAdapter adapter;
    private ListView listView;

    public ProfileSwitchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LinearLayout mainLayout = this;
        listView = new ListView(getContext());
        LayoutParams listLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(listLayoutParams);
        mainLayout.addView(listView);
        listView.setBackgroundColor(Color.WHITE);
        // A divider height of 0 removes the separator space between rows.
        listView.setDividerHeight(0);
        adapter = new ProfileSwitchAdapter(getContext());
        listView.setAdapter(adapter);
    }

    public boolean isAllowed() {
        // Reads the same adapter flag that setAllowed writes.
        return adapter.isInviteEnabled();
    }

    public void refresh() {
        adapter.refresh();
    }

    public void reset() {
        adapter.clearInviteFields();
    }

    protected CalendarModel getCalendarModel() {
        return ((MainApplication) getContext().getApplicationContext()).getDataStore();
    }

    public ListView getListView() {
        return listView;
    }

    protected MainApplication getMainApp() {
        return (MainApplication) getContext().getApplicationContext();
    }

    /**
     * The empty body replaces the inherited View handling of window focus changes for this view.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
    }

    public void setAllowed(boolean allowed) {
        adapter.setInviteEnabled(allowed);
    }

    public void setException(Exception exception) {
        adapter.setError(exception);
    }

    public void setProfileSwitchListener(StatusListener listener) {
        adapter.setListener(listener);
    }

    /**
     * Received invitations go to the adapter; setSharedDocList passes it the sent ones.
     */
    public void setShareList(List<ShareInvitation> invitations) {
        adapter.setReceivedInvites(invitations);
    }

    public void setSharedDocList(List<ShareInvitation> invitations) {
        adapter.setSentInvites(invitations);
    }
}
