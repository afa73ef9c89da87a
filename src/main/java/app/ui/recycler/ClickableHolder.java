/*
 * View holder that registers itself as its item view's click listener and forwards every click to
 * onClicked.
 */
package app.ui.recycler;

import android.view.View;

public abstract class ClickableHolder extends DataViewHolder implements
        View.OnClickListener {

  public ClickableHolder(View view) {
    super(view);
    view.setOnClickListener(this);
  }

  public abstract void onClicked();

  @Override
  public final void onClick(View v) {
    onClicked();
  }
}
