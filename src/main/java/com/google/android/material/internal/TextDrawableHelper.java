/*
 * Measures and styles the text a drawable draws, keeping a TextPaint set up from a TextAppearance
 * and caching the text's width and ascent until something marks them stale. setTextAppearance
 * pushes the appearance into the paint, tagging the paint with the delegate's drawable state. The
 * font callback marks the cache stale and tells the delegate when a font arrives later or fails.
 * The delegate is held weakly, so each notification first checks it is still reachable, and width
 * and height are always recomputed together.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class TextDrawableHelper {

    private final TextPaint textPaint;
    private TextAppearance textAppearance;
    private float textWidth;
    private float textHeight;

    /**
     * Synchronous resolution sends no notice here because setTextAppearance already notifies the
     * delegate after applying the appearance; only a font delivered later invalidates the metrics.
     */
    private final TextAppearanceFontCallback fontCallback =
            new TextAppearanceFontCallback() {
                @Override
                public void onFontRetrieved(Typeface tf, boolean fontResolvedSynchronously) {
                    if (!fontResolvedSynchronously) {
                        dirty = true;
                        Delegate delegate = delegateRef.get();
                        if (delegate != null) {
                            delegate.onFontChanged();
                        }
                    }
                }

                @Override
                public void onFontRetrievalFailed(int reason) {
                    // Unlike success, failure marks the metrics stale and notifies whether or not
                    // resolution was synchronous.
                    dirty = true;
                    Delegate delegate = delegateRef.get();
                    if (delegate != null) {
                        delegate.onFontChanged();
                    }
                }
            };

    /**
     * Starts true so the first width or height query measures.
     */
    private boolean dirty = true;
    private WeakReference<Delegate> delegateRef;

    public interface Delegate {

        int[] getState();

        boolean onStateChange(int[] state);

        void onFontChanged();
    }

    public TextDrawableHelper(Delegate delegate) {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Keeps delegateRef non-null from the start, so get() can be called without checking the
        // reference itself.
        delegateRef = new WeakReference<>(null);
        setDelegate(delegate);
    }

    
    public void setDelegate(Delegate delegate) {
        delegateRef = new WeakReference<>(delegate);
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * The cache is not keyed by text: while clean, any string returns the last measured width, so
     * a caller that changes its text must call setDirty(true) first.
     */
    public float getTextWidth(String text) {
        if (!dirty) {
            return textWidth;
        }
        updateMetrics(text);
        return textWidth;
    }

    public float getTextHeight(String text) {
        if (!dirty) {
            return textHeight;
        }
        updateMetrics(text);
        return textHeight;
    }

    public void setTextAppearance(TextAppearance textAppearance, Context context) {
        // Compared by identity; passing the same instance again does nothing, not even a delegate
        // notification.
        if (this.textAppearance != textAppearance) {
            this.textAppearance = textAppearance;
            if (textAppearance != null) {
                textAppearance.updateMeasureState(context, textPaint, fontCallback);
                Delegate delegate = delegateRef.get();
                if (delegate != null) {
                    // Set before updateDrawState, so that call runs with the delegate's current
                    // drawable state already on the paint.
                    textPaint.drawableState = delegate.getState();
                }
                textAppearance.updateDrawState(context, textPaint, fontCallback);
                dirty = true;
            }
            // Runs for a null appearance too: the field is cleared and the delegate notified, but
            // dirty is left as it was.
            Delegate delegate = delegateRef.get();
            if (delegate != null) {
                delegate.onFontChanged();
                delegate.onStateChange(delegate.getState());
            }
        }
    }

    public TextAppearance getTextAppearance() {
        return textAppearance;
    }

    /**
     * Requires a text appearance to have been set; with none, this dereferences null.
     */
    public void updateDrawState(Context context) {
        textAppearance.updateDrawState(context, textPaint, fontCallback);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setDirtyFlag(boolean dirty) {
        setDirty(dirty);
    }

    private void updateMetrics(String string) {
        textWidth = measureTextWidth(string);
        // Height is the font's ascent only, made positive: an ascent of -28 gives 28. It depends
        // on the paint, not on the characters of the string.
        textHeight = measureAscent(string);
        dirty = false;
    }

    private float measureAscent(String string) {
        if (string == null) {
            return 0;
        }
        return Math.abs(textPaint.getFontMetrics().ascent);
    }

    private float measureTextWidth(CharSequence string) {
        // Null text measures as 0, here for width and in measureAscent for height.
        if (string == null) {
            return 0;
        }
        return textPaint.measureText(string, 0, string.length());
    }
}
