/*
 * Wraps the Play Billing client for a native layer. It connects once and reports readiness, loads
 * prices, and launches purchase flows. It then matches, consumes or acknowledges purchases, and
 * each outcome goes to native methods through runnables handed to AppActivity.runOnGLThread. All
 * state is static and shared: the client, the readiness flag, the last fetched product lists, and
 * msku, mskuId and skuDetails, which each flow overwrites. initInAppBillingService must run before
 * any other billing method because they all dereference googleBillingClient. Two blocking HTTP
 * helpers exchange a sign-in auth code for an access token and read subscription status.
 */
package com.privonex.store.aos;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;


public class GoogleInApp {


    private static final String TAG = "WARA_ALONE_INAPP";

	/**
	 * Null until initInAppBillingService runs, and replaced by a new client each time that method
	 * is called.
	 */
	public static BillingClient googleBillingClient ; 

	/**
	 * Set true only in the successful setup callback and set back to false on disconnect; the
	 * disconnect callback only clears this flag and does not reconnect.
	 */
	public static boolean inAppReady = false;

	/**
	 * Both token fields are cleared at the start of requestAccessToken, so after a failed request
	 * mAccessToken is null and mTokenExpired is 0.
	 */
	public static String mAccessToken = null;  
	/**
	 * An absolute deadline in SystemClock.elapsedRealtime milliseconds, not a duration or
	 * wall-clock time.
	 */
	public static long mTokenExpired;

    /**
     * The last successful INAPP details list from getSkuDetailList, null until then;
     * onRequestBilling searches only this list.
     */
    public static List<SkuDetails> mSkuDetailsList_item;
    /**
     * The last successful SUBS details list from getSkuDetailList; nothing in this class reads it
     * back.
     */
    public static List<SkuDetails> mSkuDetailsList_item_Sub;

    /**
     * Holds the SKU of the most recently seen purchase; the update listener writes it and a later
     * runnable reads it.
     */
    public static String msku = "";
    /**
     * The SKU most recently passed to a request method; requestBilling reads it back when its
     * runnable runs.
     */
    public static String mskuId = "";

    /**
     * These native methods are implemented outside Java and are only called from runnables posted
     * with runOnGLThread, or from a billing callback in inappHistorySub.
     */
    private native static void  ResponseInAppSubs(String productID,String Json);
    /**
     * On failure, productID carries the literal "cancel" or "fail" and the other two arguments are
     * the literal "empty".
     */
    private native static void  ResponseInAppResult(boolean isSucc, String productID,String productJson,String signature);
    private native static void  InAppReady();
    private native static void  ResponseSkuPrice(String productID,String price);

	private native static void  SetGoogleAccessToken(String accessToken);

