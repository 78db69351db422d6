package utils;

import android.app.Activity;

import managers.ActionResolver;

import zo.DeepLinkNavigator;

/** Opens a deeplink from a routing screen for the resolved publication, then closes that screen. */
public final class DeeplinkLauncher {

    private DeeplinkLauncher() {
    }

    public static void launch(String deepLink, Activity activity, String sectionName, ActionResolver resolver,
                              String title, boolean isNotification, boolean shiftToTopSection) {
        DeepLinkNavigator.openDeeplink(activity, null, deepLink, isNotification ? "Notification" : "Deeplink",
                resolver.sectionInfo, resolver.publicationId, title, sectionName);
        activity.finish();
    }
}
