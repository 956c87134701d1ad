/*
 * Runs in-app purchases through the Play Billing client and settles each one with a game server.
 * getPayRequest stores the product, game order id, callback id and user data, then queries product
 * details on the UI thread; doGGPay opens the purchase sheet, and the outcome arrives in
 * onPurchasesUpdated, which stores the Play order id against the game order id and passes paid
 * purchases to handlePaid. handlePaid posts the signed purchase to the server on a background
 * thread and, when the reply code is 0, acknowledges subscriptions or consumes one-time items.
 * Those listeners clear the stored keys and report success to the script side through
 * BridgeMethod. getRepairOrderRequest sends each owned one-time purchase down the same path, and
 * the service connection is kept up with backoff retries.
 */
package org.cocos2dx.javascript.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.bridge.BridgeMethod;
import org.cocos2dx.javascript.net.HttpRequest;
import org.cocos2dx.javascript.sign.RSASign;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance that is both the purchase-update listener and the connection-state
 * listener of its own billing client, so every purchase result and every reconnect passes through
 * this object.
 */
public class GGPayBilling implements PurchasesUpdatedListener, BillingClientStateListener {

    private static final String TAG = "GGPayBilling";

    /**
     * Replaced by each getPayRequest and getRepairOrderRequest call; the listeners use it for
     * UI-thread work and local storage.
     */
    AppActivity mActivity;
    private final BillingClient billingClient;
    /**
     * Last batch from onPurchasesUpdated or the repair query; the consume and acknowledge
     * listeners walk this whole list, not just the purchase that finished.
     */
    public List<Purchase> purchaselist;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile GGPayBilling gpInstance;
    /**
     * Time of the last cancel report; a second cancel within 1000 ms is dropped.
     */
    private long cancel_now_time;
    /**
     * Bound to the main looper; it runs the delayed reconnects and the staggered removal of stored
     * order ids.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Delay before the next reconnect. Each retry doubles it up to 15 minutes, so the delays run
     * 1, 2, 4 … 512 s and then stay at 900 s; a successful setup resets it to 1 s.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L;
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1 * 1000L;
    /**
     * doGGPay returns without launching anything while this is false, so a purchase asked for
     * before setup or after a disconnect gets no callback.
     */
    private boolean billingSetupComplete = false;

    private String goodsId;
    /**
     * Decides in handlePaid whether a verified purchase is acknowledged (subscription) or consumed
     * (anything else).
     */
    private String goodsType = BillingClient.ProductType.INAPP;

    /**
     * Game order id from the last getPayRequest. It is saved under the Play order id and sent as
     * eg_order_id.
     */
    private String egOrderId = "0";
    /**
     * Play order id of the last purchase handed to handlePaid; an update carrying the same order
     * id again right after is skipped.
     */
    private String googleOrderId = "";

    /**
     * Callback id passed back with every success, cancel or failure report so the script side can
     * match it to its request.
     */
    private String callFuncId = "";

    /**
     * Time of the last failure report; every failure branch shares it, so any two failures within
     * 1000 ms give one callback.
     */
    long pay_fail_now_time = 0;
    long pending_now_time = 0;

    private GGPayBilling(AppActivity activity) {
        this.mActivity = activity;
        // Pending one-time purchases are allowed, so onPurchasesUpdated can see PENDING states as
        // well as PURCHASED ones.
        PendingPurchasesParams pendingPurchasesParams =
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        billingClient =
                BillingClient.newBuilder(mActivity)
                        .setListener(this)
                        .enablePendingPurchases(pendingPurchasesParams)
                        .build();
        // The connection starts right away; its result arrives in onBillingSetupFinished.
        billingClient.startConnection(this);
    }

    /**
     * The activity is used only on the first call. Later calls return the existing instance
     * whatever is passed.
     */
    public static GGPayBilling getInstance(AppActivity activity) {
        if (gpInstance == null) {
            synchronized (GGPayBilling.class) {
                if (gpInstance == null) {
                    gpInstance = new GGPayBilling(activity);
                }
            }
        }
        return gpInstance;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished  + code:" + responseCode + "message:" + billingResult.getDebugMessage());
        // Only OK marks the client ready and resets the backoff; any other code schedules another
        // attempt.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
            billingSetupComplete = true;
        } else {
            retryBillingServiceConnection();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Cleared first so doGGPay refuses to launch until setup succeeds again.
        billingSetupComplete = false;
        retryBillingServiceConnection();
    }

