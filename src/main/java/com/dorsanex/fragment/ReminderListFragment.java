/*
 * Shows the list of reminder types and opens the matching notification screen when one is tapped.
 * onViewCreated sets up the toolbar and fills the list from NotificationAdapter. It then attaches
 * a click handler that maps the tapped EventType to a new notification fragment, shown through the
 * main activity under a fixed tag. No options menu is set up on this screen.
 */
package com.dorsanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.adapter.NotificationAdapter;
import com.dorsanex.contraceptive.patch.BmtNotificationFragment;
import com.dorsanex.contraceptive.patch.BreastSelfExamFragment;
import com.dorsanex.contraceptive.patch.ContraceptivePillNotificationFragment;
import com.dorsanex.contraceptive.patch.DepoProveraNotificationFragment;
import com.dorsanex.contraceptive.patch.IudNotificationFragment;
import com.dorsanex.contraceptive.patch.MenstruationNotificationFragment;
import com.dorsanex.contraceptive.patch.MultivitaminPillNotificationFragment;
import com.dorsanex.contraceptive.patch.NuvaringNotificationFragment;
import com.dorsanex.contraceptive.patch.OvulationNotificationFragment;
import com.dorsanex.contraceptive.patch.PatchNotificationFragment;
import com.dorsanex.contraceptive.patch.WeightNotificationFragment;
import com.dorsanex.model2.EventType;

public class ReminderListFragment extends GenericFragment {

    private ListView reminderListView;
    private NotificationAdapter reminderAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notifications, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        v.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.reminders);

        // Installing the toolbar as the support action bar first means the next line's
        // getSupportActionBar returns this toolbar's bar.
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        reminderListView = v.findViewById(R.id.notification_listview);
        // A divider height of 0 removes the separator lines between rows.
        reminderListView.setDividerHeight(0);

        // The adapter is built from the context alone, so which types appear, and in what order,
        // is decided inside NotificationAdapter.
        reminderAdapter = new NotificationAdapter(getContext());
        reminderListView.setAdapter(reminderAdapter);

        // Taps look up their item through the parent AdapterView, which is backed by the adapter
        // set just above.
        reminderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items must be EventType values, or this cast throws ClassCastException.
                EventType type = (EventType) parent.getItemAtPosition(position);
                // Eleven types are handled and any other type is ignored, so the tap does nothing.
                // Each handled tap creates a new fragment instance.
                if (type == EventType.WEIGHT) {
                    WeightNotificationFragment newFragment = new WeightNotificationFragment();
                    // Tags are plain strings passed to showFragment, and some differ from the type
                    // name, such as BMT using the temperature tag and DEPO_INJECTION the depo
                    // provera tag.
                    getMainActivity().showFragment(newFragment, "WEIGHT_NOTIFICATION_TAG");
                } else if (type == EventType.BMT) {
                    BmtNotificationFragment newFragment = new BmtNotificationFragment();
                    getMainActivity().showFragment(newFragment, "TEMPERATURE_NOTIFICATION_TAG");
                } else if (type == EventType.MULTIVITAMIN_PILL) {
                    MultivitaminPillNotificationFragment newFragment = new MultivitaminPillNotificationFragment();
                    getMainActivity().showFragment(newFragment, "MULTIVITAMIN_NOTIFICATION_TAG");
                } else if (type == EventType.MENSTRUATION) {
                    MenstruationNotificationFragment newFragment = new MenstruationNotificationFragment();
                    getMainActivity().showFragment(newFragment, "MENSTRUATION_NOTIFICATION_TAG");
                } else if (type == EventType.OVULATION) {
                    OvulationNotificationFragment newFragment = new OvulationNotificationFragment();
                    getMainActivity().showFragment(newFragment, "OVULATION_NOTIFICATION_TAG");
                } else if (type == EventType.BREAST_SELF_EXAM) {
                    // BREAST_SELF_EXAM opens BreastSelfExamFragment, whose name lacks the
                    // Notification suffix, under the breast exam tag.
                    BreastSelfExamFragment newFragment = new BreastSelfExamFragment();
                    getMainActivity().showFragment(newFragment, "BREAST_EXAM_NOTIFICATION_TAG");
                } else if (type == EventType.DEPO_INJECTION) {
                    DepoProveraNotificationFragment newFragment = new DepoProveraNotificationFragment();
                    getMainActivity().showFragment(newFragment, "DEPO_PROVERA_NOTIFICATION_TAG");
                } else if (type == EventType.NUVARING) {
                    NuvaringNotificationFragment newFragment = new NuvaringNotificationFragment();
                    getMainActivity().showFragment(newFragment, "NUVARING_NOTIFICATION_TAG");
                } else if (type == EventType.CONTRACEPTIVE_PATCH) {
                    PatchNotificationFragment newFragment = new PatchNotificationFragment();
                    getMainActivity().showFragment(newFragment, "CONTRACEPTIVE_PATCH_NOTIFICATION_TAG");
                } else if (type == EventType.CONTRACEPTIVE_PILL) {
                    ContraceptivePillNotificationFragment newFragment = new ContraceptivePillNotificationFragment();
                    getMainActivity().showFragment(newFragment, "CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
                } else if (type == EventType.IUD) {
                    IudNotificationFragment newFragment = new IudNotificationFragment();
                    getMainActivity().showFragment(newFragment, "IUD_NOTIFICATION_TAG");
                }
            }
        });
    }
}
