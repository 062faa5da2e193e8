/*
 * Keeps the signed-in user in a static UserInfoBean and submits login, registration and
 * password-recovery requests over HTTP, reporting each outcome to a listener as a result code.
 * Each submit first validates its form bean and calls the listener at once if that fails;
 * otherwise the listener runs from the HTTP response callback. A successful login stores the user
 * through loginUser, which persists it and notifies UserEventCenter. Registration chains into
 * loginSubmit. isLogin falls back to the stored login info when no token is held in memory.
 */
package com.ellaza.android.trybuynavi.user.core;

import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.user.bean.ForgotPasswordFormBean;
import com.ellaza.android.trybuynavi.user.bean.LoginFormBean;
import com.ellaza.android.trybuynavi.user.bean.RegisterFormBean;
import com.ellaza.android.trybuynavi.user.bean.UserFormChecker;
import com.ellaza.android.trybuynavi.user.bean.UserInfoBean;
import com.ellaza.android.trybuynavi.user.model.UserEventCenter;
import com.ellaza.android.trybuynavi.user.net.UserHttpHandler;
import com.ellaza.android.trybuynavi.util.MapNaviAnalysis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户类型识别及状态管理中心
 */
public class UserCenter {

    /**
     * 登录结果监听接口
     */
    public interface LoginListener {
        void onComplete(LoginResult result);
    }

    /**
     * 注册结果监听接口
     */
    public interface RegisterListener {
        void onComplete(RegisterResult result);
    }

    /**
     * 忘记密码结果监听接口
     */
    public interface ForgotPasswordListener {
        void onComplete(ForgotPasswordResult result);
    }

    /**
     * 登录结果
     */
    public static class LoginResult {

        /**
         * This field is static, so its value is shared by all LoginResult instances rather than
         * held per result; only the success branch of loginSubmit sets it.
         */
        public static boolean isSuccess = false;

        public static final int RESULT_CODE_SUCCESS = 0;

        /**
         * Login codes reuse the checker's values: RESULT_CODE_ACCOUNT_INEXISTENCE is -10,
         * RESULT_CODE_ACCOUNT_ERROR -11, RESULT_CODE_PASSWORD_WRONG -20 and
         * RESULT_CODE_PASSWORD_ERROR -21. loginSubmit sends -11 and -21 for local validation
         * failures, and -10 and -20 for server replies 1001 and 1002.
         */
        public static final int RESULT_CODE_ACCOUNT_INEXISTENCE = UserFormChecker.CODE_ACCOUNT_NONE;
        public static final int RESULT_CODE_ACCOUNT_ERROR = UserFormChecker.CODE_ACCOUNT_FORMAT;

        public static final int RESULT_CODE_PASSWORD_WRONG = UserFormChecker.CODE_PASSWORD_NONE;
        public static final int RESULT_CODE_PASSWORD_ERROR = UserFormChecker.CODE_PASSWORD_TOO_SHORT;

        public static final int RESULT_CODE_ERROR = -3;

        private int resultCode = RESULT_CODE_SUCCESS;

        public int getResultCode() {
            return resultCode;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }
    }

    /**
     * 注册结果
     */
    public static class RegisterResult {

        public static final int RESULT_CODE_SUCCESS = 0;

        /**
         * Registration codes also borrow checker values: -11 for a local account failure, -21 for
         * a short or empty password, and -10 when the server answers 409.
         */
        public static final int RESULT_CODE_ACCOUNT_ERROR = UserFormChecker.CODE_ACCOUNT_FORMAT;
        public static final int RESULT_CODE_ACCOUNT_EXIST = UserFormChecker.CODE_ACCOUNT_NONE;
        public static final int RESULT_CODE_ACCOUNT_FORMAT_WRONG = -12;

        public static final int RESULT_CODE_PASSWORD_ERROR = UserFormChecker.CODE_PASSWORD_TOO_SHORT;

        public static final int RESULT_CODE_ERROR = -3;

        /**
         * The positive value 1 marks the case where the server accepted the registration but the
         * follow-up login did not succeed.
         */
        public static final int RESULT_CODE_AUTO_LOGIN_FAILURE = 1;

