package app.common.base.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import app.common.base.util.manager.SpeechManager;

/**
 * Base activity of the app's screens. It hands the speech engine its context before a screen
 * speaks, and declares the layout that takes the ad banner.
 */
public class BaseAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpeechManager.getInstance().init(this);
    }

    /**
     * The layout that takes the ad banner, or null for none.
     */
    public ViewGroup getBannerContainer() {
        return null;
    }
}
