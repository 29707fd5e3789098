/*
 * A form field that shows one species identification and the candidates a recognition step
 * returns. Tapping the field opens IdentifyActivity for a result when the user is logged in.
 * updateIdentView draws the title, Latin name and detail line from nine values and stores them as
 * a list in identText's tag. getValue, getTagValue and the genus button all read that same tag
 * back. initTagFlowLayout fills a candidate list, and picking or cancelling is reported as
 * PostEvent messages on the default EventBus, while changeLayout switches between the loading
 * panel and the detail panel.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.dranono.android.kunappcollect.CommonBrowserPageActivity;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.IdentifyActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.RegexUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

/**
 * The identText tag is the field's state: the nine-element list set by updateIdentView, or ""
 * after noResult.
 */
public class RecordIdentityViewModView extends LinearLayout {
    private BaseRecyclerAdapter mAdapter;
    private Activity mActivity;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecy;
    private View identWrap;
    private TextView identText;
    private TextView identDetail;
    private TextView identLevel;
    private TextView identTextSub;
    private View dot;
    private ImageView icon;
    private View clear_input;
    private View identTextSubWrap;
    private View identTextWrap;
    private View DetailWrap;
    private View loadingWrap;
    private View cancelRecogize;
    private View labelwrap;
    private TextView ToGenus;
    /**
     * Gates the genus button. A genus conversion clears it, and updateIdentView (when it shows the
     * button) and setCheck set it again.
     */
    private boolean isCanToGenus = true;
    /**
     * Recomputed on each updateIdentView when the Latin title has a genus word. Together with
     * non-empty Chinese and Latin titles, it decides whether ToGenus is shown.
     */
    private boolean isShowGenusBtn = false;
    /**
     * One list instance backs every adapter built here. Each map is read for sLabel, sLatin, dProb
     * (a Double), Checked (a Boolean), baike_url and imgCover.
     */
    private List<Map<String, Object>> recognizeBeanList = new ArrayList();

