/*
 * A SearchView that, in each constructor, points its query field's cursor drawable at the app's
 * R.drawable.cursor by setting a private TextView field reflectively. It also tells an optional
 * listener when the action view collapses, and calls it only after the superclass has finished
 * collapsing.
 */
package com.prinorel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.prinorel.R;

import java.lang.reflect.Field;

public class CollapseSearchView extends SearchView {

    private CollapseListener mCollapseListener;

    public CollapseSearchView(Context context) {
        super(context);
        hackCursorColor();
    }

    // Swaps the search field's cursor drawable through reflection; failures are ignored.
    private void hackCursorColor() {
        final EditText editText = (EditText) findViewById(R.id.search_src_text);
        try {
            // The field is looked up on TextView, not EditText, because getDeclaredField only sees
            // fields declared on that exact class. If the field is absent, the exception is
            // swallowed and the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(editText, R.drawable.cursor);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActionViewCollapsed() {
        super.onActionViewCollapsed();
        if (mCollapseListener != null) {
            mCollapseListener.onCollapsed();
        }
    }

    public void setCollapseListener(CollapseListener mCollapseListener) {
        this.mCollapseListener = mCollapseListener;
    }

    public CollapseSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hackCursorColor();
    }

    public CollapseSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hackCursorColor();
    }

    public interface CollapseListener {
        void onCollapsed();
    }
}
