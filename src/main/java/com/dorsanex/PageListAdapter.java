package com.dorsanex;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A PagerAdapter that represents each page as a View that is stored in the
 * pageViews list.
 */
public class PageListAdapter extends androidx.viewpager.widget.PagerAdapter
{
  /**
   * A page's index in this list is its position.
   */
  private ArrayList<View> pageViews;

  public PageListAdapter()
  {
    this.pageViews = new ArrayList<View>();
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    // Removes whichever view is at that position in the list.
    container.removeView(this.pageViews.get(position));
  }

  @Override
  public int getCount()
  {
    return this.pageViews.size();
  }

  @Override
  public int getItemPosition(Object object)
  {
    // A view not in the list gives POSITION_NONE; any other gives its index.
    int index = this.pageViews.indexOf(object);
    return (index == -1 ? POSITION_NONE : index);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    // The view itself is returned as the page object, which matches the identity check in isViewFromObject.
    View view = this.pageViews.get(position);
    container.addView(view);
    return view;
  }

  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }

  /**
   * Adds a page to the end of the list.
   */
  public int addPage(View view)
  {
    int position = pageViews.size();
    insertPage(view, position);
    return position;
  }

  /**
   * Insert a page into the specified position.
   */
  public int insertPage(View view, int position)
  {
    // Later pages shift up by one. A position below 0 or above the size throws
    // IndexOutOfBoundsException.
    pageViews.add(position, view);
    return position;
  }
}
