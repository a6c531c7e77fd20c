/*
 * Holds one account's profile, login state and live-room details as mutable fields, each read and
 * written through plain accessors that do no range checks. Nickname and signature pass through
 * TextUtil.stripSpecialChar on the way in, so the stored text is whatever that call returns rather
 * than the raw argument. A few checks are computed from the fields: a positive idx means logged
 * in, levels 35 and 39 mark a super user, and loginType is compared with LoginType.WEIXIN. clone
 * gives a field-by-field copy whose setters reassign only the copy's own fields.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.login.LoginType;
import com.zalveren.miaolive.util.TextUtil;

public class User implements Cloneable {

    //isForce 强制玩家登陆开关

    private String uid;
    /**
     * Besides its getter, only isSuperUser reads this, comparing it against exactly 35 and 39.
     */
    private int level;
    private int starLevel;
    /**
     * Stays 0 until setIdx is called, which isLogin treats as not logged in; getRealUserIdx also
     * switches to uid when this value prints as fewer than five characters.
     */
    private int idx;
    private String photo;
    private String bigPic;
    private String password;
    private String nickname;
    private String sign;
    private int fansNum;
    private int followNum;
    private int sex;
    /**
     * Stored unchecked by setLoginType; isWeiXinLogin is the only check made against it here.
     */
    private int loginType;
    private int phoneType;
    private int led;
    /**
     * Kept as a long, and setCash stores any value, including negatives, as given.
     */
    private long cash;
    private int oldIdx;
    private int newIdx;
    private int online;
    private String idCard;
    private boolean isRealNameAuth;
    private boolean isForce;
    private int residueNum;
    private int liveId;//用户当时直播房间id
    private String liveUrl;
    private String liveKey;
    /**
     * 是否绑定过手机号
     */
    private boolean isBindPhone;
    /**
     * 是否允许接收主播开播消息推送
     */
    private boolean isNotifyLive;
    /**
     * 等级
     */
    private int gradeLevel;
    /**
     * 当前等级经验值
     */
    private int curExp;
    /**
     * 下一等级经验值
     */
    private int nextExp;
    /**
     * 头像审核状态
     */
    private int nCheckHeadStatus;
    /**
     * 是否为新用户
     */
    private boolean isNewUser = false;

    public User() {

    }

    /**
     * Object.clone copies every field, and because the class implements Cloneable the catch branch
     * is not reached in practice. String fields in the copy point at the same immutable instances
     * as the original's.
     */
    @Override
    public User clone() {
        User user = null;
        try {
            user = (User) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 用户索引
     *
     * @return idx
     */
    public int getIdx() {
        return idx;
    }

    /**
     * 用户的realuidx
     *
     * @return
     */
    public int getRealUserIdx() {
        // The test counts characters of the decimal text, a minus sign included. For example, idx
        // 1234 gives "1234" (4 characters) and falls through to uid, while idx 12345 (5
        // characters) is returned as is. A new User with idx 0 also takes the uid path.
        if (String.valueOf(idx).length() < 5) {
            // On this path uid must hold a decimal integer that fits in an int; a null or
            // non-numeric uid makes Integer.parseInt throw NumberFormatException.
            return Integer.parseInt(uid);
        }
        return idx;
    }

    /**
     * 设置用户索引
     *
     * @param idx 用户索引
     */
    public void setIdx(int idx) {
        this.idx = idx;
    }


    /**
     * 获取uid
     *
     * @return uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * 设置uid
     *
     * @param uid uid
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 获取密码
     *
     * @return 密码
     */
    public String getPassword() {
        return password;
    }

    /**
     * 设置密码
     *
     * @param password 密码
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 获取昵称
     *
     * @return 昵称
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * 设置昵称
     *
     * @param nickname 昵称
     */
    public void setNickname(String nickname) {
        // getNickname then returns this cleaned form, so it can differ from the argument passed
        // in.
        this.nickname = TextUtil.stripSpecialChar(nickname);
    }

    /**
     * Defaults to false, so a User counts as new only after setNewUser(true).
     */
    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        // As with setNickname, the cleaned value is what getSign later returns.
        this.sign = TextUtil.stripSpecialChar(sign);
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    /**
     * 获取头像(相对路径)
     *
     * @return 头像路径
     */
    public String getPhoto() {
        return photo;
    }

    /**
     * 设置头像
     *
     * @param photo 头像路径
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getBigPic() {
        return bigPic;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }

    /**
     * 获取性别(1男，2女)
     *
     * @return 性别 1 or 2
     */
    public int getSex() {
        return sex;
    }

    /**
     * 设置性别(0保密，1男，2女)
     *
     * @param sex 性别，0保密，1男，2女
     */
    public void setSex(int sex) {
        // Stored as given; nothing here restricts the value to 0, 1 or 2.
        this.sex = sex;
    }

    /**
     * 获取用户注册类型
     *
     * @return 用户注册类型
     */
    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * 获取手机类型
     *
     * @return 手机类型
     */
    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * 获取LED
     *
     * @return LED
     */
    public int getLed() {
        return led;
    }

    public void setLed(int led) {
        this.led = led;
    }

    /**
     * 获取用户余额
     *
     * @return 用户余额
     */
    public long getCash() {
        return cash;
    }

    public void setCash(long cash) {
        this.cash = cash;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public boolean isRealNameAuth() {
        return isRealNameAuth;
    }

    public void setRealNameAuth(boolean realNameAuth) {
        isRealNameAuth = realNameAuth;
    }

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public int getResidueNum() {
        return residueNum;
    }

    public void setResidueNum(int residueNum) {
        this.residueNum = residueNum;
    }

    public boolean isBindPhone() {
        return isBindPhone;
    }

    public void setIsBindPhone(boolean isBindPhone) {
        this.isBindPhone = isBindPhone;
    }

    public boolean isNotifyLive() {
        return isNotifyLive;
    }

    public void setIsNotifyLive(boolean notifyLive) {
        isNotifyLive = notifyLive;
    }

    public int getGradeLevel() {
        return gradeLevel;
    }

    public void setGradeLevel(int gradeLevel) {
        this.gradeLevel = gradeLevel;
    }


    /**
     * 当前房间id
     *
     * @return
     */
    public int getLiveId() {
        return liveId;
    }

    /**
     * 当前房间id
     *
     * @param liveId
     */
    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getLiveKey() {
        return liveKey;
    }

    public void setLiveKey(String liveKey) {
        this.liveKey = liveKey;
    }

    public int getCurExp() {
        return curExp;
    }

    public void setCurExp(int curExp) {
        this.curExp = curExp;
    }

    public int getNextExp() {
        return nextExp;
    }

    public void setNextExp(int nextExp) {
        this.nextExp = nextExp;
    }

    /**
     * 获取审核状态
     *
     * @return
     */
    public int getCheckHeadStatus() {
        // Reads the same field as getnCheckHeadStatus, and both setters write it, so the two
        // accessor pairs always agree.
        return nCheckHeadStatus;
    }

    public void setCheckHeadStatus(int nCheckHeadStatus) {
        this.nCheckHeadStatus = nCheckHeadStatus;
    }

    public int getOldIdx() {
        return oldIdx;
    }

    public void setOldIdx(int oldIdx) {
        this.oldIdx = oldIdx;
    }

    public int getNewIdx() {
        return newIdx;
    }

    public void setNewIdx(int newIdx) {
        this.newIdx = newIdx;
    }

    /**
     * 判断是否为微信登录
     *
     * @return
     */
    public boolean isWeiXinLogin() {
        // Only LoginType.WEIXIN is treated as this login kind. All other values return false.
        return loginType == LoginType.WEIXIN;
    }

    /**
     * 是否是超级管理员 (等级35或39)
     *
     * @return
     */
    public boolean isSuperUser() {
        // Only these two exact values count; neighbouring levels such as 36 or 40 return false.
        return level == 35 || level == 39;
    }

    public int getnCheckHeadStatus() {
        return nCheckHeadStatus;
    }

    public void setnCheckHeadStatus(int nCheckHeadStatus) {
        this.nCheckHeadStatus = nCheckHeadStatus;
    }

    /**
     * 用户是否已经登录
     *
     * @return
     */
    public boolean isLogin() {
        // A freshly constructed User has idx 0 and so reports not logged in; negative values also
        // return false.
        return idx > 0;
    }
}
