// Stand-in for the Facebook Android SDK (core): GraphRequest (the "me" request only).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the "me" request from the signed-in account the access token names, with the fields the
 * request asks for (id and name when it names none). The e-mail address is only given when the
 * token holds the "email" permission. Nothing goes over the network.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    /**
     * Delivers the answer on the main thread, as the SDK does.
     */
    public void executeAsync() {
        final JSONObject me = buildMe();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse());
                }
            }
        });
    }

    private JSONObject buildMe() {
        if (accessToken == null) {
            return null;
        }
        String userId = accessToken.userId();
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) {
            fields = "id,name";
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", userId);
                        break;
                    case "name":
                        me.put("name", "Facebook user " + userId);
                        break;
                    case "first_name":
                        me.put("first_name", "Facebook");
                        break;
                    case "last_name":
                        me.put("last_name", "user " + userId);
                        break;
                    case "email":
                        if (accessToken.permissions().contains("email")) {
                            me.put("email", userId + "@facebook-user.example");
                        }
                        break;
                    case "picture":
                        JSONObject data = new JSONObject();
                        data.put("url", "https://graph.facebook-user.example/" + userId + "/picture");
                        data.put("is_silhouette", true);
                        me.put("picture", new JSONObject().put("data", data));
                        break;
                    default:
                        // Fields the stand-in does not keep are left out, as Graph leaves out the
                        // ones a user has not shared.
                        break;
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
