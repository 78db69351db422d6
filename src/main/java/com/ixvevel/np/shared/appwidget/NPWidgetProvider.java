/*
 * Drives a home-screen list widget from broadcasts. Package updates, section or language changes
 * and the refresh button lead to refreshWidget, which shows a loading view and starts
 * WidgetDataFetchService; that service later broadcasts DATA_FETCHED, and onReceive then redraws
 * the widget with buildWidgetViews and has the list adapter reload from ContentCache, or shows a
 * network error when nothing is cached. The settings button broadcasts back here and opens
 * WidgetSettingsActivity when a publication id is stored, otherwise it shows a prompt and a toast.
 * The IS_WIDGET_FIRST_TIME preference, set to "true" in onUpdate when empty, makes the first
 * DATA_FETCHED with a publication id open settings after a delay, then is set to "false".
 */
package com.ixvevel.np.shared.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import prefs.PreferenceHelper;

import com.ixvevel.np.nplogger.Logger;
import com.ixvevel.np.shared.R;

import intents.PendingIntentHelper;

import content.ContentCache;

import com.ixvevel.np.nplogger.Logger;

import helpers.ContentHelper;
import util.LocalizationHelper;

public class NPWidgetProvider extends AppWidgetProvider {

    /**
     * Null until onReceive runs, which assigns it each time; openSettingsOrNotify,
     * showNetworkError and refreshWidget use it, so they may only run from onReceive or after it.
     */
    private AppWidgetManager widgetManager;

    /**
     * Returns every placed instance of this provider, or the one-element array {0} when none are
     * placed, so callers can index [0] without a length check; with ids {17, 42}, callers that
     * take [0] act on 17 only.
     */
    private int [] getWidgetIds(Context context){
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = manager.getAppWidgetIds(new ComponentName(context, NPWidgetProvider.class));
        if(allWidgetIds != null && allWidgetIds.length > 0){
            return allWidgetIds;
        }
       return new int[]{0};
    }

    /**
     * Used by the delayed first-time step in onReceive, which has no widget id of its own, so it
     * targets the first placed widget.
     */
    private void openSettings(Context context){
        openSettingsOrNotify(context, getWidgetIds(context)[0]);
    }

