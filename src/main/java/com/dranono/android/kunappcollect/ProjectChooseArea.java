/*
 * Hosts ProjectChooseAreaFragment, where the user picks a project area, and returns the chosen
 * area to its caller. initView reads the incoming record id, area array, project type and
 * boundaries, and a stored area with a non-zero first value is drawn into the fragment shortly
 * after creation. The area can also be typed in through ProjectAreaEditActivity, whose returned
 * values the fragment redraws. The next button takes the fragment's current selection as five
 * strings, parses them and finishes with them as the result.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.ToastUtil;

public class ProjectChooseArea extends CommonActivity {
    private CustomToolbarView Ctoolbar;


    private int mRecordItemId;
    private ProjectRecord mRecord;
    private ProjectDbAdapter projectDbAdapter;

    /**
     * Five values in the order first latitude, first longitude, last latitude, last longitude,
     * width, the same order ProjectAreaEditActivity uses. They stay zeros until the intent
     * replaces them, and an absent extra replaces them with null.
     */
    private double[] mRecordAreaDatas = {0,0,0,0,0};
    private int mRecordType;//项目类型
    private String[] boundaries;//边界数据

    private View panel;//选择工具
    private View tipWrap;//提示窗口
    private View tipWrap1;//提示窗口
    private View resetBtn;//重置
    private View next_btn;//下一步

    private TextView spanNum;//显示当前所有的列行数

    /**
     * Request code for the edit screen, which also sends the same value back as its result code.
     */
    public static final int REQUEST_EDIT = 1033;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_project_choose_area);
        initView();
    }

    private void initView() {
        {
            Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
            initCustomToolbarNav(Ctoolbar, "项目区域");
            Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
                @Override
                public void onBackClick() {
                    onBackPressedSupport();
                }

                @Override
                public void onRight1Click() {
                    editArea();
                }

                @Override
                public void onRight2Click() {

                }
            });

            panel = findViewById(R.id.panel);
            next_btn = findViewById(R.id.next_btn);
            resetBtn = findViewById(R.id.resetBtn);
            tipWrap  = findViewById(R.id.tipWrap);
            tipWrap1 = findViewById(R.id.tipWrap1);
            spanNum  = (TextView) findViewById(R.id.spanNum);
            next_btn.setOnClickListener(clickListener);
            resetBtn.setOnClickListener(clickListener);
            spanNum.setOnClickListener(clickListener);
        }

        {//导流进来的数据
            Intent intent = getIntent();
            if (intent != null) {
                mRecordItemId = intent.getIntExtra("mRecordItemId", -1);
                mRecordAreaDatas = intent.getDoubleArrayExtra("mRecordAreaDatas");
                // Type defaults to 1 when absent, which takes the branch below that hides the
                // selection panel, the edit button and the tip.
                mRecordType = intent.getIntExtra("mRecordType", 1);
                boundaries = intent.getStringArrayExtra("boundaries");
            }
            if (mRecordType == 0) {
                panel.setVisibility(View.VISIBLE);
                Ctoolbar.getRightView1().setVisibility(View.VISIBLE);
            } else {
                panel.setVisibility(View.GONE);
                Ctoolbar.getRightView1().setVisibility(View.GONE);
                tipWrap.setVisibility(View.GONE);
            }
        }
        //延迟绘制已有区域
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            // Only a non-zero first value counts as an existing area, so an area whose first
            // latitude is exactly 0 is not drawn. This runs 220 ms after creation, through a
            // Handler bound to the creating thread.
            if(Math.abs(mRecordAreaDatas[0]) > 0d){
                    findFragment(ProjectChooseAreaFragment.class).drawTileArea(mRecordAreaDatas,boundaries);
               }
            }
        }, 220);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.resetBtn:{
                    // Clears the fragment's current selection.
                    findFragment(ProjectChooseAreaFragment.class).resetRange();
                    break;
                }
                case R.id.next_btn: { //下一步
                    String[] sNumbers = findFragment(ProjectChooseAreaFragment.class).getsNumber();
                    // An empty first string means nothing is selected; otherwise all five strings
                    // must parse as numbers.
                    if(!sNumbers[0].equals("")){
                        double[] areaDatas = new double[]{
                                Double.parseDouble(sNumbers[0]),
                                Double.parseDouble(sNumbers[1]),
                                Double.parseDouble(sNumbers[2]),
                                Double.parseDouble(sNumbers[3]),
                                Double.parseDouble(sNumbers[4])
                        };
                        Intent intent = new Intent();
                        intent.putExtra("mRecordAreaDatas", areaDatas);
                        // The caller gets the final area under result code REQUEST_EDIT_BACK (10333),
                        // which is separate from REQUEST_EDIT used by the edit screen.
                        ProjectChooseArea.this.setResult(ProjectCreatectivity.REQUEST_EDIT_BACK, intent);
                        finish();
                    }else{
                        ToastUtil.getShortToastByString(Myapplication.getContext(),"请先选择一个区域");
                    }
                    break;
                }
                case R.id.spanNum:{//手动输入
                    // Tapping the span label opens the same manual edit screen as the toolbar
                    // button.
                    editArea();
                    break;
                }
            }
        }
    };

    public void setSpanNumShow(int[] spanNumData){
        // For example, {4, 3} shows "4:3"; the array needs at least two entries.
        spanNum.setText(spanNumData[0]+":"+spanNumData[1]);
        spanNum.setVisibility(View.VISIBLE);
    }
    public void setSpanNumhide(){
        spanNum.setVisibility(View.GONE);
    }

    /**
     * Opens the edit screen with the current selection, or five zeros if nothing is selected, so
     * ProjectAreaEditActivity always receives a five-element array.
     */
    private void editArea(){
        Intent intent = new Intent(this, ProjectAreaEditActivity.class);
        intent.putExtra("mRecordItemId",mRecordItemId);
        String[] sNumbers = findFragment(ProjectChooseAreaFragment.class).getsNumber();
        double[] areaDatas = new double[]{
                Double.parseDouble("0"),
                Double.parseDouble("0"),
                Double.parseDouble("0"),
                Double.parseDouble("0"),
                Double.parseDouble("0")
        };
        if(!sNumbers[0].equals("")){
            areaDatas = new double[]{
                    Double.parseDouble(sNumbers[0]),
                    Double.parseDouble(sNumbers[1]),
                    Double.parseDouble(sNumbers[2]),
                    Double.parseDouble(sNumbers[3]),
                    Double.parseDouble(sNumbers[4])
            };
        }
        intent.putExtra("mRecordAreaDatas",areaDatas);
        startActivityForResult(intent,REQUEST_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compares the result code, not the request code. The edit screen sets REQUEST_EDIT only
        // after its values pass the blank check, and leaving it without confirming keeps the
        // platform's default cancelled code, so nothing is redrawn.
        if (resultCode == ProjectChooseArea.REQUEST_EDIT) {
            double[] areaDatas = data.getDoubleArrayExtra("mRecordAreaDatas");
            findFragment(ProjectChooseAreaFragment.class).drawTileArea(areaDatas,boundaries);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
