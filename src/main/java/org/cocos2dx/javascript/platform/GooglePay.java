/*
 * Runs one Google Play Billing purchase of a one-time product and reports the outcome as an int
 * code through GooglePayCallBack. beginpay stores the activity, product id and callback, then
 * calls initializeAndConnection on the UI thread. initializeAndConnection builds the BillingClient
 * once, then either connects (onBillingSetupFinished continues) or, if the client is already
 * ready, goes straight to checkGoodsIdToGoogle. That query stores the ProductDetails on the
 * singleton and calls pay, which opens the billing flow; purchasesUpdatedListener and
 * consumeResponseListener then report the result. All steps share the singleton's fields, so
 * beginpay must run first, and each call replaces the previous product id and callback.
 */
package org.cocos2dx.javascript.platform;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GooglePay {
    //single instance
    public static GooglePay getInstance() {
        if (mGGPay == null) {
            mGGPay = new GooglePay();
        }
        return mGGPay;
    }
    private static GooglePay mGGPay = null;
    /**
     * code is one of PackageInfo.CODE_SUCCESS (0), CODE_CANCEL (1) or CODE_FAIL (2).
     */
    public interface GooglePayCallBack{
        void payResult(int code);
    }
    /**
     * Product type strings; beginpay stores INAPP in goods_type when no type is given.
     */
    public interface SkuType {
        String SUBS = "subs";
        String INAPP = "inapp";
    }
    public static final int RC_REQUEST = 10086;
    private static final String TAG = "tag**";
    Activity mActivity;
    BillingClient billingClient;
    private List<ProductDetails> productDetailsList;
    private String goods_id;
    private String goods_type;
    private HashMap<String, String> people_map;
    private HashMap<String, String> repair_people_map;
    private static String base64EncodedPublicKey;
    private static int flag = 0;
    private static boolean beginflag = false;
    private boolean egServerHandled;
    private String mIsPay;
    public Purchase mLastPurchase;
    private boolean needRemovePreference = false;
    private String google_order_id = "";
    /**
     * Set in onBillingSetupFinished; pay answers CODE_FAIL until it is true.
     */
    private boolean mIsSetup = false;
    private boolean mIsDestroyed = false;
    /**
     * When true, destroy keeps the billing connection open.
     */
    private boolean mIsProcessing = false;
    public GooglePayCallBack callBack;
    /**
     * 初始化链接 Google Play
     */
    public void initializeAndConnection(Activity activity,String IsPay){
        // Only the value "pay" goes on to the product query, here and in onBillingSetupFinished.
        mIsPay = IsPay;
        // The client is built once and reused; it is built from mActivity, so beginpay must have
        // set that field first.
        if (billingClient == null) {
            // The billing library requires pending purchases to be enabled when the client is
            // built.
            PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build();
            billingClient = BillingClient.newBuilder(mActivity)
                    .enablePendingPurchases(pendingPurchasesParams)
                    .setListener(purchasesUpdatedListener)
                    .build();
        }
        // An unconnected client connects asynchronously and continues in
        // billingClientStateListener; a ready client queries the product at once.
        if (!billingClient.isReady()) {
            billingClient.startConnection(billingClientStateListener);
        } else {
            switch (mIsPay) {
                case "pay":
                    // 检查查询Google后台商品信息
                    checkGoodsIdToGoogle();
                    break;
            }
        }
    }
    /**
     * 开始支付 Google
     */
    public void beginpay(Activity activity, final String good_id, String type, final GooglePayCallBack _callBack){
        mActivity = activity;
        goods_id = good_id;
        callBack = _callBack;
        // A null or empty type falls back to "inapp", e.g. beginpay(a, "gem1", "", cb) stores
        // goods_type "inapp".
        goods_type = TextUtils.isEmpty(type) ? SkuType.INAPP : type;
        LogUtils.Log(TAG, "goods_id-----------" + goods_id);
        LogUtils.Log(TAG, "goods_type-----------" + goods_type);
        if (people_map != null) {
            for (String str : people_map.keySet()) {
                LogUtils.Log(TAG, str + "-----------" + people_map.get(str));
            }
        }
        // The billing client and its listeners are driven from the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                GooglePay.getInstance().initializeAndConnection(mActivity,"pay");
            }
        });
    }
    long beforeTime = 0;
    /**
     * 链接Google结果状态监听
     */
    public BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult result) {
            // The flag is set on any setup result; pay also checks isReady before it launches a
            // purchase.
            mIsSetup = true;
            switch (mIsPay){
                case "pay":
                    checkGoodsIdToGoogle();
                    break;
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            LogUtils.Log(TAG, "Problem setting up In-app Billing: " );

            // A toast appears only when a pay attempt loses the connection; any exception from
            // showing it is ignored.
            if (mIsPay.equals("pay")) {
                try {
                    Toast.makeText(mActivity, "connection failure", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }

            }
        }
    };
    /**
     * 支付结果状态监听
     */
    public PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // OK results are reported later, after the purchase is consumed or acknowledged;
            // USER_CANCELED maps to CODE_CANCEL, and ITEM_ALREADY_OWNED or any other code maps to
            // CODE_FAIL.
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK://成功
                    if (purchases != null && purchases.size() > 0) {
                        for (Purchase purchase : purchases) {
                            // A purchased item is consumed so it can be bought again; success is
                            // reported from consumeResponseListener.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                //消耗型商品
                                billingClient.consumeAsync(consumeParams, consumeResponseListener);
                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                // A pending purchase is acknowledged, and the callback gets
                                // CODE_SUCCESS or CODE_FAIL from the acknowledgement result.
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            Log.d(TAG, "Acknowledge success");
                                            callBack.payResult(PackageInfo.CODE_SUCCESS);
                                        } else {
                                            String errorMessage = billingResult.getDebugMessage();
                                            Log.e(TAG, "Acknowledge failed: " + errorMessage);
                                            callBack.payResult(PackageInfo.CODE_FAIL);
                                        }
                                    }
                                });

                            }
                        }
                    }
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    if(callBack!=null){callBack.payResult(PackageInfo.CODE_FAIL);}
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    if(callBack!=null){callBack.payResult(PackageInfo.CODE_CANCEL);}
                    break;
                default:
                    if(callBack!=null){callBack.payResult(PackageInfo.CODE_FAIL);}
                    break;
            }
           
        }

    };
    /**
     * 支付成功结果操作
     */
    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {

        @Override
        public void onConsumeResponse(BillingResult billingResult, String outToken) {
            // Only a successful consume reaches the callback; a failed consume is only logged.
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK://成功
                    LogUtils.Log(TAG, "---->  Consumption success");
                    if (callBack!=null){callBack.payResult(PackageInfo.CODE_SUCCESS);}
                    break;
                default:
                    LogUtils.Log(TAG, "Consumption fail" );
                    break;
            }
            LogUtils.Log(TAG, "End consumption flow.");
        }
    };
    /**
     * 检查查询Google后台商品信息
     */
    public void checkGoodsIdToGoogle() {
        // Asks Play for exactly one product, goods_id, and always queries it with the INAPP type.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(goods_id)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         QueryProductDetailsResult queryProductDetailsResult) {
                        // check billingResult
                        // process returned productDetailsList
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                            // The details go on the singleton field that pay reads next.
                            GooglePay.mGGPay.productDetailsList = productDetailsList;
                            pay();
                        } else {
                            callBack.payResult(PackageInfo.CODE_FAIL);
                        }
                    }
                }
        );
    }
    /**
     * 发起商品支付
     */
    public void pay(){
        // Checks run in this order: setup finished, product details present, client ready; the
        // first one that fails sends CODE_FAIL.
        if (!mIsSetup) {
            LogUtils.Log(TAG, "mIsSetup---not prepare--");
            callBack.payResult(PackageInfo.CODE_FAIL);
            return;
        }

        if (productDetailsList == null || productDetailsList.isEmpty()) {
            LogUtils.Log(TAG, "skuDetailsList-----null----");
            callBack.payResult(PackageInfo.CODE_FAIL);
            return;
        }

        if (!billingClient.isReady()) {
            LogUtils.Log(TAG, "billingClient---not ready--");
            callBack.payResult(PackageInfo.CODE_FAIL);
            return;
        }

        try {

            // Exactly one product detail goes on; an empty list is stopped above and more than one
            // detail fails here.
            if (productDetailsList != null && productDetailsList.size() <= 1) {
            } else {
                callBack.payResult(PackageInfo.CODE_FAIL);
                return;
            }
            ProductDetails productDetailsParams = productDetailsList.get(0);

            // A subscription product needs the device to support subscriptions, or the purchase
            // fails with a toast.
            if (productDetailsParams.getProductType().equals("subs")){
                BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                int responseCode = billingResult.getResponseCode();
                if(responseCode == BillingClient.BillingResponseCode.OK){
                    //支持订阅
                }else{
                    //不支持订阅
                    Toast.makeText(mActivity, "not support subs", Toast.LENGTH_SHORT).show();
                    callBack.payResult(PackageInfo.CODE_FAIL);
                    return;
                }
            }
            // The offer token comes from the first one-time offer of the queried product.
            BillingFlowParams.ProductDetailsParams productDetailsParamsList =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                            .setProductDetails(productDetailsParams)
                            .setOfferToken(productDetailsParams.getOneTimePurchaseOfferDetailsList().get(0).getOfferToken())
                            .build();

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(productDetailsParamsList))
                    .build();
            // Opens the Play purchase screen; OK here only means the screen opened, and the
            // purchase result arrives in purchasesUpdatedListener.
            BillingResult result = billingClient.launchBillingFlow(mActivity, billingFlowParams);

            switch (result.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    break;
                default:
                    if(callBack!=null){callBack.payResult(PackageInfo.CODE_FAIL);}
                    break;
            }
        } catch (Exception e) {
        }
    }
    /**
     * 销毁googleplay链接
     */
    public void destroy(){
        // The flag is set before the processing check, so it is recorded even when the connection
        // stays open.
        mIsDestroyed = true;
        if (mIsProcessing) {
            LogUtils.Log(TAG, "skip destroy when processing pay result");
            return;
        }
        // After this, isReady is false, so the next initializeAndConnection connects again.
        billingClient.endConnection();
    }
    /**
     * Always returns false; purchase results come through purchasesUpdatedListener, not through
     * activity results.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

}
