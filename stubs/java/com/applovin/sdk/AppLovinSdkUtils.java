// Stand-in for AppLovin's AppLovinSdkUtils: dp to pixels, and an ad size in dp.
package com.applovin.sdk;

import android.content.Context;
import android.util.TypedValue;

public class AppLovinSdkUtils {
    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
