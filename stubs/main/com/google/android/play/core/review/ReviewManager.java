/*
 * Stand-in for Play's in-app review API, which needs the Play Store: a review flow is requested
 * and completes with a ReviewInfo; launching it completes and logs that the flow ran.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return Task.completed(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "review flow ran for " + activity.getClass().getSimpleName());
        return Task.completed(null);
    }
}
