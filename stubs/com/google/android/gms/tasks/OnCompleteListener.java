/*
 * Stand-in for Google Play services' tasks (a sign-in service; see GoogleSignIn).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
