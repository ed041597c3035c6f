package com.dorsanex;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A PagerAdapter that represents each page as a View that is stored in the
 * pageViews list.
 */
public class PageListAdapter extends androidx.viewpager.widget.a_2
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
  public void b(ViewGroup container, int position, Object object)
  {
    // Removes whichever view is at that position in the list.
    container.removeView(this.pageViews.get(position));
  }

  @Override
  public int e()
  {
    return this.pageViews.size();
  }

  @Override
  public int f(Object object)
  {
    // A view not in the list gives -2; any other gives its index.
    int index = this.pageViews.indexOf(object);
    return (index == -1 ? -2 : index);
  }

  @Override
  public Object j(ViewGroup container, int position)
  {
    // The view itself is returned as the page object, which matches the identity check in k.
    View view = this.pageViews.get(position);
    container.addView(view);
    return view;
  }

  @Override
  public boolean k(View view, Object object)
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
