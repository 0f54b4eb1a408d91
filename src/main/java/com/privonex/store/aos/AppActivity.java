/*
 * Hosts a Cocos2d-x game as its Android activity and gives the native game side static entry
 * points, while the native methods declared at the bottom carry results back. onCreate stores the
 * single instance in s_instance and sets up push, analytics, sign-in, ads, the Firebase database
 * helper and the saved-games controllers. Most static helpers reach the activity through
 * s_instance or Instance(), so onCreate must run before any of them. Google sign-in goes through
 * startActivityForResult, and onActivityResult turns the outcome into a native SuccessGoogleLogin
 * call and then opens the saved-games UI. Other helpers log purchases, schedule local alarms keyed
 * by id, open URL, mail and share intents, and run a storage or media permission loop that reports
 * back through setPermissionResult.
 */
package com.privonex.store.aos;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adxcorp.util.ADXLogUtil;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.privonex.store.aos.Permission.PermissionListener;
import com.privonex.store.aos.Permission.TedPermission;
import com.privonex.store.aos.Permission.TedPermissionBase;

import java.math.BigInteger;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Only one instance is tracked: each onCreate overwrites s_instance, so a recreated activity
 * replaces the reference that every static caller uses.
 */
public class AppActivity extends Cocos2dxActivity
{
    /**
     * TAG is also the prefix of new snapshot names built in onActivityResult, so changing it
     * changes the names of snapshots created afterwards.
     */
    private static final String TAG = "WaraAlone";

    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    public static String googlePlayerName = "no_name";
    public static String googlePlayerUID = "no_id";
    /**
     * Created in onCreate and unregistered in onDestroy; it is static so static helpers can reach
     * it without an activity reference.
     */
    public static FireBaseDbAccess mFireBaseDbAccess;

    /**
     * Built in onCreate from signInOption; signIn and logoutGoogle dereference it, so calling them
     * before onCreate fails with a null reference.
     */
    public static GoogleSignInClient googleSignInClient;
    public static int s_process_id;

    public FirebaseAnalytics mFirebaseAnalytics;

    private ConnectionController connectionController;
    private SavedGamesController savedGamesController;
    private GodotCallbacksUtils godotCallbacksUtils;
    private GoogleSignInAccount mAccount;

    /**
     * onActivityResult tells results apart by these request codes, so RC_SIGN_IN must stay
     * distinct from SavedGamesController.RC_SAVED_GAMES.
     */
    public static int RC_SIGN_IN = 9001;
    public static int RC_LEADERBOARD_UI = 5001;
    public static int RC_ACHIEVEMENT_UI = 9003;
    public static int RC_BILLING = 9005;

    private static AppActivity s_instance;

    // Firebase
    private FirebaseAuth mAuth;
    /**
     * Filled by GetLocaleLanguage with the system locale; location_Key on the next line keeps the
     * country code from the default locale.
     */
    public static Locale locale;
    public static String location_Key = "";
    public static boolean admobIsLoad = false;
    /**
     * Returned as is by getPlayStoreVersion; it holds "0.0.0" unless something assigns it.
     */
    public static String playStoreVersion = "0.0.0";
    /**
     * Stays empty until the push-token task in onCreate completes successfully.
     */
    public static String pushToken = "";
    private static String m_UDID; // 가져온 uid를 저장할 변수 선언