        private int resultCode = RESULT_CODE_SUCCESS;

        public int getResultCode() {
            return resultCode;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }
    }

    /**
     * 忘记密码结果
     */
    public static class ForgotPasswordResult {

        public static final int RESULT_CODE_SUCCESS = 0;

        /**
         * -11 is the local account validation failure; -10 is sent for server reply 1004 and -41
         * for reply 1006.
         */
        public static final int RESULT_CODE_ACCOUNT_ERROR = UserFormChecker.CODE_ACCOUNT_FORMAT;
        public static final int RESULT_CODE_ACCOUNT_INEXISTENCE = UserFormChecker.CODE_ACCOUNT_NONE;

        public static final int RESULT_CODE_SMS_LIMIT = -41;

        public static final int RESULT_CODE_ERROR = -3;

        private int resultCode = RESULT_CODE_SUCCESS;

        public int getResultCode() {
            return resultCode;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }
    }

    /**
     * The in-memory user shared by all the static methods; null means no one is signed in until
     * isLogin reloads stored info or loginUser sets it.
     */
    private static UserInfoBean userInfo = null;

    /**
     * 获取令牌（登录后分配）
     *
     * @return
     */
    public static String getToken() {
        String result = null;
        if (userInfo != null) {
            result = userInfo.getToken();
        }
        return result;
    }

