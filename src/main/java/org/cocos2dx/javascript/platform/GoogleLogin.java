/*
 * Wraps Google Sign-In to get the signed-in account's display name, id and ID token and hand them
 * to one callback. init must run before login, since login uses the client that init builds. login
 * starts the sign-in activity, and the host activity has to forward its results to
 * onActivityResult, which unpacks the account and reports it through notifyResult.
 */
package org.cocos2dx.javascript.platform;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.pritarex.afk.R;

public class GoogleLogin {
    private static final String TAG = "GgLogin";

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static GoogleLogin mGgLogin;

    private GoogleSignInClient mGoogleSignInClient;
    private Activity mActivity;
    private GgLoginLoginCallback mLoginCallback;

    // 最后登录的账号信息
    public GgLoginUserInfo mLastUserInfo;

    /** 单例模式 */
    public static GoogleLogin getInstance() {
        if (mGgLogin == null) {
            mGgLogin = new GoogleLogin();
        }

        return mGgLogin;
    }


    public void setActivity(Activity act) {
        mActivity = act;
    }

    /**
     * 初始化 Google 登录客户端
     */
    public void init(Activity act) {
        mActivity = act;
        // Asking for an ID token with this server client id is what makes account.getIdToken
        // return a value.
        String serverClientId = mActivity.getResources().getString(R.string.server_client_id);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);

    }

    /**
     * google 登录接口
     */
    public void login(GgLoginLoginCallback loginCallback) {
        // Only the latest callback is kept; a result is always delivered to whichever login call
        // came last.
        mLoginCallback = loginCallback;

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, PackageInfo.RC_GET_TOKEN);

    }

    /**
     * Activity.onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the activity can forward every result here.
        if (requestCode == PackageInfo.RC_GET_TOKEN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * An ApiException reports failure with no user. A null account still counts as success, with
     * an info object whose fields are left null.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully.
            mLastUserInfo = new GgLoginUserInfo();
            if (account != null) {
                mLastUserInfo.name = account.getDisplayName();
                mLastUserInfo.userId = account.getId();
                mLastUserInfo.idToken = account.getIdToken();
            }
            notifyResult(mLastUserInfo, PackageInfo.CODE_SUCCESS);
        } catch (ApiException e) {
            notifyResult(null, PackageInfo.CODE_FAIL);
        }
    }


    /** 通知登录结果 */
    private void notifyResult(GgLoginUserInfo userInfo, int stateCode) {
        // A null user is always reported as CODE_FAIL whatever stateCode says. A failure also
        // overwrites mLastUserInfo, so a previous account is forgotten.
        LogUtils.Log(TAG, "notifyResult:" + stateCode + " user:" + userInfo);

        mLastUserInfo = userInfo;

        if (mLastUserInfo == null) {
            if (mLoginCallback != null) {
                LogUtils.Log(TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.OnLoginResult(null, PackageInfo.CODE_FAIL);
            }
            return;
        }

        if (mLoginCallback != null) {
            LogUtils.Log(TAG, "Notify OnLoginCallback.onLoginResult");
            mLoginCallback.OnLoginResult(mLastUserInfo, stateCode);
        }

    }

    /** 登录回调 */
    public interface GgLoginLoginCallback {
        /**
         * 登录结果回调
         * @param userInfo 用户信息
         * @param stateCode 0：成功； 2：失败
         */

        void OnLoginResult(GgLoginUserInfo userInfo, int stateCode);
    }

    /** 账号信息 */
    public static class GgLoginUserInfo {
        /** Google 名称（displayName） */
        public String name;
        /** Google 账号的唯一标识 */
        public String userId;
        /**
         * ID token issued for the server client id set in init.
         */
        public String idToken;

        public GgLoginUserInfo() {
        }
    }
}
