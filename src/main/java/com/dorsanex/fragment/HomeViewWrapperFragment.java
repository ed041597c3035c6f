/*
 * Hosts the home screen either alone or beside a day view, choosing by which containers the
 * inflated layout provides. The home fragment is created once in onCreate and placed into a child
 * container in onViewCreated. The day fragment is created only when the layout has two panes.
 * refreshViews forwards a refresh to the child fragments that exist and needs onCreate to have run
 * first.
 */
package com.dorsanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.dorsanex.R;

public class HomeViewWrapperFragment extends GenericFragment {

    private View view;
    private HomeFragment homeViewFragment;
    private DayFragment oneDayViewFragment;
    private boolean twoPane = true;
    private boolean dualPaneCreated = false;

    public void refreshViews() {
        // twoPane starts true and no code here changes it, so the home view is refreshed in every
        // case and the day view only when it was created.
        if (this.twoPane) {
            this.homeViewFragment.refresh();
            if (this.oneDayViewFragment != null)
                this.oneDayViewFragment.refreshView();
        } else {
            this.homeViewFragment.refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.homeViewFragment = new HomeFragment();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_view_wrapper_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without the single-pane container the layout provides left and right panes
        if (view.findViewById(R.id.home_view_one_fragment) == null) {
            this.dualPaneCreated = true;
            this.homeViewFragment.setTabletMode(true);
            this.oneDayViewFragment = new DayFragment();
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            // In the two-pane layout the right pane is filled only when the user setting enables
            // tablet mode; otherwise only the left pane gets the home view, though the day
            // fragment has still been created.
            if (getDataStore().getUserSettings().isTabletMode()) {
                transaction.replace(R.id.home_view_left_fragment, homeViewFragment, "HOME_VIEW_TAG");
                transaction.replace(R.id.home_view_right_fragment, oneDayViewFragment, "HOME_VIEW_ONE_DAY_TAG");
                transaction.commit();
            } else {
                transaction.replace(R.id.home_view_left_fragment, homeViewFragment, "HOME_VIEW_TAG");
                transaction.commit();
            }
        } else {
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.home_view_one_fragment, homeViewFragment, "HOME_VIEW_TAG");
            transaction.commit();
        }

    }
}
