/*
 * Fetches the client configuration from the server and keeps it as an AppConfig plus a table of
 * live-config switches keyed by id. loadConfigs resets the table and fills it asynchronously in
 * the success callback, so switch lookups return defaults until that callback has run.
 * isSwitchEnabled treats any value other than "0" as on.
 */
package com.zalveren.miaolive.manager;

import android.util.SparseArray;

import com.app.http.HttpCallback;
import com.zalveren.miaolive.model.AppConfig;
import com.zalveren.miaolive.model.BaseConfig;
import com.zalveren.miaolive.model.Game;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.net.ApiClient;

import java.util.List;

/**
 * Client configurations
 */
public class AppConfigManager {

    private static AppConfigManager instance;

    private AppConfig appConfig;
    private SparseArray<BaseConfig> baseConfigs;

    public static AppConfigManager getInstance() {
        if (instance == null) {
            synchronized (AppConfigManager.class) {
                if (instance == null) {
                    instance = new AppConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Because the table is replaced before the request, switches read as "0" while the call is
     * pending. A response with a result other than 100, or a null config, leaves the table empty
     * and clears appConfig.
     */
    public void loadConfigs() {
        baseConfigs = new SparseArray<>();
        ApiClient.getInstance()
                .getAppConfig(new HttpCallback<AppConfig>() {
                    @Override
                    protected void onSuccess(int result, AppConfig config) {
                        if (result == 100 && config != null) {
                            appConfig = config;
                            List<BaseConfig> liveConfig = appConfig.getLiveConfig();
                            if (liveConfig != null && liveConfig.size() > 0) {
                                for (BaseConfig baseConfig : liveConfig) {
                                    // A later entry with the same id overwrites an earlier one.
                                    baseConfigs.put(baseConfig.getId(), baseConfig);
                                }
                            }
                        } else {
                            appConfig = null;
                        }
                    }
                });
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public List<Game> getGameCenter() {
        return appConfig != null ? appConfig.getGameCenter() : null;
    }

    /**
     * Example: before the table is filled, GIFT_NUM yields the built-in list
     * "1,9,99,199,520,999,9999" and every other switch yields "0". A configured null data also
     * ends as "0", or as that list for GIFT_NUM.
     */
    public String getSwitchValue(SwitchId switchId) {
        String data = "0";
        if (baseConfigs != null && baseConfigs.size() > 0) {
            BaseConfig baseConfig = baseConfigs.get(switchId.id());
            if (baseConfig != null) {
                data = baseConfig.getData();
            }
        }
        // Default gift count options when none are configured
        if ((data == null || data.equals("0")) && switchId == SwitchId.GIFT_NUM) {
            data = "1,9,99,199,520,999,9999";
        }
        return data == null ? "0" : data;
    }

    public boolean isSwitchEnabled(SwitchId switchId) {
        return !"0".equals(getSwitchValue(switchId));
    }

}