    /**
     * hintTxt must not be null because equals is called on it. searchId is captured by the click
     * listener and passed on to the identify screen.
     */
    public RecordIdentityViewModView(Activity act, String value, String hintTxt, int isRequired, int canIdent, String searchId) {
        super(act);
        this.mActivity = act;
        View inflate = LayoutInflater.from(act).inflate(R.layout.record_ident_modview, this, true);
        this.identWrap = inflate.findViewById(R.id.identWrap);
        this.identText = (TextView) inflate.findViewById(R.id.identText);
        this.identDetail = (TextView) inflate.findViewById(R.id.identDetail);
        this.identLevel = (TextView) inflate.findViewById(R.id.identLevel);
        this.identTextSub = (TextView) inflate.findViewById(R.id.identTextSub);
        this.dot = inflate.findViewById(R.id.dot);
        this.icon = (ImageView) inflate.findViewById(R.id.icon);
        this.clear_input = inflate.findViewById(R.id.clear_input);
        this.identTextSubWrap = inflate.findViewById(R.id.identTextSubWrap);
        this.identTextWrap = inflate.findViewById(R.id.identTextWrap);
        this.DetailWrap = inflate.findViewById(R.id.DetailWrap);
        this.loadingWrap = inflate.findViewById(R.id.loadingWrap);
        this.cancelRecogize = inflate.findViewById(R.id.cancelRecogize);
        this.labelwrap = inflate.findViewById(R.id.labelwrap);
        this.ToGenus = (TextView) inflate.findViewById(R.id.ToGenus);
        // Only isRequired equal to 1 shows the dot. Any other value hides it.
        if (isRequired == 1) {
            this.dot.setVisibility(View.VISIBLE);
        } else {
            this.dot.setVisibility(View.GONE);
        }
        // An empty hint falls back to the same default prompt that the clear button restores
        // through noResult.
        if (!hintTxt.equals("")) {
            this.identText.setHint(hintTxt);
        } else {
            this.identText.setHint("您看到了什么？");
        }
        this.ToGenus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RecordIdentityViewModView.this.isCanToGenus) {
                    // Assumes the tag holds the nine-element list from updateIdentView. The button
                    // is only shown after that method has run.
                    List _listData = (List) RecordIdentityViewModView.this.identText.getTag();
                    v.setTag(_listData);
                    // Element 8 is iMoreInfo, and its part before the first "|" is the Latin name.
                    // For example "Rosa chinensis|x|0.9" gives "Rosa chinensis", and EnToGenusName
                    // turns that into "Rosa".
                    String name = String.valueOf(_listData.get(8)).split("\\|")[0];
                    if (!RecordIdentityViewModView.this.EnToGenusName(name).equals("")) {
                        // The new iMoreInfo is "Rosa||0". For level 0 it splits to
                        // ["Rosa","","0"], so the Chinese title is empty and identText shows
                        // "Rosa" alone. The probability 0 hides the percentage. For levels -1 to
                        // -3 the split has three parts, giving the same titles.
                        _listData.set(8, RecordIdentityViewModView.this.EnToGenusName(name) + "||0");
                        RecordIdentityViewModView.this.updateIdentView(_listData);
                        // These steps must follow updateIdentView, because it calls
                        // changeLayout(1), which hides ToGenus. The button is shown again here,
                        // greyed out and disabled, and the candidate label area is hidden.
                        RecordIdentityViewModView.this.ToGenus.setTextColor(RecordIdentityViewModView.this.getResources().getColor(R.color.grey_500));
                        RecordIdentityViewModView.this.isCanToGenus = false;
                        RecordIdentityViewModView.this.ToGenus.setText("已鉴定到属");
                        RecordIdentityViewModView.this.ToGenus.setVisibility(View.VISIBLE);
                        RecordIdentityViewModView.this.labelwrap.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Only a loginSuccessStatus of 1 opens the screen. The result returns to the host activity
        // under request code 12111; any other status shows a login toast instead.
        this.identWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config.loginSuccessStatus() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("searchId", searchId);
                    Intent intent = new Intent(RecordIdentityViewModView.this.mActivity, IdentifyActivity.class);
                    bundle.putInt("defaultOn", 0);
                    bundle.putString("mSearchType", "离线词库");
                    intent.putExtras(bundle);
                    RecordIdentityViewModView.this.mActivity.startActivityForResult(intent, 12111);
                    return;
                }
                ToastUtil.getShortToastByString(Myapplication.getContext(), "请先登录才能使用<鉴定功能>");
            }
        });
        // Hides the loading panel without clearing the candidate list. Whatever runs recognition
        // receives the "cancelRecognize" event.
        this.cancelRecogize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordIdentityViewModView.this.loadingWrap.setVisibility(View.GONE);
                RecordIdentityViewModView.this.DetailWrap.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new PostEvent("cancelRecognize"));
            }
        });
        // Resets the field to the default prompt through noResult, which also empties the tag.
        this.clear_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordIdentityViewModView.this.noResult("您看到了什么？");
            }
        });
        // The text is empty at this point, so this only hides the clear button.
        changeIcon();
    }

    // Returns the first word of a multi-word name if it starts with a capital letter, otherwise "".
    private String EnToGenusName(String enName) {
        // Each space character adds one to spaceCount, since isbreak is reset on the same pass. A
        // count above zero just means the name contains at least one space.
        int spaceCount = 0;
        boolean isbreak = false;
        for (int i = 0; i < enName.length(); i++) {
            if (String.valueOf(enName.charAt(i)).equals(" ")) {
                isbreak = true;
            }
            if (isbreak) {
                spaceCount++;
                isbreak = false;
            }
        }
        String Englishname = "";
        if (spaceCount > 0) {
            // Splitting on runs of whitespace, a leading space makes the first token "", which
            // yields "".
            String _genus = enName.split("\\s+")[0];
            if (!_genus.equals("")) {
                // find() accepts the token if a capital A–Z followed by at least one word
                // character appears anywhere in it. For example "Rosa" and "aBc" both pass, while
                // "rosa" gives "".
                Pattern pattern = Pattern.compile("[A-Z]\\w+");
                Matcher matcher = pattern.matcher(_genus);
                if (matcher.find()) {
                    Englishname = _genus;
                }
            }
        }
        return Englishname;
    }

    /**
     * Returns "" while no title is displayed. Otherwise it returns the tag as JSON, e.g.
     * ["12","0","cate","name","en","g","f","x","Rosa chinensis|y|0.9"], with the level stored as a
     * string.
     */
    public String getValue() {
        String result = "";
        if (!this.identText.getText().toString().equals("")) {
            result = new Gson().toJson(this.identText.getTag());
        }
        return result;
    }

    /**
     * The raw tag: the nine-element list, "" after noResult, or null before either has run.
     */
    public Object getTagValue() {
        return this.identText.getTag();
    }

    /**
     * Both branches set the same icon, so only the clear button's visibility follows whether text
     * is present.
     */
    public void changeIcon() {
        if (this.identText.getText().length() > 0) {
            this.icon.setImageResource(R.drawable.ai6);
            this.clear_input.setVisibility(View.VISIBLE);
        } else {
            this.icon.setImageResource(R.drawable.ai6);
            this.clear_input.setVisibility(View.GONE);
        }
    }

    /**
     * Only n == 1 shows the detail panel. Any other value shows loading and empties the candidate
     * list. ToGenus is hidden in both cases, so callers that want it must show it afterwards.
     */
    public void changeLayout(int n) {
        this.ToGenus.setVisibility(View.GONE);
        if (n == 1) {
            this.loadingWrap.setVisibility(View.GONE);
            this.DetailWrap.setVisibility(View.VISIBLE);
            return;
        }
        this.loadingWrap.setVisibility(View.VISIBLE);
        this.DetailWrap.setVisibility(View.GONE);
        initTagFlowLayout(new ArrayList());
    }

    /**
     * Clears the texts and the tag but leaves the panels, identTextWrap and the candidate list as
     * they are.
     */
    public void noResult(String show) {
        this.identText.setText("");
        this.identText.setHint(show);
        this.identText.setTag("");
        this.identDetail.setText("");
        this.identLevel.setText("");
        this.identTextSub.setText("");
        this.identTextSubWrap.setVisibility(View.GONE);
        this.identLevel.setVisibility(View.GONE);
        this.ToGenus.setVisibility(View.GONE);
        changeIcon();
        this.isShowGenusBtn = false;
    }

    /**
     * Empties the candidate list through a full adapter rebuild.
     */
    public void hideLabel() {
        initTagFlowLayout(new ArrayList());
        this.ToGenus.setVisibility(View.GONE);
    }

    /**
     * Needs at least nine elements. Each is turned into a string by concatenation, so null becomes
     * "null".
     */
    public void updateIdentView(List<Object> iden_list) {
        changeLayout(1);
        String sID = "" + iden_list.get(0);
        String iLevel = "" + iden_list.get(1);
        String sCate = "" + iden_list.get(2);
        String sName = "" + iden_list.get(3);
        String sEName = "" + iden_list.get(4);
        String sGenus = "" + iden_list.get(5);
        String sFamily = "" + iden_list.get(6);
        String sExtra = "" + iden_list.get(7);
        String iMoreInfo = "" + iden_list.get(8);
        // The level is parsed as a double first, so both "-1" and a Gson-read "-1.0" become -1.
        updateIdentView(sID, (int) Double.parseDouble(iLevel), sCate, sName, sEName, sGenus, sFamily, sExtra, iMoreInfo);
    }

    // iMoreInfo is "latinName|chineseName|probability"; which parts are present depends on iLevel.
    public void updateIdentView(String sID, int iLevel, String sCate, String sName, String sEName, String sGenus, String sFamily, String sExtra, String iMoreInfo) {
        String TitleEnName = iMoreInfo;
        String TitleName;
        changeLayout(1);
        this.isShowGenusBtn = false;
        String TitleBody = sName + "   " + sEName;
        switch (iLevel) {
            case -3:
            case -2:
            case -1:
                this.ToGenus.setVisibility(View.GONE);
                // With two or more parts, the first is the Latin title and the second the Chinese
                // one.
                if (iMoreInfo.split("\\|").length > 1) {
                    TitleEnName = iMoreInfo.split("\\|")[0];
                    TitleName = iMoreInfo.split("\\|")[1];
                } else if (RegexUtils.checkChinese(iMoreInfo.split("\\|")[0])) {
                    TitleName = iMoreInfo.split("\\|")[0];
                    TitleEnName = "";
                } else {
                    TitleEnName = iMoreInfo.split("\\|")[0];
                    TitleName = "";
                }
                if (!TitleEnName.equals("") && !EnToGenusName(TitleEnName).equals("")) {
                    this.isShowGenusBtn = true;
                }
                // For these levels the detail line stays "name   englishName" with no probability.
                TitleBody = "" + TitleBody;
                break;
            case 0:
                // Level 0 needs all three parts "latin|chinese|prob". With fewer, indexing [1] or
                // [2] throws ArrayIndexOutOfBoundsException.
                this.labelwrap.setVisibility(View.VISIBLE);
                TitleEnName = iMoreInfo.split("\\|")[0];
                TitleName = iMoreInfo.split("\\|")[1];
                String dProb = iMoreInfo.split("\\|")[2];
                if (!TitleEnName.equals("") && !EnToGenusName(TitleEnName).equals("")) {
                    this.isShowGenusBtn = true;
                }
                // The probability is a fraction. For example, 0.87 is multiplied to 87 and shown
                // as a percentage only when it is above 0. Html.fromHtml later renders the font
                // colour and &nbsp; spacing.
                TitleBody = sName + "&nbsp;&nbsp;" + (Double.parseDouble(dProb) > 0.0d ? "准确率：<font color='#FF9800' >" + GPSUtil.retain2(Double.parseDouble(dProb) * 100.0d) + "%</font>" : "") + "&nbsp;&nbsp;" + sEName;
                break;
            case 2:
            case 3:
                // TitleEnName keeps the whole iMoreInfo, so identText shows the full string and
                // the sub line is hidden.
                TitleName = "";
                break;
            case 4:
                if (iMoreInfo.split("\\|").length > 1) {
                    TitleEnName = iMoreInfo.split("\\|")[0];
                    TitleName = iMoreInfo.split("\\|")[1];
                } else {
                    TitleEnName = iMoreInfo.split("\\|")[0];
                    TitleName = "";
                }
                break;
            // Any other level, 1 included, leaves both titles empty, so identText becomes blank
            // and the clear button is hidden.
            default:
                TitleEnName = "";
                TitleName = "";
                break;
        }
        // Rebuilds the list with the level as a string, so the tag and getValue use the same nine
        // values.
        List<Object> iden_list = new ArrayList<>();
        iden_list.add(sID);
        iden_list.add(iLevel + "");
        iden_list.add(sCate);
        iden_list.add(sName);
        iden_list.add(sEName);
        iden_list.add(sGenus);
        iden_list.add(sFamily);
        iden_list.add(sExtra);
        iden_list.add(iMoreInfo);
        // With a Chinese title, the Latin name goes to the sub line, and the genus button appears
        // only when that name is also present and isShowGenusBtn is set. Without a Chinese title,
        // the Latin name is the main text.
        if (!TitleName.equals("")) {
            this.identTextWrap.setVisibility(View.VISIBLE);
            this.identText.setText(TitleName);
            if (!TitleEnName.equals("")) {
                this.identTextSubWrap.setVisibility(View.VISIBLE);
                this.identTextSub.setText(TitleEnName);
                if (this.isShowGenusBtn) {
                    this.ToGenus.setVisibility(View.VISIBLE);
                    this.isCanToGenus = true;
                    this.ToGenus.setTextColor(getResources().getColor(R.color.blue_200));
                    this.ToGenus.setText("鉴定到属");
                } else {
                    this.ToGenus.setVisibility(View.GONE);
                }
            } else {
                this.identTextSubWrap.setVisibility(View.GONE);
                this.identTextSub.setText(TitleEnName);
            }
        } else {
            this.identText.setText(TitleEnName);
            this.identTextSubWrap.setVisibility(View.GONE);
            this.identTextSub.setText("");
        }
        // Renders the font colour and &nbsp; markup built for level 0.
        this.identDetail.setText(Html.fromHtml(TitleBody));
        // The tag is set after the display, so getValue (which checks the text) and the tag now
        // describe the same identification.
        this.identText.setTag(iden_list);
        changeIcon();
    }

    /**
     * Copies beans into the shared list, then builds a new layout manager and adapter on every
     * call.
     */
    public void initTagFlowLayout(List<Map<String, Object>> beans) {
        this.recognizeBeanList.clear();
        this.recognizeBeanList.addAll(beans);
        this.mRecy = (RecyclerView) findViewById(R.id.recy);
        this.mLayoutManager = new WrapContentLinearLayoutManager(this.mActivity, LinearLayoutManager.VERTICAL, false);
        this.mRecy.setLayoutManager(this.mLayoutManager);
        this.mRecy.setHasFixedSize(true);
        this.mRecy.setNestedScrollingEnabled(false);
        this.mAdapter = new BaseRecyclerAdapter<Map<String, Object>>(this.mActivity, this.recognizeBeanList) {
            private static final int TYPE_NORMAL = 2;

            @Override
            public void bindData(RecyclerViewHolder holder, int position, final Map<String, Object> item) {
                holder.setText(R.id.tit, (String) item.get("sLabel"));
                holder.setText(R.id.sub, (String) item.get("sLatin"));
                // dProb must be a Double. For example 0.456 shows as the retain2 result of 45.6
                // plus "%", while 0 or below hides the probability box.
                if (((Double) item.get("dProb")).doubleValue() > 0.0d) {
                    holder.getView(R.id.tWrap).setVisibility(View.VISIBLE);
                    holder.setText(R.id.probability, GPSUtil.retain2(((Double) item.get("dProb")).doubleValue() * 100.0d) + "%");
                } else {
                    holder.getView(R.id.tWrap).setVisibility(View.GONE);
                }
                SuperCheckBox check = (SuperCheckBox) holder.getView(R.id.check);
                if (((Boolean) item.get("Checked")).booleanValue()) {
                    check.setChecked(true);
                } else {
                    check.setChecked(false);
                }
                // Tapping the image opens the browser page only when baike_url is non-empty. The
                // bk marker below is shown under the same condition.
                holder.setClickListener(R.id.iv_cimg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String _url = (String) item.get("baike_url");
                        if (_url != null && !_url.equals("")) {
                            Intent browse_intent = new Intent(mContext, CommonBrowserPageActivity.class);
                            browse_intent.putExtra("mBoundUrl", _url);
                            browse_intent.putExtra("mBoundTit", "百科");
                            mContext.startActivity(browse_intent);
                        }
                    }
                });
                String cover = (String) item.get("imgCover");
                if (item.get("baike_url") != null && !item.get("baike_url").equals("")) {
                    holder.setViewVisibility(R.id.bk, View.VISIBLE);
                } else {
                    holder.setViewVisibility(R.id.bk, View.GONE);
                }
                // Loads the cover center-cropped with 4 dp rounded corners. Without a cover, the
                // Glide request is cleared and the drawable removed, so a recycled row does not
                // keep an older image.
                if (cover != null && !cover.equals("")) {
                    MultiTransformation multi = new MultiTransformation(new CenterCrop(), new RoundedCornersTransformation(DensityUtil.dp2px(4.0f), 0, RoundedCornersTransformation.CornerType.ALL));
                    GlideApp.with((Activity) this.mContext).load(cover).error(R.drawable.ic_banner_default2).apply(RequestOptions.bitmapTransform(multi)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.getImageView(R.id.iv_cimg));
                } else {
                    GlideApp.with((Activity) this.mContext).clear(holder.getImageView(R.id.iv_cimg));
                    holder.getImageView(R.id.iv_cimg).setImageDrawable(null);
                }
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_recognize_choose;
            }

            @Override
            public int getItemViewType(int position) {
                // Every row uses the same layout and view type.
                return TYPE_NORMAL;
            }
        };
        // A row tap makes that candidate the single checked one.
        this.mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                RecordIdentityViewModView.this.setCheck(position);
            }
        });
        this.mAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {
            }
        });
        this.mRecy.setAdapter(this.mAdapter);
    }

    /**
     * Unchecks every candidate, checks the tapped position and redraws. It re-enables the genus
     * button without changing its visibility. Listeners get "chooseRecognizeItem" with the
     * position as a string, e.g. "2".
     */
    private void setCheck(int position) {
        for (int x = 0; x < this.recognizeBeanList.size(); x++) {
            this.recognizeBeanList.get(x).put("Checked", false);
        }
        this.recognizeBeanList.get(position).put("Checked", true);
        this.mAdapter.notifyDataSetChanged();
        this.ToGenus.setTextColor(getResources().getColor(R.color.blue_200));
        this.isCanToGenus = true;
        this.ToGenus.setText("鉴定到属");
        EventBus.getDefault().post(new PostEvent("chooseRecognizeItem", position + ""));
    }
}
