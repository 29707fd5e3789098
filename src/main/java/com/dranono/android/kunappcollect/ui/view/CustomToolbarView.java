/*
 * Builds a toolbar inside this RelativeLayout from a layout chosen by a styled attribute, then
 * wires a back button, a title and two right buttons from the CustomToolbarView attributes. Each
 * button slot holds both a picture and a text, and the attributes decide which one stays visible.
 * Clicks on the three buttons all reach onClick, which forwards them by view id to the
 * ClickCallback given through setClickCallback. That callback has to be set before any button is
 * clicked. The getters hand the inner views to callers for further changes after construction.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;

public class CustomToolbarView extends RelativeLayout implements View.OnClickListener{
    private View leftView;
    private ImageView leftPic;
    private TextView leftText;

    private TextView titleView;

    private View rightView1;
    private TextView rightText1;
    private ImageView rightPic1;

    private View rightView2;
    private TextView rightText2;
    private ImageView rightPic2;

    private ClickCallback callback;

    public CustomToolbarView(Context context) {
        this(context, null);
    }

    public CustomToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by position in the styleable array: 0 layout, 1 to 4 left image,
        // text, text color and visibility, 5 to 8 the same for right button 1, 9 to 12 for right
        // button 2, 14 title text, 15 title color, 16 title background.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomToolbarView);
        int layoutId = ta.getResourceId(0,R.layout.toolbar_custom);
        // With attachToRoot true the inflated views become children of this layout and inflate
        // returns this view itself, so the lookups below search the whole toolbar.
        View parent = LayoutInflater.from(context).inflate(layoutId, this, true);
        leftView  = parent.findViewById(R.id.btn_back);
        leftPic = (ImageView) parent.findViewById(R.id.leftPic);
        leftText = (TextView) parent.findViewById(R.id.leftText);
        // All three button containers share this listener; onClick tells them apart by id.
        leftView.setOnClickListener(this);
        titleView = (TextView) parent.findViewById(R.id.ToolbarTitle);

        rightView1 = parent.findViewById(R.id.btn_right1);
        rightPic1 = (ImageView) parent.findViewById(R.id.rightPic1);
        rightText1 = (TextView) parent.findViewById(R.id.rightText1);
        rightView2 = parent.findViewById(R.id.btn_right2);
        rightPic2 = (ImageView) parent.findViewById(R.id.rightPic2);
        rightText2 = (TextView) parent.findViewById(R.id.rightText2);
        rightView1.setOnClickListener(this);
        rightView2.setOnClickListener(this);
        if (ta != null) {
            //左边的视图初始化
            boolean leftViewVisible1 = ta.getBoolean(4, true);
            if(leftViewVisible1){
                leftView.setVisibility(View.VISIBLE);
            }else{
                // The left button uses INVISIBLE, so when hidden it still takes its space, while
                // the right buttons below use GONE and free theirs.
                leftView.setVisibility(View.INVISIBLE);
            }
            String left_text = ta.getString(2);
            // A non-empty text shows the text in its color, white by default, and hides the
            // picture.
            if(!TextUtils.isEmpty(left_text)){
                leftText.setText(left_text);
                leftText.setTextColor(ta.getColor(3, Color.WHITE));
                leftPic.setVisibility(GONE);
            }
            // The back image is the default only when no text is given. When both are given,
            // the text check has hidden the image and this hides the text.
            int picId_left1 = ta.getResourceId(1,
                    TextUtils.isEmpty(left_text) ? R.drawable.titlebar_back_btn : -1);
            if (picId_left1 != -1) {
                leftPic.setImageResource(picId_left1);
                leftText.setVisibility(GONE);
            }
            //中间的TextView属性初始化
            int toolbar_title = ta.getResourceId(16,-1);
            // When a title background resource is given, the title text and color attributes are
            // not applied at all.
            if (toolbar_title != -1) {
                titleView.setBackgroundResource(toolbar_title);
            }else{
                String tips = ta.getString(14);
                if(!TextUtils.isEmpty(tips)){
                    titleView.setText(tips);
                }
                titleView.setTextColor(ta.getColor(15,
                        getResources().getColor(R.color.black)));
            }

            //右边的视图1初始化
            boolean rightViewVisible = ta.getBoolean(8, true);
            if(rightViewVisible){
                rightView1.setVisibility(View.VISIBLE);
            }else{
                rightView1.setVisibility(View.GONE);
            }
            String right_text4 = ta.getString(6);
            if(!TextUtils.isEmpty(right_text4)){
                rightText1.setText(right_text4);
                rightText1.setTextColor(ta.getColor(7, Color.WHITE));
                rightPic1.setVisibility(GONE);
            }
            // Unlike the left slot there is no default image here: with neither text nor image
            // set, both views keep their layout defaults, and with both set the image wins and the
            // text is hidden.
            int picId_right4 = ta.getResourceId(5, -1);
            if (picId_right4 != -1) {
                rightPic1.setImageResource(picId_right4);
                rightText1.setVisibility(GONE);
            }
            //右边的视图2初始化
            boolean rightViewVisible2 = ta.getBoolean(12, true);
            if(rightViewVisible2){
                rightView2.setVisibility(View.VISIBLE);
            }else{
                rightView2.setVisibility(View.GONE);
            }
            String right_text5 = ta.getString(10);
            if(!TextUtils.isEmpty(right_text5)){
                rightText2.setText(right_text5);
                rightText2.setTextColor(ta.getColor(11, Color.WHITE));
                rightPic2.setVisibility(GONE);
            }
            int picId_right5 = ta.getResourceId(9, -1);
            if (picId_right5 != -1) {
                rightPic2.setImageResource(picId_right5);
                rightText2.setVisibility(GONE);
            }
            // The TypedArray goes back to the shared pool here and must not be read afterwards.
            ta.recycle();
        }
    }

    public View getLeftView() {
        return leftView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public View getRightView1() {
        return rightView1;
    }

    public ImageView getRightView1Pic() {
        return (ImageView) rightView1.findViewById(R.id.rightPic1);
    }

    public View getRightView2() {
        return rightView2;
    }

    public ImageView getRightView2Pic() {
        return (ImageView) rightView2.findViewById(R.id.rightPic2);
    }

    public void setClickCallback(ClickCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The callback is used directly, so with no callback set a click here throws
        // NullPointerException.
        if (id == R.id.btn_back) {
            callback.onBackClick();

        } else if (id == R.id.btn_right1) {
            callback.onRight1Click();

        } else if (id == R.id.btn_right2) {
            callback.onRight2Click();
        }
    }

    /**
     * Receives the clicks of the three toolbar buttons; each method maps to one button id in
     * onClick.
     */
    public interface ClickCallback {

        void onBackClick();

        void onRight1Click();

        void onRight2Click();

    }
}
