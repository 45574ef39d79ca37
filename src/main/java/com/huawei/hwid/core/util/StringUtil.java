// The account module's string helper.
package com.huawei.hwid.core.util;

import java.util.regex.Matcher;

public final class StringUtil {
    private StringUtil() {
    }

    // pairs = {regex1, replacement1, regex2, replacement2, ...}; replacements are taken literally.
    public static String replacePlaceholders(String text, String[] pairs) {
        if (text == null || pairs == null) {
            return text;
        }
        String result = text;
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            String value = pairs[i + 1] == null ? "" : pairs[i + 1];
            result = result.replaceAll(pairs[i], Matcher.quoteReplacement(value));
        }
        return result;
    }
}