    /**
     * Builds the billing client with one shared purchase listener and starts the asynchronous
     * connection. When setup finishes, it marks the client ready, replays owned INAPP and SUBS
     * purchases, and tells the native side InAppReady.
     */
    public static void initInAppBillingService(){

        Log.d(TAG, "initInAppBillingService");

        // Every launchBillingFlow result in this class arrives in this listener, not at the launch
        // call site.
        googleBillingClient = BillingClient.newBuilder(AppActivity.Instance()).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                           @Nullable List<Purchase> purchases) {
                // Only an OK code with a non-null list counts as success; OK with a null list
                // falls through to the final else and is reported as "fail".
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (Purchase purchase : purchases) {

                        // Purchases without a SKU list are skipped silently, with nothing sent to
                        // the native side for them.
                        if(purchase.getSkus() == null)
                        {
                            continue;
                        }

                        String sku = null;
                        // Only the first SKU of a purchase is used, so multi-product purchases are
                        // matched by their first product only.
                        sku = purchase.getSkus().get(0);
                        Log.d(TAG,"주문한 상품 sku : " + sku);
                        // The runnable below reads msku when it runs, not the local sku. If one
                        // update carries two purchases, each runnable consumes whatever SKU was
                        // stored last by that time.
                        msku = sku;

                        AppActivity.Instance().runOnGLThread(new Runnable(){
                            @Override
                            public void run()
                            {
                                consumeItem(msku);
                            }
                        });
                    }

                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // USER_CANCELED is the only code mapped to "cancel"; every other non-OK code
                    // reports "fail".
                    Log.d(TAG,"결제를 취소하였습니다.");
                    AppActivity.Instance().runOnGLThread(new Runnable(){
                        @Override
                        public void run()
                        {
                            ResponseInAppResult(false, "cancel","empty","empty");
                        }});

                } else {
                    Log.d(TAG,"결제 실패하였습니다.");
                    AppActivity.Instance().runOnGLThread(new Runnable(){
                        @Override
                        public void run()
                        {
                            ResponseInAppResult(false, "fail","empty","empty");
                        }});

                }
            }
        }).enablePendingPurchases().build();

        Log.d(TAG," googleBillingClient.startConnection");
        // The connection is asynchronous; none of the billing calls below are valid until
        // onBillingSetupFinished reports OK.
        googleBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "구글 결제 서버에 접속을 성공하였습니다.");
                    // The flag is raised before the history replays and the native InAppReady call
                    // are queued, so native code that checks isInAppReady from that callback
                    // already sees true.
                    inAppReady = true;
                    // Both replays are posted to the GL thread and issue their own async queries,
                    // so their results may arrive after InAppReady.
                    RuninappHistory();
                    RuninappHistorySub();
                    AppActivity.Instance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            InAppReady();
                        }
                    });
                } else {
                    // On a failed setup, inAppReady stays false and no native call is made, so the
                    // native side never receives InAppReady.
                    Log.d(TAG, "구글 결제 서버 접속에 실패하였습니다.\n오류코드: " + billingResult.getResponseCode());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "구글 결제 서버와 접속이 끊어졌습니다.");
                inAppReady = false;
            }
        });
        Log.d(TAG, "initInAppBillingService end");
    }

    /**
     * Defers inappHistory to the GL thread.
     */
    public static void RuninappHistory(){
        AppActivity.Instance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                inappHistory();
            }
        });
    }

    /**
     * Replays owned one-time products at startup. Each PURCHASED entry with SKUs goes to
     * consumeItem, which re-queries and reports it. The BillingResult is not inspected, and
     * PENDING entries are ignored.
     */
    public static void inappHistory()
    {
        googleBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult result,
                @NonNull List<Purchase> purchases) {
            Log.d(TAG, "INAPP 결제 히스토리 가져옴 : " + purchases.size());
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if(purchase.getSkus() == null)
                    {
                        continue;
                    }
                    Log.d(TAG, "구글 결제 승인 내역" + purchase.getSkus().get(0));
                    // Here consumeItem gets the SKU directly, so the msku write only records the
                    // last one seen.
                    msku = purchase.getSkus().get(0);
                    consumeItem(msku);
                }
            }

        }
        });
    }

    /**
     * Defers inappHistorySub to the GL thread.
     */
    public static void RuninappHistorySub(){
        AppActivity.Instance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                inappHistorySub();
            }
        });
    }

    /**
     * Replays owned subscriptions. For each PURCHASED entry, it sends the first SKU and the
     * purchase JSON to ResponseInAppSubs, then calls subPackageInfo. Entries in other states are
     * only logged.
     */
    public static void inappHistorySub()
    {
        googleBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult result,
                                                 @NonNull List<Purchase> purchases) {

                Log.d(TAG, "inappHistorySub SUBS 결제 히스토리 가져옴 : " + purchases.size());

                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);

                    if(purchase.getSkus() != null) {
                        Log.d(TAG, "inappHistorySub purchase : " + i + " : " + purchase.getPurchaseState());
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            Log.d(TAG, "inappHistorySub 구글 결제 승인" + purchase.getSkus().get(0) + " " + purchase.getOriginalJson());
                            String sku = purchase.getSkus().get(0);

                            // This native call runs directly in the billing callback, not through
                            // runOnGLThread as the other native calls do.
                            ResponseInAppSubs(sku, purchase.getOriginalJson());
                            // subPackageInfo performs a blocking HTTP request, so this callback
                            // does not return until that request finishes or fails.
                            subPackageInfo("com.privonex.store.aos", sku, purchase.getPurchaseToken());
                        }
                    }
                }
            }
        });
    }


    /**
     * The shared "selected product" for launching a purchase flow. A lookup that finds nothing
     * leaves the previous value in place.
     */
    static SkuDetails skuDetails;
    // 인앱 상품 리스트를 가져오기 위한 세팅

    public static void getSkuDetailList(String[] sku) {



        // Fetches details for the given product IDs as both INAPP and SUBS, sends each returned ID
        // and formatted price to ResponseSkuPrice, and caches each list in its static field.
        Log.d(TAG, "getSkuDetailList");

        List<String> skuList = new ArrayList<> ();


        // A zero-length array yields an empty list, which is still sent to both queries.
        for(int i = 0 ; i < sku.length; i ++)
        {
            skuList.add(sku[i]);
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // The two queries below run concurrently, so the INAPP and SUBS price callbacks can arrive
        // in any order relative to each other.
        googleBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> mSkuDetailsList_item) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            //상품 정보 가져오기를 성공하였으므로 결과값을 사용하면 됩니다.
                            if (mSkuDetailsList_item == null) {
                                Log.d(TAG, "(인앱) 상품 정보가 존재하지 않습니다.");
                                return;
                            }
                            Log.d(TAG, "(인앱) 응답 받은 데이터 숫자: " + mSkuDetailsList_item.size());
                            for (int i = 0; i < mSkuDetailsList_item.size(); i++) {
                                SkuDetails temp_skuDetails = mSkuDetailsList_item.get(i);
                                //상품의 구체적인 정보들이 여기 담기게 됩니다.
                                Log.d(TAG, temp_skuDetails.getSku() + ": " + temp_skuDetails.getTitle() + ", " + temp_skuDetails.getPrice());//id, product name, price
                                Log.d(TAG, temp_skuDetails.getOriginalJson());//전체 JSON

                                // Copied into final locals because the runnable runs later on the
                                // GL thread and must capture this item's values, not the loop
                                // variable.
                                final String purchaseSkuSKUID = temp_skuDetails.getSku();
                                final String purchaseSkuPrice = temp_skuDetails.getPrice();

                                AppActivity.Instance().runOnGLThread(new Runnable() {
                                    @Override
                                        public void run() {
                                        ResponseSkuPrice(purchaseSkuSKUID, purchaseSkuPrice);
                                    }
                                });
                            }
                            // The cache is replaced only on OK with a non-null list; a failed
                            // query keeps the previous list.
                            GoogleInApp.mSkuDetailsList_item = mSkuDetailsList_item;

                        } else {
                            //상품 정보 가져오기를 실패하였습니다.
                            Log.d(TAG, "(인앱) 상품 정보를 가지고 오던 중 오류가 발생했습니다.\n오류코드: " + billingResult.getResponseCode());
                            return;
                        }
                    }
                });

        // The same ID list is queried again as SUBS. For example, with IDs a (one-time) and b
        // (subscription), ResponseSkuPrice is called once from each query.
        SkuDetailsParams.Builder params_sub = SkuDetailsParams.newBuilder();
        params_sub.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        googleBillingClient.querySkuDetailsAsync(params_sub.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> mSkuDetailsList_item_Sub) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            //상품 정보 가져오기를 성공하였으므로 결과값을 사용하면 됩니다.
                            if (mSkuDetailsList_item_Sub == null) {
                                Log.d(TAG, "(인앱) 상품 정보가 존재하지 않습니다.");
                                return;
                            }
                            Log.d(TAG, "(인앱) 응답 받은 데이터 숫자: " + mSkuDetailsList_item_Sub.size());
                            for (int i = 0; i < mSkuDetailsList_item_Sub.size(); i++) {
                                final SkuDetails temp_skuDetails = mSkuDetailsList_item_Sub.get(i);
                                //상품의 구체적인 정보들이 여기 담기게 됩니다.
                                Log.d(TAG, temp_skuDetails.getSku() + ": " + temp_skuDetails.getTitle() + ", " + temp_skuDetails.getPrice());//id, product name, price
                                Log.d(TAG, temp_skuDetails.getOriginalJson());//전체 JSON
                                final String purchaseSkuSKUID = temp_skuDetails.getSku();
                                final String purchaseSkuPrice = temp_skuDetails.getPrice();

                                AppActivity.Instance().runOnGLThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        ResponseSkuPrice(purchaseSkuSKUID, purchaseSkuPrice);
                                    }
                                });
                            }
                            // Assigned after the price runnables are queued, with the same
                            // shadowing reason as the INAPP branch.
                            GoogleInApp.mSkuDetailsList_item_Sub = mSkuDetailsList_item_Sub;

                        } else {
                            //상품 정보 가져오기를 실패하였습니다.
                            Log.d(TAG, "(인앱) 상품 정보를 가지고 오던 중 오류가 발생했습니다.\n오류코드: " + billingResult.getResponseCode());
                            return;
                        }
                    }
                });


    }

    /**
     * Reports the connection flag without checking the client itself.
     */
    public static boolean isInAppReady()
    {
        Log.d(TAG, "isInAppReady" + inAppReady);
        return inAppReady;
    }

    /**
     * Fetches fresh INAPP details for a single ID and then launches the purchase flow on the GL
     * thread. The cached lists are not used, and accissionNumber is only logged.
     */
    public static void quickRequestBilling(final String skuId, final String accissionNumber)
    {
        Log.d(TAG, "quickrequestBilling:"+ skuId+","+accissionNumber);

        mskuId = skuId;

        List<String> skuList = new ArrayList<> ();
        skuList.add(skuId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        googleBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> mSkuDetailsList_item) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //상품 정보 가져오기를 성공하였으므로 결과값을 사용하면 됩니다.
                    if (mSkuDetailsList_item == null) {
                        Log.d(TAG, "(인앱) 상품 정보가 존재하지 않습니다.");
                        return;
                    }
                    Log.d(TAG, "(인앱) 응답 받은 데이터 숫자: " + mSkuDetailsList_item.size());

                    // If the response is empty, skuDetails keeps whatever an earlier flow stored,
                    // and the runnable below still runs with that value.
                    if(mSkuDetailsList_item.size() > 0) {
                        skuDetails = mSkuDetailsList_item.get(0);
                        Log.d(TAG, skuDetails.getSku() + ": " + skuDetails.getTitle() + ", " + skuDetails.getPrice());//id, product name, price
                        Log.d(TAG, skuDetails.getOriginalJson());//전체 JSON
                    }

                    // The runnable reads the static skuDetails when it runs, so a later lookup
                    // that finishes first can change which product is launched.
                    AppActivity.Instance().runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onQuickRequestBilling(skuDetails);
                        }});
                } else {
                    //상품 정보 가져오기를 실패하였습니다.
                    Log.d(TAG, "(인앱) 상품 정보를 가지고 오던 중 오류가 발생했습니다.\n오류코드: " + billingResult.getResponseCode());
                    return;
                }
            }});
    }

    /**
     * Same flow as quickRequestBilling, except the lookup is typed SUBS, so it resolves
     * subscription IDs.
     */
    public static void quickRequestBillingSubs(final String skuId, final String accissionNumber)
    {
        Log.d(TAG, "quickRequestBillingSubs:"+ skuId+","+accissionNumber);

        mskuId = skuId;

        List<String> skuList = new ArrayList<> ();
        skuList.add(skuId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        googleBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> mSkuDetailsList_item) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            //상품 정보 가져오기를 성공하였으므로 결과값을 사용하면 됩니다.
                            if (mSkuDetailsList_item == null) {
                                Log.d(TAG, "(인앱) 상품 정보가 존재하지 않습니다.");
                                return;
                            }
                            Log.d(TAG, "(인앱) 응답 받은 데이터 숫자: " + mSkuDetailsList_item.size());

                            if(mSkuDetailsList_item.size() > 0) {
                                skuDetails = mSkuDetailsList_item.get(0);
                                Log.d(TAG, skuDetails.getSku() + ": " + skuDetails.getTitle() + ", " + skuDetails.getPrice());//id, product name, price
                                Log.d(TAG, skuDetails.getOriginalJson());//전체 JSON
                            }

                            AppActivity.Instance().runOnGLThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    onQuickRequestBilling(skuDetails);
                                }});
                        } else {
                            //상품 정보 가져오기를 실패하였습니다.
                            Log.d(TAG, "(인앱) 상품 정보를 가지고 오던 중 오류가 발생했습니다.\n오류코드: " + billingResult.getResponseCode());
                            return;
                        }
                    }});
    }

    /**
     * Opens the purchase sheet for the given product. The returned BillingResult is kept in a
     * local and not checked; the purchase outcome arrives in the listener set in
     * initInAppBillingService.
     */
    public static void onQuickRequestBilling(SkuDetails skuDetails)
    {
        Log.d(TAG, skuDetails.getSku() + ": " + skuDetails.getTitle() + ", " + skuDetails.getPrice());//id, product name, price
        Log.d(TAG, skuDetails.getOriginalJson());//전체 JSON

        // 결제창 띄우기
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult responseCode = googleBillingClient.launchBillingFlow(AppActivity.Instance(), billingFlowParams);

    }

    /**
     * Records the ID and runs onRequestBilling on the GL thread, which then reads mskuId at run
     * time rather than the skuId argument.
     */
    public static void requestBilling(final String skuId, final String accissionNumber)
    {
        Log.d(TAG, "requestBilling:"+ skuId+","+accissionNumber);
        mskuId = skuId;
        AppActivity.Instance().runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                onRequestBilling(mskuId);
            }});
    }

    /**
     * Launches a purchase from the cached INAPP list filled by getSkuDetailList, so that method
     * must have succeeded first; with no cache, nothing is launched and nothing is reported.
     */
    public static void onRequestBilling(String skuId)
    {
        Log.d(TAG, "onRequestBilling:"+ skuId);

        if(mSkuDetailsList_item != null) {
            for (int i = 0; i < mSkuDetailsList_item.size(); i++) {
                SkuDetails temp_skuDetails = mSkuDetailsList_item.get(i);
                //상품의 구체적인 정보들이 여기 담기게 됩니다.
                if (temp_skuDetails.getSku().equals(skuId)) {
                    skuDetails = temp_skuDetails;
                    break;
                }
            }

            // 결제창 띄우기
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            BillingResult responseCode = googleBillingClient.launchBillingFlow(AppActivity.Instance(), billingFlowParams);
        }
    }

    /**
     * Runs two concurrent owned-purchase queries. For INAPP, the first PURCHASED entry whose first
     * SKU equals skuId is reported as success and then consumed. For SUBS, only the first entry
     * with SKUs is examined, whatever its ID. An acknowledged one is reported and checked through
     * subPackageInfo; any other is passed to onSubsItem.
     */
    public static void consumeItem(final String skuId) {

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult,
                                          @NonNull String purchaseToken) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 정상적으로 소진 처리가 완료 되었습니다
                } else {
                    // 소진 실패
                }

            }
        };


        // queryPurchases로 구매한 아이템 대해 소진 처리
        googleBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult result,
                                                 @NonNull List<Purchase> purchases) {

                for(int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);

                    if(purchase.getSkus() == null)
                        continue;

                    // Effectively final, so the runnable below can capture it.
                    String purchaseSKUID = purchase.getSkus().get(0);
                    final String purchaseJson = purchase.getOriginalJson();
                    final String purchaseSignature = purchase.getSignature();

                    if (purchaseSKUID.equals(skuId)
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        AppActivity.Instance().runOnGLThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Reporting is queued on the GL thread while consumption starts
                                // right after, so neither waits for the other and a consume
                                // failure is not reported back.
                                ResponseInAppResult(true, purchaseSKUID,purchaseJson,purchaseSignature);
                            }});
                        onConsumeItem(purchase.getPurchaseToken());
                        // Stops at the first match, so at most one INAPP purchase is reported per
                        // call even if several share the SKU.
                        break;
                    }else{
                        continue;
                    }

                }
            }
        });

        googleBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult result,
                                                 @NonNull List<Purchase> purchases) {

                for(int i = 0; i < purchases.size(); i++) {
                    final Purchase purchase = purchases.get(i);

                    if(purchase.getSkus() == null)
                        continue;

                    // Requires both PURCHASED and acknowledged. A PURCHASED but unacknowledged
                    // subscription goes to onSubsItem to be acknowledged first, and a PENDING one
                    // goes there too, where it is ignored.
                    if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                            && purchase.isAcknowledged()) {
                        AppActivity.Instance().runOnGLThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {

                                // These values are read on the GL thread from the captured final
                                // purchase, not in the query callback.
                                String purchaseSKUID = purchase.getSkus().get(0);
                                String purchaseJson = purchase.getOriginalJson();
                                String purchaseSignature = purchase.getSignature();
                                Log.d(TAG, "SkuType.SUBS ResponseInAppResult " );
                                Log.d(TAG, "SkuType.SUBS ResponseInAppResult purchaseJson : " + purchaseJson);
                                Log.d(TAG, "SkuType.SUBS ResponseInAppResult purchaseSignature" + purchaseSignature);

                                ResponseInAppResult(true, purchaseSKUID, purchaseJson, purchaseSignature);

                                subPackageInfo("com.privonex.store.aos", purchaseSKUID, purchase.getPurchaseToken());
                            }});
                    }else {
                        Log.d(TAG, "SkuType.SUBS onSubsItem" );
                        onSubsItem(purchase);
                    }

                    // This break ends the loop after the first subscription that has SKUs,
                    // whichever branch ran. With owned subscriptions [x, y], only x is handled.
                    break;
                }
            }
        });

    }

    /**
     * Starts an async consume of the token; the callback logs completion whatever response code it
     * receives.
     */
    public static void onConsumeItem(String purhaseToken)
    {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purhaseToken)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.d(TAG, "onConsumeItem : 아이템 소모 처리가 완료 되었습니다");
            }
        };

        googleBillingClient.consumeAsync(consumeParams, listener);

    }

    /**
     * Acts only on PURCHASED subscriptions that are not yet acknowledged. It acknowledges them
     * and, when the acknowledgement returns OK, reports success to the native side. Acknowledged,
     * PENDING and UNSPECIFIED_STATE purchases produce no report here.
     */
    public static void onSubsItem(Purchase purchase)
    {
        switch (purchase.getPurchaseState())
        {
            case Purchase.PurchaseState.PURCHASED:
                if (!purchase.isAcknowledged())
                {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener()
                    {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult)
                        {
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                            {
                                Log.d(TAG, "onSubsItem : 정기결재 처리가 완료 되었습니다");
                                // Read inside the acknowledgement callback, after the server has
                                // confirmed, so a failed acknowledgement never reaches
                                // ResponseInAppResult.
                                String purchaseSKUID = purchase.getSkus().get(0);
                                final String purchaseJson = purchase.getOriginalJson();
                                final String purchaseSignature = purchase.getSignature();
                                AppActivity.Instance().runOnGLThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        ResponseInAppResult(true, purchaseSKUID, purchaseJson, purchaseSignature);
                                    }});
                                onConsumeItem(purchase.getPurchaseToken());
                            }
                        }
                    };
                    googleBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
                break;
            case Purchase.PurchaseState.PENDING:
                // Here you can confirm to the user that they've started the pending
                // purchase, and to complete it, they should follow instructions that
                // are given to them. You can also choose to remind the user in the
                // future to complete the purchase if you detect that it is still
                // pending.
                break;
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                // Purchase has not been paid for, it should have been deleted.
                break;
        }
    }



    /**
     * Exchanges the account's server auth code for an access token with a form-encoded POST. It
     * stores the token and its expiry in the static fields, sends the token to the native side,
     * and returns it. Any non-2xx status or exception returns null and leaves both fields cleared.
     * The call blocks the calling thread.
     */
    public static String requestAccessToken(GoogleSignInAccount googleSignlnAccountTask, String clientId, String clientSecret){
        java.net.HttpURLConnection conn = null;
        java.io.OutputStream os = null;
        java.io.InputStream is = null;
        java.io.InputStreamReader isr = null;
        java.io.BufferedReader br = null;
        try {
            Log.d(TAG, "requestAccessToken: mAccessToken : "+ (mAccessToken != null ? "set" : "null"));

            // Cleared before any network work, so callers never see an old token mixed with a new
            // expiry.
            mTokenExpired = 0;
            mAccessToken = null;

            String address = "https://www.googleapis.com/oauth2/v4/token" ;
            java.net.URL url = new java.net.URL(address);
            conn = (java.net.HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setUseCaches(false); // Caches.
            conn.setDoInput(true); // Input stream.
            conn.setDoOutput(true); // Output stream.
            // Only a connect timeout of 3000 ms is set; reading the response has no timeout here.
            conn.setConnectTimeout(3000);
            conn.setRequestProperty("Content-Type" ,
                    "application/x-www-form-urlencoded" );

            StringBuilder sb = new StringBuilder();
            sb.append( "code=" ).append(googleSignlnAccountTask.getServerAuthCode()).append( '&' );
            sb.append( "client_id=" ).append(clientId).append( '&' );
            sb.append( "client_secret=" ).append(clientSecret).append( '&' );
            sb.append( "redirect_uri=" ).append( "" ).append( '&' );
            sb.append( "grant_type=" ).append( "authorization_code" );
            String str =  sb.toString();

            byte[] postDataBytes = str.getBytes( "UTF-8" );
            os = conn.getOutputStream();
            os.write(postDataBytes);
            // getResponseCode sends the written body and waits for the status line.
            int resCode = conn.getResponseCode();
            // Only 2xx counts as success; for example, a 400 logs the status message and returns
            // null without reading a body.
            if(200 <= resCode && resCode <= 299){
                is = conn.getInputStream();
            } else{
                Log.d(TAG,"Error:" +conn.getResponseMessage());
                return null;
            }

            isr = new java.io.InputStreamReader(is);
            br = new java.io.BufferedReader(isr);

            // The request builder is reused to collect the response, with lines joined and no
            // separators.
            sb.setLength(0);
            for (String line = br.readLine(); line != null; line = br
                    .readLine()) {

                sb.append(line);
            }

            // getString and getLong throw if a key is missing, which lands in the catch and
            // returns null while the fields stay cleared.
            JSONObject jsonObject = new JSONObject(sb.toString());
            mAccessToken = jsonObject.getString("access_token");
            // expires_in is in seconds, so it is scaled to milliseconds. For example, 3600 at
            // elapsedRealtime 10,000 gives 3,610,000.
            mTokenExpired = SystemClock.elapsedRealtime()
                    + (jsonObject.getLong("expires_in") * 1000);

            Log.d(TAG,"requestAccessToken: mAccessToken : "+ (mAccessToken != null ? "set" : "null"));
            AppActivity.Instance().runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The runnable reads the static field at run time, so a later call that clears
                    // it first would deliver null.
                    SetGoogleAccessToken(mAccessToken);
                }});

            return mAccessToken;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Every stream is closed separately and close errors are swallowed so the rest still
            // get closed; the connection is disconnected last.
            if (os != null) {
                try {
                    os.close();
                } catch (java.io.IOException ignored) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (java.io.IOException ignored) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (java.io.IOException ignored) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (java.io.IOException ignored) {
                }
            }

            if(conn!=null)
                conn.disconnect();
        }
    }


    /**
     * Builds the subscription resource path from package name, subscription ID and purchase token,
     * sends the request, and only logs the response body. It returns nothing and changes no state;
     * errors and non-2xx statuses are logged and swallowed. The call blocks the calling thread.
     */
    public static void subPackageInfo(String packageName,String subscriptionId, String token) {
        java.net.HttpURLConnection conn = null;
        java.io.OutputStream os = null;
        java.io.InputStream is = null;
        java.io.InputStreamReader isr = null;
        java.io.BufferedReader br = null;
        try {
            Log.d(TAG, "subPackageInfo: subscriptionId : "+ subscriptionId);

            Log.d(TAG, "subPackageInfo: token : "+ token);

            // The three values are appended exactly as given, so each must already be a valid path
            // segment.
            StringBuilder sb = new StringBuilder();
            sb.append("https://androidpublisher.googleapis.com/androidpublisher/v3/applications/");
            sb.append(packageName);
            sb.append("/purchases/subscriptions/");
            sb.append(subscriptionId);
            sb.append("/tokens/");
            sb.append(token);
            Log.d(TAG, "subPackageInfo: StringBuilder : "+ sb.toString());

            java.net.URL url = new java.net.URL(sb.toString());
            conn = (java.net.HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(false); // Caches.
            conn.setDoInput(true); // Input stream.
            conn.setDoOutput(true); // Output stream.
            conn.setConnectTimeout(3000);


            os = conn.getOutputStream();

            // A non-2xx status returns after logging, and the finally block still releases the
            // opened resources.
            int resCode = conn.getResponseCode();
            if(200 <= resCode && resCode <= 299){
                is = conn.getInputStream();
            } else{
                Log.d(TAG,"subPackageInfo Error:" +conn.getResponseMessage());
                return ;
            }

            isr = new java.io.InputStreamReader(is);
            br = new java.io.BufferedReader(isr);

            sb.setLength(0);
            for (String line = br.readLine(); line != null; line = br
                    .readLine()) {

                sb.append(line);
            }

            // The response is only logged; no subscription state is parsed or passed to the native
            // side.
            Log.d(TAG,"subPackageInfo: success : "+ sb.toString());

        } catch (Exception e) {
            Log.d(TAG,"subPackageInfo: error : "+ e);
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (java.io.IOException ignored) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (java.io.IOException ignored) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (java.io.IOException ignored) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (java.io.IOException ignored) {
                }
            }

            if(conn!=null)
                conn.disconnect();
        }
    }





}
