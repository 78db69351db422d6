package zo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.np.shared.ui.activity.PrivacyPolicyActivity;

import al.AdStateStore;
import app.ActivityRegistry;
import helpers.ContentHelper;
import managers.ActionResolver;

/**
 * Opens what a deeplink names: the app's main screen takes the deeplink with its section, title and
 * publication; a web page opens in the app's web view; an ad item opens its landing page.
 */
public final class DeepLinkNavigator {

    private DeepLinkNavigator() {
    }

    /** Starts the main screen with the deeplink; a null or empty link opens nothing. */
    public static void openDeeplink(Activity activity, Object item, String deepLink, String source,
                                    String sectionInfo, String publicationInfo, String title, String sectionName) {
        if (activity == null || TextUtils.isEmpty(deepLink)) {
            return;
        }
        Class<?> mainClass = ActivityRegistry.getInstance(activity).getMainActivityClass();
        if (mainClass == null) {
            return;
        }
        Intent intent = new Intent(activity, mainClass);
        intent.putExtra("deepLink", deepLink);
        intent.putExtra("sectionname", sectionName);
        intent.putExtra("title", title);
        intent.putExtra("source", source);
        intent.putExtra("sectionInfo", sectionInfo);
        intent.putExtra("pubID", publicationInfo);
        activity.startActivity(intent);
    }

    /** Opens the url in the app's web view screen. */
    public static void openWebView(Object item, Context context, String url, String title, Boolean fromApp,
                                   ActionResolver resolver, String source) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("source", source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openItem(AdStateStore store, Object item) {
        handleItem(store, item);
    }

    /** Opens the item's landing page in a browser; an item without one does nothing. */
    public static void handleItem(AdStateStore store, Object item) {
        Context context = ContentHelper.getContext();
        if (!(item instanceof Item) || context == null || TextUtils.isEmpty(((Item) item).getClickUrl())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((Item) item).getClickUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** An in-image ad's click: opens the item's landing page. */
    public static void handleAdClick(AdStateStore store, Item item) {
        handleItem(store, item);
    }

    /** Follows the section's deeplink from the view's screen. */
    public static void openDeepLink(Context context, String deepLink, String sectionName) {
        openDeeplink(utils.ViewUtils.findActivity(context), null, deepLink, null, null, null, sectionName, sectionName);
    }

    /**
     * Opens the section on the app's main screen, with the path analytics name it by and where
     * the tap came from.
     */
    public static void openSection(Context context, Object item, sections.BottomBarSection section, String sectionId,
                                   Object extras, ActionResolver resolver, String gaPath, Object adData, String source) {
        Activity activity = utils.ViewUtils.findActivity(context);
        if (activity == null || section == null) {
            return;
        }
        Class<?> mainClass = ActivityRegistry.getInstance(activity).getMainActivityClass();
        if (mainClass == null) {
            return;
        }
        Intent intent = new Intent(activity, mainClass);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("sectionname", section.getSectionName());
        intent.putExtra("gaPath", gaPath);
        intent.putExtra("source", source);
        if (resolver != null) {
            intent.putExtra("pubID", resolver.publicationInfo);
        }
        activity.startActivity(intent);
    }

    /** Whether this device can show a video in picture-in-picture (Android 8 and the system feature). */
    public static boolean canPip(Context context) {
        return context != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                && context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }
}
