/*
 * Keeps a TextPaint in step with a TextAppearance and caches the measured width of the text.
 * setTextAppearance() applies the appearance's measure and draw state to the paint, marks the
 * width stale and notifies a weakly held delegate. The font callback does the same when a font
 * arrives asynchronously or fails to load. getTextWidth() measures again only while the cache is
 * stale.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class TextAppearanceHelper {
    /**
     * Last measured width, valid only while textWidthDirty is false.
     */
    private float textWidth;
    private final TextPaint textPaint;
    private TextAppearance textAppearance;
    /**
     * While false, getTextWidth() returns the cached width without measuring.
     */
    private boolean textWidthDirty = true;
    private WeakReference delegate;

    /**
     * Passed to every TextAppearance update call, so font results reported later flow back into
     * the width cache and the delegate.
     */
    private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {

        @Override
        public void onFontRetrievalFailed(int reason) {
            // Marks the width stale and tells the delegate, which can then re-measure against the
            // paint's current font.
            textWidthDirty = true;

            TextDrawableDelegate delegate =
                    (TextDrawableDelegate) TextAppearanceHelper.this.delegate.get();

            if(delegate != null) {
                delegate.onTextSizeChange();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean resolvedSynchronously) {
            // Synchronous results arrive inside setTextAppearance(), which already marks the width stale and
            // notifies the delegate.
            if(!resolvedSynchronously) {
                textWidthDirty = true;

                TextDrawableDelegate delegate =
                        (TextDrawableDelegate) TextAppearanceHelper.this.delegate.get();

                if(delegate != null) {
                    delegate.onTextSizeChange();
                }
            }

            return;
        }
    };

    public interface TextDrawableDelegate {
        int[] getState();

        boolean onStateChange(int[] state);

        // called when the text's font has changed
        void onTextSizeChange();
    }

    public TextAppearanceHelper(TextDrawableDelegate delegate) {
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Held weakly, so this object does not keep the delegate alive. It starts empty until
        // setDelegate() runs.
        this.delegate = new WeakReference(null);
        setDelegate(delegate);
    }

    /**
     * Null text measures as 0. Otherwise the whole text is measured with the paint's current
     * typeface and size.
     */
    private float calculateTextWidth(CharSequence text) {
        if(text == null) {
            return 0.0f;
        }

        return this.textPaint.measureText(text, 0, text.length());
    }

    public TextAppearance getTextAppearance() {
        return this.textAppearance;
    }

    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    public float getTextWidth(String text) {
        // The argument is ignored while the cache is valid. Callers must call setTextWidthDirty(true) when the
        // text changes.
        if(!this.textWidthDirty) {
            return this.textWidth;
        }

        // Measures once and caches the result. For example, after a size change a call measures
        // the text, and later calls return the same float until the cache is marked dirty again.
        this.textWidth = calculateTextWidth(text);
        this.textWidthDirty = false;

        return this.textWidth;
    }

    public void setDelegate(TextDrawableDelegate delegate) {
        this.delegate = new WeakReference(delegate);
    }

    public void setTextAppearance(TextAppearance res, Context context) {
        // Identity comparison, so passing the same instance again does nothing, even if its
        // contents changed.
        if(textAppearance != res) {
            this.textAppearance = res;

            // A null appearance is stored and the delegate is still notified, but the paint keeps
            // its previous settings.
            if(res != null) {
                res.updateMeasureState(context, this.textPaint, this.fontCallback);

                TextDrawableDelegate delegate =
                        (TextDrawableDelegate) this.delegate.get();

                if(delegate != null) {
                    // Copies the delegate's current drawable state into the paint before
                    // updateDrawState runs, so the draw state is applied for that state.
                    this.textPaint.drawableState = delegate.getState();
                }

                res.updateDrawState(context, this.textPaint, this.fontCallback);

                this.textWidthDirty = true;
            }

            TextDrawableDelegate delegate =
                    (TextDrawableDelegate) this.delegate.get();

            // Notifies the size change first and then replays the delegate's own state through
            // onStateChange.
            if(delegate != null) {
                delegate.onTextSizeChange();
                delegate.onStateChange(delegate.getState());
            }
        }

        return;
    }

    /**
     * Must be called with true whenever the text itself changes, because getTextWidth() ignores
     * its argument while the cache is valid.
     */
    public void setTextWidthDirty(boolean dirty) {
        this.textWidthDirty = dirty;
    }

    /**
     * textAppearance must already be set through setTextAppearance(); there is no null check.
     */
    public void updateTextPaintDrawState(Context context) {
        this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
    }
}
