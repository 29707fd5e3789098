package com.dranono.android.kunappcollect.sort;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sorts SortBeans by the pinyin of their content and groups them by first letter (A-Z, anything
 * else "#", last). The first bean of each group has isLetter set, so its row shows the letter
 * header. Also drives the floating letter header and the jump to a letter of the side bar.
 */
public class SortUtil {
    private List<SortBean> mDatas = new ArrayList<>();

    /** Fills pinyin and letter of every bean, sorts them and returns the letters in order. */
    public List<String> sortDatas(List<SortBean> datas) {
        mDatas = datas;
        for (SortBean bean : datas) {
            String content = bean.content == null ? "" : bean.content;
            bean.pinyin = Pinyin.toPinyin(content, "").toUpperCase();
            String first = bean.pinyin.length() > 0 ? bean.pinyin.substring(0, 1) : "#";
            bean.letter = first.matches("[A-Z]") ? first : "#";
        }
        Collections.sort(datas, new PinyinComparator());
        List<String> letters = new ArrayList<>();
        for (SortBean bean : datas) {
            bean.isLetter = !letters.contains(bean.letter);
            if (bean.isLetter) {
                letters.add(bean.letter);
            }
        }
        return letters;
    }

    /** The list given to sortDatas, now sorted. */
    public List<SortBean> getDatas() {
        return mDatas;
    }

    /**
     * Keeps the floating header (tinLayout) on the letter of the first visible row, and pushes
     * it up while the next group's header row reaches it.
     */
    public void onScrolled(RecyclerView recyclerView, LinearLayout tinLayout, TextView tinLetter) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        if (first < 0 || first >= mDatas.size()) {
            tinLayout.setVisibility(View.GONE);
            return;
        }
        tinLayout.setVisibility(View.VISIBLE);
        tinLetter.setText(mDatas.get(first).letter);
        float offset = 0;
        if (first + 1 < mDatas.size() && mDatas.get(first + 1).isLetter) {
            View next = manager.findViewByPosition(first + 1);
            if (next != null && next.getTop() < tinLayout.getHeight()) {
                offset = next.getTop() - tinLayout.getHeight();
            }
        }
        tinLayout.setTranslationY(offset);
    }

    /** Scrolls the list so the first row of this letter is at the top. */
    public void onChange(int position, String letter, RecyclerView recyclerView) {
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).letter.equals(letter)) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