    /**
     * 检测是否为已登录用户
     *
     * @return
     */
    public static boolean isLogin() {
        // When no token is held in memory, the stored login info is loaded and replaces userInfo,
        // and the token is checked again. This way a session saved by loginUser can be restored
        // whenever the static field is empty.
        boolean result = !StringUtil.isNull(getToken());
        if (!result) {
            userInfo = UserInfoStorage.loadLoginInfo();
            result = !StringUtil.isNull(getToken());
        }

        return result;
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public static UserInfoBean getUserInfo() {
        return userInfo;
    }

    /**
     * 设置用户信息
     *
     * @param userInfo
     */
    public static void setUserInfo(UserInfoBean userInfo) {
        UserCenter.userInfo = userInfo;
    }

    /**
     * 登录用户
     *
     * @param uid
     * @param token
     * @param account
     * @param password
     */
    public static void loginUser(String uid, String token, String account, String password) {
        // Order matters: the new user is set in memory and persisted before listeners are
        // notified, so anything reacting to the login event already sees it through getUserInfo or
        // getToken.
        userInfo = new UserInfoBean(uid, token, account, password);
        UserInfoStorage.saveLoginInfo(userInfo);
        UserEventCenter.notifyLogin(userInfo);
    }

    /**
     * 注销用户
     *
     * @param isNotifyServer
     */
    public static void logoutUser(boolean isNotifyServer) {
        // The old user is captured before the field is cleared, so the logout notification can
        // still report who was signed out.
        UserInfoBean oldUserInfo = userInfo;
        userInfo = null;
        UserInfoStorage.eraseLoginInfo();

        UserEventCenter.notifyLogout(oldUserInfo);
    }

    /**
     * 登录提交
     *
     * @param form
     * @param listener
     */
    public static void loginSubmit(final LoginFormBean form, final LoginListener listener) {
        final LoginResult result = new LoginResult();
        final String account = form.getAccount();
        final String password = form.getPassword();
        // Validation stops at the first failure, account before password, and the listener is
        // called synchronously with -11 or -21 without any network request.
        if (form.checkAccount() != UserFormChecker.CODE_PASS) {
            result.setResultCode(LoginResult.RESULT_CODE_ACCOUNT_ERROR);
            listener.onComplete(result);
        } else if (form.checkPassword() != UserFormChecker.CODE_PASS) {
            result.setResultCode(LoginResult.RESULT_CODE_PASSWORD_ERROR);
            listener.onComplete(result);
        } else {
            UserHttpHandler http = new UserHttpHandler(NaviApplication.getInstance());
            // Account, password and a fixed product identifier go as POST parameters, with caching
            // and gzip turned off.
            String url = "https://uc.example/user/auth";
            http.setRequest(url, HttpHandler.HttpRequestType.POST);
            http.setCache(HttpHandler.CacheType.NOCACHE);
            http.setGzip(false);
            http.addPostParamete("account", account);
            http.addPostParamete("password", password);
            http.addPostParamete("product", "android_trinity");
            http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
                @Override
                public void onResponse(int responseCode, String info, byte[] data) {
                    // A 200 response whose body holds non-empty user_id and token logs the user in
                    // and reports success. A missing key or an unparsable body lands in the
                    // JSONException branch and reports RESULT_CODE_ERROR (-3).
                    if (responseCode == 200) {
                        try {
                            JSONObject rootObject = new JSONObject(new String(data));
                            String uid = rootObject.getString("user_id");
                            String token = rootObject.getString("token");
                            if ((!StringUtil.isNull(uid)) && (!StringUtil.isNull(token))) {
                                loginUser(uid, token, account, password);

                                LoginResult.isSuccess = true;
                                result.setResultCode(LoginResult.RESULT_CODE_SUCCESS);
                                listener.onComplete(result);
                            } else {
                                result.setResultCode(LoginResult.RESULT_CODE_ERROR);
                                listener.onComplete(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result.setResultCode(LoginResult.RESULT_CODE_ERROR);
                            listener.onComplete(result);
                        }
                    } else if (responseCode == 1001) {
                        result.setResultCode(LoginResult.RESULT_CODE_ACCOUNT_INEXISTENCE);
                        listener.onComplete(result);
                    } else if (responseCode == 1002) {
                        result.setResultCode(LoginResult.RESULT_CODE_PASSWORD_WRONG);
                        listener.onComplete(result);
                    } else {
                        result.setResultCode(LoginResult.RESULT_CODE_ERROR);
                        listener.onComplete(result);
                    }
                }
            });
            // In this branch the listener is called only from onResponse, once execute has
            // produced a response.
            http.execute();
        }
    }

    /**
     * 注册提交，成功后自动登录
     *
     * @param form
     * @param listener
     */
    public static void registerSubmit(final RegisterFormBean form, final RegisterListener listener) {
        final RegisterResult result = new RegisterResult();
        final String account = form.getAccount();
        final String password = form.getPassword();
        // These are the same local checks as login, reported as -11 for the account and -21 for
        // the password.
        if (form.checkAccount() != UserFormChecker.CODE_PASS) {
            result.setResultCode(RegisterResult.RESULT_CODE_ACCOUNT_ERROR);
            listener.onComplete(result);
        } else if (form.checkPassword() != UserFormChecker.CODE_PASS) {
            result.setResultCode(RegisterResult.RESULT_CODE_PASSWORD_ERROR);
            listener.onComplete(result);
        } else {
            UserHttpHandler http = new UserHttpHandler(NaviApplication.getInstance());
            String url = "https://uc.example/user/register";
            http.setRequest(url, HttpHandler.HttpRequestType.POST);
            http.setCache(HttpHandler.CacheType.NOCACHE);
            http.setGzip(false);
            http.addPostParamete("account", account);
            http.addPostParamete("password", password);
            // Besides account and password, exactly one of email or phone is sent, chosen by
            // whether the account contains '@'.
            switch (form.getAccountType()) {
                case RegisterFormBean.ACCOUNT_TYPE_EMAIL:
                    http.addPostParamete("email", form.getEmail());
                    break;
                case RegisterFormBean.ACCOUNT_TYPE_PHONE:
                    http.addPostParamete("phone", form.getPhone());
                    break;
            }
            http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
                @Override
                public void onResponse(int responseCode, String info, byte[] data) {
                    if (responseCode == 200) {
                        // A registration success is logged as an analytics event before the
                        // automatic login.
                        MapNaviAnalysis.onEvent(NaviApplication.getInstance(), "user_event", "\u56fe\u5427\u7528\u6237\u6ce8\u518c\u6210\u529f");
                        // The same account and password are resubmitted through loginSubmit, so
                        // registration reports 0 only if that login also succeeds and 1 otherwise;
                        // for example, a login reply of 1002 yields
                        // RESULT_CODE_AUTO_LOGIN_FAILURE.
                        LoginFormBean loginForm = new LoginFormBean();
                        loginForm.setAccount(form.getAccount());
                        loginForm.setPassword(form.getPassword());
                        loginSubmit(loginForm, new LoginListener() {
                            @Override
                            public void onComplete(LoginResult loginResult) {
                                if (loginResult.getResultCode() != LoginResult.RESULT_CODE_SUCCESS) {
                                    result.setResultCode(RegisterResult.RESULT_CODE_AUTO_LOGIN_FAILURE);
                                    listener.onComplete(result);
                                } else {
                                    result.setResultCode(RegisterResult.RESULT_CODE_SUCCESS);
                                    listener.onComplete(result);
                                }
                            }
                        });
                    } else if (responseCode == 1070) {
                        result.setResultCode(RegisterResult.RESULT_CODE_ACCOUNT_FORMAT_WRONG);
                        listener.onComplete(result);
                    } else if (responseCode == 409) {
                        result.setResultCode(RegisterResult.RESULT_CODE_ACCOUNT_EXIST);
                        listener.onComplete(result);
                    } else {
                        result.setResultCode(RegisterResult.RESULT_CODE_ERROR);
                        listener.onComplete(result);
                    }
                }
            });
            http.execute();
        }

    }

    /**
     * 忘记密码提交
     *
     * @param form
     * @param listener
     */
    public static void forgotPasswordSubmit(final ForgotPasswordFormBean form, final ForgotPasswordListener listener) {
        final ForgotPasswordResult result = new ForgotPasswordResult();
        if (form.checkAccount() != UserFormChecker.CODE_PASS) {
            result.setResultCode(ForgotPasswordResult.RESULT_CODE_ACCOUNT_ERROR);
            listener.onComplete(result);
        } else {
            // The URL path always carries all three segments: the field that does not match the
            // account type keeps the value "0", and the ip segment is the fixed loopback address.
            String email = "0";
            String phone = "0";
            String ip = "127.0.0.1";
            switch (form.getAccountType()) {
                // The switch uses the RegisterFormBean constants, which have the same values as
                // ForgotPasswordFormBean's (0x1000 and 0x1001), so the cases match getAccountType.
                case RegisterFormBean.ACCOUNT_TYPE_EMAIL:
                    email = form.getEmail();
                    break;
                case RegisterFormBean.ACCOUNT_TYPE_PHONE:
                    phone = form.getPhone();
                    break;
            }

            //邮箱编码后放入URL路径
            email = StringUtil.encodeUTF8ForRegister(email);

            //发送请求
            UserHttpHandler http = new UserHttpHandler(NaviApplication.getInstance());
            // For a phone account the number fills the second segment and the encoded "0" the
            // first. For an email account the encoded address fills the first segment and "0" the
            // second. In both cases the ip segment follows.
            String url = "https://uc.example/user/password/" + email + "/" + phone + "/" + ip;
            http.setRequest(url, HttpHandler.HttpRequestType.GET);
            http.setCache(HttpHandler.CacheType.NOCACHE);
            http.setGzip(false);
            http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
                @Override
                public void onResponse(int responseCode, String info, byte[] data) {
                    // 200 reports success, 1004 an unknown account (-10), 1006 the SMS limit
                    // (-41), and anything else -3.
                    if (responseCode == 200) {
                        result.setResultCode(ForgotPasswordResult.RESULT_CODE_SUCCESS);
                        listener.onComplete(result);
                    } else if (responseCode == 1004) {
                        result.setResultCode(ForgotPasswordResult.RESULT_CODE_ACCOUNT_INEXISTENCE);
                        listener.onComplete(result);
                    } else if (responseCode == 1006) {
                        result.setResultCode(ForgotPasswordResult.RESULT_CODE_SMS_LIMIT);
                        listener.onComplete(result);
                    } else {
                        result.setResultCode(ForgotPasswordResult.RESULT_CODE_ERROR);
                        listener.onComplete(result);
                    }
                }
            });
            http.execute();
        }
    }

}