    // Reconnects with an exponential backoff, capped at the maximum delay.
    private void retryBillingServiceConnection() {
        // Nothing is scheduled if the client is already ready. The current delay is used for this
        // attempt and then doubled for the next one.
        if (!billingClient.isReady()) {
            handler.postDelayed(() -> {
                billingClient.startConnection(GGPayBilling.this);
            }, reconnectMilliseconds);
            reconnectMilliseconds = Math.min(reconnectMilliseconds * 2,
                    RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
        }
    }

    /**
     * On OK, each purchase in purchaselist gets its stored order id removed and one success
     * report, so two purchases in the list give two reports. A failed consume only logs and
     * reports nothing.
     */
    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (purchaselist != null && purchaselist.size() > 0) {
                    for (int i = 0; i < purchaselist.size(); i++) {
                        Purchase purchase = purchaselist.get(i);
                        // Removals are staggered by index: with three purchases they run at 0,
                        // 1000 and 2000 ms after the response.
                        handler.postDelayed(() -> {
                            LocalStorageUtils.getInstance().removeKey(mActivity, purchase.getOrderId());
                        }, i * 1000);
                        BridgeMethod.javaCallGooglePayBack(PackageInfo.CODE_SUCCESS, callFuncId);
                    }
                }
            }else{
                Log.e(TAG, "Consumption fail");
            }

