/*
 * Runs a Truecaller profile-sharing login inside a title-less activity with a placeholder layout,
 * and closes itself once an outcome is known. onCreate starts the flow: it checks that the app is
 * installed, builds and stores an SDK scope with this activity as the callback, applies an
 * optional language extra, and then asks the SDK for the user's profile. Results come back through
 * onActivityResult to the SDK, which then calls the ITrueCallback methods. Failures go to a
 * LoginCallback looked up under "TrueCallerLoginCb" in Registry. A shared profile's payload and
 * signature are queued as a TrueCallerRequest whose listener is a ProfileCallback.
 */
package com.login.nativesso.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.login.nativesso.R;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;
import com.truecaller.android.sdk.TruecallerSdkScope;

import request.TrueCallerRequest;

import util.ResultFactory;
import util.TruecallerUtils;

import java.util.Locale;

import org.json.JSONObject;

import callback.LoginCallback;

import registry.Registry;

import profile.ProfileCallback;

import tasks.TaskQueue;

public class TrueCallerActivity extends FragmentActivity implements ITrueCallback, ProfileCallback.Listener {

    /**
     * Set only after the installation check passes, so a non-null value tells onActivityResult
     * that the SDK was initialised by this activity.
     */
    private TruecallerSdkScope sdkScope;

    private void startTruecallerLogin() {
        // Without the app, error 4012 goes to the registered callback, if there is one, and the
        // activity closes before any SDK call is made.
        if (!TruecallerUtils.isTruecallerInstalled(getApplicationContext())) {
            LoginCallback callback = (LoginCallback) Registry.get("TrueCallerLoginCb");
            if (callback != null) callback.onFailure(ResultFactory.createError(4012,"TRUECALLER_NOT_INSTALLED"));
            finish();
            return;
        }
         // The scope takes this activity both as the context and as the ITrueCallback that
         // receives the result, and init must run before the getInstance calls below.
         TruecallerSdkScope sdkScope = new TruecallerSdkScope.Builder(this, this)
                 .consentMode(4)
                 .consentTitleOption(3)
                 .footerType(1).build();
        this.sdkScope = sdkScope;
        TruecallerSDK.init(sdkScope);
        try {
            // If the intent has no extras bundle, this line throws and the exception is swallowed,
            // so the SDK keeps its default locale.
            String lang=getIntent().getExtras().getString("Language");
            if(lang!=null)
            {
                Locale locale=new Locale(lang);
                TruecallerSDK.getInstance().setLocale(locale);
            }

        }catch (Exception e)
        {

        }
        try {
            // This starts the SDK's profile flow, and any exception here is reported with the same
            // 4012 error before the activity closes.
            TruecallerSDK.getInstance().getUserProfile(this);
        }catch (Exception e)
        {
            LoginCallback callback = (LoginCallback) Registry.get("TrueCallerLoginCb");
            if (callback != null) callback.onFailure(ResultFactory.createError(4012,"TRUECALLER_NOT_INSTALLED"));
            finish();

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are passed to the SDK only after it has been initialised here; otherwise the
        // activity stays open and only super handles the result.
        if (sdkScope != null)
        {
            try {
                TruecallerSDK.getInstance().onActivityResultObtained(this, requestCode, resultCode, data);
            }
            catch (Exception e)
            {
                LoginCallback callback = (LoginCallback) Registry.get("TrueCallerLoginCb");
                if (callback != null) callback.onFailure(ResultFactory.createError(4012,"TRUECALLER_NOT_INSTALLED"));
            }
            // The activity closes after forwarding the result, whether or not forwarding threw.
            finish();
        }


        // Runs for every result, including those forwarded to the SDK.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dummy);
        startTruecallerLogin();
    }

    @Override
    public void onCancel() {
        // A cancel closes the activity without notifying the login callback.
        finish();
    }

    @Override
    public void onFailureProfileShared(TrueError trueError) {
        LoginCallback callback = (LoginCallback) Registry.get("TrueCallerLoginCb");

        // The SDK error type is mapped by TruecallerUtils to both the code and the message
        // reported.
        int statusCode = trueError.getErrorType();
        if (callback != null) callback.onFailure(ResultFactory.
                createError(TruecallerUtils.getErrorCode(statusCode),TruecallerUtils.getErrorMessage(statusCode)));

        finish();
    }

    @Override
    public void onSuccessProfileShared(TrueProfile trueProfile) {
        // On success the activity is not finished here; the queued request reports to a
        // ProfileCallback that holds this activity as its listener. A null profile closes the
        // activity without any callback.
        if (trueProfile != null) {
            String payload = trueProfile.payload;
            String signature = trueProfile.signature;
            ProfileCallback profileCallback = new ProfileCallback(this, trueProfile);
            final JSONObject json = TrueCallerRequest.buildRequestBody(payload,signature);
            TrueCallerRequest endpointRequest = new TrueCallerRequest(json, profileCallback, profileCallback);
            TaskQueue.getInstance().enqueue(endpointRequest);
        }
        else {
            finish();
        }


    }
    @Override
    public void onVerificationRequired(TrueError trueError) {
    }
}
