/*
 * Supplies the five fragments of the main tab pager. getItem creates a fragment for a position,
 * and a SparseArray remembers the live instance so other code can reach the fragment currently at
 * that position. instantiateItem records each fragment after the FragmentPagerAdapter base returns
 * it, and destroyItem forgets it before the base detaches it. getTabIcon maps the same positions
 * to drawable ids. The alternateHome flag given at construction decides which settings fragment
 * fills the last tab.
 */
package com.dorsanex;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorsanex.fragment.ArticlesFragment;
import com.dorsanex.fragment.HomeViewWrapperFragment;
import com.dorsanex.fragment.LandscapeSettingsFragment;
import com.dorsanex.fragment.MultiMonthFragment;
import com.dorsanex.fragment.SettingListFragment;
import com.dorsanex.fragment.SummaryGraphsFragment;
import com.dorsanex.util.AppInfo;

import java.util.ArrayList;

public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
{
    private ArrayList<Integer> tabIcons;
    private Context context;
    /**
     * Holds the fragments created through instantiateItem by position, and drops each one when destroyItem runs.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    private boolean alternateHome;

    /**
     * fm must be the manager that holds the pager's fragments, because the base class looks them
     * up there by a tag built from the pager id and position.
     */
    public TabPagerAdapter(androidx.fragment.app.FragmentManager fm, Context context, boolean alternateHome)
    {
        super(fm);

        this.context = context;
        this.alternateHome = alternateHome;
        tabIcons = new ArrayList<Integer>();
        // The icon order must match the positions in getItem, because getTabIcon reads by the same index.
        tabIcons.add(R.drawable.tab_home_md);
        tabIcons.add(R.drawable.tab_calendar_md);
        tabIcons.add(R.drawable.tab_summary_graphs_md);
        tabIcons.add(R.drawable.tab_articles_md);
        tabIcons.add(R.drawable.tab_settings_md);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        Log.d("WLFragmentPagerAdapter", "destroyItem: " + position);
        // After removal, getRegisteredFragment falls back to a new empty Fragment for this
        // position until the page is instantiated again.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        Log.d("WLFragmentPagerAdapter", "instantiateItem: " + position);
        // The base class reuses a fragment the FragmentManager already holds for this position and
        // calls getItem only when none exists. The registered instance may therefore be a restored
        // one rather than a freshly created one.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position)
    {
        Log.d("WLFragmentPagerAdapter", "getItem: " + position);
        AppInfo.isBasicEdition(context);
        switch (position)
        {
            case 0:
                return new HomeViewWrapperFragment();
            case 1:
                return new MultiMonthFragment();
            case 2:
                return new SummaryGraphsFragment();
            case 3:
                return new ArticlesFragment();
            case 4:
                // Position 4 is the only case that depends on alternateHome: true gives the
                // landscape settings screen, false gives the list settings screen.
                if (alternateHome)
                    return new LandscapeSettingsFragment();
                else
                    return new SettingListFragment();
            // Positions past 4 give null, and getCount keeps the pager within 0–4.
            default:
                return null;
        }
    }

    /**
     * The fallback Fragment is created on each miss and is not registered or added anywhere, so it
     * has no view.
     */
    public Fragment getRegisteredFragment(int position)
    {
        Log.d("WLFragmentPagerAdapter", "getRegisteredFragment: " + position);
        Log.d("WLFragmentPagerAdapter", "getRegisteredFragment: " + registeredFragments.toString());
        // When no fragment is stored at the position, a new empty Fragment is returned.
        if (registeredFragments.get(position) != null)
            return registeredFragments.get(position);
        else
            return new Fragment();
    }

    public int getTabIcon(int position)
    {
        // tabIcons has five entries, so a position outside 0–4 throws IndexOutOfBoundsException.
        return tabIcons.get(position).intValue();
    }

    @Override
    public int getCount()
    {
        // Fixed at 5, matching the tabIcons list and the cases in getItem.
        return 5;
    }
}
