/*
 * Lets the user view and correct a project area given as a start point, an end point and a width,
 * either as degree-minute-second fields or as decimal fields, and hands the result back to the
 * screen that opened it. initView reads the five incoming values, wires the toolbar and the mode
 * switch, and calls setDMSorDD to fill both panels from the held doubles. Each mode switch reads
 * the panel being hidden into those doubles and then refreshes both panels, which keeps the two
 * panels in step. checkPub reads whichever panel is showing, rejects blanks and finishes with the
 * values in the result intent.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.SegmentedGroup;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSFormatUtils;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

public class ProjectAreaEditActivity extends CommonActivity {
    private CustomToolbarView Ctoolbar;

    private ProjectDbAdapter projectDbAdapter;

    /**
     * Decimal inputs on the editMod2 panel; setDMSorDD writes the four coordinates into them
     * rounded by GPSUtil.retain6.
     */
    private EditText proj_firstlat;
    private EditText proj_firstlon;
    private EditText proj_lastlat;
    private EditText proj_lastlon;
    private EditText proj_width;

    private View editMod1; //默认模式输入
    private View editMod2;

    /**
     * Degree, minute and second inputs on the editMod1 panel, one triplet per value; getDMSString
     * joins a triplet into one string for GPSFormatUtils.DMStoDD.
     */
    private EditText proj_firstlat_d;
    private EditText proj_firstlat_m;
    private EditText proj_firstlat_s;

    private EditText proj_firstlon_d;
    private EditText proj_firstlon_m;
    private EditText proj_firstlon_s;

    private EditText proj_lastlat_d;
    private EditText proj_lastlat_m;
    private EditText proj_lastlat_s;

    private EditText proj_lastlon_d;
    private EditText proj_lastlon_m;
    private EditText proj_lastlon_s;

    /**
     * Width is also kept as a degree-minute-second triplet and goes through the same DDtoDMSArray
     * and DMStoDD conversions as the coordinates.
     */
    private EditText proj_width_d;
    private EditText proj_width_m;
    private EditText proj_width_s;

    /**
     * Record id passed in by the caller and used only for the database lookup at the end of
     * initView; -1 when the extra is absent.
     */
    private int mRecordItemId;
    private ProjectRecord mRecord;

    /**
     * Current values in decimal form, in the same order as the incoming and outgoing array: first
     * latitude, first longitude, last latitude, last longitude, width. setDMSorDD renders both
     * panels from these.
     */
    private double proFirstlon, projFirstlat, projLastlon, projLastlat, projWidth;

    /**
     * 0 means the DMS panel (editMod1) is showing and 1 means the decimal panel (editMod2).
     */
    private int whichRadio = 0;//当前选中

    private SegmentedGroup mSegmentedGroup;
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_project_area_edit);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        if(intent!=null){
            mRecordItemId = intent.getIntExtra("mRecordItemId",-1);
            // The caller must put an array of at least five doubles under this key; a missing
            // extra yields null and the indexing below throws a NullPointerException.
            double[] mRecordAreaDatas = intent.getDoubleArrayExtra("mRecordAreaDatas");
            projFirstlat = mRecordAreaDatas[0];
            proFirstlon =  mRecordAreaDatas[1];
            projLastlat =  mRecordAreaDatas[2];
            projLastlon =  mRecordAreaDatas[3];
            projWidth   =  mRecordAreaDatas[4];
        }

        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar,"设置经纬度");
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }
            @Override
            public void onRight1Click() {
                // Confirm button: validates the showing panel and returns its values through
                // checkPub.
                checkPub();
            }

            @Override
            public void onRight2Click() {

            }
        });


        proj_firstlat = (EditText) findViewById(R.id.proj_firstlat);
        proj_firstlon = (EditText) findViewById(R.id.proj_firstlon);
        proj_lastlat  = (EditText) findViewById(R.id.proj_lastlat);
        proj_lastlon  = (EditText) findViewById(R.id.proj_lastlon);

        proj_width    = (EditText) findViewById(R.id.proj_width);
        editMod1 = findViewById(R.id.editMod1);//默认模式输入
        editMod2 = findViewById(R.id.editMod2);


        proj_firstlat_d = (EditText) findViewById(R.id.proj_firstlat_d);
        proj_firstlat_m = (EditText) findViewById(R.id.proj_firstlat_m);
        proj_firstlat_s = (EditText) findViewById(R.id.proj_firstlat_s);

        proj_firstlon_d = (EditText) findViewById(R.id.proj_firstlon_d);
        proj_firstlon_m = (EditText) findViewById(R.id.proj_firstlon_m);
        proj_firstlon_s = (EditText) findViewById(R.id.proj_firstlon_s);

        proj_lastlat_d = (EditText) findViewById(R.id.proj_lastlat_d);
        proj_lastlat_m = (EditText) findViewById(R.id.proj_lastlat_m);
        proj_lastlat_s = (EditText) findViewById(R.id.proj_lastlat_s);

        proj_lastlon_d = (EditText) findViewById(R.id.proj_lastlon_d);
        proj_lastlon_m = (EditText) findViewById(R.id.proj_lastlon_m);
        proj_lastlon_s = (EditText) findViewById(R.id.proj_lastlon_s);

        proj_width_d   = (EditText) findViewById(R.id.proj_width_d);
        proj_width_m   = (EditText) findViewById(R.id.proj_width_m);
        proj_width_s   = (EditText) findViewById(R.id.proj_width_s);

        // Fills both panels from the incoming values before the mode listener is attached, so the
        // first switch already has text to read.
        setDMSorDD();

        mSegmentedGroup = (SegmentedGroup) findViewById(R.id.segmented_group);

        mSegmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group,int checkId){
                switch(checkId){
                    case R.id.radio0:
                        editMod1.setVisibility(View.VISIBLE);
                        editMod2.setVisibility(View.GONE);
                        whichRadio  = 0;
                        // Leaving the decimal panel: blank fields count as 0, except width, which
                        // falls back to 1. For example, an empty width field becomes projWidth 1.0
                        // and is then shown as its DMS triplet. Text that is not a number makes
                        // parseDouble throw.
                        projFirstlat = Double.parseDouble(proj_firstlat.getText().toString().equals("")?"0":proj_firstlat.getText().toString());
                        proFirstlon  = Double.parseDouble(proj_firstlon.getText().toString().equals("")?"0":proj_firstlon.getText().toString());
                        projLastlat  = Double.parseDouble(proj_lastlat.getText().toString().equals("")?"0":proj_lastlat.getText().toString());
                        projLastlon  = Double.parseDouble(proj_lastlon.getText().toString().equals("")?"0":proj_lastlon.getText().toString());
                        projWidth    = Double.parseDouble(proj_width.getText().toString().equals("")?"1":proj_width.getText().toString());
                        setDMSorDD();
                        break;
                    case R.id.radio1:
                        editMod1.setVisibility(View.GONE);
                        editMod2.setVisibility(View.VISIBLE);
                        whichRadio  = 1;
                        // Leaving the DMS panel: each triplet is joined into one string and
                        // converted back to decimal degrees before both panels are redrawn.
                        projFirstlat = GPSFormatUtils.DMStoDD(getDMSString(proj_firstlat_d,proj_firstlat_m,proj_firstlat_s));
                        proFirstlon  = GPSFormatUtils.DMStoDD(getDMSString(proj_firstlon_d,proj_firstlon_m,proj_firstlon_s));
                        projLastlat  = GPSFormatUtils.DMStoDD(getDMSString(proj_lastlat_d,proj_lastlat_m,proj_lastlat_s));
                        projLastlon  = GPSFormatUtils.DMStoDD(getDMSString(proj_lastlon_d,proj_lastlon_m,proj_lastlon_s));
                        projWidth    = GPSFormatUtils.DMStoDD(getDMSString(proj_width_d,proj_width_m,proj_width_s));
                        setDMSorDD();
                        break;
                    default:
                        break;
                }
            }
        });


        // The adapter is opened only for this one lookup and closed right after it.
        projectDbAdapter = new ProjectDbAdapter(this);
        projectDbAdapter.open();
        mRecord = projectDbAdapter.queryRecordById(mRecordItemId);
        projectDbAdapter.close();
    }

    /**
     * Writes the five held doubles into both panels. DDtoDMSArray must return at least three
     * strings (degrees, minutes, seconds) per value. The decimal fields get the coordinates
     * rounded by GPSUtil.retain6, while width is written unrounded.
     */
    private void setDMSorDD() {
        String[] proj_firstlatStrs = GPSFormatUtils.DDtoDMSArray(projFirstlat);
        String[] proj_firstlonStrs = GPSFormatUtils.DDtoDMSArray(proFirstlon);
        String[] proj_lastlatStrs  = GPSFormatUtils.DDtoDMSArray(projLastlat);
        String[] proj_lastlonStrs  = GPSFormatUtils.DDtoDMSArray(projLastlon);
        String[] proj_widthStrs    = GPSFormatUtils.DDtoDMSArray(projWidth);

        proj_firstlat_d.setText(proj_firstlatStrs[0]);
        proj_firstlat_m.setText(proj_firstlatStrs[1]);
        proj_firstlat_s.setText(proj_firstlatStrs[2]);

        proj_firstlon_d.setText(proj_firstlonStrs[0]);
        proj_firstlon_m.setText(proj_firstlonStrs[1]);
        proj_firstlon_s.setText(proj_firstlonStrs[2]);

        proj_lastlat_d.setText(proj_lastlatStrs[0]);
        proj_lastlat_m.setText(proj_lastlatStrs[1]);
        proj_lastlat_s.setText(proj_lastlatStrs[2]);

        proj_lastlon_d.setText(proj_lastlonStrs[0]);
        proj_lastlon_m.setText(proj_lastlonStrs[1]);
        proj_lastlon_s.setText(proj_lastlonStrs[2]);

        proj_width_d.setText(proj_widthStrs[0]);
        proj_width_m.setText(proj_widthStrs[1]);
        proj_width_s.setText(proj_widthStrs[2]);

        proj_firstlat.setText(GPSUtil.retain6(projFirstlat)+"");
        proj_firstlon.setText(GPSUtil.retain6(proFirstlon)+"");
        proj_lastlat.setText(GPSUtil.retain6(projLastlat)+"");
        proj_lastlon.setText(GPSUtil.retain6(projLastlon)+"");
        proj_width.setText(projWidth+"");
    }

    /**
     * Joins the three field texts with degree, prime and double-prime marks; for example, 30, 15
     * and 20 give 30°15′20″. Empty fields leave only the marks.
     */
    private String getDMSString(TextView d,TextView m,TextView s){
        return d.getText().toString()+"°"+m.getText().toString()+"′"+s.getText().toString()+"″";
    }


    /**
     * Reads the panel named by whichRadio and checks for blanks in a fixed order, so only the
     * first blank field is reported. It then parses the five strings and finishes with them as the
     * result.
     */
    public void checkPub() {
        String proj_firstlatStr = "";
        String proj_firstlonStr = "";
        String proj_lastlatStr  = "";
        String proj_lastlonStr  = "";
        String proj_widthStr    = "";

        if(whichRadio == 0){
            // In DMS mode each string is a converted double appended to an empty string, so it is
            // never empty; the blank checks below only take effect in decimal mode.
            proj_firstlatStr = proj_firstlatStr+GPSFormatUtils.DMStoDD(getDMSString(proj_firstlat_d,proj_firstlat_m,proj_firstlat_s));
            proj_firstlonStr = proj_firstlonStr+GPSFormatUtils.DMStoDD(getDMSString(proj_firstlon_d,proj_firstlon_m,proj_firstlon_s));
            proj_lastlatStr  = proj_lastlatStr+GPSFormatUtils.DMStoDD(getDMSString(proj_lastlat_d,proj_lastlat_m,proj_lastlat_s));
            proj_lastlonStr  = proj_lastlonStr+GPSFormatUtils.DMStoDD(getDMSString(proj_lastlon_d,proj_lastlon_m,proj_lastlon_s));
            proj_widthStr    = proj_widthStr+GPSFormatUtils.DMStoDD(getDMSString(proj_width_d,proj_width_m,proj_width_s));
        }else{
            proj_firstlatStr = proj_firstlat.getText().toString();
            proj_firstlonStr = proj_firstlon.getText().toString();
            proj_lastlatStr  = proj_lastlat.getText().toString();
            proj_lastlonStr  = proj_lastlon.getText().toString();
            proj_widthStr    = proj_width.getText().toString();
        }

        String toastStr = "";
        boolean hasBlank = false;
        if(proj_firstlatStr.equals("")){
            hasBlank = true;
            toastStr = "起点经度";
        }else if(proj_firstlonStr.equals("")){
            hasBlank = true;
            toastStr = "起点纬度";
        }else if(proj_lastlatStr.equals("")){
            hasBlank = true;
            toastStr = "终点经度";
        }else if(proj_lastlonStr.equals("")){
            hasBlank = true;
            toastStr = "终点纬度";
        }else if(proj_widthStr.equals("")){
            hasBlank = true;
            toastStr = "网格宽度";
        }

        // Returns with the screen still open so the user can fill in the reported field.
        if(hasBlank){
            ToastUtil.getShortToastByString(Myapplication.getContext(), toastStr+"不能为空");
            return;
        }
        // Decimal text that is not a number makes parseDouble throw here.
        double[] areaDatas = new double[]{
                Double.parseDouble(proj_firstlatStr),
                Double.parseDouble(proj_firstlonStr),
                Double.parseDouble(proj_lastlatStr),
                Double.parseDouble(proj_lastlonStr),
                Double.parseDouble(proj_widthStr)
        };
        Intent intent = new Intent();
        intent.putExtra("mRecordAreaDatas",areaDatas);
        // The request-code constant doubles as the result code; ProjectChooseArea.onActivityResult
        // compares resultCode against it before redrawing.
        setResult(ProjectChooseArea.REQUEST_EDIT,intent);
        finish();
    }


}
