package app.common.base.util.manager;

import android.view.ViewGroup;

import com.qq.e.ads.AdNetwork;

import app.common.base.ui.BaseAdActivity;

/**
 * Puts the ad network's banner into a screen's banner layout; a screen gives no layout when the
 * user is ad-free.
 */
public class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public boolean isAdFree() {
        return AdNetwork.isAdFree();
    }

    public void attach(BaseAdActivity activity) {
        ViewGroup container = activity.getBannerContainer();
        if (container != null) {
            container.addView(AdNetwork.createBanner(activity));
        }
    }
}
