package com.qq.e.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad network and its billing, which are not rebuilt here. Its banner is a plain
 * placeholder labelled as an ad, and it answers that the user has not paid to be ad-free.
 */
public final class AdNetwork {
    private static boolean adFree;

    private AdNetwork() {
    }

    public static boolean isAdFree() {
        return adFree;
    }

    /**
     * For tests only: nothing in the app pays.
     */
    public static void setAdFree(boolean value) {
        adFree = value;
    }

    public static View createBanner(Context context) {
        TextView banner = new TextView(context);
        banner.setText("广告 AD");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.rgb(255, 245, 157));
        banner.setHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        return banner;
    }
}
