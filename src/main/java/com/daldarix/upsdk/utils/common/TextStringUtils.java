/*
 * String checks and HTML builders: an empty test, a mainland phone format test, and font-tag
 * wrappers for Html.fromHtml.
 */
package com.daldarix.upsdk.utils.common;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class TextStringUtils {
    // 突出显示的颜色，同标题栏
    private static final String HIGHLIGHT_COLOR = "#F9692C";

    // 大陆手机号：1开头的11位数字
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isRightPhone(String phone) {
        // "1" followed by ten digits matches; twelve digits, spaces or a "+86" prefix fail.
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }

    /**
     * 用于Html.fromHtml的高亮文字
     */
    public static String makeHtmlFont(String text) {
        return makeHtmlStr(text, HIGHLIGHT_COLOR);
    }

    /**
     * 用于Html.fromHtml的指定颜色文字，text按普通文字转义
     */
    public static String makeHtmlStr(String text, String color) {
        // htmlEncode escapes markup, e.g. "a<b" becomes "a&lt;b"; null text gives an empty tag,
        // and color is inserted as given.
        String content = text == null ? "" : TextUtils.htmlEncode(text);
        return "<font color=\"" + color + "\">" + content + "</font>";
    }
}
