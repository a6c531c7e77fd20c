package com.zalveren.miaolive.manager;

import com.zalveren.miaolive.model.User;

/** Signs an account into UserSession for tests, as LoginManager does after a login. */
public class TestSessions {

    public static User signIn(int idx, String photo) {
        User user = new User();
        user.setIdx(idx);
        user.setPhoto(photo);
        signIn(user);
        return user;
    }

    /** Null signs out. */
    public static void signIn(User user) {
        UserSession.getInstance().setUser(user);
    }
}
