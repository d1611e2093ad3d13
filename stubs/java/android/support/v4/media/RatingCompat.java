// Stand-in for the Support Library's RatingCompat: a rating passed to MediaSessionCompat.Callback.onSetRating.
package android.support.v4.media;

import android.media.Rating;

public final class RatingCompat {
    private final Rating rating;

    private RatingCompat(Rating rating) {
        this.rating = rating;
    }

    /** Wraps a platform android.media.Rating; null for null. */
    public static RatingCompat fromRating(Object rating) {
        return rating == null ? null : new RatingCompat((Rating) rating);
    }
}
