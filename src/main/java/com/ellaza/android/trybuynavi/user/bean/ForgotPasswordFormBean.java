/*
 * Holds the account typed into the find-password form, classifies it as email or phone by whether
 * it contains '@', and validates it through UserFormChecker. UserCenter.forgotPasswordSubmit reads
 * getEmail or getPhone from it to build its request URL. setAccount must run before getAccountType
 * or the getters are used, since classification reads the stored account.
 */
package com.ellaza.android.trybuynavi.user.bean;

public class ForgotPasswordFormBean {

    public static final int ACCOUNT_TYPE_EMAIL = 0x1000;
    public static final int ACCOUNT_TYPE_PHONE = 0x1001;

    private String account = null;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account.toLowerCase();
    }

    /**
     * 获取帐号类型
     *
     * @return
     */
    public int getAccountType() {
        if (getAccount().contains("@")) {
            return ACCOUNT_TYPE_EMAIL;
        } else {
            return ACCOUNT_TYPE_PHONE;
        }
    }

    /**
     * 将帐号标识转换成字符串
     *
     * @param accountType
     * @return
     */
    public static String translateAccountType(int accountType) {
        String result = "unknown";
        switch (accountType) {
            case ACCOUNT_TYPE_EMAIL:
                result = "email";
                break;
            case ACCOUNT_TYPE_PHONE:
                result = "phone";
                break;
            default:
                break;
        }

        return result;
    }

    public String getEmail() {
        String result = null;
        if (getAccountType() == ACCOUNT_TYPE_EMAIL) {
            result = getAccount();
        }

        return result;
    }

    public String getPhone() {
        String result = null;
        if (getAccountType() == ACCOUNT_TYPE_PHONE) {
            result = getAccount();
        }

        return result;
    }

    public int checkAccount() {
        return UserFormChecker.checkAccount(account);
    }

    public int[] checkAll() {
        int[] result = {
                checkAccount()
        };
        return result;
    }

}
