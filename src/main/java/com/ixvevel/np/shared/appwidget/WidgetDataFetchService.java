/*
 * Fetches the widget's list content and reports back to NPWidgetProvider with a DATA_FETCHED
 * broadcast. On API 26 and later it runs in the foreground under a low-importance notification
 * channel. For each start command with a signed-in user it asks SectionManager for sections; the
 * callback reads the widget id and refresh flag from the intent, then either queues an
 * article-list request for the stored section URL or reports at once. Responses are appended to
 * items, filtered into ContentCache, and the service stops after broadcasting; the fields carry
 * one command's state between the callback and the network listeners.
 */
package com.ixvevel.np.shared.appwidget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import prefs.PreferenceHelper;

import com.ixvevel.np.android.volley.Request;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.nplogger.Logger;
import com.ixvevel.np.shared.R;

import articles.ArticleItem;
import articles.ArticleListResponse;

import callbacks.AdFetchCallbackHolder;

import content.ContentCache;
import content.ItemFilter;

import galleries.GalleryItem;
import galleries.GalleryListResponse;

import java.util.ArrayList;
import java.util.List;

import hh.AdFetchResult;
import model.RequestParams;

import network.ApiRequest;

import feed.FeedItem;

import photos.PhotoItem;
import photos.PhotoListResponse;

import channels.ChannelFactory;
import channels.ChannelSupport;

import managers.SectionManager;

import session.UserSession;

import videos.VideoItem;
import videos.VideoListResponse;

import core.RequestManager;

public class WidgetDataFetchService extends Service implements Request.ErrorListener, Request.ResponseListener{