            Log.e(TAG, "End consumption flow.");
        }
    };
    // Acknowledge purchase and update the UI.
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {

        // Same handling as the consume listener. A failed acknowledgement is neither logged nor
        // reported.
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (purchaselist != null && purchaselist.size() > 0) {
                    for (int i = 0; i < purchaselist.size(); i++) {
                        Purchase purchase = purchaselist.get(i);
                        handler.postDelayed(() -> {
                            LocalStorageUtils.getInstance().removeKey(mActivity, purchase.getOrderId());
                        }, i * 1000);
                        BridgeMethod.javaCallGooglePayBack(PackageInfo.CODE_SUCCESS, callFuncId);
                    }
                }
            }
        }
    };

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        // Only OK carries purchases; every other code is turned into a cancel or failure report
        // for callFuncId.
        if (responseCode == BillingClient.BillingResponseCode.OK) {

            if (list != null) {
                // Stored before handling so the consume and acknowledge listeners later walk this
                // same batch.
                purchaselist = list;
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // The game order id is written under the Play order id and then read back
                        // under the same key before choosing which id handlePaid gets.
                        LocalStorageUtils.getInstance().saveKeyValue(mActivity, purchase.getOrderId(), egOrderId);
                        //  eg_order_Id 为 0 说明是补单 到服务器
                        String uid = LocalStorageUtils.getInstance().getKey(mActivity, purchase.getOrderId());
                        // Skips a purchase whose order id matches the last one handled, so a
                        // repeated update for the same order does not reach the server twice in a
                        // row.
                        if (!purchase.getOrderId().equals(googleOrderId)) {
                            if (!TextUtils.isEmpty(uid) && !uid.equals("0")) {
                                //  0 需要手动查询
                                handlePaid(mActivity, purchase, uid);
                            } else {
                                handlePaid(mActivity, purchase, egOrderId);
                            }
                            googleOrderId = purchase.getOrderId();
                        }
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        // A pending purchase sends no report to the script side; only
                        // pending_now_time is refreshed, at most once every 3000 ms.
                        mActivity.runOnUiThread(() -> {
                            long current = System.currentTimeMillis();
                            if (pending_now_time == 0 || (current - pending_now_time > 3000)) {
                                pending_now_time = current;
                            }
                        });
                    }
                }
            }

        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // User canceled the purchase
            mActivity.runOnUiThread(() -> {
                long current = System.currentTimeMillis();
                // For example, a cancel at t=0 is reported, one at t=500 ms is dropped and one at
                // t=1200 ms is reported again.
                if (cancel_now_time == 0 || (current - cancel_now_time > 1000)) {
                    BridgeMethod.javaCallGooglePayBack(PackageInfo.CODE_CANCEL, callFuncId);
                    cancel_now_time = current;
                }
            });
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The user already owns the item
            mActivity.runOnUiThread(() -> {
                long current = System.currentTimeMillis();
                // An item already owned is reported as a plain failure. It shares the throttle
                // with the other failure branches.
                if (pay_fail_now_time == 0 || (current - pay_fail_now_time > 1000)) {
                    BridgeMethod.javaCallGooglePayBack(PackageInfo.CODE_FAIL, callFuncId);
                    pay_fail_now_time = current;
                }
            });
        } else if (responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            mActivity.runOnUiThread(() -> {
                long current = System.currentTimeMillis();
                if (pay_fail_now_time == 0 || (current - pay_fail_now_time > 1000)) {
                    BridgeMethod.javaCallGooglePayBack(PackageInfo.CODE_FAIL, callFuncId);
                    // Unlike the already-owned case, this path also shows the numeric response
                    // code in a toast.
                    Toast.makeText(mActivity, "now pay fail code:" + responseCode, Toast.LENGTH_SHORT).show();
                    pay_fail_now_time = current;
                }
            });
        } else {
            // Handle any other error codes.
            mActivity.runOnUiThread(() -> {
                long current = System.currentTimeMillis();
                if (pay_fail_now_time == 0 || (current - pay_fail_now_time > 1000)) {
                    BridgeMethod.javaCallGooglePayBack(PackageInfo.CODE_FAIL, callFuncId);
                    Toast.makeText(mActivity, "now pay fail code:" + responseCode, Toast.LENGTH_SHORT).show();
                    pay_fail_now_time = current;
                }
            });
            // Only this catch-all branch logs the debug message of the billing result.
            Log.d(TAG, "BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
        }
    }

    /**
     * Ends the client connection but leaves the shared instance in place, so getInstance later
     * returns an object whose client is closed.
     */
    public void destroy() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Looks up goodsId, always as a one-time product whatever goodsType holds. On OK the details
     * go to doGGPay; otherwise failure is reported and a toast shown on the UI thread.
     */
    private void getGGPayProductDetails(Activity activity) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(goodsId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                doGGPay(activity, list.getProductDetailsList());
            } else {
                mActivity.runOnUiThread(() -> {
                    BridgeMethod.javaCallGooglePayBack(PackageInfo.CODE_FAIL, callFuncId);
                    Toast.makeText(mActivity, "not support goods", Toast.LENGTH_SHORT).show();
                });
            }
        });

    }

    /**
     * Uses only the first product details entry. It returns with no report when setup is
     * incomplete or the list is empty.
     */
    private void doGGPay(Activity activity, List<ProductDetails> productDetailsList) {
        if (!billingSetupComplete) {
            return;
        }
        if (productDetailsList == null || productDetailsList.size() < 1) {
            return;
        }
        try {
            ProductDetails productDetails = productDetailsList.get(0);
            String offerToken = "";
            if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                // 获取subs类型的offerToken
                offerToken = productDetails.getSubscriptionOfferDetails().
                        get(0).getOfferToken();
                // Checked only for subscription products; an unsupported client reports failure
                // and stops before the purchase sheet opens.
                if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                        .getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Toast.makeText(activity, "not support subs", Toast.LENGTH_SHORT).show();
                    BridgeMethod.javaCallGooglePayBack(PackageInfo.CODE_FAIL, callFuncId);
                    return;
                }
            }
            // 获取inapp类型的offerToken
            offerToken = productDetails.getOneTimePurchaseOfferDetails().getOfferToken();

            BillingFlowParams.ProductDetailsParams paramsBuilder;
            // An empty offer token means the params are built without setOfferToken.
            if (TextUtils.isEmpty(offerToken)) {
                paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();
            } else {
                paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build();
            }
            List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
            paramsList.add(paramsBuilder);

            BillingFlowParams billingFlowParams  = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(paramsList)
                    .setIsOfferPersonalized(true)
                    .build();

            // OK here only means the sheet opened; the real outcome arrives later in
            // onPurchasesUpdated. Any other code is reported as failure immediately.
            BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
            int responseCode = billingResult.getResponseCode();

            if (responseCode != BillingClient.BillingResponseCode.OK) {
                activity.runOnUiThread(() -> {
                    BridgeMethod.javaCallGooglePayBack(PackageInfo.CODE_FAIL, callFuncId);
                    Toast.makeText(activity, "pay fail code:" + responseCode, Toast.LENGTH_SHORT).show();
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Which of these two maps is set chooses the server route in handlePaid. getPayRequest sets
     * userMap, and getRepairOrderRequest sets repairUserMap.
     */
    private HashMap<String, String> userMap;
    private HashMap<String, String> repairUserMap;
    private boolean mIsSetup = false;
    private boolean mIsProcessing = false;

    /**
     * Stores all request state on the shared instance before the product query starts. It clears
     * repairUserMap so the next purchase goes down the normal route, and turns an empty good_type
     * into the one-time type.
     */
    public void getPayRequest(AppActivity activity, String product_id, String funcId, String good_type, String order_id, HashMap<String, String> user) {
        this.mActivity = activity;
        this.callFuncId = funcId;
        this.goodsId = product_id;
        this.egOrderId = order_id;
        this.userMap = user;
        this.repairUserMap = null;
        this.goodsType = TextUtils.isEmpty(good_type) ? BillingClient.ProductType.INAPP : good_type;
        mActivity.runOnUiThread(() -> getGGPayProductDetails(activity));
    }

    /**
     * Sets repairUserMap but leaves userMap, so handlePaid takes the repair route until
     * getPayRequest clears it again.
     */
    public void getRepairOrderRequest(AppActivity activity, HashMap<String, String> user) {
        this.mActivity = activity;
        this.repairUserMap = user;
        mActivity.runOnUiThread(()->
                billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, list) -> {
                    // Every owned one-time purchase is sent with goodsType forced to one-time, so
                    // each verified one is consumed. Each also gets the current egOrderId, which
                    // is "0" until some getPayRequest sets it.
                    purchaselist = list;
                    for (Purchase purchase : list) {
                        goodsType = BillingClient.ProductType.INAPP;
                        handlePaid(activity, purchase, GGPayBilling.this.egOrderId);
                    }
                }));
    }

    /**
     * Returns without any report on a null purchase or activity. Otherwise it picks the route:
     * neither map set sends the uid-less request; repairUserMap sends the repair request; only
     * userMap set sends the first-purchase request with this method's egOrderId argument. The
     * blocking server call runs on a new thread each time.
     */
    private void handlePaid(Activity activity, Purchase purchase, String egOrderId) {
        if (purchase == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        mIsProcessing = true;
        new Thread(() -> {
            // 走补单接口
            if (userMap == null && repairUserMap == null) {
                // Here uid is the game order id stored under the Play order id, and it is sent as
                // eg_order_id.
                String uid = LocalStorageUtils.getInstance().getKey(activity, purchase.getOrderId());
                // 通过拿缓存的uid到服务器验证
                if (!TextUtils.isEmpty(uid) && !uid.equals("0")) {
                    if (handleGGPayByServerNoUid(purchase, uid, activity)) {
                        if (goodsType.equals(BillingClient.ProductType.SUBS)) {
                            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                            billingClient.acknowledgePurchase(acknowledgeParams, acknowledgePurchaseResponseListener);
                        } else {
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.consumeAsync(consumeParams, consumeResponseListener);

                        }
                    }
                } else if (handleGGPayByServerNoUid(purchase, uid, activity)) {
                    if (goodsType.equals(BillingClient.ProductType.SUBS)) {
                        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        billingClient.acknowledgePurchase(acknowledgeParams, acknowledgePurchaseResponseListener);
                    } else {
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        billingClient.consumeAsync(consumeParams, consumeResponseListener);
                    }
                }

            } else if (repairUserMap != null) {
                // 补单
                String uid = LocalStorageUtils.getInstance().getKey(activity, purchase.getOrderId());
                if (handleGGPayByServer_repair(purchase, repairUserMap, uid, activity)) {
                    // 补单 消耗掉
                    if (goodsType.equals(BillingClient.ProductType.SUBS)) {
                        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        billingClient.acknowledgePurchase(acknowledgeParams, acknowledgePurchaseResponseListener);
                    } else {
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        billingClient.consumeAsync(consumeParams, consumeResponseListener);
                    }
                }

            } else {
                // 第一次充值 带entory_id 的验证
                if (handleGGPayByServer(purchase, null, egOrderId, activity)) {
                    if (goodsType.equals(BillingClient.ProductType.SUBS)) {
                        // 订阅类型走确认领取接口
                        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                        billingClient.acknowledgePurchase(acknowledgeParams, acknowledgePurchaseResponseListener);
                    } else {
                        // 一次性消耗掉
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.consumeAsync(consumeParams, consumeResponseListener);
                    }
                }
            }
            mIsProcessing = false;
        }).start();

        mIsProcessing = false;
    }

    //    google_signature, eg_order_id, uid,app_id,player_role_id,
//    os, signed_data,player_server_id,player_role_name,phone_model,sign,platform_id
    public boolean handleGGPayByServer(Purchase purchase, Map<String, String> gameBaseInfo, String entry_id, Activity activity) {
        Map<String, String> data = new HashMap<>();
        data.put("signed_data", purchase.getOriginalJson());
        if (TextUtils.isEmpty(entry_id)) {
            entry_id = "0";
        }
        data.put("eg_order_id", entry_id);
        data.put("google_signature", purchase.getSignature());

        data.put("app_id", userMap.get("app_id"));
        data.put("os", "android");
        data.put("phone_model", "");
        data.put("uid", userMap.get("uid"));
        data.put("cp_uid", userMap.get("cp_uid"));
        if (gameBaseInfo != null && entry_id.equals("0")) {
            data.put("player_role_id", gameBaseInfo.get("role_id"));
            data.put("player_role_level", gameBaseInfo.get("role_level"));
            data.put("player_server_id", gameBaseInfo.get("server_id"));
            data.put("server_id", gameBaseInfo.get("server_id"));
            data.put("player_role_name", gameBaseInfo.get("role_name"));
        }
        data.put("platform_id", "104");
        data.put("device_id", userMap.get("device_id"));
        // The signature is computed over the map as it stands here, so sign must be the last field
        // added; anything put in afterwards would not be part of the signed content.
        data.put("sign", RSASign.sign(RSASign.getContent(data)));
        String result = HttpRequest.getInstance().googlePayRequest(data);
        return parserGGJson(result, activity);
    }

    /**
     * Used when no user map is set. The uid comes from the "now_uid" storage key ("0" if empty)
     * and the app id from PackageInfo, while cp_uid and device_id are fixed values.
     */
    public boolean handleGGPayByServerNoUid(Purchase purchase, String entry_id, Activity activity) {
        if (activity == null) {
            return false;
        }
        Map<String, String> data = new HashMap<>();
        data.put("signed_data", purchase.getOriginalJson());
        data.put("eg_order_id", TextUtils.isEmpty(entry_id) ? "0" : entry_id);
        data.put("google_signature", purchase.getSignature());
        data.put("app_id", PackageInfo.getAppId());
        data.put("os", "android ");
        data.put("phone_model", "");
        String uid = LocalStorageUtils.getInstance().getKey(activity, "now_uid");
        data.put("uid", TextUtils.isEmpty(uid) ? "0" : uid);
        data.put("cp_uid", "0");
        data.put("platform_id", "104");
        data.put("device_id", "");

        data.put("sign", RSASign.sign(RSASign.getContent(data)));
        String result = HttpRequest.getInstance().googlePayRequest(data);

        return parserGGJson(result, activity);
    }

    /**
     * Same form as handleGGPayByServer but filled from repairInfo. Its role fields are added
     * whenever entry_id is blank or "0", read from player_role_* and server_id keys.
     */
    public boolean handleGGPayByServer_repair(Purchase purchase, Map<String, String> repairInfo, String entry_id, Activity activity) {
        Map<String, String> data = new HashMap<>();
        data.put("signed_data", purchase.getOriginalJson());
        if (TextUtils.isEmpty(entry_id)) {
            entry_id = "0";
        }
        data.put("eg_order_id", entry_id);
        data.put("google_signature", purchase.getSignature());

        data.put("app_id", repairInfo.get("app_id"));
        data.put("os", "android ");
        data.put("phone_model", "");
        data.put("uid", repairInfo.get("uid"));
        data.put("cp_uid", repairInfo.get("cp_uid"));
        if (entry_id.equals("0")) {
            data.put("player_role_id", repairInfo.get("player_role_id"));
            data.put("player_role_level", repairInfo.get("player_role_level"));
            data.put("player_server_id", repairInfo.get("server_id"));
            data.put("server_id", repairInfo.get("server_id"));
            data.put("player_role_name", repairInfo.get("player_role_name"));
        }
        data.put("platform_id", "104");
        data.put("device_id", repairInfo.get("device_id"));
        data.put("sign", RSASign.sign(RSASign.getContent(data)));
        String result = HttpRequest.getInstance().googlePayRequest(data);
        return parserGGJson(result, activity);
    }

    /**
     * True only when the reply is JSON whose "code" parses as the integer 0. For example
     * {"code":"0"} gives true, {"code":"2"} gives false, and a missing or non-numeric code gives
     * false through the exception or the -1 default.
     */
    public static boolean parserGGJson(String response, Activity activity) {
        if (response.equals("") || TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject jsonObjOriginal = new JSONObject(response);
            return str2Int(jsonObjOriginal.getString("code"), -1) == 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Any parse failure, null included, returns def instead of throwing.
     */
    public static int str2Int(String str, int def) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
        }
        return def;
    }
}
