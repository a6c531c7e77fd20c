/*
 * Holds the signed-in User for the process and tells an optional LifecycleCallback about changes.
 * LoginManager sets the user on login success and clears it on logout. Its event handlers call the
 * package-private setters, which do nothing while no user is stored and otherwise update the User,
 * notifying the listener for most fields. getUser returns user.clone() rather than the stored
 * object, and isLoggedIn only tests whether a user is stored.
 */
package com.zalveren.miaolive.manager;

import com.zalveren.miaolive.callback.LifecycleCallback;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserInfo;

/**
 * 用户会话
 */
public class UserSession {

    private static UserSession instance;

    private User user;
    private UserInfo userInfo;

    /**
     * At most one listener is kept; setting a new one replaces the old one.
     */
    private LifecycleCallback userInfoListener;

    private UserSession() {
    }

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the stored user directly, so it needs a logged-in session.
     */
    public int getUserIdx() {
        return user.getIdx();
    }

    /**
     * Returns the singleton so calls can be chained.
     */
    public UserSession setUserInfoListener(LifecycleCallback userInfoListener) {
        this.userInfoListener = userInfoListener;
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Returns null when no user is stored.
     */
    public User getUser() {
        return user != null ? user.clone() : null;
    }

    public boolean isLoggedIn() {
        return this.user != null;
    }

    /**
     * Package-private, so only classes in this package can set or clear the user.
     */
    void setUser(User user) {
        this.user = user;
    }

    /**
     * Updates the star level without notifying the listener.
     */
    public void setStarLevel(int starLevel) {
        if (user != null) {
            user.setStarLevel(starLevel);
        }
    }

    /**
     * A cash change fires onCashChanged instead of onUserInfoChanged.
     */
    public void setCash(long cash) {
        if (user == null) return;
        user.setCash(cash);
        if (userInfoListener != null) {
            userInfoListener.onCashChanged();
        }
    }

    public void setIdCard(String idCard) {
        if (user == null) return;
        user.setIdCard(idCard);
        if (userInfoListener != null) {
            userInfoListener.onUserInfoChanged();
        }
    }

    void setRealNameAuth(boolean realNameAuth) {
        if (user == null) return;
        user.setRealNameAuth(realNameAuth);
        if (userInfoListener != null) {
            userInfoListener.onUserInfoChanged();
        }
    }

    /**
     * Stored without notifying the listener. LoginManager sets this after setRealNameAuth and
     * setIdCard have already fired their notifications.
     */
    void setForce(boolean force) {
        if (user == null) return;
        user.setForce(force);
    }

    /**
     * Also stored without a notification.
     */
    void setResidueNum(int residueNum) {
        if (user == null) return;
        user.setResidueNum(residueNum);
    }

    void setBindPhone(boolean isBindPhone) {
        if (user == null) return;
        user.setIsBindPhone(isBindPhone);
        if (userInfoListener != null) {
            userInfoListener.onUserInfoChanged();
        }
    }

    void setNotifyLive(boolean isNotifyLive) {
        if (user == null) return;
        user.setIsNotifyLive(isNotifyLive);
        if (userInfoListener != null) {
            userInfoListener.onUserInfoChanged();
        }
    }

    void setOnline(int online) {
        if (user == null) return;
        user.setOnline(online);
        if (userInfoListener != null) {
            userInfoListener.onUserInfoChanged();
        }
    }

    void setNickname(String nickname) {
        if (user == null) return;
        user.setNickname(nickname);
        if (userInfoListener != null) {
            userInfoListener.onUserInfoChanged();
        }
    }

    void setSign(String sign) {
        if (user == null) return;
        user.setSign(sign);
        if (userInfoListener != null) {
            userInfoListener.onUserInfoChanged();
        }
    }

    void setPhoto(String photo) {
        if (user == null) return;
        user.setPhoto(photo);
        if (userInfoListener != null) {
            userInfoListener.onUserInfoChanged();
        }
    }

    void setBigPic(String bigPic) {
        if (user == null) return;
        user.setBigPic(bigPic);
        if (userInfoListener != null) {
            userInfoListener.onUserInfoChanged();
        }
    }

    void setFansNum(int fansNum) {
        if (user == null) return;
        user.setFansNum(fansNum);
        if (userInfoListener != null) {
            userInfoListener.onUserInfoChanged();
        }
    }

    void setFollowNum(int followNum) {
        if (user == null) return;
        user.setFollowNum(followNum);
        if (userInfoListener != null) {
            userInfoListener.onUserInfoChanged();
        }
    }

    /**
     * The LED value is stored silently, as are the live id, live URL and experience values below.
     */
    void setLed(int led) {
        if (user == null) return;
        user.setLed(led);
    }

    /**
     * A grade change fires onGradeLevelChanged rather than onUserInfoChanged.
     */
    void setGradeLevel(int gradeLevel) {
        if (user == null) return;
        user.setGradeLevel(gradeLevel);
        if (userInfoListener != null) {
            userInfoListener.onGradeLevelChanged();
        }
    }

    void setLiveId(int liveId) {
        if (user == null) return;
        user.setLiveId(liveId);
    }

    /**
     * Public, unlike most setters here, and stored without notifying the listener.
     */
    public void setOldIdx(int old) {
        if (user != null) user.setOldIdx(old);
    }

    /**
     * Public and stored without a notification; both LoginManager's extra-info and profile-change
     * handlers call it.
     */
    public void setCheckHeadStatus(int checkHeadStatus) {
        if (user != null) user.setnCheckHeadStatus(checkHeadStatus);
    }

    void setLiveUrl(String liveUrl) {
        if (user == null) return;
        user.setLiveUrl(liveUrl);
    }

    void setCurExp(int curExp) {
        if (user == null) return;
        user.setCurExp(curExp);
    }

    void setNextExp(int nextExp) {
        if (user == null) return;
        user.setNextExp(nextExp);
    }

    /**
     * A sex change notifies the listener like the other profile fields.
     */
    void setSex(int sex) {
        if (user == null) return;
        user.setSex(sex);
        if (userInfoListener != null) {
            userInfoListener.onUserInfoChanged();
        }
    }
}
