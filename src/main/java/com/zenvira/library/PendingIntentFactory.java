package com.zenvira.library;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Creates PendingIntents with mutability flags set for the running API level; the plain variants
 * are always immutable.
 */
public class PendingIntentFactory {

    public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags){
        return getActivityWithMutability(context, requestCode, intent, flags, false);
    }

    public static PendingIntent getActivityWithMutability(Context context, int requestCode, Intent intent, int flags, boolean mutable){
        return PendingIntent.getActivity(context, requestCode, intent, applyMutabilityFlags(flags, mutable));
    }

    public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags){
        return getBroadcastWithMutability(context, requestCode, intent, flags, false);
    }

    public static PendingIntent getBroadcastWithMutability(Context context, int requestCode, Intent intent, int flags, boolean mutable){
        return PendingIntent.getBroadcast(context, requestCode, intent, applyMutabilityFlags(flags, mutable));
    }

    /**
     * On API 31+ a mutable request adds FLAG_MUTABLE; below 31 it is mutable as it is. An
     * immutable request adds FLAG_IMMUTABLE on API 23+. Below 23 the flags are returned unchanged.
     */
    private static int applyMutabilityFlags(int flags, boolean mutable) {
        // Deal with Android 12 (S) pending intent mutability requirements.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && mutable) {
            flags |= PendingIntent.FLAG_MUTABLE;
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !mutable) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

}
