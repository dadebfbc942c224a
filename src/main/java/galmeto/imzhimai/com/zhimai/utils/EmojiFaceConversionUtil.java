/*
 * Turns bracketed emoji codes in chat text into inline image spans and splits the emoji set into
 * pages for a picker. getFileText must run first: it reads the emoji lines, fills the
 * code-to-drawable-name map used by getExpressionString and dealExpression, and pages the emojis
 * that have drawables into emojiLists. A single shared instance holds this state until
 * onDestroyEmojiFaceConversionUtil drops it. After that, getInstace builds an empty instance that
 * needs getFileText again.
 */
package galmeto.imzhimai.com.zhimai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.EmojiChatEmoji;
import galmeto.imzhimai.com.zhimai.utils.zxing.GetScreenWightHeight;

public class EmojiFaceConversionUtil {
    /**
     * Static, so it survives an instance reset. It is measured once as the height of one line of
     * 12sp text across the screen width and used as both the width and height of every image span.
     */
    private static int eachTextHeight = 0;
    private static EmojiFaceConversionUtil mFaceConversionUtil;
    /**
     * Number of emojis per page, before the delete entry is appended.
     */
    private int pageSize = 20;

    /**
     * Maps a code to a drawable file name without its extension; filled by ParseData.
     */
    private HashMap<String, String> emojiMap = new HashMap<String, String>();
    private List<EmojiChatEmoji> emojis = new ArrayList<EmojiChatEmoji>();

    /**
     * Page list built by ParseData; each page holds pageSize entries plus one delete entry.
     */
    public List<List<EmojiChatEmoji>> emojiLists = new ArrayList<List<EmojiChatEmoji>>();

    public static EmojiFaceConversionUtil getInstace() {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new EmojiFaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    public static void onDestroyEmojiFaceConversionUtil() {
        mFaceConversionUtil = null;
    }
    public SpannableString getExpressionString(Context context, String str) {


        SpannableString spannableString = new SpannableString(str);
        // Matches a [ followed by one or more non-] characters and a ], so [smile] matches but []
        // does not.
        Pattern sinaPatten =Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);

        // Any failure is logged, and the text is returned with whatever spans were already set.
        try {
                spannableString = dealExpression(context, spannableString, sinaPatten, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return spannableString;

    }

    public SpannableString addFace(Context mContext, int imgId, String code) {
        // An empty code gives null rather than an empty span string.
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        if (eachTextHeight == 0) {
            eachTextHeight = TextViewHeightUtil.getHeight(mContext, "文本我是文本一行", DisplayUtil.sp2px(mContext, 12), GetScreenWightHeight.getScreenHW(mContext)[0]);
        }

        MyImageSpan imageSpan = new MyImageSpan(mContext, imgId, eachTextHeight, eachTextHeight);
        SpannableString spannableString = new SpannableString(code);
        spannableString.setSpan(imageSpan, 0, code.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public SpannableString dealExpression(Context context,
                                          SpannableString spannableString, Pattern patten, int start)
            throws Exception {
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            // Each recursive call builds a new matcher that starts again from index 0, so matches
            // before start, which were already handled, are skipped.
            if (matcher.start() < start) {
                continue;
            }
            String value = emojiMap.get(key);
            // Codes not in the map stay plain text.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            int resId = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
            SpannableString spannableString2 = addFace(context, resId, value);
            // A mapped name with no drawable resource leaves the code as plain text.
            if (resId == 0)
                continue;


            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    resId);
            if (eachTextHeight == 0) {
                eachTextHeight = TextViewHeightUtil.getHeight(context, "文本我是文本一行", DisplayUtil.sp2px(context, 12), GetScreenWightHeight.getScreenHW(context)[0]);
            }

            MyImageSpan imageSpan = new MyImageSpan(context, resId, eachTextHeight, eachTextHeight);
            int end = matcher.start() + key.length();
            // Spans are set on the passed object itself, so spans added by recursive calls persist
            // even though their return value is ignored.
            spannableString.setSpan(imageSpan, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Each call converts one match, recurses past it and breaks out. For a[x]b[y], the
            // first call spans [x] from 1 to 4; the next call starts at 4, skips [x] and spans
            // [y]. Recursion depth grows by one per converted code.
            if (end < spannableString.length()) {
                //如果整个字符串还未验证完，则继续。。
                dealExpression(context, spannableString, patten, end);
            }
            break;
        }
        return spannableString;

    }

    public void getFileText(Context context) {

        ParseData(EmojiFileUtils.getEmojiFile(context), context);
    }

    /**
     * Calling getFileText again appends the same emojis and pages a second time, while the map
     * just overwrites its entries.
     */
    private void ParseData(List<String> data, Context context) {
        if (null == data) {
            return;
        }
        try {
            for (String str : data) {
                // Each line is expected as a file name, a comma and a code. A line with no comma,
                // or a file name with no dot, throws, and the catch below then abandons the
                // remaining lines and the paging.
                String[] text = str.split(",");
                String fileName = text[0]
                        .substring(0, text[0].lastIndexOf("."));
                // Every code is mapped even when no drawable has that name; only the drawables
                // that are found are added to the picker list.
                emojiMap.put(text[1], fileName);
                int resID = context.getResources().getIdentifier(fileName,
                        "drawable", context.getPackageName());

                if (resID != 0) {
                    EmojiChatEmoji emojEentry = new EmojiChatEmoji();
                    emojEentry.setId(resID);
                    emojEentry.setCharacter(text[1]);
                    emojEentry.setFaceName(fileName);
                    emojis.add(emojEentry);
                }
            }

            // Rounds up: 45 emojis with pageSize 20 give 3 pages.
            int pageCount = (int) Math.ceil(emojis.size() / (double) pageSize);

            Log.d("Test", "pageCount" + pageCount);
            for (int i = 0; i < pageCount; i++) {
                emojiLists.add(getData(i));
            }

            Log.d("Test", "emojiLists size:" + emojiLists.size());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 每一页表情的listview
     *
     * @param i
     * @return
     */
    private List<EmojiChatEmoji> getData(int i) {
        // For page 2 of 45 emojis, the slice runs from 40 to 60, clipped to 45, giving 5 emojis.
        int startIndex = i * pageSize;
        int endIndex = startIndex + pageSize;
        Log.d("Test", "startIndex:" + startIndex);
        Log.d("Test", "endIndex:" + endIndex);
        Log.d("Test", "emojis.size():" + emojis.size());
        if (endIndex > emojis.size()) {
            endIndex = emojis.size();
        }
        // 截取每屏要显示的表情并添加到要显示的表情队列中
        List<EmojiChatEmoji> list = new ArrayList<EmojiChatEmoji>();
        list.addAll(emojis.subList(startIndex, endIndex));
        // 用空表情补满一页
        if (list.size() < pageSize) {
            // Those 5 are padded with 15 blank entries to fill the page.
            for (int j = list.size(); j < pageSize; j++) {
                list.add(new EmojiChatEmoji());
            }
        }
        Log.d("Test", "list.size():" + list.size());
        Log.d("Test", "pageSize:" + pageSize);
        // 删除按钮
        if (list.size() == pageSize) {
            EmojiChatEmoji object = new EmojiChatEmoji();
            object.setId(R.drawable.emoji_face_del_icon);
            list.add(object);
        }
        return list;
    }
}
