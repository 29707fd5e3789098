/*
 * Holds one entry of a letter-indexed list: the text shown, its pinyin and index letter, a code,
 * and view flags.
 */
package com.dranono.android.kunappcollect.sort;

public class SortBean {

    public SortBean(String content) {
        this.content = content;
    }
    public SortBean(String content,String code) {
        this.content = content;
        this.code = code;
    }
    public String content;//展示内容
    public String pinyin;//拼音
    /**
     * The constructors leave pinyin and letter unset; both must be filled before sorting with
     * PinyinComparator.
     */
    public String letter;//A-Z
    public String code;//代码
    /**
     * 索引view是否是点击
     */
    public boolean isCheckOn;
    /**
     * 判断list是否可以加粗，或者字体颜色变动
     */
    public boolean isLetter;
}
