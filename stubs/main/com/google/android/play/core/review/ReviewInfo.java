/* Stand-in for Play's in-app review API (see ReviewManager): the code reads none of its members. */
package com.google.android.play.core.review;

public class ReviewInfo {
}
