/*
 * Binds each PersonnelType search result, highlighting the keyword in the true name, nickname,
 * unit and phone number. A phone number is masked before it is highlighted if
 * RegexUtils.checkMobile accepts it. The nickname, unit and phone spans are each set on their own
 * views and are also joined into one summary line, and the person's id is stored against the
 * true-name view through setSearchkeyId.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.model.PersonnelType;
import com.dranono.android.kunappcollect.utils.CommonAdapter2;
import com.dranono.android.kunappcollect.utils.RegexUtils;
import com.dranono.android.kunappcollect.utils.TextHighLightUtil;
import com.dranono.android.kunappcollect.utils.ViewHolder;

import java.util.List;

public class LabelsSearchResultAdapter extends CommonAdapter2<PersonnelType> {
    public LabelsSearchResultAdapter(Context context, List<PersonnelType> mData, int layoutId, String keyWord) {
        super(context, mData, layoutId, keyWord);
    }

    @Override
    public void convert(ViewHolder holder, int position, String keyWord) {
        holder.setSearchkeyText(R.id.trueName, TextHighLightUtil.highlight(mData.get(position).getTruename(), keyWord));
        String phone = mData.get(position).getPhone();
        if (RegexUtils.checkMobile(phone)) {
            // Each digit with at least three digits before it and three after it becomes "*", so
            // only the first and last three stay; for example 13812345678 becomes 138*****678.
            phone = phone.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
        }
        SpannableStringBuilder nickName = TextHighLightUtil.highlight(mData.get(position).getNickname(), keyWord);
        SpannableStringBuilder unit = TextHighLightUtil.highlight(mData.get(position).getUnit(), keyWord);
        // Highlighting runs on the masked number, so a keyword can match only digits that are
        // still visible.
        SpannableStringBuilder phoneNum = TextHighLightUtil.highlight(phone, keyWord);
        // The summary line puts Chinese labels for nickname, unit and phone in front of each
        // highlighted value, separated by full-width commas.
        SpannableStringBuilder listText = new SpannableStringBuilder()
                .append("昵称：")
                .append(nickName)
                .append("，单位：")
                .append(unit)
                .append("，手机号：")
                .append(phoneNum);


        holder.setSearchkeyText(R.id.info, listText);
        holder.setSearchkeyText(R.id.nickname, nickName);
        holder.setSearchkeyText(R.id.unit, unit);
        holder.setSearchkeyText(R.id.phone, phoneNum);
        holder.setSearchkeyId(R.id.trueName, String.valueOf(mData.get(position).getId()));
    }
}
