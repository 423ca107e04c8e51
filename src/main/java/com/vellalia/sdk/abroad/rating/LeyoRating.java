package com.vellalia.sdk.abroad.rating;

/**
 * The lock that RatingView creates its instance under.
 */
public class LeyoRating {
}
