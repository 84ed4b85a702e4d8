/*
 * Swaps smiley codes in text for image spans. The constructor pairs the two resource arrays by
 * index into a code-to-drawable map and one regex alternation of the quoted codes; replace scans
 * with that regex and sets an ImageSpan over each match.
 */
package com.daldarix.upsdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.daldarix.upsdk.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的表情代码（ups_smiley_codes）替换为对应的表情图片（ups_smiley_images）
 */
public class SmileyParser {
    private Context mContext;
    private HashMap<String, Integer> mSmileyToRes = new HashMap<String, Integer>();
    private Pattern mPattern;

    public SmileyParser(Context context) {
        mContext = context;
        Resources res = context.getResources();
        String[] codes = res.getStringArray(R.array.ups_smiley_codes);
        TypedArray images = res.obtainTypedArray(R.array.ups_smiley_images);
        StringBuilder patternString = new StringBuilder();
        // Only indexes present in both arrays are used, and entries with no drawable or an empty
        // code are skipped, so the map and the pattern list the same codes.
        int count = Math.min(codes.length, images.length());
        for (int i = 0; i < count; i++) {
            int resId = images.getResourceId(i, 0);
            if (resId == 0 || codes[i].length() == 0) {
                continue;
            }
            mSmileyToRes.put(codes[i], resId);
            if (patternString.length() > 0) {
                patternString.append('|');
            }
            // Quoting makes characters like ")" match literally; alternatives are tried in array
            // order, so if ":)" comes before ":))" the text ":))" matches ":)".
            patternString.append(Pattern.quote(codes[i]));
        }
        images.recycle();
        // With no usable codes mPattern stays null and replace returns its input unchanged.
        if (patternString.length() > 0) {
            mPattern = Pattern.compile(patternString.toString());
        }
    }

    public CharSequence replace(CharSequence text) {
        if (text == null || mPattern == null) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            // Every match is a key of the map, so the unboxing never sees null.
            int resId = mSmileyToRes.get(matcher.group());
            builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
