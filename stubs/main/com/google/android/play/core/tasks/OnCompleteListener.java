/* Stand-in for Play's OnCompleteListener (see ReviewManager). */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
