/*
 * Builds the mixed-row list for the profile and cloud-sharing screen: own profiles, profiles
 * shared with the user, sharing switches, sent and received invitations, an invite form, or an
 * error row. refresh() rebuilds the flat items list from the CalendarModel, the PreferenceStore
 * and the invite lists and error set through the setters. Integer markers in that list stand for
 * header, text, switch, form and error rows, and getItemViewType maps each entry to one of seven
 * view types. getView inflates a layout per type, and user actions on switches and the invite
 * button go out through the StatusListener. Setters that change what refresh reads take effect
 * only after refresh() is called again.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.prisalor.netaccount.ShareInvitation;
import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.icons.ShareRules;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.AccountError;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.EmailUtils;
import com.dorsanex.util.StatusListener;
import com.dorsanex.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileSwitchAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds Profile, ShareInvitation or Integer marker entries in display order; the marker values
     * decide both view type and text in getView.
     */
    private List<Object> items;
    /**
     * Point at the switches from the most recently inflated rows, so the attach and detach helpers
     * act on those instances.
     */
    private SwitchCompat shareDataSwitch, allowSwitch;
    private Button inviteButton;
    /**
     * Set when the invite form row is inflated; the click listener and clearInviteFields read the
     * user's input from these fields.
     */
    private EditText inviteTitleEdit, inviteEmailEdit;
    /**
     * canShare follows the login state and canInvite the cloud-sync setting, both captured at the
     * last refresh().
     */
    private boolean canShare, canInvite;
    /**
     * When non-null, refresh() replaces every sharing row with a single error row (marker 9), and
     * getView reads its message.
     */
    private Exception error;

    /**
     * Handles the invite button: with cloud sync off it shows an info dialog; otherwise it
     * validates the email and passes the title and email to the listener only when the address is
     * valid.
     */
    class MessageOnClickListener implements View.OnClickListener
    {
        public MessageOnClickListener() {}

        @Override
        public void onClick(View paramView)
        {
            Log.d("button", "onClick");
            if (!canInvite) {
                AppUtil.showMessageDialog(context, null, context.getString(R.string.cloud_no_cloud_info));
            }
            else {
                if (!EmailUtils.isValidEmail(inviteEmailEdit.getText().toString()))
                    AppUtil.showMessageDialog(context, null, context.getString(R.string.incorrect_email));
                else {
                    if (listener != null)
                        listener.onMessage(
                                inviteTitleEdit.getText().toString(),inviteEmailEdit.getText().toString()
                        );
                }
            }
        }
    }

    private StatusListener listener;
    private Profile currentProfile;
    private PreferenceStore preferences;
    /**
     * Checked state shown by the receive-invitations switch; changed only through
     * setInviteEnabled, not by the switch itself.
     */
    private boolean inviteEnabled;

    public ProfileSwitchAdapter(Context context) {
        super();
        this.context = context;
        this.preferences = new PreferenceStore(context);
        items = new ArrayList<Object>();
        // Both invite lists must exist before refresh(), which reads their sizes even when no
        // invites have been set.
        receivedInvites = new ArrayList<ShareInvitation>();
        sentInvites = new ArrayList<ShareInvitation>();
        inviteEnabled = false;
        this.error = null;
        refresh();
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * Example: logged in, sharing on, two own profiles, none shared and no invites gives [4, 0, P,
     * P, 8, 1, 5, 8, 2, 3], where P is a Profile.
     */
    public void refresh() {
        this.items.clear();
        UserSettings userSettings = getModel().getUserSettings();
        canShare = preferences.isLoggedIn();
        canInvite = userSettings.isCloudSync();
        currentProfile = getModel().getSettings();
        // edit calendars header
        this.items.add(4);
        // switch calendar header and profiles
        this.items.add(0);
        List<Profile> sp = getModel().getOwnProfiles();
        for (int i = 0; i < sp.size(); i++) {
            this.items.add(sp.get(i));
        }

        // Marker 7 is added only when at least one shared profile exists; getView hides its text,
        // so it acts as a divider before those profiles.
        List<Profile> ivp = getModel().getProfilesSharedWithMe();
        if (ivp.size() > 0) {
            this.items.add(7);
            for (int i = 0; i < ivp.size(); i++) {
                this.items.add(ivp.get(i));
            }
        }
        this.items.add(8);

        // share data switch
        this.items.add(1);

        if (this.error == null) {
            // All invitation rows depend on the stored sharing preference; with it off, the list
            // ends at the share-data switch row.
            if (preferences.isCloudSharingData()) {
                // receive invitations switch
                if (canShare) {
                    this.items.add(5);
                }

                // Sent invitations appear only under the marker 6 title row, and only when cloud
                // sync is on.
                if (sentInvites.size() > 0 && canInvite) {
                    this.items.add(6);

                    for (int i = 0; i < sentInvites.size(); i++) {
                        this.items.add(sentInvites.get(i));
                    }
                }
                this.items.add(8);
                this.items.add(2);

                if (canInvite && receivedInvites.size() > 0) {
                    for (int i = 0; i < receivedInvites.size(); i++) {
                        this.items.add(receivedInvites.get(i));
                    }
                }

                // add invite
                this.items.add(3);
            }
        }
        else {
            this.items.add(9);
        }
        // Needed so the attached list view redraws with the rebuilt items.
        notifyDataSetChanged();
    }

    /**
     * Clears the text of the most recently inflated invite form, if one has been created.
     */
    public void clearInviteFields() {
        if (this.inviteTitleEdit != null)
            this.inviteTitleEdit.getText().clear();
        if (this.inviteEmailEdit != null)
            this.inviteEmailEdit.getText().clear();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    public boolean hasError() {
        return (this.error != null ? true : false);
    }


    /**
     * Profile rows return the profile id; every other row returns -1, so callers must check the
     * item type before using the id.
     */
    @Override
    public long getItemId(int position) {
        if (this.items.get(position).getClass().equals(Profile.class)) {
            return ((Profile) this.items.get(position)).getId();
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, 0 through 6.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        final int headerType = 0;
        final int profileType = 1;
        final int invitationText = 2;
        final int invitationType = 3;
        final int invitationAllow = 4;
        final int invitationReceived = 5;
        final int errorType = 6;

        Object obj = this.items.get(position);
        // Exact class comparison, so a subclass of Profile or ShareInvitation would not match
        // these checks.
        if (obj.getClass().equals(Profile.class)) {
            return profileType;
        }

        if (obj.getClass().equals(ShareInvitation.class)) {
            return invitationReceived;
        }

        Log.d("getClass", obj.getClass().toString());
        // Every entry that is not a Profile or ShareInvitation is an Integer marker, so this cast
        // holds for anything refresh() adds.
        int headerId = (Integer) obj;
        if (headerId == 0 ||
            headerId == 4 ||
            headerId == 7 ||
            headerId == 8) {
            return headerType;
        }

        if (headerId == 2 ||
                headerId == 6) {
            return invitationText;
        }

        if (headerId == 3) {
            return invitationType;
        }
        if (headerId == 20)
            return invitationReceived;
        if (headerId == 9) {
            return errorType;
        }
        if (headerId == 5 || headerId == 1) {
            return invitationAllow;
        }

        // Unlisted markers fall back to the header layout.
        return headerType;
    }

    /**
     * Only profile and invitation rows are selectable; header, switch, text, form and error rows
     * are not list items to click, and the form's button has its own listener.
     */
    @Override
    public boolean isEnabled(int position) {
        Object obj = this.items.get(position);
        if (obj.getClass().equals(Profile.class))
            return true;
        if (obj.getClass().equals(ShareInvitation.class))
            return true;
        else
            return false;
    }

    /**
     * The model lives on the application object, so each call reads the current data store rather
     * than a copy held here.
     */
    protected CalendarModel getModel() {
        MainApplication application = (MainApplication) this.context.getApplicationContext();
        return application.getDataStore();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((LayoutInflater)this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View view;
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            view = (ViewGroup) inflater.inflate(R.layout.profile_switch_list_item, null);
            TextView nameText = (TextView) view.findViewById(R.id.profile_list_item_textview);
            TextView subText = (TextView) view.findViewById(R.id.profile_list_sub_textview);

            Profile p = (Profile)this.items.get(position);
            String title = p.getName();
            // An unnamed profile is shown as the default calendar name.
            if (title == null || title.length() == 0) {
                title = this.context.getString(R.string.my_calendar);
            }
            // Profiles owned by others show the owner's cloud email below, and a non-empty cloud
            // name is appended, for example "Work" with cloud name "Team" becomes "Work (Team)".
            if (!p.isOwnCalendar()) {
                String subTitle = p.getCloudEmail();
                if (!StringUtils.isNullOrEmpty(p.getCloudName())) {
                    title = title.concat(" (").concat(p.getCloudName()).concat(")");
                }
                subText.setText(subTitle);
                subText.setVisibility(View.VISIBLE);
            }
            else
                subText.setVisibility(View.GONE);

            nameText.setText(title);

            // The active profile is matched by id and marked bold with a checkmark.
            if (p.getId() == this.currentProfile.getId()) {
                nameText.setTypeface(null, Typeface.BOLD);
                ImageView checkmark = (ImageView) view.findViewById(R.id.profile_list_item_checkmark);
                checkmark.setImageResource(CyleviaResourceIds.checkmark);
            }
        }
        else {
            if (viewType == 0) {
                view = (ViewGroup) inflater.inflate(R.layout.profile_switch_header, null);
                TextView textView = (TextView) view.findViewById(R.id.profile_switch_header_textview);
                int resource = (Integer) this.items.get(position);

                if (resource == 0) {
                    textView.setText(R.string.switch_to_another_calendar);
                }
                else if (resource == 1) {
                    textView.setText(R.string.cloud_share_setting_title);
                }
                else if (resource == 4) {
                    textView.setText(R.string.cloud_info_edit_calendars);
                }
                else if (resource == 7) {
                    textView.setText(null);
                    textView.setVisibility(View.GONE);
                }
                else if (resource == 8) {
                    textView.setText(null);
                }
                else {
                    textView.setText(null);
                }
            }
            else {
                if (viewType == 3) {
                    view = (ViewGroup) inflater.inflate(R.layout.profile_switch_list_invite, null);

                    // Stored in fields so MessageOnClickListener and clearInviteFields can read
                    // and clear this row's input later.
                    this.inviteTitleEdit = (EditText)view.findViewById(R.id.profile_invite_title_edittext);
                    this.inviteEmailEdit = (EditText)view.findViewById(R.id.profile_invite_email_edittext);

                    inviteButton = (Button) view.findViewById(R.id.profile_invite_button);
                    inviteButton.setOnClickListener(new MessageOnClickListener());
                }
                else if (viewType == 2) {

                    view = (ViewGroup) inflater.inflate(R.layout.profile_switch_list_text, null);
                    TextView textView = (TextView) view.findViewById(R.id.profile_switch_textview);
                    int resource = (Integer) this.items.get(position);

                    if (resource == 2) {
                        textView.setText(R.string.cloud_invite_list_help);
                    }
                    else if (resource == 6) {
                        textView.setText(R.string.cloud_received_invites_title);
                    }
                    else
                        textView.setText(null);
                }
                else if (viewType == 5) {
                    view = (ViewGroup) inflater.inflate(R.layout.profile_switch_list_share, null);
                    TextView nameText = (TextView) view.findViewById(R.id.profile_list_item_textview);
                    TextView subText = (TextView) view.findViewById(R.id.profile_list_sub_textview);


                    ShareInvitation si = (ShareInvitation)this.items.get(position);
                    nameText.setText(si.getName());
                    subText.setText(ShareRules.getDescription(si));
                }
                else if (viewType == 4) {
                    view = (ViewGroup) inflater.inflate(R.layout.profile_switch_allow, null);
                    int resource = (Integer) this.items.get(position);
                    // Marker 5 is the receive-invitations switch, bound to inviteEnabled.
                    if (resource == 5) {
                        view = (ViewGroup) inflater.inflate(R.layout.profile_switch_allow, null);
                        TextView textView = (TextView) view.findViewById(R.id.profile_list_allow_help);
                        textView.setText(R.string.cloud_receive_invitation_label);
                        this.allowSwitch = (SwitchCompat) view.findViewById(R.id.profile_allow_switch);
                        // The listener is removed while the checked state is set from code, so
                        // only user taps reach the StatusListener.
                        setAllowListener(false);
                        allowSwitch.setChecked(this.inviteEnabled);
                        setAllowListener(true);
                    }
                    else if (resource == 1) {
                        view = (ViewGroup) inflater.inflate(R.layout.profile_switch_show_hide, null);
                        TextView textView = (TextView) view.findViewById(R.id.profile_list_allow_help);
                        this.shareDataSwitch = (SwitchCompat) view.findViewById(R.id.profile_share_data_switch);

                        // With an error and sharing on, the switch cannot be tapped, so the user
                        // cannot change sharing while the error row is shown.
                        if (this.error != null && this.preferences.isCloudSharingData())
                            this.shareDataSwitch.setClickable(false);
                        else
                            this.shareDataSwitch.setClickable(true);
                        textView.setText(R.string.cloud_share_setting_title);
                        // Same detach, set, reattach order as the allow switch, so restoring the
                        // stored state does not fire onEnabledChanged.
                        setShareDataListener(false);
                        Log.d("isCloudSharingData", this.preferences.isCloudSharingData() + "");
                        this.shareDataSwitch.setChecked(this.preferences.isCloudSharingData());
                        setShareDataListener(true);
                    }


                }
                else if (viewType == 6) {
                    view = (ViewGroup) inflater.inflate(R.layout.profile_switch_exception, null);
                    TextView textView = (TextView) view.findViewById(R.id.profile_switch_exception_textview);

                    // This row exists only when error is non-null; a recoverable error gets a
                    // sign-in hint on a new line after its message.
                    if (AccountError.isRecoverable(error.getMessage())) {
                        textView.setText(AccountError.getMessage(this.context, error.getMessage()).
                                concat(System.getProperty("line.separator")).concat(this.context.getString(R.string.account_sign_in_info)));
                    }
                    else {
                        textView.setText(AccountError.getMessage(this.context, error.getMessage()));
                    }
                }
                else {
                    view = (ViewGroup) inflater.inflate(R.layout.profile_switch_header, null);
                }
            }
        }

        return view;
    }

    /**
     * Attaches a listener when flag is true, or removes it when false; does nothing before the
     * switch has been inflated.
     */
    private void setAllowListener(boolean flag) {
        if (this.allowSwitch == null)
            return;
        if (flag) {
            this.allowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean isActive)
                {
                    ProfileSwitchAdapter.this.notifyShareChanged(isActive);
                }
            });
        }
        else
            this.allowSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Receive-invitations switch changes go to onVisibilityChanged.
     */
    private void notifyShareChanged(boolean value) {
        if (this.listener != null)
            this.listener.onVisibilityChanged(value);
    }

    /**
     * Share-data switch changes go to onEnabledChanged.
     */
    private void notifyShowHideChanged(boolean value) {
        if (this.listener != null)
            this.listener.onEnabledChanged(value);
    }

    private void setShareDataListener(boolean flag) {
        if (this.shareDataSwitch == null)
            return;
        if (flag) {
            this.shareDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean isActive) {
                    ProfileSwitchAdapter.this.notifyShowHideChanged(isActive);
                }
            });
        }
        else
            this.shareDataSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Read by getView, so notifyDataSetChanged or refresh() is needed before the switch shows the
     * new value.
     */
    public void setInviteEnabled(boolean value) {
        this.inviteEnabled = value;
    }
    /**
     * Read by refresh(), so refresh() must be called for the error row to appear or disappear.
     */
    public void setError(Exception e) {
        this.error = e;
    }

    private List<ShareInvitation> sentInvites;
    private List<ShareInvitation> receivedInvites;
    /**
     * The list reference is kept, not copied; refresh() must follow for the rows to change.
     */
    public void setReceivedInvites(List<ShareInvitation> invites) {
        this.receivedInvites = invites;
    }
    public void setSentInvites(List<ShareInvitation> invites) {
        this.sentInvites = invites;
    }

    public boolean isInviteEnabled() {
        return inviteEnabled;
    }
}
