/*
 * Base fragment giving subclasses typed access to the host activity, application, data store and
 * login session, plus argument passing between fragments. Each set*Params method builds a new
 * Bundle holding a serializable "params" object, or two text strings, together with a "tag", and
 * the protected getters read them back under the same keys. Each setter replaces the whole
 * arguments bundle, so when two are called only the last one's values remain. hideAds reads
 * rootView, so subclasses must assign it first, as the ones here do in onCreateView.
 */
package com.dorsanex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.prisalor.netad.MultiAdView;
import com.dorsanex.R;
import com.dorsanex.LoginSession;
import com.dorsanex.MainApplication;
import com.dorsanex.MainMDActivity;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.MarketUtils;
import com.dorsanex.view.DataRecord;
import com.dorsanex.view.DayHolder;
import com.dorsanex.view.DayRecord;
import com.dorsanex.view.StatEntry;
import com.dorsanex.view.StatSummary;

import app.ads.config.StoreType;

public class GenericFragment extends Fragment {
  /**
   * Null until a subclass assigns it in onCreateView.
   */
  protected View rootView;

  /**
   * These casts assume the host is an AppCompatActivity or a MainMDActivity; any other host throws
   * ClassCastException.
   */
  protected AppCompatActivity getCompatActivity() {
    return (AppCompatActivity) getActivity();
  }

  /**
   * The data store is held by the MainApplication, reached through the application context.
   */
  protected CalendarModel getDataStore() {
    return ((MainApplication) getContext().getApplicationContext()).getDataStore();
  }

  protected LoginSession getSession() {
    return getMainApplication().getLoginSession();
  }

  protected MainMDActivity getMainActivity() {
    return (MainMDActivity) getActivity();
  }

  protected MainApplication getMainApplication() {
    return (MainApplication) getActivity().getApplication();
  }

  /**
   * getArguments returns null if no setter has run, so these readers need one of the set*Params
   * methods called first.
   */
  protected String getOwnText() {
    return getArguments().getString("ownText");
  }

  protected Object getParams() {
    return getArguments().get("params");
  }

  public View getRootView() {
    return rootView;
  }


  protected String getStandardText() {
    return getArguments().getString("standardText");
  }

  /**
   * The input key is the tag passed to whichever setter ran, which lets the editor report which
   * value it edited.
   */
  protected String getInputKey() {
    return getArguments().getString("tag");
  }

  /**
   * In landscape the menu is cleared; subclasses here call super before inflating, so only items
   * already present are removed and their own items are still added.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    Log.d("GenericFragment", "onCreateOptionsMenu");
    if (AppUtil.isLandscape(this.getContext())) {
      Log.d("GenericFragment", "onCreateOptionsMenu: clear");
      menu.clear();
    }
  }

  /**
   * Each ad container may be absent from a given layout, hence the null checks.
   */
  protected void hideAds() {
    MultiAdView multiAdView = rootView.findViewById(R.id.multi_ad_view);
    if (multiAdView != null) {
      multiAdView.setVisibility(View.GONE);
    }
    ViewGroup nativeAdContainer = rootView.findViewById(R.id.native_ad);
    if (nativeAdContainer != null) {
      nativeAdContainer.setVisibility(View.GONE);
    }
    ViewGroup nativeGoogleAdContainer = rootView.findViewById(R.id.native_google_ad);
    if (nativeGoogleAdContainer != null) {
      nativeGoogleAdContainer.setVisibility(View.GONE);
    }
  }

  /**
   * The keyboard is hidden only when some view has focus, since the window token comes from that
   * view.
   */
  protected void hideKeyboard() {
    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (getActivity().getCurrentFocus() != null) {
      inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }
  }

  /**
   * Returns true for every market except HUAWEI.
   */
  protected boolean isFreeVersion() {
    return (MarketUtils.getMarket(this.getContext()) != StoreType.HUAWEI);

  }

  /**
   * Pops the top transaction of the activity's fragment manager.
   */
  protected void popBackStack() {
    getActivity().getSupportFragmentManager().popBackStack();
  }

  public void setCustomParams(DayHolder params, String tag) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("params", params);
    bundle.putString("tag", tag);
    setArguments(bundle);
  }

  public void setListParams(StatEntry params, String tag) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("params", params);
    bundle.putString("tag", tag);
    setArguments(bundle);
  }

  public void setMenuParams(StatSummary params, String tag) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("params", params);
    bundle.putString("tag", tag);
    setArguments(bundle);
  }

  public void setPickerParams(DayRecord params, String tag) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("params", params);
    bundle.putString("tag", tag);
    setArguments(bundle);
  }

  public void setEditParams(DataRecord params, String tag) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("params", params);
    bundle.putString("tag", tag);
    setArguments(bundle);
  }

  /**
   * Stores the two texts under "standardText" and "ownText", read back by getStandardText and
   * getOwnText.
   */
  public void setTextParams(String standardText, String ownText, String tag) {
    Bundle bundle = new Bundle();
    bundle.putString("standardText", standardText);
    bundle.putString("ownText", ownText);
    bundle.putString("tag", tag);
    setArguments(bundle);
  }
}
