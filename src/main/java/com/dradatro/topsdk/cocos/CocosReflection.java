/*
 * Reaches the Cocos engine's Java classes by reflection so the SDK can work with either engine
 * generation. initClass looks up the helper and JavaScript bridge classes, trying v3 names before
 * v2, and records the version that decides which game-thread method runOnGameThread calls.
 * sendMessage runs a JavaScript call under window.TopSDK on that thread. getActivity reads the
 * engine's activity from a static field on the helper class. When neither engine is present, the
 * lookups fail quietly and messages are dropped.
 */
package com.dradatro.topsdk.cocos;

import android.app.Activity;

import com.dradatro.topsdk.core.debug.TOPLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CocosReflection {
    // v2 反射
    private static final String V2_JAVA_BRIDGE_CLASS = "org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge";
    private static final String V2_COCOS_HELPER_CLASS = "org.cocos2dx.lib.Cocos2dxHelper";

    private static final String V2_GAME_THREAD_METHOD = "runOnGLThread";

    // v3 反射
    private static final String V3_JAVA_BRIDGE_CLASS = "com.cocos.lib.CocosJavascriptJavaBridge";
    private static final String V3_COCOS_HELPER_CLASS = "com.cocos.lib.CocosHelper";

    private static final String V3_GAME_THREAD_METHOD = "runOnGameThread";

    private static final String ACTIVITY_FIELD = "sActivity";
    private static final String EVAL_STRING_METHOD = "evalString";

    /**
     * Held weakly so the cache does not keep a finished activity alive; getActivity rereads the
     * field once it has been cleared.
     */
    private static WeakReference<Activity> mActivity;
    private static Class<?> cocosHelperClass;
    private static Class<?> javaBridgeClass;
    /**
     * Set to 3 or 2 for the helper class found, or 0 when neither was found; runOnGameThread picks
     * its method by this value.
     */
    private static int version = 0;

    public static Activity getActivity() {
        // The field is read only while the cache is empty or cleared. An exception, such as no
        // helper class or field, is printed and leaves the cache unchanged.
        initClass();
        if (mActivity == null || mActivity.get() == null) {
            try {
                Field field = cocosHelperClass.getDeclaredField(ACTIVITY_FIELD);
                field.setAccessible(true);
                Activity activity = (Activity) field.get(cocosHelperClass);
                mActivity = new WeakReference<>(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Still null when the engine's helper class or its activity field was not found.
        return mActivity == null ? null : mActivity.get();
    }

    /**
     * 发送消息全cocos
     *
     * @param jsMethod 函数名+参数
     */
    public static void sendMessage(final String jsMethod) {
        // The engine's classes are looked up here too, so a message sent before getActivity ever
        // ran still reaches the engine.
        initClass();
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (javaBridgeClass != null) {
                        // Example: with jsMethod EmitPayEvent(); the engine evaluates
                        // window.TopSDK.EmitPayEvent(); on the game thread.
                        Method evalString = javaBridgeClass.getMethod(EVAL_STRING_METHOD, String.class);
                        if (evalString != null) {
                            evalString.invoke(javaBridgeClass, "window.TopSDK." + jsMethod);
                            TOPLog.i("Current cocos Class is " + jsMethod + javaBridgeClass.getSimpleName() + "------" + evalString.getName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private static void initClass() {
        // Each lookup runs only while its class is still null. After a hit, later calls skip it,
        // but a miss is retried and its exception printed on every call.
        if (cocosHelperClass == null) {
            // 优先判断v3
            try {
                cocosHelperClass = Class.forName(V3_COCOS_HELPER_CLASS);
                version = 3;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (cocosHelperClass == null) {
            try {
                cocosHelperClass = Class.forName(V2_COCOS_HELPER_CLASS);
                version = 2;
            } catch (Exception e) {
                version = 0;
                e.printStackTrace();
            }
        }

        // The bridge class is looked up separately from the helper, again v3 first, so version
        // reflects only the helper lookup.
        if (javaBridgeClass == null) {
            try {
                javaBridgeClass = Class.forName(V3_JAVA_BRIDGE_CLASS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (javaBridgeClass == null) {
            try {
                javaBridgeClass = Class.forName(V2_JAVA_BRIDGE_CLASS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TOPLog.i("Current cocos version is V" + version);
    }

    private static void runOnGameThread(Runnable runnable) {
        try {
            // Without a helper class the runnable never runs and the message is silently dropped;
            // otherwise the method for the detected version is looked up on every call.
            if (cocosHelperClass != null) {
                Method runOnThread = null;
                if (version == 3) {
                    runOnThread = cocosHelperClass.getMethod(V3_GAME_THREAD_METHOD, Runnable.class);
                } else if (version == 2) {
                    runOnThread = cocosHelperClass.getMethod(V2_GAME_THREAD_METHOD, Runnable.class);
                }

                if (runOnThread != null) {
                    runOnThread.invoke(cocosHelperClass, runnable);
                    TOPLog.i("Current cocos Class is " + cocosHelperClass.getSimpleName() + "------" + runOnThread.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
