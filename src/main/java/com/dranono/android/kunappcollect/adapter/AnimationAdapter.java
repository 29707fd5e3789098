/*
 * Binds list rows built from maps. Each row shows the speech_name text, and every occurrence of
 * each piece of speech_content (split on the literal marker {$}) is colored orange. When isChecked
 * is true, a check drawable appears at the right end of the row. The item layout comes from the
 * constructor, and no initial data list is passed.
 */
package com.dranono.android.kunappcollect.adapter;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.R;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnimationAdapter extends BaseQuickAdapter<Map<String,Object>, BaseViewHolder> {
    public AnimationAdapter(int layoutResId) {
        super(layoutResId,null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        // The map must hold a Boolean under isChecked; a missing entry unboxes null and throws a
        // NullPointerException.
        boolean isSelect=(Boolean)item.get("isChecked");
        String speech_name=(String)item.get("speech_name");
        String speech_content=(String)item.get("speech_content");
        final  String[] keys = speech_content.split("\\{\\$\\}"); //正则表达式  用{$}分割
        SpannableString spannableString = new SpannableString(speech_name);
        // Example: the content "red{$}blue" gives the keys red and blue, so in the name "red and
        // blue" each word gets its own orange span. Keys that overlap each add their own span over
        // the shared characters.
        for (int i = 0; i <keys.length; i++) {
            final String key = keys[i];//关键字
            // Each piece is quoted before compiling, so regex metacharacters in it match as
            // literal text.
            Pattern p = Pattern.compile(Pattern.quote(key));
            // The matcher searches the SpannableString itself; the spans added so far do not
            // change its text, so later keys still find their matches.
            Matcher matcher = p.matcher(spannableString);
            while (matcher.find()){
                int start = matcher.start();
                int end = matcher.end();
                ForegroundColorSpan ColorSpan = new ForegroundColorSpan(0xFFFF9800);
                spannableString.setSpan(ColorSpan,start,end,SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        helper.setText(R.id.text,spannableString);
        TextView textView=helper.getView(R.id.text);
        if(isSelect){
            Drawable drawable= mContext.getResources().getDrawable(R.drawable.license_scan_ok);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null,null,drawable,null);
        }else{
            // This clears the drawable explicitly because the row view is recycled and may still
            // carry the check from a previously checked item.
            textView.setCompoundDrawables(null,null,null,null);
        }

    }

}