    /**
     * Returns null until onCreate has run; callers such as TracePurchaseCurrency and GetVersion
     * dereference the result directly.
     */
    public static AppActivity Instance()
    {
        return s_instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate start!!!");
        // Set first so that the callbacks registered below, and static helpers called from native
        // code, can reach this activity.
        s_instance = this;
        s_process_id = Process.myPid();

        MultiDex.install(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Token retrieval is asynchronous. pushToken is written only when the task succeeds, and a
        // failure is only logged, so readers must handle an empty token.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task ->
        {
            if (!task.isSuccessful())
            {
                Log.d(TAG, "push token: error " + task.getException());
                return;
            }

            pushToken = task.getResult();
            Log.d(TAG, "push token: " + pushToken);
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Firebase
        GoogleSignInOptions signInOption = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).build();
        // The same signInOption is handed to ConnectionController below, so both request the same
        // email and app-data scope.
        googleSignInClient = GoogleSignIn.getClient(this, signInOption);

        mAuth = FirebaseAuth.getInstance();
        AudienceNetworkAds.initialize(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        mFireBaseDbAccess = new FireBaseDbAccess();
        // Network monitoring is set up before register(); onDestroy calls unregister() to balance
        // it.
        mFireBaseDbAccess.NetworkConnectionStateMoniterJava(this);
        mFireBaseDbAccess.register();
        ADXLogUtil.setLogEnable(true);

        godotCallbacksUtils = new GodotCallbacksUtils();
        connectionController = new ConnectionController(this, signInOption, godotCallbacksUtils);
        // SavedGamesController takes both the shared GodotCallbacksUtils and the
        // ConnectionController, so these three must be created in this order.
        savedGamesController = new SavedGamesController(this, godotCallbacksUtils, connectionController);

        godotCallbacksUtils.setGodotInstanceId(1);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Starts the account picker. The result arrives in onActivityResult under RC_SIGN_IN, which
     * hands it to updateUI.
     */
    private void signIn()
    {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Checks only for an account cached by an earlier sign-in, without a network round trip; it
     * needs s_instance to be set.
     */
    public static boolean isSignedIn()
    {
        return GoogleSignIn.getLastSignedInAccount(s_instance) != null;
    }

    /**
     * Static wrapper so the native side can trigger logoutGoogle on the current instance.
     */
    public static void Logout_Google()
    {
        Log.d(TAG, "logout !!!");
        s_instance.logoutGoogle();
    }

    /**
     * Starts signOut and revokeAccess back to back without chaining them. Each completion listener
     * only logs, so the caller gets no result.
     */
    public void logoutGoogle()
    {
        googleSignInClient.signOut().addOnCompleteListener(s_instance, new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task)
            {
                boolean successful = task.isSuccessful();
                Log.d(TAG, "signOut(): " + (successful ? "success" : "failed"));
            }
        });

        googleSignInClient.revokeAccess().addOnCompleteListener(this, new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task)
            {
                Log.d(TAG, "signOut(): revokeAccess ");
            }

        });
    }