    private SectionManager sectionManager;
    private String channelId;
    /**
     * Set only when the intent carries the extra, so otherwise it keeps the previous command's
     * value, starting at 0.
     */
    private int widgetId =0;
    private String sectionUrl2;
    private ArrayList<FeedItem> items;
    /**
     * Holds the "isToBeRefreshed" extra and is forwarded as "isFirstTime" in the broadcast.
     */
    private boolean firstTime;
    /**
     * Request parameters from the sections callback, attached to each ArticleListResponse as it is
     * created.
     */
    private RequestParams request;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // On API 26 and later the channel must exist before a notification that uses it is shown,
        // hence the order of these two calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = getPackageName()+"_Widget";
            createNotificationChannel();
            try {
                startForeground(1008, buildNotification());
            }catch (Exception e){
                Logger.logException(e);
            }
        }

        // Without a user session the service stops at once; SectionManager is only obtained when a
        // user exists.
        try {
            if(UserSession.getUser(getApplicationContext()) != null){
                sectionManager = SectionManager.getInstance(getApplicationContext());
            }else {
                stopSelf();
            }
        } catch (Exception e) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(UserSession.getUser(getApplicationContext()) != null){
            // Reset for each command so items from an earlier fetch are not delivered again.
            items = new ArrayList<>();
            try {
                sectionManager.fetchSections(new AdFetchCallbackHolder() {
                    @Override
                    public void onResult(Object o) {

                    }
                    @Override
                    public void onSectionsUpdated(AdFetchResult result) {
                        request = result.getRequestParams();
                        // A null intent ends the service without any broadcast, leaving the widget
                        // as it is.
                        if(intent == null) {
                            stopSelf();
                            return;
                        }
                        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                        }
                        firstTime = intent.getBooleanExtra("isToBeRefreshed", false);
                        sectionUrl2 = PreferenceHelper.getPreference(getApplicationContext(),"WIDGET_SELECT_SECTION_URL");
                        int sectionType = PreferenceHelper.getIntPreference(getApplicationContext(),"SELECT_SECTION_TYPE",0);
                        // Both a section URL and a non-zero section type are needed to fetch; with
                        // either missing, deliverResult(false) runs on the empty list, so the
                        // cache is left alone and the provider draws from whatever it already
                        // holds.
                        if (!TextUtils.isEmpty(sectionUrl2) && sectionType != 0){
                            fetchData();
                        } else {
                            deliverResult(false);
                        }
                    }
                });
            } catch (Exception e) {
                Logger.logException(e);
                // When the sections call throws, the app's launcher activity is opened instead of
                // reporting to the widget.
                Intent homeScreenIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (homeScreenIntent != null) {
                    homeScreenIntent.setAction(Intent.ACTION_MAIN);
                    homeScreenIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(homeScreenIntent);
                }
            }
        } else {
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private Notification buildNotification(){
        int smallIcon = R.drawable.icon_statusbar;
        Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.app_icon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        String appName = getString(R.string.app_name);
        builder.setSmallIcon(smallIcon)
                .setContentTitle(appName + " Widget")
                .setContentText("Please wait while the content is fetched.").setLargeIcon(icon)
                .setWhen(System.currentTimeMillis());
        return builder.build();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelSupport.prepare();
            NotificationChannel mChannel = ChannelFactory.create(channelId,"Widget", NotificationManager.IMPORTANCE_LOW);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    private void fetchData(){
        // The stored refresh time is read here but its value is not used.
        PreferenceHelper.getIntPreference(getApplicationContext(), "WIDGET_REFRESH_TIME",2);
        // Only article lists are requested here; createResponse attaches the stored section
        // parameters to each response it builds.
        ApiRequest dataRequest = new ApiRequest<ArticleListResponse>(ArticleListResponse.class, sectionUrl2, this,this){
            @Override
            protected ArticleListResponse createResponse() throws IllegalAccessException, java.lang.InstantiationException {
                ArticleListResponse response = super.createResponse();
                response.setParams(request);
                return response;
            }
        };
        RequestManager.getInstance(getApplicationContext()).setTag("WidgetDataRequest").add(dataRequest);
    }

    /**
     * isForRefresh is true on the error path and leaves the cache alone. Otherwise a non-empty
     * list is filtered with ItemFilter and saved, so if every item fails the filter an empty list
     * is cached. Saving happens before the broadcast so the provider's adapter reload sees the new
     * items.
     */
    private void deliverResult(boolean isForRefresh){
        Intent intent = new Intent(WidgetDataFetchService.this, NPWidgetProvider.class);
        intent.setAction(getPackageName() + ".widget.DATA_FETCHED");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,  widgetId);
        intent.putExtra("isFirstTime", firstTime);
        if(!isForRefresh && items != null && items.size()>0){
            ArrayList<FeedItem> temp = new ArrayList<>();
            for (FeedItem ii :  items){
                if(ItemFilter.isValid(ii))
                    temp.add(ii);
            }
            ContentCache.getInstance().saveItems(temp);
        }
        sendBroadcast(intent);
        stopSelf();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors still broadcast DATA_FETCHED so the widget leaves its loading view, showing the
        // cache or the error view.
        deliverResult(true);
    }

    @Override
    public void onResponse(Request request, Object response) {
        // Appends the items of whichever list type arrived; null lists and unknown response types
        // add nothing, and the result is delivered in every case.
        if(response instanceof ArticleListResponse){
            ArrayList<ArticleItem> tmpArrayList = ((ArticleListResponse) response).getArticles();
            if(tmpArrayList != null)
                items.addAll(tmpArrayList);
        } else if(response instanceof VideoListResponse){
            ArrayList<VideoItem> tmpArrayList = ((VideoListResponse) response).getVideos();
            if(tmpArrayList != null)
                items.addAll(tmpArrayList);
        } else if(response instanceof PhotoListResponse){
            List<PhotoItem> tmpArrayList =  ((PhotoListResponse) response).getPhotos();
            if(tmpArrayList != null)
                items.addAll(tmpArrayList);
        } else if(response instanceof GalleryListResponse){
            ArrayList<GalleryItem> tmpArrayList = ((GalleryListResponse) response).getGalleries();
            if(tmpArrayList != null)
                items.addAll(tmpArrayList);
        }
        deliverResult(false);
    }

}