    /**
     * With no stored publication id the widget is redrawn with a prompt and a toast is shown;
     * otherwise the settings screen opens for this widget id. FLAG_ACTIVITY_NEW_TASK is needed
     * because a receiver's context is not an activity.
     */
    private void openSettingsOrNotify(Context context, int widgetId){
        String baseUrl = PreferenceHelper.getPublicationId(context);
        if(TextUtils.isEmpty(baseUrl)){
            // Building the full views first keeps the adapter and button handlers on the widget;
            // showSelectPublicationMessage then only swaps the list for the message.
            widgetManager.updateAppWidget(widgetId, showSelectPublicationMessage(context,buildWidgetViews(context, widgetId)));
            Toast toast = Toast.makeText(context, "Please open the app once to access the widget.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Intent settingIntent = new Intent(context, WidgetSettingsActivity.class);
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            context.startActivity(settingIntent);
        }
    }

    /**
     * Hides the list and the loading view and puts the message in the error text view; a null
     * views argument gets a bare layout with no click handlers. The saved section name replaces
     * the title when one is stored.
     */
    private RemoteViews showSelectPublicationMessage(Context context,RemoteViews views){
        if(views == null)
            views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setViewVisibility(R.id.listViewWidget,View.GONE);
        views.setViewVisibility(R.id.empty_view, View.GONE);
        views.setViewVisibility(R.id.tv_network_error, View.VISIBLE);
        views.setTextViewText(R.id.tv_network_error, "Please select a Publication.");
        String selectSecName = PreferenceHelper.getPreference(context,"WIDGET_SECTION");
        if(!TextUtils.isEmpty(selectSecName))
            views.setTextViewText(R.id.tv_title, selectSecName);
        return views;
    }

    /**
     * Builds a complete error layout, including adapter and button handlers bound to the first
     * widget id, and applies it to every placed widget. These PendingIntents use request code 0,
     * where buildWidgetViews uses the widget id.
     */
    private void showNetworkError(Context context) {
        int widgetId = getWidgetIds(context)[0];
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setViewVisibility(R.id.listViewWidget,View.GONE);
        views.setViewVisibility(R.id.empty_view, View.GONE);
        views.setViewVisibility(R.id.tv_network_error, View.VISIBLE);
        views.setTextViewText(R.id.tv_network_error, "Network Error :(");
        String selectSecName = PreferenceHelper.getPreference(context,"WIDGET_SECTION");
        if(!TextUtils.isEmpty(selectSecName))
            views.setTextViewText(R.id.tv_title, selectSecName);

        Intent svcIntent = new Intent(context, WidgetDataService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Extras are ignored when intents are compared, so the widget id is also put in the data
        // URI to keep each widget's adapter intent distinct; id 42 gives content:42.
        svcIntent.setData(Uri.fromParts("content", String.valueOf(widgetId), null));
        views.setRemoteAdapter(widgetId, R.id.listViewWidget, svcIntent);

        Intent intent = new Intent(context, NPWidgetProvider.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setAction(context.getPackageName() + ".widget.ACTION_WIDGET_REFRESH");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntentHelper.getFlags(false));
        views.setOnClickPendingIntent(R.id.refresh_big_widget_button, pendingIntent);

        Intent settingIntent = new Intent(context, NPWidgetProvider.class);
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        settingIntent.setAction(context.getPackageName() + ".widget.ACTION_WIDGET_SETTING");
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent settingPendingIntent = PendingIntent.getBroadcast(context, 0, settingIntent, PendingIntentHelper.getFlags(false));
        views.setOnClickPendingIntent(R.id.setting_widget_button, settingPendingIntent);

        widgetManager.updateAppWidget(getWidgetIds(context), views);
    }

    /**
     * Failures to start the service are logged, and the widgets then show the network error
     * instead of the loading view set by refreshWidget.
     */
    private void startFetchService(Context context, int appWidgetId, boolean isNeedToReload){
        try {
            Intent updateIntent = new Intent(context, WidgetDataFetchService.class);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,  appWidgetId);
            // Read by WidgetDataFetchService and sent back as the "isFirstTime" extra of
            // DATA_FETCHED.
            updateIntent.putExtra("isToBeRefreshed", isNeedToReload);
            ContentHelper.startService(context,updateIntent);
        } catch (Exception e) {
            Logger.logException(e);
            showNetworkError(context);
        }
    }

    /**
     * Shows the loading view on the given widget, then starts a fetch whose result arrives later as
     * DATA_FETCHED. With no publication id only a toast is shown and the widget is left as it was.
     */
    private void refreshWidget(Context context, int widgetId, boolean isToBeRefreshed){
        String baseUrl = PreferenceHelper.getPublicationId(context);
        if(TextUtils.isEmpty(baseUrl)){
            Toast toast = Toast.makeText(context, LocalizationHelper.getLocalized(context,"Please select a language from the News Point app."), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setViewVisibility(R.id.listViewWidget,View.GONE);
            views.setViewVisibility(R.id.tv_network_error, View.GONE);
            views.setViewVisibility(R.id.empty_view, View.VISIBLE);

            String selectSecName = PreferenceHelper.getPreference(context,"WIDGET_SECTION");
            if(!TextUtils.isEmpty(selectSecName))
                views.setTextViewText(R.id.tv_title, selectSecName);

            // The loading view is applied before the fetch starts, so a failed start lets
            // showNetworkError replace it.
            widgetManager.updateAppWidget(widgetId, views);
            startFetchService(context, widgetId, isToBeRefreshed);
        }
    }

    /**
     * Builds the full layout for one widget: title, list adapter backed by WidgetDataService,
     * refresh and settings buttons that broadcast back to this provider, and a click template for
     * list rows. It sets no visibility for the list, loading and error views, so the layout's
     * defaults apply unless a caller changes them.
     */
    private RemoteViews buildWidgetViews(Context context, int widgetId) {
        RemoteViews  remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        String selectSecName = PreferenceHelper.getPreference(context,"WIDGET_SECTION");
        if(!TextUtils.isEmpty(selectSecName))
            remoteViews.setTextViewText(R.id.tv_title, selectSecName);
        remoteViews.setViewVisibility(R.id.tv_title, View.VISIBLE);

        Intent svcIntent = new Intent(context, WidgetDataService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        svcIntent.setData(Uri.fromParts("content", String.valueOf(widgetId), null));
        remoteViews.setRemoteAdapter(R.id.listViewWidget, svcIntent);

        Intent refreshIntent = new Intent(context, NPWidgetProvider.class);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        refreshIntent.setAction(context.getPackageName() + ".widget.ACTION_WIDGET_REFRESH");
        // Using the widget id as request code gives each widget its own PendingIntent, since
        // extras alone do not tell PendingIntents apart.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, refreshIntent, PendingIntentHelper.getFlags(false));
        remoteViews.setOnClickPendingIntent(R.id.refresh_big_widget_button, pendingIntent);

        // Rows of the list fill in this template, so tapping a row launches the app's launcher
        // activity with the row's fill-in data merged in.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if(launchIntent != null) {
            // setFlags replaces any flags the launch intent came with; CLEAR_TOP with CLEAR_TASK
            // restarts the app's task rather than stacking on it.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Tells the launched activity the start came from the widget.
            launchIntent.putExtra("isCommingFromWidget",true);
            PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0, launchIntent, PendingIntentHelper.getFlags(false));
            remoteViews.setPendingIntentTemplate(R.id.listViewWidget, pendingIntent1);
        } else {
            Logger.log("unable to get launcher activity");
        }

        Intent settingIntent = new Intent(context, NPWidgetProvider.class);
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        settingIntent.setAction(context.getPackageName() + ".widget.ACTION_WIDGET_SETTING");
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent settingPendingIntent = PendingIntent.getBroadcast(context, widgetId, settingIntent, PendingIntentHelper.getFlags(false));
        remoteViews.setOnClickPendingIntent(R.id.setting_widget_button, settingPendingIntent);

        return remoteViews;
    }

    /**
     * Dispatches by action. The widget id comes from the intent's extra, falling back to the first
     * placed widget; the refresh and language actions ignore the extra and always use the first
     * placed widget.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        String APP_PACKAGE_NAME = context.getPackageName();
        widgetManager = AppWidgetManager.getInstance(context);
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getWidgetIds(context)[0]);

        if(intent.getAction() != null){
            if(intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                refreshWidget(context, widgetId, true);
                // Returning here skips super.onReceive for package-replaced broadcasts.
                return;
            }else  if(intent.getAction().equals(APP_PACKAGE_NAME + ".widget.ACTION_WIDGET_SECTION_UPDATE")) {
                refreshWidget(context, widgetId, false);
            } else if(intent.getAction().equals(APP_PACKAGE_NAME + ".widget.ACTION_LANGUAGE_UPDATE")){
                refreshWidget(context, getWidgetIds(context)[0], false);
            } else if(intent.getAction().equals(APP_PACKAGE_NAME + ".widget.ACTION_WIDGET_SETTING")) {
                openSettingsOrNotify(context, widgetId);
            } else if(intent.getAction().equals(APP_PACKAGE_NAME + ".widget.ACTION_WIDGET_REFRESH")) {
                refreshWidget(context, getWidgetIds(context)[0], true);
            }else if(intent.getAction().equals(APP_PACKAGE_NAME + ".widget.DATA_FETCHED")){
                String baseUrl = PreferenceHelper.getPublicationId(context);
                // First data delivery with a publication id: draw the widget, open settings two
                // seconds later, then clear the flag so this happens once.
                if (!TextUtils.isEmpty(baseUrl) && PreferenceHelper.getPreference(context, "IS_WIDGET_FIRST_TIME").equalsIgnoreCase("true") ) {
                    RemoteViews views = buildWidgetViews(context,widgetId);
                    widgetManager.updateAppWidget(widgetId, views);
                    // onReceive runs on the main thread, so this handler posts to the main looper.
                    new android.os.Handler().postDelayed(
                            () -> openSettings(context),
                            2000);
                    PreferenceHelper.setPreference(context, "IS_WIDGET_FIRST_TIME", "false");
                } else if(TextUtils.isEmpty(baseUrl)){

                    RemoteViews views = buildWidgetViews(context,widgetId);
                    widgetManager.updateAppWidget(widgetId, views);
                    PreferenceHelper.setPreference(context, "IS_WIDGET_FIRST_TIME", "false");
                } else if(ContentCache.getInstance().getItems() != null) {
                    if(PreferenceHelper.getPreference(context, "IS_WIDGET_FIRST_TIME").equalsIgnoreCase("true")){

                        RemoteViews views = buildWidgetViews(context,widgetId);
                        views.setViewVisibility(R.id.tv_network_error, View.GONE);
                        views.setViewVisibility(R.id.empty_view, View.GONE);
                        widgetManager.updateAppWidget(widgetId, views);

                    } else {

                        RemoteViews views = buildWidgetViews(context,widgetId);
                        String selectSecName = PreferenceHelper.getPreference(context,"WIDGET_SECTION");
                        if(!TextUtils.isEmpty(selectSecName))
                            views.setTextViewText(R.id.tv_title, selectSecName);
                        views.setViewVisibility(R.id.tv_network_error, View.GONE);
                        views.setViewVisibility(R.id.empty_view, View.GONE);
                        views.setViewVisibility(R.id.listViewWidget,View.VISIBLE);
                        widgetManager.updateAppWidget(widgetId, views);
                    }
                    // Makes the list adapter of this widget reload its rows from the cache.
                    widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.listViewWidget);
                } else {
                    // A null cache means no fetch has stored anything, so every placed widget
                    // shows the error view.
                    showNetworkError(context);
                }
            }
        }
        // Routes the standard widget broadcasts, such as APPWIDGET_UPDATE to onUpdate.
        super.onReceive(context,intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The ids passed in are not used; the fetch runs for every placed instance of this
        // provider.
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, NPWidgetProvider.class));

        String firstTime = PreferenceHelper.getPreference(context, "IS_WIDGET_FIRST_TIME");

        // Seeds the first-time flag only when it was never stored, so the delayed settings step in
        // onReceive runs once.
        if(TextUtils.isEmpty(firstTime)){
            PreferenceHelper.setPreference(context, "IS_WIDGET_FIRST_TIME", "true");
        }

            // Starts one fetch per widget with a forced refresh, without the loading view
            // refreshWidget sets.
            for (int widgetId : widgetIds) {
                Intent updateIntent = new Intent(context, WidgetDataFetchService.class);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,  widgetId);
                updateIntent.putExtra("isToBeRefreshed", true);
                ContentHelper.startService(context,updateIntent);
            }
        super.onUpdate(context,appWidgetManager,appWidgetIds);
    }

}
