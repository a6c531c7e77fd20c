package com.zalveren.miaolive.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalveren.miaolive.login.LoginActivity;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.AdVideoInfo;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.Game;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.ui.activity.TopUpActivity;
import com.zalveren.miaolive.ui.activity.UserCenterActivity;
import com.zalveren.miaolive.ui.activity.WatchADActivity;
import com.zalveren.miaolive.ui.activity.WatchGoogleAdActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;

import java.util.List;

import mg.com.mlive.mliveapp.R;

/**
 * Opens the app's screens. Web pages go to WebActivity with the extras it reads: "web_type",
 * "web_title" and "web_url" (as GameLauncher sends them). The app's own pages ("web_level",
 * "web_grade", the about pages and the like) are opened by type with a null url; their address
 * comes from pageUrl.
 */
public class Navigator {

    public static void openWebPage(Context context, String webType, String title, String url) {
        if (context == null) {
            return;
        }
        if (url == null) {
            url = pageUrl(webType);
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("web_type", webType);
        intent.putExtra("web_title", title);
        intent.putExtra("web_url", url);
        start(context, intent);
    }

    /**
     * An activity page shown in a room: its address with the user token and the room's anchor.
     */
    public static void openActivityWeb(Context context, String address, Anchor anchor) {
        User user = UserSession.getInstance().getUser();
        if (address == null || user == null) {
            return;
        }
        String token = TextUtil.buildAdToken(user.getIdx(), user.getPassword(), 0);
        String url = address + (address.contains("?") ? "&" + token.substring(1) : token);
        if (anchor != null) {
            url += "&roomid=" + anchor.getRoomId() + "&anchoridx=" + anchor.getUserIdx();
        }
        openWebPage(context, "web_ad", null, url);
    }

    /**
     * The game centre: the first game of the app config's game list, as a game page.
     */
    public static void openGameCenter(Context context) {
        List<Game> games = AppConfigManager.getInstance().getGameCenter();
        User user = UserSession.getInstance().getUser();
        if (context == null || games == null || games.isEmpty() || user == null) {
            return;
        }
        Game game = games.get(0);
        String url = game.getUrl() + "?curuseridx=" + user.getIdx() + "&devtype=android&version="
                + AppUtils.getVersionName(context);
        openWebPage(context, "web_game", context.getString(R.string.me_game_center), url);
    }

    public static void openLogin(Context context) {
        if (context != null) {
            start(context, new Intent(context, LoginActivity.class));
        }
    }

    public static void openTopUp(Context context) {
        if (context != null) {
            start(context, new Intent(context, TopUpActivity.class));
        }
    }

    public static void openUserCenter(Context context, int userIdx) {
        if (context != null) {
            start(context, UserCenterActivity.createIntent(context, userIdx));
        }
    }

    /**
     * The video ad screen with the ad list it plays ("adVideoInfo").
     */
    public static void openWatchAd(Context context, AdVideoInfo adVideoInfo) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WatchADActivity.class);
        intent.putExtra("adVideoInfo", adVideoInfo);
        start(context, intent);
    }

    /**
     * The Google ad screen; addCash says whether watching it earns the reward.
     */
    public static void openWatchGoogleAd(Context context, boolean addCash) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WatchGoogleAdActivity.class);
        intent.putExtra("watchGoogleAdAddCash", addCash);
        start(context, intent);
    }

    /**
     * The address of a page the app opens by type. The user's pages (level, grade, earnings,
     * contribution, week star ranking) carry the signed-in user's token; the about pages don't.
     * Null for other types.
     */
    static String pageUrl(String webType) {
        String path;
        boolean userPage = true;
        if ("web_level".equals(webType)) {
            path = "https://home.app.example/Level/index";
        } else if ("web_grade".equals(webType)) {
            path = "https://home.app.example/Grade/index";
        } else if ("web_earn".equals(webType)) {
            path = "https://home.app.example/Earn/index";
        } else if ("web_contribution".equals(webType)) {
            path = "https://home.app.example/Contribution/index";
        } else if ("web_week_star_rank".equals(webType)) {
            path = "https://home.app.example/Rank/weekStarRank";
        } else {
            userPage = false;
            if ("web_user_agreement".equals(webType)) {
                path = "http://login.app-host.example/about/UserAgreeMent/";
            } else if ("web_anchor_specification".equals(webType)) {
                path = "http://login.app-host.example/about/AnchorSpecification/";
            } else if ("web_privacy_protect".equals(webType)) {
                path = "http://login.app-host.example/about/PrivacyProtect/";
            } else {
                return null;
            }
        }
        User user = UserSession.getInstance().getUser();
        if (userPage && user != null) {
            path += TextUtil.buildAdToken(user.getIdx(), user.getPassword(), 0);
        }
        return path;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
