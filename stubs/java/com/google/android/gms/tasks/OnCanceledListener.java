// Stand-in for Google Play services' OnCanceledListener (com.google.android.gms.tasks).
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
