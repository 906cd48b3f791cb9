package com.unity3d.player;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class MarketTools {

    private static final String schemaUrl = "market://details?id=";
    private static MarketTools tools;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public MarketTools getTools() {
        if (tools == null)
            tools = new MarketTools();
        return tools;
    }


    /**
     * 跳转到应用所在包的应用商店详情页
     *
     * @param context
     */
    public static void startMarket(Context context) {
        // Targets this app's own package and drops the success flag that the two-argument overload
        // returns.
        startMarket(context, context.getPackageName());
    }

    /**
     * 根据包名跳转到指定商店详情页
     *
     * @param context
     * @param packageName
     */
    public static boolean startMarket(Context context, String packageName) {
        try {
            getDeviceBrand();
            // 始终按 GOOGLE 品牌处理，不使用设备实际品牌
            String brand = BRAND.GOOGLE_BRAND;

            // Since brand is the non-empty GOOGLE constant, this early false return cannot be
            // taken as the code stands.
            if (TextUtils.isEmpty(brand)) {
                Log.e("MarketTools", "没有读取到手机厂商~~");
                return false;
            }

            // For GOOGLE this yields com.android.vending, so the Baidu and Tencent fallback below
            // is skipped and Google Play is targeted.
            String targetName = getBrandName(brand);
            //当targetName为空时,尝试百度手机助手或应用宝
            if (targetName == null || "".equals(targetName)) {
                // Baidu is tried before Tencent, and each is used only if installed; when neither
                // is, control goes on to openMarket with targetName still empty.
                if(isCheckBaiduOrYYB(context, PACKAGE_NAME.BAIDU_PACKAGE_NAME)) {
                    openMarket(context, packageName, PACKAGE_NAME.BAIDU_PACKAGE_NAME);
                    return true;
                }
                if(isCheckBaiduOrYYB(context,PACKAGE_NAME.TENCENT_PACKAGE_NAME)){
                    openMarket(context, packageName, PACKAGE_NAME.TENCENT_PACKAGE_NAME);
                    return true;
                }
            }

            // openMarket passes a missing store on, so this answers false for it.
            openMarket(context, packageName, targetName);
            // True only means no ActivityNotFoundException came back; openMarket logs and swallows
            // other launch errors, so they also end here with true.
            return true;
        } catch (android.content.ActivityNotFoundException anfe) {
            Log.e("MarketTools", "要跳转的应用市场不存在!");
        } catch (Exception e) {
            Log.e("MarketTools", "其他错误：" + e.getMessage());
        }
        return false;
    }

    /**
     * 根据包名跳转到指定商店详情页
     *
     * @param context
     * @param packageName
     * @param targetApp   目标应用市场包名
     */
    public static void startMarket(Context context, String packageName, String targetApp) {

        // Skips the brand table and the installed-store fallback and reports no outcome; every
        // failure is only logged.
        try {
            openMarket(context, packageName, targetApp);
        } catch (android.content.ActivityNotFoundException anfe) {
            Log.e("MarketTools", "要跳转的应用市场不存在!");
        } catch (Exception e) {
            Log.e("MarketTools", "其他错误：" + e.getMessage());
        }
    }

    private static void openMarket(Context context, String packageName, String targetApp) {
        try {
            Uri uri = Uri.parse(schemaUrl + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Restricting the intent to one package means startActivity throws
            // ActivityNotFoundException when that store cannot handle it, instead of resolving to
            // another app.
            intent.setPackage(targetApp);
            // Needed when context is not an Activity, for example the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Log.e("MarketTools", "要跳转的应用市场不存在!");
            // Rethrown so the two-argument startMarket can return false; all other exceptions end
            // here after logging.
            throw anfe;
        } catch (Exception e) {
            Log.e("MarketTools", "其他错误：" + e.getMessage());
        }
    }


    /**
     * 百度和应用宝的判断,皆为特例机型可以用
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isCheckBaiduOrYYB(Context context, String packageName) {
        return isInstalled(packageName, context);
    }

    private static boolean isInstalled(String packageName, Context context) {
        boolean installed = false;
        // packageName must not be null, since length() is called on it; a name of length zero
        // returns false without asking the PackageManager.
        if (!"".equals(packageName) && packageName.length() > 0) {
            PackageInfo packageInfo = null;
            try {
                // Flags 0 requests no extra detail; the only thing that matters is whether the
                // lookup throws NameNotFoundException.
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
            if (packageInfo == null) {
                installed = false;
            } else {
                installed = true;
            }
        }
        return installed;
    }


    /**
     * 获取手机厂商对应的目的应用市场名称
     *
     * @return 目的应用市场名称
     */
    private static String getBrandName(String brand) {
        // Matching is exact and case-sensitive, so "google" or "Huawei" would miss. Unmatched
        // brands, including the declared HTC and ZUK, return empty and send startMarket to the
        // Baidu and Tencent fallback.
        String marketName = "";
        if (BRAND.HUAWEI_BRAND.equals(brand)) {
            marketName = PACKAGE_NAME.HUAWEI_PACKAGE_NAME;
        } else if (BRAND.OPPO_BRAND.equals(brand)) {
            marketName = PACKAGE_NAME.OPPO_PACKAGE_NAME;
        } else if (BRAND.VIVO_BRAND.equals(brand)) {
            marketName = PACKAGE_NAME.VIVO_PACKAGE_NAME;
        } else if (BRAND.XIAOMI_BRAND.equals(brand)) {
            marketName = PACKAGE_NAME.XIAOMI_PACKAGE_NAME;
        } else if (BRAND.LENOVO_BRAND.equals(brand)) {
            marketName = PACKAGE_NAME.LIANXIANG_PACKAGE_NAME;
        } else if (BRAND.QH360_BRAND.equals(brand)) {
            marketName = PACKAGE_NAME.QH360_PACKAGE_NAME;
        } else if (BRAND.MEIZU_BRAND.equals(brand)) {
            marketName = PACKAGE_NAME.MEIZU_PACKAGE_NAME;
        } else if (BRAND.HONOR_BRAND.equals(brand)) {
            // Several brands share a store: HONOR uses the Huawei store, ONEPLUS uses the OPPO
            // store, and SONY uses Google Play.
            marketName = PACKAGE_NAME.HUAWEI_PACKAGE_NAME;
        } else if (BRAND.XIAOLAJIAO_BRAND.equals(brand)) {
            marketName = PACKAGE_NAME.ZHUOYI_PACKAGE_NAME;
        } else if (BRAND.ZTE_BRAND.equals(brand)) {
            marketName = PACKAGE_NAME.ZTE_PACKAGE_NAME;
        } else if (BRAND.NIUBIA_BRAND.equals(brand)) {
            marketName = PACKAGE_NAME.NIUBIA_PACKAGE_NAME;
        } else if (BRAND.ONE_PLUS_BRAND.equals(brand)) {
            marketName = PACKAGE_NAME.OPPO_PACKAGE_NAME;
        } else if (BRAND.MEITU_BRAND.equals(brand)) {
            marketName = PACKAGE_NAME.MEITU_PACKAGE_NAME;
        } else if (BRAND.SONY_BRAND.equals(brand)) {
            marketName = PACKAGE_NAME.GOOGLE_PACKAGE_NAME;
        }else if (BRAND.GOOGLE_BRAND.equals(brand)){
            marketName = PACKAGE_NAME.GOOGLE_PACKAGE_NAME;
        }
        return marketName;
    }


    /**
     * 获取手机厂商
     *
     * @return 手机厂商
     */
    private static String getDeviceBrand() {
        // Returned as the device reports it, with no case change, although getBrandName matches
        // upper-case constants only.
        return Build.BRAND;
    }

    /**
     * Upper-case brand keys compared in getBrandName.
     */
    public static class BRAND {
        public static final String HUAWEI_BRAND = "HUAWEI";
        public static final String NIUBIA_BRAND = "NUBIA";
        public static final String ZTE_BRAND = "ZTE";
        public static final String HONOR_BRAND = "HONOR";
        public static final String HTC_BRAND = "HTC";
        public static final String ZUK_BRAND = "ZUK";
        public static final String QH360_BRAND = "360";
        public static final String SONY_BRAND = "SONY";
        public static final String XIAOLAJIAO_BRAND = "XIAOLAJIAO";
        public static final String GOOGLE_BRAND = "GOOGLE";
        public static final String XIAOMI_BRAND = "XIAOMI";
        public static final String VIVO_BRAND = "VIVO";
        public static final String OPPO_BRAND = "OPPO";
        public static final String ONE_PLUS_BRAND = "ONEPLUS";
        public static final String LENOVO_BRAND = "LENOVO";
        public static final String MEIZU_BRAND = "MEIZU";
        public static final String MEITU_BRAND = "MEITU";
    }

    /**
     * 各个应用商店的包名
     */
    public static class PACKAGE_NAME {
        public static final String GOOGLE_PACKAGE_NAME = "com.android.vending";
        public static final String FACE_BOOK = "com.facebook.katana";
        public static final String HUAWEI_PACKAGE_NAME = "com.huawei.appmarket";
        public static final String OPPO_PACKAGE_NAME = "com.heytap.market";
        public static final String VIVO_PACKAGE_NAME = "com.bbk.appstore";
        public static final String ZHUOYI_PACKAGE_NAME = "com.zhuoyi.market";
        public static final String ZTE_PACKAGE_NAME = "zte.com.market";
        public static final String LIANXIANG_PACKAGE_NAME = "com.lenovo.leos.appstore";
        public static final String QH360_PACKAGE_NAME = "com.qihoo.appstore";
        public static final String BAIDU_PACKAGE_NAME = "com.baidu.appsearch";
        public static final String PPZHUSHOU_PACKAGE_NAME = "com.pp.assistant";
        public static final String WANDOUJIA_PACKAGE_NAME = "com.wandoujia.phonenix2";
        public static final String ANZHI_PACKAGE_NAME = "com.goapk.market";
        public static final String TENCENT_PACKAGE_NAME = "com.tencent.android.qqdownloader";
        public static final String MEIZU_PACKAGE_NAME = "com.meizu.mstore";
        public static final String NIUBIA_PACKAGE_NAME = "com.nubia.neostore";
        public static final String XIAOMI_PACKAGE_NAME = "com.xiaomi.market";
        public static final String MEITU_PACKAGE_NAME = "com.android.mobile.appstore";
    }
}
