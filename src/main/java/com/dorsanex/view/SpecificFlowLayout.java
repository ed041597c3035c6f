/*
 * One routine, layoutChildren, serves both passes. In the measure pass it measures the children
 * and sets this view's height. In the layout pass it places the children and trims those that
 * overflow the bottom. Rows wrap when a child plus the right inset would pass the width. The left
 * and right insets come from the padding calculators, asked at the top and bottom of each row.
 * After a trim, the optional too-much view is added and a fresh layout is posted so it gets
 * measured.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout that places its children in rows, wrapping to the next row when a
 * child does not fit. The left and right padding of each row is given by
 * {@link PaddingCalculator}s. Children that do not fit vertically are removed
 * and replaced by the "too much" view, if one is set.
 */
public class SpecificFlowLayout extends ViewGroup {
  private static enum LayoutPass {
    MEASURE, LAYOUT
  };

  private int childPaddingVertical = 0;
  private int childPaddingHorizontal = 0;
  private View tooMuchView;
  /**
   * Default calculators add no inset until a caller sets its own.
   */
  private PaddingCalculator leftPaddingCalculator = new EmptyPaddingCalculator();
  private PaddingCalculator rightPaddingCalculator = new EmptyPaddingCalculator();

  private class EmptyPaddingCalculator implements PaddingCalculator {
    @Override
    public int calculatePadding(int top, int height) {
      return 0;
    }
  };

  /**
   * Creates a new SpecificFlowLayout with the specified context.
   */
  public SpecificFlowLayout(Context context) {
    super(context);
  }

  /**
   * Creates a new SpecificFlowLayout with the specified context and attributes.
   */
  public SpecificFlowLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Creates a new SpecificFlowLayout with the specified context and attributes.
   */
  public SpecificFlowLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Removes all children views
   */
  @Override
  public void removeAllViews() {
    super.removeAllViews();
  }

  /**
   * width and height are this view's size; the measure specs are used only in the measure pass,
   * and the layout pass passes zeros.
   */
  private void layoutChildren(LayoutPass layoutPass, int width, int height,
      int widthMeasureSpec, int heightMeasureSpec) {
    final Rect childBound = new Rect();
    childBound.top = getPaddingTop();
    // The first row's left inset is asked only at its top, while wrapped rows take the larger of
    // the top and bottom values.
    childBound.left = getPaddingLeft()
        + leftPaddingCalculator.calculatePadding(childBound.top, height);
    int childCount = getChildCount();
    int lineHeight = 0;
    int numberOfLines = 0;
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != View.GONE) {
        if (layoutPass == LayoutPass.MEASURE) {
          child.measure(ViewGroup.getChildMeasureSpec(widthMeasureSpec, 0, child
              .getLayoutParams().width), ViewGroup.getChildMeasureSpec(heightMeasureSpec, 0,
              child.getLayoutParams().height));
        }
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        lineHeight = Math.max(childHeight, lineHeight);

        childBound.bottom = childBound.top + childHeight;
        childBound.right = childBound.left + childWidth;

        // The right inset is the larger of the calculator's values at the child's top and bottom
        // edges.
        final int rightPadding = getPaddingRight()
            + Math.max(rightPaddingCalculator.calculatePadding(childBound.top, height),
                rightPaddingCalculator.calculatePadding(childBound.top + childHeight, height));
        // Counts children on the current row. A row wraps only if it already has another child, so
        // a lone child wider than the row stays where it is.
        numberOfLines++;
        if ((childBound.right + rightPadding) > width) {
          if (numberOfLines > 1) {
            // Moves down by the row height plus vertical spacing, then restarts the row with this
            // child.
            childBound.top += lineHeight + childPaddingVertical;
            lineHeight = childHeight;
            childBound.left = getPaddingLeft()
                + Math.max(leftPaddingCalculator.calculatePadding(childBound.top, height),
                    leftPaddingCalculator.calculatePadding(childBound.top + childHeight, height));
            numberOfLines = 1;
            childBound.right = childBound.left + childWidth;
            childBound.bottom = childBound.top + childHeight;
          }
        }

        if (layoutPass == LayoutPass.LAYOUT) {
          // The first child is never trimmed. Removal starts one before the overflowing child to
          // make room for the too-much view. Example: 6 children with index 4 overflowing removes
          // indices 3 to 5, three views.
          if (i > 0 && childBound.bottom > height - getPaddingBottom()) {
            removeViewsInLayout(i - 1, getChildCount() - i + 1);
            if (tooMuchView != null) {
              addViewInLayout(tooMuchView, -1, new ViewGroup.LayoutParams(
                  ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), true);
              // The too-much view was added during layout without being measured, so a new layout
              // is posted.
              post(new Runnable() {
                public void run() {
                  requestLayout();
                }
              });
            }
            break;
          }
          child.layout(childBound.left, childBound.top, childBound.right, childBound.bottom);
        }
        // Advances by the child's width plus the horizontal spacing.
        childBound.left += childWidth + childPaddingHorizontal;
      }
    }

    if (layoutPass == LayoutPass.MEASURE) {
      // Height is the last row's top plus its height plus the bottom padding, fitted to the spec.
      int selfHeight = childBound.top + lineHeight + getPaddingBottom();
      selfHeight = ViewGroup.resolveSize(selfHeight, heightMeasureSpec);

      setMeasuredDimension(width, selfHeight);
    }
  }

  @Override
  protected void onLayout(boolean sizeChanged, int l, int t, int r, int b) {
    layoutChildren(LayoutPass.LAYOUT, r - l, b - t, 0, 0);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Falls back to 100px in each direction when the spec is unspecified; with EXACTLY the spec
    // size is used, and with AT_MOST the smaller of 100 and the spec size.
    int width = ViewGroup.resolveSize(100, widthMeasureSpec);
    int height = ViewGroup.resolveSize(100, heightMeasureSpec);
    layoutChildren(LayoutPass.MEASURE, width, height, widthMeasureSpec, heightMeasureSpec);
  }

  public void setChildPaddingHorizontal(int childPadding) {
    this.childPaddingHorizontal = childPadding;
  }

  public void setChildPaddingVertical(int childPadding) {
    this.childPaddingVertical = childPadding;
  }

  public void setLeftPaddingCalculator(PaddingCalculator padding) {
    this.leftPaddingCalculator = padding;
  }

  public void setRightPaddingCalculator(PaddingCalculator padding) {
    this.rightPaddingCalculator = padding;
  }

  /**
   * View added after a trim; when null, overflowing children are simply removed.
   */
  public void setTooMuchView(View v) {
    tooMuchView = v;
  }
}
