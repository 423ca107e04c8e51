/** Stand-in for Play in-app review (store service, not available here): a ticket to launch the review flow. */
package com.google.android.play.core.review;

public class ReviewInfo {
}
