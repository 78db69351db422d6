/*
 * WebView that can report horizontal scrollability on demand. On API levels below 23 it is created
 * on a context built from a fresh default Configuration.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.ixvevel.np.nplogger.Logger;

public class CustomWebView extends WebView {
    private boolean scrollEnabled = false;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(wrapWithConfiguration(context), attrs);
    }

    private static Context wrapWithConfiguration(final Context context){
        try {
            if (Build.VERSION.SDK_INT < 23){
                Configuration configuration = new Configuration();
                return context.createConfigurationContext(configuration);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return context;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // When enabled, this reports true for both directions regardless of content; otherwise the
        // WebView's own answer is used.
        return scrollEnabled || super.canScrollHorizontally(direction);
    }

    public void setScrollEnabled(boolean enable){
        scrollEnabled = enable;
    }
}
