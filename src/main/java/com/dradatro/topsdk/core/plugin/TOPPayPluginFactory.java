package com.dradatro.topsdk.core.plugin;

import android.content.Context;

import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.enums.TOPPluginTypeEnum;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the pay plugins of the settings' payment list, by tag. A plugin is created by class name,
 * so a tag whose module is not in the build is skipped.
 */
public class TOPPayPluginFactory {

    /**
     * 支付标识对应的插件类，按类名反射创建
     */
    private static final Map<String, String> PLUGINS = new HashMap<>();

    static {
        PLUGINS.put(TOPPluginTypeEnum.GOOGLE_IAP.getType(), "com.dradatro.topsdk.billing.plugin.TOPGooglePlugin");
    }

    private static volatile TOPPayPluginFactory instance;

    private final Map<String, TOPPayPlugin> payPlugins = new LinkedHashMap<>();

    public static TOPPayPluginFactory getInstance() {
        if (instance == null) {
            synchronized (TOPPayPluginFactory.class) {
                if (instance == null) {
                    instance = new TOPPayPluginFactory();
                }
            }
        }
        return instance;
    }

    private TOPPayPluginFactory() {
    }

    /**
     * Creates and initialises the plugin of each tag once; tags already created are kept as they
     * are.
     */
    public synchronized void initPlugins(Context context, List<String> tags) {
        if (tags == null) {
            return;
        }
        for (String tag : tags) {
            if (payPlugins.containsKey(tag)) {
                continue;
            }
            String className = PLUGINS.get(tag);
            if (className == null) {
                TOPLog.w("no pay plugin for " + tag);
                continue;
            }
            try {
                TOPPayPlugin plugin = (TOPPayPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.initPlugin(context);
                payPlugins.put(tag, plugin);
            } catch (Exception e) {
                TOPLog.e("pay plugin " + tag + " failed to load: " + e);
            }
        }
    }

    /**
     * @return the plugin of the tag, or null when it was not configured or failed to load
     */
    public synchronized TOPPayPlugin getPayPlugin(String tag) {
        return payPlugins.get(tag);
    }

    public synchronized void onDestroy(Context context) {
        for (TOPPayPlugin plugin : payPlugins.values()) {
            plugin.onDestroy(context);
        }
    }
}
