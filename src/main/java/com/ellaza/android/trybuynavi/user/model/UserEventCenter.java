/*
 * Keeps a static list of UserListener objects and calls them in registration order on login and
 * logout. Registration is synchronized and ignores duplicates by equals. Each notify walks a copy,
 * so a listener can add or remove listeners during a callback without breaking the loop; callbacks
 * run on the caller's thread.
 */
package com.ellaza.android.trybuynavi.user.model;

import com.ellaza.android.trybuynavi.user.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户事件中心：把登录、注销通知给注册的监听器，按注册顺序
 */
public class UserEventCenter {

    private static final List<UserListener> listeners = new ArrayList<UserListener>();

    public static synchronized void addListener(UserListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(UserListener listener) {
        listeners.remove(listener);
    }

    public static void notifyLogin(UserInfoBean user) {
        for (UserListener listener : snapshot()) {
            listener.onLogin(user);
        }
    }

    public static void notifyLogout(UserInfoBean user) {
        for (UserListener listener : snapshot()) {
            listener.onLogout(user);
        }
    }

    /**
     * The copy is taken under the lock; changes made after it take effect from the next
     * notification.
     */
    private static synchronized List<UserListener> snapshot() {
        return new ArrayList<UserListener>(listeners);
    }

}