    /**
     * Exchanges the account's server auth code for a Firebase Play Games credential. The
     * saved-games UI opens only when Firebase sign-in succeeds; a failure is only logged.
     */
    private void firebaseAuthWithPlayGames(GoogleSignInAccount acct)
    {
        Log.d(TAG, "firebaseAuthWithPlayGames:" + acct.getId());
        Log.d(TAG, "firebaseAuthWithPlayGames: getServerAuthCode : " + acct.getServerAuthCode());

        AuthCredential credential = PlayGamesAuthProvider.getCredential(acct.getServerAuthCode());
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>()
        {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task)
            {
                if (task.isSuccessful())
                {
                    Log.d(TAG, "signInWithCredential:success");

                    savedGamesController.showSavedGamesUI("Store_Tycoon", acct, true, true, 5);
                } else
                {
                    Log.d(TAG, "signInWithCredential:failed");
                }
            }
        });
    }

    /**
     * A null account means sign-in failed, and native code then gets SuccessGoogleLogin(false, "",
     * "") and nothing else happens. Otherwise the account is kept in mAccount, its id and display
     * name go to native code, and the saved-games UI opens.
     */
    private void updateUI(GoogleSignInAccount mAccount)
    {
        Log.d(TAG, "updateUI");
        if (mAccount == null)
        {
            Log.d(TAG, "updateUI null");

            // Posting through runOnGLThread makes the native callback run on the game's render
            // thread rather than the UI thread.
            runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    SuccessGoogleLogin(false, "", "");
                }
            });
            return;
        }

        this.mAccount = mAccount;
        Log.d(TAG, "updateUI:" + mAccount.getId());
        Log.d(TAG, "updateUI:" + mAccount.getDisplayName());

        // Copied into final locals so the Runnable below can capture them.
        final String id = mAccount.getId();
        final String name = mAccount.getDisplayName();
        runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                SuccessGoogleLogin(true, id, name);
            }
        });

        // Runs straight after posting the native callback, without waiting for it to execute.
        savedGamesController.showSavedGamesUI("Store Tycoon", mAccount, true, true, 5);
    }

    /**
     * Shorthand that always reports the price in USD.
     */
    public static void TracePurchase(String itemCode, int Price)
    {
        TracePurchaseCurrency(itemCode, Price, "USD");
    }

    /**
     * The whole-number price is widened to double, e.g. 3 becomes 3.0, and goes to both the
     * Firebase event and the Adjust revenue event. It reads mFirebaseAnalytics through Instance(),
     * so onCreate must have run.
     */
    public static void TracePurchaseCurrency(String itemCode, int Price, String CurrencyCode)
    {
        double dPrice = Price;

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemCode);
        params.putString(FirebaseAnalytics.Param.CURRENCY, CurrencyCode);
        params.putDouble(FirebaseAnalytics.Param.PRICE, dPrice);

        Instance().mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, params);

        Log.d(TAG, "tracePurchase itemCode : " + itemCode);
        Log.d(TAG, "tracePurchase dPrice : " + dPrice);
        Log.d(TAG, "tracePurchase currency : " + CurrencyCode);

        // Revenue always goes to the fixed EVENT_TOKEN_REVENUE event, whatever the item is.
        AdjustEvent adjustEvent = new AdjustEvent(EVENT_TOKEN_REVENUE);
        adjustEvent.setRevenue(dPrice, CurrencyCode);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Used only by TracePurchaseCurrency; RunAdjust takes its token from the caller instead.
     */
    private final static String EVENT_TOKEN_REVENUE     = "v6b7f8";

    /**
     * Tracks a bare event with no revenue or parameters.
     */
    public static void RunAdjust(String EVENT_TOKEN)
    {
        AdjustEvent adjustEvent = new AdjustEvent(EVENT_TOKEN);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Logs one key per signing signature and returns nothing, so the result can only be seen in
     * the log.
     */
    public void CreateHashKeyForFacebook()
    {
        try
        {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                // "SHA" selects SHA-1. Base64.DEFAULT ends the logged key with a line break, and
                // lookup failures are swallowed.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String key1 = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.d(TAG, "KeyHash1 - " + key1);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e)
        {
        }
    }

    /**
     * The system locale goes into the static locale field, but the values sent to native code come
     * from Locale.getDefault(). For example, a default locale of ko_KR gives SetLanguage("ko",
     * "KR") and sets location_Key to "KR".
     */
    public static void GetLocaleLanguage()
    {
        Log.d(TAG, "GetLocaleLanguage");

        // getLocales() exists from API 24; older versions only offer the single deprecated locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else
        {
            locale = Resources.getSystem().getConfiguration().locale;
        }

        String language = Locale.getDefault().getLanguage();
        location_Key = Locale.getDefault().getCountry();
        String country = location_Key;

        Log.d(TAG, "getLanguage : " + language);
        Log.d(TAG, "getCountry : " + country);

        SetLanguage(language, country);
    }

    /**
     * Sends the installed versionName and the device id to native code, then queues a Google
     * sign-in, so every call also starts the sign-in flow. versionName stays empty if the package
     * lookup fails.
     */
    public static void GetVersion()
    {
        String versionName = "";
        try
        {
            versionName = Instance().getPackageManager().getPackageInfo(Instance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        String DEVICE_UID = getDevicesUUID(Instance());

        Log.d(TAG, "GetVersion : versionName => " + versionName);
        Log.d(TAG, "GetVersion : getDevicesUUID => " + DEVICE_UID);

        SetVersion(versionName, DEVICE_UID);

        s_instance.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                s_instance.signIn();
            }
        });
    }

    /**
     * Queues the same sign-in as the end of GetVersion, without the version report.
     */
    public static void GoogleLogin()
    {
        s_instance.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                s_instance.signIn();
            }
        });
    }

    /**
     * Returns the static playStoreVersion as it stands when LoadVersion returns.
     */
    public static String getPlayStoreVersion()
    {
        FireBaseDbAccess.LoadVersion();
        Log.d(TAG, "getPlayStoreVersion ");
        Log.d(TAG, "getPlayStoreVersion " + playStoreVersion);
        return playStoreVersion;
    }

    /**
     * On older versions the id is read through s_instance's content resolver. On Android 10+ the
     * result is null if the DRM scheme is not supported.
     */
    public static String getDevicesUUID(Context mContext) // 해당 코드의 리턴값으로 uid를 사용하면 됩니다.
    {
        // Android 10+ uses the Widevine device id, older versions use Secure.ANDROID_ID.
        String devIDShort = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // Fixed scheme UUID handed to MediaDrm; the two longs are its most and least
            // significant halves.
            UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);
            MediaDrm wvDrm = null;

            try
            {
                wvDrm = new MediaDrm(WIDEVINE_UUID);
                // Base64.DEFAULT ends the output with a line break, so trim removes it.
                byte[] wideVineId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                devIDShort = Base64.encodeToString(wideVineId, Base64.DEFAULT);
                devIDShort = devIDShort.trim();
                wvDrm.close();
            } catch (UnsupportedSchemeException e)
            {
                // devIDShort stays null on this path, so callers must allow a null device id.
                e.printStackTrace();
            }
        } else
        {
            devIDShort = Settings.Secure.getString(s_instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return devIDShort;
    }

    public static String activeDeviceID = "";

    /**
     * With a null name the first listed interface is used; otherwise the first case-insensitive
     * name match. No match, a null hardware address or any exception gives "". For bytes 0A 1B FF
     * the loop builds "0A:1B:FF:", and the trailing colon is removed, giving "0A:1B:FF". %02X
     * prints a negative byte as its unsigned value.
     */
    public static String getMACAddress(String interfaceName)
    {
        try
        {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces)
            {
                if (interfaceName != null)
                {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // Returns at the first matching interface even when it has no address, so later
                // interfaces are not tried.
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                // drop the trailing separator
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);

                return buf.toString();
            }
        } catch (Exception ignored)
        {
        }
        return "";
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        // The back key is ignored.
        Log.d(TAG, "onBackPressed ");
    }

    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "onDestroy!!!");

        super.onDestroy();
        // Runs after super.onDestroy() and balances the register() call made in onCreate on the
        // static helper.
        mFireBaseDbAccess.unregister();
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits, or null if MD5 is unavailable.
     */
    public static String MD5(String md5)
    {
        try
        {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i)
            {
                // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps a
                // zero-padded pair. Byte 0x05 gives "105" and then "05"; byte 0xAB gives "1ab" and
                // then "ab".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e)
        {
        }
        return null;
    }

    /**
     * Every result is passed to FacebookLoginSupport first. Only the sign-in and saved-games
     * request codes get further handling here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookLoginSupport.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try
            {
                // getResult throws ApiException when sign-in did not succeed. That path calls
                // updateUI(null), which reports failure to native code.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                updateUI(account);
            }
            catch (ApiException e)
            {
                Log.d(TAG, "Google sign in failed", e);
                updateUI(null);
            }
        }
        else if (requestCode == SavedGamesController.RC_SAVED_GAMES && data != null)
        {
            Log.d(TAG, "SavedGamesController.RC_SAVED_GAMES");
            // Picking an existing snapshot only logs in this branch; no load is started from here.
            if (data.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA"))
            {
                SnapshotMetadata snapshotMetadata = data.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");
                Log.d(TAG, "SavedGamesController.RC_SAVED_GAMES snapshotMetadata");
                if (snapshotMetadata != null)
                {
                    Log.d(TAG, "SavedGamesController.RC_SAVED_GAMES loadSnapshot");
                }
            }
            else if (data.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW"))
            {
                // A random 281-bit value written in base 13 and prefixed with TAG makes the new
                // snapshot name unlikely to clash with existing ones.
                BigInteger b = new BigInteger(281, new Random());
                String unique = TAG + b.toString(13);
                Log.d(TAG, "SavedGamesController.RC_SAVED_GAMES createNewSnapshot");
                savedGamesController.createNewSnapshot(unique);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so TedPermission can deliver the grant or denial to the PermissionListener
        // that drives the loop in _checkPermissions.
        TedPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * An empty string is ignored, and urlString must not be null. startActivity throws if no
     * installed app can view the URI.
     */
    public static void openWebURL(String urlString)
    {
        Log.d(TAG, "OpenURL : " + urlString);
        if(urlString.isEmpty())
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        s_instance.startActivity(intent);
    }

    /**
     * Shares a fixed text through a chooser, so the user always picks the target app.
     */
    public static void callShare()
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/html");
        String text = "What you want to share";
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        Intent shareIntent = Intent.createChooser(sendIntent, "Share using text");
        Instance().startActivity(shareIntent);
    }

    /**
     * First targets one fixed mail app package. If starting it throws, for example because that
     * app is absent, the catch clears the package and offers a chooser with the same fields.
     */
    public static void callMail(String to, String subject)
    {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        try
        {
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
            emailIntent.setType("text/html");
            emailIntent.setPackage("com.google.android.gm");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, to);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, subject);

            Instance().startActivity(emailIntent);
        } catch (Exception e)
        {
            e.printStackTrace();
            emailIntent.setPackage(null);
            emailIntent.setType("text/html");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, to);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, subject);
            Instance().startActivity(Intent.createChooser(emailIntent, "Send Email"));
        }
    }

    /**
     * Same flow as callMail, plus a log line on entry.
     */
    public static void callSupportMail(String to, String subject)
    {
        Log.d(TAG, "callSupportMail");
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        try
        {
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
            emailIntent.setType("text/html");
            emailIntent.setPackage("com.google.android.gm");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, to);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, subject);

            Instance().startActivity(emailIntent);
        } catch (Exception e)
        {
            e.printStackTrace();
            emailIntent.setPackage(null);
            emailIntent.setType("text/html");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, to);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, subject);
            Instance().startActivity(Intent.createChooser(emailIntent, "Send Email"));
        }
    }

    /**
     * Any failure to start the SMS intent is swallowed, so the caller gets no signal.
     */
    static public void callSms(String url)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.putExtra("sms_body", url);
            intent.setData(Uri.parse("smsto:"));  // This ensures only SMS apps respond
            Instance().startActivity(intent);
        } catch (Exception e)
        {
        }
    }

    /**
     * Offset added to each notification id to form the PendingIntent request code. Notification
     * and CancelNotification must use the same offset, or a cancel will not find the alarm.
     */
    public static int g_start_alarm_uid = 500;

    /**
     * Schedules a broadcast to AlarmReceiver time seconds from now. For example, id 3 and time
     * 3600 give request code 503 and a wake-up alarm one hour later. Scheduling the same id again
     * updates the extras through FLAG_UPDATE_CURRENT, and AlarmManager replaces the earlier alarm
     * with that PendingIntent.
     */
    public static void Notification(String msg, int id, int time, int reset)
    {
        Log.d(TAG, "push alarm : (" + id + "," + time + ") " + msg);

        Intent intent = new Intent(s_instance, AlarmReceiver.class);
        intent.putExtra("Id", id);
        intent.putExtra("MSG", msg);
        intent.putExtra("Type", reset);

        PendingIntent sender;
        // Android 12 and later require an explicit mutability flag on PendingIntent, so
        // FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            Log.d(TAG, "push alarm : FLAG_IMMUTABLE");
            sender = PendingIntent.getBroadcast(s_instance, g_start_alarm_uid + id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else
        {
            sender = PendingIntent.getBroadcast(s_instance, g_start_alarm_uid + id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, time);

        AlarmManager am = (AlarmManager) s_instance.getSystemService(ALARM_SERVICE);

        int sdkVersion = Build.VERSION.SDK_INT;

        // Exactness depends on API level: plain set before KitKat, setExact up to Marshmallow,
        // then setExactAndAllowWhileIdle so the alarm also fires while the device idles.
        if (sdkVersion < Build.VERSION_CODES.KITKAT)
        {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        } else if (Build.VERSION_CODES.KITKAT <= sdkVersion && sdkVersion < Build.VERSION_CODES.M)
        {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        } else if (Build.VERSION_CODES.M <= sdkVersion)
        {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }
    }

    /**
     * The rebuilt intent carries no extras, which is enough because PendingIntent matching ignores
     * extras. Only the AlarmReceiver target and the request code g_start_alarm_uid + id must match
     * what Notification used.
     */
    public static void CancelNotification(int id)
    {
        Log.d(TAG, "CancelNotification : " + id);

        AlarmManager am = (AlarmManager) s_instance.getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(s_instance, AlarmReceiver.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            am.cancel(PendingIntent.getBroadcast(s_instance, g_start_alarm_uid + id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else
        {
            am.cancel(PendingIntent.getBroadcast(s_instance, g_start_alarm_uid + id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    // 권한 요청.
    public void PermissionAccess()
    {
        // The dialog cannot be cancelled. Its one button opens this app's details page in system
        // settings and immediately queues checkPermissions on the GL thread, which runs without
        // waiting for the user to come back. The package name in the URI is a literal and must
        // match the installed package.
        new AlertDialog.Builder(s_instance, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(s_instance.getResources().getString(R.string.tedpermission_authority))
                .setCancelable(false).setPositiveButton(s_instance.getResources().getString(R.string.tedpermission_confirm), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.setData(Uri.parse("package:com.privonex.store.aos"));
                        startActivity(i);

                        runOnGLThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                checkPermissions();
                            }
                        });
                    }
                }).show();
    }

    /**
     * Used below Android 12. permissionList_31 holds the same two entries for Android 12, and
     * permissionList_33 switches to the media read permissions from Android 13 on.
     */
    private static String[] permissionList =
            {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };

    private static String[] permissionList_31 =
            {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };

    private static String[] permissionList_33 =
            {
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_AUDIO,
            };

    /**
     * Runtime permissions start with Marshmallow, so older versions count as granted. Otherwise it
     * checks the list for the running API level and returns false at the first permission not
     * granted.
     */
    private static boolean isGranted()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return true;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            for (int i = 0; i < permissionList_33.length; i++)
            {
                if (!TedPermission.isGranted(s_instance, permissionList_33[i]))
                {
                    return false;
                }
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            for (int i = 0; i < permissionList_31.length; i++)
            {
                if (!TedPermission.isGranted(s_instance, permissionList_31[i]))
                {
                    return false;
                }
            }
        }
        else
        {
            for (int i = 0; i < permissionList.length; i++)
            {
                if (!TedPermission.isGranted(s_instance, permissionList[i]))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Entry point of the permission loop. If all are granted, native code hears true on the GL
     * thread; otherwise an explanation dialog on the UI thread leads to _checkPermissions. In this
     * class setPermissionResult is only ever called with true, and denial loops back instead.
     */
    public static void checkPermissions()
    {
        if (isGranted())
        {
            Log.d(TAG, "isGranted");

            s_instance.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setPermissionResult(true);
                }
            });
        } else
        {
            s_instance.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    new AlertDialog.Builder(s_instance, R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle(s_instance.getResources().getString(R.string.tedpermission_permission_setting)).setMessage(s_instance.getResources().getString(R.string.tedpermission_permission))
                            .setCancelable(false).setPositiveButton(s_instance.getResources().getString(R.string.tedpermission_confirm), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    _checkPermissions();
                                }
                            }).show();
                }
            });
        }
    }

    /**
     * Static because the listener built in _checkPermissions reads it later, when the request
     * finishes; it records whether this was the first request for the current list.
     */
    public static boolean bFirst = false;

    public static void _checkPermissions()
    {
        // Reset and then recomputed for the same API-level list that is requested below, before
        // check() starts.
        bFirst = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            bFirst = TedPermissionBase.isFirstRequest(s_instance, permissionList_33);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            bFirst = TedPermissionBase.isFirstRequest(s_instance, permissionList_31);
        }
        else
        {
            bFirst = TedPermissionBase.isFirstRequest(s_instance, permissionList);
        }

        PermissionListener permissionlistener = new PermissionListener()
        {
            @Override
            public void onPermissionGranted()
            {
                Log.d(TAG, "권한 허가");

                s_instance.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setPermissionResult(true);
                    }
                });
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions)
            {
                //한번도 질문하지 않은 경우.
                if (bFirst)
                {
                    //시스템 권한 창을 띄워준다.
                    checkPermissions();
                } else
                {
                    // If every denied permission still allows a rationale, the system dialog can
                    // appear again, so the loop restarts at checkPermissions. If any returns
                    // false, which happens after the user chose not to be asked again, only the
                    // settings page can grant it, so _PermissionAccess is used.
                    boolean bAllow = true;
                    for (String str : deniedPermissions)
                    {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(s_instance, str))
                        {

                        } else
                        {
                            bAllow = false;
                        }
                    }
                    if (bAllow)
                    {
                        checkPermissions();
                    } else
                    {
                        _PermissionAccess();
                    }
                }
            }
        };

        // The request runs on the UI thread, with the list chosen by the same API-level branches
        // as isGranted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            s_instance.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    TedPermission.with(s_instance).setPermissionListener(permissionlistener).setPermissions(permissionList_33).check();
                }
            });
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            s_instance.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    TedPermission.with(s_instance).setPermissionListener(permissionlistener).setPermissions(permissionList_31).check();
                }
            });
        }
        else
        {
            s_instance.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    TedPermission.with(s_instance).setPermissionListener(permissionlistener).setPermissions(permissionList).check();
                }
            });
        }
    }

    /**
     * Static bridge so the static listener code can reach the instance method PermissionAccess.
     */
    public static void _PermissionAccess()
    {
        s_instance.PermissionAccess();
    }

    /**
     * Implemented in native code; every call in this class is posted through runOnGLThread.
     */
    private static native void setPermissionResult(boolean isAllow);

    /**
     * Posts the save to the UI thread and returns at once. The content is saved under uniqueName
     * with a fixed description.
     */
    public static void save_snapshot(final String unique, final String StringContent, final String uniqueName)
    {
        s_instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Log.d(TAG, "saveSnapshot" + StringContent);
                s_instance.savedGamesController.saveSnapshot("Store Tycoon", StringContent, uniqueName);
            }
        });
    }

    /**
     * Returns at once; the load runs later on the UI thread through savedGamesController.
     */
    public static void load_snapshot(final String unique)
    {
        s_instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                s_instance.savedGamesController.load_snapshot(unique);
            }
        });
    }

    /**
     * Implemented in native code. SuccessGoogleLogin is always posted to the GL thread, while
     * SetVersion and SetLanguage are called directly on whichever thread runs GetVersion or
     * GetLocaleLanguage.
     */
    private static native void SuccessGoogleLogin(boolean mLogin, String UID, String Name);
    public static native void InAppUpdateSuccess();
    private static native void SetVersion(String packagename, String UUID);
    private static native void SetPlayStoreVersionHtml(String Html);
    private static native void SetLanguage(String Language, String Apicode);

    public static void InAppUpdateCheck()
    {
    }

    public static void InAppUpdateEnd()
    {
    }
}
