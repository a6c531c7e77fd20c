/*
 * Starts a game-center game for the logged-in user. launchGame posts a signed form request for the
 * game's details and, separately, reports the click; on a successful reply it hands the first
 * returned Game to startGame. startGame either opens a web URL that carries a DES-encrypted key,
 * in WebActivity or an external viewer, or starts the game's own app component with Base64-encoded
 * login data. If that app is not installed, it opens the game URL instead.
 */
package com.zalveren.miaolive.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.zalveren.miaolive.crypto.DesCipher;
import com.zalveren.miaolive.crypto.Md5Util;
import com.zalveren.miaolive.model.Game;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameLauncher {

    public static void launchGame(final Activity activity, final int gameId) {
        // Requires a logged-in user. The user index is reused in the request parameters, the
        // signature and the click report.
        final String curUserIdx = String.valueOf(UserSession.getInstance().getUser().getIdx());
        ApiRequest request = new ApiRequest("https://games.example/GameCenter/GetGameInfo");
        request.putParam("gameid", gameId);
        request.putParam("curuseridx", curUserIdx);
        String userToken = BaseSocket.getInstance().getToken();
        // An empty or null socket token is replaced by a fixed string, so the parameter is never
        // blank.
        if ("".equals(userToken) || userToken == null) {
            userToken = "guesttokenwillcrashsoon.";
        }

        request.putParam("usertoken", userToken);
        // The timestamp is in whole seconds, and the same value is both sent and signed.
        String currentTimestamp = String.valueOf(System.currentTimeMillis() / 1000);

        // Signs the string "a=<user>&b=<game>&c=<seconds>&d=<salt>", hashed with MD5 and
        // lowercased. For example, user 42, game 7 and time 1000 hash "a=42&b=7&c=1000&d="
        // followed by the salt.
        String sign = Md5Util.md5("a=" + curUserIdx + "&b=" + gameId
                + "&c=" + currentTimestamp + "&d=YOUR_SIGN_SALT").toLowerCase();
        request.putParam("timestamp", currentTimestamp);
        request.putParam("signature", sign);
        HttpUtil.postForm(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int result, String msg) {
                if (result == 100) {
                    // Only the first returned game is used. Its id is overwritten with the
                    // requested one because startGame branches on that id.
                    List<Game> gameList = JsonUtils.fromJsonList(msg, Game[].class);
                    if (gameList.size() > 0) {
                        Game game = gameList.get(0);
                        game.setGameId(gameId);
                        startGame(activity, game);
                    }
                }
            }
        });

        // Report game click event
        ApiClient.getInstance().reportClick("1", "" + gameId, curUserIdx, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int resultCode, String msg) {
                // nothing to do
            }
        });
    }

    private static void startGame(Activity activity, Game game) {
        String curUserIdx = String.valueOf(UserSession.getInstance().getUser().getIdx());
        String curUserPwd = UserSession.getInstance().getUser().getPassword();
        int userRegType = UserSession.getInstance().getUser().getLoginType();

        // Web game: open the game URL with an encrypted key
        if (game.getGameId() == 135 || game.getAndroidName() == null || game.getAndroidName().length() <= 0) {
            String key;
            String desKey = "YOUR_KEY";
            String source = curUserIdx + "&YOUR_TOKEN_SALT&" + game.getToken();
            // The plaintext wraps a Base64 copy of user index, salt and game token between a fixed
            // prefix with the user index and a trailing game id. NO_WRAP keeps that Base64 on one
            // line.
            source = "DHFUVNCJ_" + curUserIdx + "_mb*game_" + Base64.encodeToString(source.getBytes(), Base64.NO_WRAP) + "_" + game.getGameId();
            key = null;
            try {
                key = DesCipher.encrypt(desKey, source);
            } catch (Exception e) {
                e.printStackTrace();
            }

            StringBuilder linkUrl = new StringBuilder(game.getUrl());

            // Chooses ? or & so the key and redirect URL are added as further query parameters
            // without breaking an existing query string.
            if (linkUrl.toString().contains("?"))
                linkUrl.append("&key=").append(key).append("&RedirectUrl=").append(game.getRedirectUrl());
            else
                linkUrl.append("?key=").append(key).append("&RedirectUrl=").append(game.getRedirectUrl());
            Intent intent = new Intent();

            // Open mode 1 loads the link inside WebActivity with the game's title and orientation.
            // Any other mode hands the link to whatever app handles a VIEW intent.
            if (game.getOpenMode() == 1) {
                intent = new Intent(activity, WebActivity.class);
                intent.putExtra("web_type", "web_ad");
                intent.putExtra("web_title", game.getGameName());
                intent.putExtra("web_url", linkUrl.toString());
                intent.putExtra("web_orientation", game.getOrientation());
            } else {
                Uri uri = Uri.parse(linkUrl.toString());
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
            }
            activity.startActivity(intent);
            return;
        }

        // App game: launch the installed app, otherwise open its URL
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(game.getAndroidName(), game.getLauncherActivity()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Bundle bundle = new Bundle();

        // Login type 0 is sent as LOCAL; any other type is sent as Third.
        String userType = userRegType == 0 ? "LOCAL" : "Third";

        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(game.getAndroidName());

        JSONObject object = new JSONObject();

        try {
            object.put("appid", 1);
            object.put("uid", curUserIdx);
            object.put("upwd", curUserPwd);
            object.put("source", userType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sourceData = object.toString();
        // Base64.DEFAULT, unlike the NO_WRAP used for the web key, adds line breaks to the encoded
        // login data.
        sourceData = new String(Base64.encode(sourceData.getBytes(), Base64.DEFAULT));

        bundle.putString("sourcedata", sourceData);
        intent.putExtras(bundle);

        // If the package is missing, the prepared intent is discarded and the game URL is opened
        // instead, without the login data.
        if (AppUtils.isAppInstalled(activity, game.getAndroidName())) {
            activity.startActivity(intent);
        } else {
            intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(game.getUrl());
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

}
