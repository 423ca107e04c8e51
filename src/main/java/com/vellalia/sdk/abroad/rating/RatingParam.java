package com.vellalia.sdk.abroad.rating;

/**
 * What RatingView shows; set by its caller.
 */
public class RatingParam {
    /**
     * true skips the star dialog and opens the store's review at once.
     */
    public boolean isShowRealRatingView;
    public String mTitle;
    public String mMessage;
    /**
     * Colour of the given stars, as an ARGB int.
     */
    public int mStarColor;
}
