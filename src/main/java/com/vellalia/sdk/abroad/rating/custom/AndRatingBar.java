/*
 * Extends RatingBar so its star tints come from RatingView's shared instance and its change events
 * arrive typed as this class.
 */
package com.vellalia.sdk.abroad.rating.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.vellalia.sdk.abroad.rating.RatingView;

/**
 * The rating dialog's stars, coloured by RatingView; reports each rating given.
 */
public class AndRatingBar extends RatingBar {

    public interface OnRatingChangeListener {
        void onRatingChanged(AndRatingBar ratingBar, float rating, boolean fromUser);
    }

    /**
     * Colours are read once here, so changing RatingView's colours later leaves an existing bar as
     * it was.
     */
    public AndRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgressTintList(RatingView.getInstance().getStarColor());
        setProgressBackgroundTintList(RatingView.getInstance().getBgColor());
    }

    /**
     * Wraps the listener in RatingBar's single change listener, replacing any set before; fromUser
     * passes through unchanged.
     */
    public void setOnRatingChangeListener(final OnRatingChangeListener listener) {
        setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                listener.onRatingChanged(AndRatingBar.this, rating, fromUser);
            }
        });
    }
}
