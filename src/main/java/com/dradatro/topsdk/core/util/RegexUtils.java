/*
 * Two precompiled patterns, each tested with matches, so the whole text must fit and any extra
 * character fails.
 */
package com.dradatro.topsdk.core.util;

import java.util.regex.Pattern;

/**
 * Input checks of the email screens.
 */
public class RegexUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * 密码：6-20位字母或数字
     */
    private static final Pattern PWD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    public static boolean isEmail(String text) {
        return EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isPWD(String text) {
        return PWD.matcher(text).matches();
    }
}
