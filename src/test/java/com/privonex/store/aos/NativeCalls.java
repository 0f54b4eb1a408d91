/*
 * Robolectric shadows that swap the app's native-bound static callbacks, Firebase Analytics and
 * MediaDrm for recorders that append one "Name(arg, ...)" string per call to the shared calls
 * list. Tests run app code, idle the looper, then compare that list with the strings they expect,
 * so entry order is the order in which the app called out. The list is static and outlives a
 * single test, so a test comparing the whole list needs it empty when it starts. The DRM shadow
 * feeds fixed bytes in, so device-derived values match on every run.
 */
package com.privonex.store.aos;

import android.media.MediaDrm;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stands for the game's native side: each native method the Java layer calls is recorded as
 * "Name(arg, ...)". Also the analytics service, and the DRM device, which Robolectric does not have.
 */
public final class NativeCalls {
    /**
     * Every shadow appends here and tests read or clear it directly; nothing in this class ever
     * removes an entry.
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * The same eight bytes on every run; the DRM shadow hands out copies, never this array itself.
     */
    static final byte[] DEVICE_ID = {1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * Builds the entry from Arrays.toString of the arguments with its brackets cut off:
     * record("DataUpLoading", 1) gives "[1]", then "DataUpLoading(1)"; no arguments give "[]",
     * then "EndRanker()". Empty strings leave nothing between the commas, as in
     * "DataDownLoading(0, , )", and a null argument prints as null.
     */
    static void record(String name, Object... args) {
        String joined = Arrays.toString(args);
        calls.add(name + "(" + joined.substring(1, joined.length() - 1) + ")");
    }

    /**
     * Extends ShadowActivity so the activity keeps Robolectric's usual shadow, which tests read
     * through shadowOf(activity) for permission requests and started intents; only the static
     * methods below are replaced.
     */
    @Implements(AppActivity.class)
    public static class ShadowAppActivity extends ShadowActivity {
        @Implementation protected static void setPermissionResult(boolean isAllow) { record("setPermissionResult", isAllow); }
        @Implementation protected static void SuccessGoogleLogin(boolean login, String uid, String name) { record("SuccessGoogleLogin", login, uid, name); }
        @Implementation protected static void SetVersion(String version, String uuid) { record("SetVersion", version, uuid); }
        @Implementation protected static void SetLanguage(String language, String country) { record("SetLanguage", language, country); }
    }

    /**
     * Result codes and found flags are recorded as given, so a miss with an empty value reads like
     * "onSnapshotBackData(false, )".
     */
    @Implements(FireBaseDbAccess.class)
    public static class ShadowFireBaseDbAccess {
        @Implementation protected static void onSnapshotBackData(boolean found, String value) { record("onSnapshotBackData", found, value); }
        @Implementation protected static void FaceBookConnectBonus() { record("FaceBookConnectBonus"); }
        @Implementation protected static void setFriendInfo(String id, String name, int level) { record("setFriendInfo", id, name, level); }
        @Implementation protected static void SetFriendGetRuby(String id, int ruby) { record("SetFriendGetRuby", id, ruby); }
        @Implementation protected static void SetFriendSendRuby(String id, int ruby, int alarm) { record("SetFriendSendRuby", id, ruby, alarm); }
        @Implementation protected static void DataDownLoading(int result, String name, String data) { record("DataDownLoading", result, name, data); }
        @Implementation protected static void TargetDataDownLoading(int result, String id, String name, String data) { record("TargetDataDownLoading", result, id, name, data); }
        @Implementation protected static void DataUpLoading(int result) { record("DataUpLoading", result); }
        @Implementation protected static void AddRanker(String season, String key, String name, int point, int get) { record("AddRanker", season, key, name, point, get); }
        @Implementation protected static void EndRanker() { record("EndRanker"); }
        @Implementation protected static void WaitRanker() { record("WaitRanker"); }
        @Implementation protected static void onFireBaseCheck(boolean exists) { record("onFireBaseCheck", exists); }
        @Implementation protected static void getLoadVersion(boolean result) { record("getLoadVersion", result); }
        @Implementation protected static void onUpdateLoadVersion(String mine, String server) { record("onUpdateLoadVersion", mine, server); }
    }

    @Implements(GoogleInApp.class)
    public static class ShadowGoogleInApp {
        /**
         * Records the sku only; the json argument is dropped, so no test can check it through
         * calls.
         */
        @Implementation protected static void ResponseInAppSubs(String sku, String json) { record("ResponseInAppSubs", sku); }
        @Implementation protected static void ResponseInAppResult(boolean ok, String sku, String json, String signature) { record("ResponseInAppResult", ok, sku, json, signature); }
        @Implementation protected static void InAppReady() { record("InAppReady"); }
        @Implementation protected static void ResponseSkuPrice(String sku, String price) { record("ResponseSkuPrice", sku, price); }
    }

    @Implements(FacebookLoginSupport.class)
    public static class ShadowFacebookLoginSupport {
        @Implementation protected static void FbAddInviteFriend(String id) { record("FbAddInviteFriend", id); }
        @Implementation protected static void FbRequestInviteFriends() { record("FbRequestInviteFriends"); }
        @Implementation protected static void AddFriendForFacebook(String id, String name) { record("AddFriendForFacebook", id, name); }
        @Implementation protected static void EndFriendForFacebook() { record("EndFriendForFacebook"); }
        @Implementation protected static void ReceiveMessageFromFacebook(int status) { record("ReceiveMessageFromFacebook", status); }
        @Implementation protected static void LoginManualSuccess() { record("LoginManualSuccess"); }
        @Implementation protected static void LoginResult(int status, String id, String name, String token) { record("LoginResult", status, id, name, token); }
    }

    @Implements(FacebookAdSupport.class)
    public static class ShadowFacebookAdSupport {
        @Implementation protected static void facebookAdOnError(String error) { record("facebookAdOnError", error); }
        @Implementation protected static void facebookAdOnLoaded() { record("facebookAdOnLoaded"); }
        @Implementation protected static void facebookAdOnClicked() { record("facebookAdOnClicked"); }
        @Implementation protected static void facebookAdOnLoggingImpression() { record("facebookAdOnLoggingImpression"); }
        @Implementation protected static void facebookAdOnRewardedVideoCompleted() { record("facebookAdOnRewardedVideoCompleted"); }
        @Implementation protected static void facebookAdOnRewardedVideoClosed() { record("facebookAdOnRewardedVideoClosed"); }
    }

    @Implements(AdxcorpAsset.class)
    public static class ShadowAdxcorpAsset {
        @Implementation protected static void AdxcorpAdInterstitalSuccess() { record("AdxcorpAdInterstitalSuccess"); }
        @Implementation protected static void AdxcorpAdOnRewardedVideoClosed() { record("AdxcorpAdOnRewardedVideoClosed"); }
        @Implementation protected static void AdxcorpAdOnRewardedVideoCompleted() { record("AdxcorpAdOnRewardedVideoCompleted"); }
    }

    /** Firebase Analytics, a service: what it is sent is recorded. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowAnalytics {
        /**
         * Records "firebase " plus the event name, then the item id, currency and price read from
         * the bundle; a missing key gives null for the strings and 0.0 for the price, so an event
         * carrying only the item id "gem" is recorded as "firebase <name>(gem, null, 0.0)".
         */
        @Implementation
        protected void logEvent(String name, Bundle params) {
            record("firebase " + name, params.getString(FirebaseAnalytics.Param.ITEM_ID),
                    params.getString(FirebaseAnalytics.Param.CURRENCY), params.getDouble(FirebaseAnalytics.Param.PRICE));
        }
    }

    /** The device's DRM: its id is the host's part. */
    @Implements(MediaDrm.class)
    public static class ShadowDrm {
        /**
         * Left empty so a MediaDrm can be built for any scheme UUID without DRM support on the
         * host.
         */
        @Implementation protected void __constructor__(UUID uuid) { }
        /**
         * The property name is ignored: every property gives the same bytes, as a fresh copy, so a
         * caller that writes into it cannot change later answers.
         */
        @Implementation protected byte[] getPropertyByteArray(String name) { return DEVICE_ID.clone(); }
        @Implementation protected void close() { }
    }
}
