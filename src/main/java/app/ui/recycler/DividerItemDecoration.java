/*
 * Draws a divider after each visible child of a RecyclerView, using the theme's listDivider
 * drawable. getItemOffsets reserves room for the drawable: its intrinsic height below each item in
 * vertical lists, or its intrinsic width to the right in horizontal ones. onDraw then paints the
 * drawable into that gap, spanning the list's padded width or height. setOrientation rejects
 * anything but the two LinearLayoutManager values.
 */
package app.ui.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

  /**
   * Single theme attribute, read at index 0 in the constructor.
   */
  private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

  private Drawable divider;

  private int orientation;

  public DividerItemDecoration(Context context, int orientation) {
    final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
    divider = styledAttributes.getDrawable(0);
    // The drawable is taken before the TypedArray is recycled, because the array must not be used
    // afterwards.
    styledAttributes.recycle();
    setOrientation(orientation);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // For a vertical list, a drawable 2px high adds 2px below each item; the other orientation
    // adds the drawable's width on the right.
    if (orientation == LinearLayoutManager.VERTICAL) {
      outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
    else {
      outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }
  }

  /**
   * A vertical list gets horizontal lines drawn across it, and a horizontal list gets vertical
   * lines.
   */
  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    //noinspection ResourceType
    if (orientation == LinearLayoutManager.VERTICAL) drawHorizontal(c, parent);
    else drawVertical(c, parent);
  }

  public void drawVertical(Canvas canvas, RecyclerView parent) {
    final int top = parent.getPaddingTop();
    final int bottom = parent.getHeight() - parent.getPaddingBottom();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
          .getLayoutParams();
      // Starts just past the child's right margin and follows its X translation, so the line moves
      // with animated items.
      final int left = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
      // The line is as wide as the drawable's intrinsic width, the offset getItemOffsets reserves.
      final int right = left + divider.getIntrinsicWidth();
      divider.setBounds(left, top, right, bottom);
      divider.draw(canvas);
    }
  }

  public void drawHorizontal(Canvas canvas, RecyclerView parent) {
    final int left = parent.getPaddingLeft();
    final int right = parent.getWidth() - parent.getPaddingRight();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
          .getLayoutParams();
      // Top sits below the child's bottom margin and follows its Y translation; the line's height
      // matches the offset reserved in getItemOffsets.
      final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
      final int bottom = top + divider.getIntrinsicHeight();
      divider.setBounds(left, top, right, bottom);
      divider.draw(canvas);
    }
  }

  public void setOrientation(int orientation) {
    if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
      throw new IllegalArgumentException("invalid orientation");
    }
    this.orientation = orientation;
  }
}
