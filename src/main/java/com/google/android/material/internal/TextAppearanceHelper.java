package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class TextAppearanceHelper {
    private float c;// cached text width
    private final TextPaint a;// paint
    private TextAppearance f;// current font
    /**
     * While false, f() returns the cached width without measuring.
     */
    private boolean d = true;// text width needs measuring
    private WeakReference e;// delegate reference

    private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {

        @Override
        public void onFontRetrievalFailed(int reason) {
            // A failed load still invalidates the width and notifies, so the delegate can redraw
            // with the fallback font.
            d = true;

            TextAppearanceHelper.b_2 delegate =
                    (b_2) e.get();

            if(delegate != null) {
                delegate.a();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean resolvedSynchronously) {
            // Synchronous results arrive inside h(), which already marks the width stale and
            // notifies the delegate.
            if(!resolvedSynchronously) {
                d = true;

                b_2 delegate =
                        (b_2) e.get();

                if(delegate != null) {
                    delegate.a();
                }
            }

            return;
        }
    };

    public interface b_2 {
        int[] getState();

        boolean onStateChange(int[] state);

        // called when the text's font has changed
        void a();
    }

    public TextAppearanceHelper(b_2 delegate) {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.a = new TextPaint(1);
        // Held weakly, so this object does not keep the delegate alive. It starts empty until g()
        // runs.
        this.e = new WeakReference(null);
        g(delegate);
    }

    private float c(CharSequence text) {
        if(text == null) {
            return 0.0f;
        }

        return this.a.measureText(text, 0, text.length());
    }

    public TextAppearance d() {
        return this.f;
    }

    public TextPaint e() {
        return this.a;
    }

    public float f(String text) {
        // The argument is ignored while the cache is valid. Callers must call i(true) when the
        // text changes.
        if(!this.d) {
            return this.c;
        }

        this.c = c(text);
        this.d = false;

        return this.c;
    }

    public void g(b_2 delegate) {
        this.e = new WeakReference(delegate);
    }

    public void h(TextAppearance res, Context context) {
        // Same resource is a no-op. A null resource is stored and notified, but the cached width
        // stays.
        if(f != res) {
            this.f = res;

            if(res != null) {
                res.updateMeasureState(context, this.a, this.b);

                b_2 delegate =
                        (b_2) this.e.get();

                if(delegate != null) {
                    // The delegate's state is set before updateDrawState so that call sees the
                    // current drawable state.
                    this.a.drawableState = delegate.getState();
                }

                res.updateDrawState(context, this.a, this.b);

                this.d = true;
            }

            b_2 delegate =
                    (b_2) this.e.get();

            if(delegate != null) {
                delegate.a();
                delegate.onStateChange(delegate.getState());
            }
        }

        return;
    }

    public void i(boolean dirty) {
        this.d = dirty;
    }

    /**
     * f must already be set through h(); there is no null check.
     */
    public void j(Context context) {
        this.f.updateDrawState(context, this.a, this.b);
    }
}
