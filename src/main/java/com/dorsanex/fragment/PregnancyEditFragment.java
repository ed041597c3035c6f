/*
 * Creates or edits one pregnancy period, chosen by periodIndex: -1 means a new period, and any
 * other value indexes an existing one in the data store. The index must be set before the menu and
 * view are created, since both read it. With -1 the remove action and the end-date picker are
 * hidden, so a new period is saved with only a start date. savePeriod builds a PregnancyPeriod
 * from the pickers and adds or replaces it. If the store throws
 * PregnancyPeriodsIntersectException, a message is shown and the screen stays open.
 */
package com.dorsanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model.PregnancyPeriodsIntersectException;
import com.dorsanex.model2.PregnancyPeriod;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppUtil;

public class PregnancyEditFragment extends GenericFragment {
  /**
   * -1 means new; any value of 0 or more is a store index that getPregnancyPeriod must accept.
   */
  int periodIndex = -1;
  private DatePicker startDatePicker;
  private DatePicker endDatePicker;

  public void removePeriod() {
    if (periodIndex >= 0) {
      getDataStore().removePregnancy(periodIndex);
    }
    // Leaves the screen even when there was nothing to remove.
    popBackStack();
  }

  public void savePeriod() {
    // DatePicker months are passed to SimpleDate.of unchanged; the load path gives getMonth
    // straight back to updateDate, so the two stay symmetric.
    SimpleDate begin = SimpleDate.of(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth());
    // A new period keeps a null end, which leaves it open.
    SimpleDate end = null;
    if (periodIndex >= 0) {
      end = SimpleDate.of(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
    }
    PregnancyPeriod period = new PregnancyPeriod(begin, end);

    CalendarModel dataStore = getDataStore();
    try {
      if (periodIndex == -1) {
        dataStore.addPregnancy(period);
      } else {
        dataStore.savePregnancyPeriod(periodIndex, period);
      }
      // Reached only when the store accepts the period; an overlap skips it and keeps the user
      // here.
      popBackStack();
    } catch (PregnancyPeriodsIntersectException ex) {
      AppUtil.showMessageDialog(getContext(), null, getString(R.string.pregnancy_periods_intersect));
    }
  }

  public void setPeriodIndex(int periodIndex) {
    this.periodIndex = periodIndex;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(MenuIds.set_remove_menu, menu);
    // A new period has nothing to remove, so its remove group is hidden.
    if (periodIndex == -1) {
      menu.setGroupVisible(R.id.group_remove, false);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.pregnancy_edit, container, false);
    setHasOptionsMenu(true);

    rootView = fragmentView;

    return fragmentView;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_set) {
      savePeriod();
    } else if (id == R.id.action_remove) {
      removePeriod();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));

    final Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.pregnancy_mode);
    getCompatActivity().setSupportActionBar(toolbar);
    final ActionBar actionBar = getCompatActivity().getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    startDatePicker = (DatePicker)view.findViewById(R.id.start_date_datepicker);
    endDatePicker = (DatePicker)view.findViewById(R.id.end_date_datepicker);
    if (periodIndex == -1) {
      view.findViewById(R.id.end_date_textview).setVisibility(View.GONE);
      endDatePicker.setVisibility(View.GONE);
    } else {
      PregnancyPeriod period = getDataStore().getPregnancyPeriod(periodIndex);
      startDatePicker.updateDate(period.getStartDate().getYear(), period.getStartDate().getMonth(), period.getStartDate().getDay());
      // When there is no end date, the end picker keeps its default date.
      if (period.getEndDate() != null) {
        endDatePicker.updateDate(period.getEndDate().getYear(), period.getEndDate().getMonth(), period.getEndDate().getDay());
      }
    }
  }
}
