package com.dorsanex;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The tab pager of MainMDActivity (main_md#pager, main_md_land#pager_land): a plain ViewPager
 * that the layouts name by this class.
 */
public class CyleViaViewPager extends ViewPager {
	public CyleViaViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
