/*
 * A form row that inflates one labelled text field and, based on a style string, turns it into a
 * plain, multi-line, numeric, date, coordinate, region, select, grouped-unit or collect-number
 * input. Each style routes the field's click to a picker dialog or another activity. The readable
 * form goes into the field's text and the stored value into its tag. getValue reads back either
 * the text or the tag, depending on the style. Results other screens need (locations, region
 * refreshes, category choices, collect numbers, copy requests) are posted as PostEvent messages on
 * the default EventBus. The location style runs a GPS listener that acts on its second callback,
 * and reverse geocoding uses AMap inside its data area and an HTTP service outside it.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dranono.android.kunappcollect.CheckLocationActivity;
import com.dranono.android.kunappcollect.ChooseDialog.ChooseCollectNumberUtil;
import com.dranono.android.kunappcollect.ChooseDialog.ChooseCollectUnitCustom;
import com.dranono.android.kunappcollect.ChooseDialog.ChooseLatLngUtil;
import com.dranono.android.kunappcollect.ChooseDialog.ChooseTextCustomInterface;
import com.dranono.android.kunappcollect.ChooseDialog.ChooseTextInterface;
import com.dranono.android.kunappcollect.ChooseDialog.ChooseTextUtilCustom;
import com.dranono.android.kunappcollect.ChooseDialog.ChooseUnitsInterface;
import com.dranono.android.kunappcollect.ChooseRegionActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.RecordAddAndShowActivity;
import com.dranono.android.kunappcollect.UserSettingIdentifierActivity;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.google.zxing.activity.CaptureActivity;
import com.dranono.android.kunappcollect.model.CJHInfo;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSLocationListener;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSLocationManager;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.RegexUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordInputModView extends LinearLayout {
    /**
     * The single input of the row. Its tag holds the stored value, and the tag's type depends on
     * the style: a key String for select, a seconds value for date, a "lat,lng" String for latlon,
     * a comma-joined id String for region, a JSONObject for coll_no and a Map for grouplayer1.
     */
    private MaterialEditText inputArea;
    private TextView title;
    private TextView subtitle;
    private ImageView dot;
    private ImageView dropIcon;
    private View clearArea;
    private View copyArea;
    /**
     * Spinner shared by the region refresh and the GPS fix. It is shown while a lookup is pending,
     * every geocode result path hides it again, and tapping it cancels the wait.
     */
    private ProgressWheel rcv_load_more;
    private View regetLoc;
    private View refreshDistrict;
    private View regetArea;
    private View identify;
    private View scanArea;
    private View editArea;
    private View usePhotosLocation;
    /**
     * These five values are kept only so that the copyLastRecord event can describe this field to
     * whoever receives it.
     */
    private String globalViewStyle;
    private String globalViewTag;
    private String globalData;
    private String globalDefaultValue;
    private String globalChild;
    /**
     * A new picker is built on every date click. The custom layout's buttons reach the picker
     * through this field, so it must be assigned before the picker is shown.
     */
    private TimePickerView pvCustomTime;
    private ProjectTplDbAdapter projectTplDbAdapter;
    private Activity mActivity;
    private String myAddress;//解析后的地址描述
    //定位经纬度获取判断
    private GPSLocationManager gpsLocationManager;
    /**
     * Counts the location callbacks since the last getMyLocation call, including null ones;
     * MyListener acts only when the count reaches exactly 2.
     */
    private int UpdateLocationCont;

    /**
     * Dot and Copy are flags where only the value 1 shows the matching view. The ViewStyle switch
     * below decides which extra controls and click handlers the field gets. data, dataFromWhere
     * and Child are read only by the styles that need them.
     */
    public RecordInputModView(Activity context, int TplId, String viewTag, String ViewStyle, String Title, String hint, String defaultVaule, int Dot, int Copy, String Child, String data, String dataFromWhere,String SelectedName) {
        super(context);

        this.mActivity = context;
        this.globalViewStyle = ViewStyle;
        this.globalViewTag = viewTag;
        this.globalChild = Child;
        this.globalData = data;
        this.globalDefaultValue = defaultVaule;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.record_edit_text, this, true);
        inputArea = view.findViewById(R.id.inputArea);
        title = view.findViewById(R.id.title);
        subtitle = view.findViewById(R.id.subtitle);
        dot = view.findViewById(R.id.dot);
        dropIcon = view.findViewById(R.id.dropIcon);
        clearArea = view.findViewById(R.id.clearArea);
        copyArea = view.findViewById(R.id.copyArea);
        rcv_load_more = view.findViewById(R.id.rcv_load_more);
        regetLoc = view.findViewById(R.id.regetLoc);
        refreshDistrict = view.findViewById(R.id.refreshDistrict);
        regetArea = view.findViewById(R.id.regetArea);
        identify = view.findViewById(R.id.identify);
        scanArea = view.findViewById(R.id.scanArea);
        editArea = view.findViewById(R.id.editArea);
        usePhotosLocation=view.findViewById(R.id.usePhotosLocation);
        // A non-empty SelectedName replaces Title as the row label.
        if(!SelectedName.equals("")){
            title.setText(SelectedName);
        }else{
            title.setText(Title);
        }

        inputArea.setHint(hint);
        inputArea.setText(defaultVaule);
        inputArea.setTextSize(12);
        // Option strings in this file join id and name with '|', and this regex class blocks both
        // '|' and '*' from being typed.
        if(dataFromWhere.equals("fromBindCateTags")){//禁止输入 | 和 *
            RegexUtils.setEditTextInhibitInputSpeChat(inputArea,"[|*]");
        }

        if (Dot == 1) {
            dot.setVisibility(VISIBLE);
        } else {
            dot.setVisibility(GONE);
        }
        if (Copy == 1) {
            copyArea.setVisibility(VISIBLE);
        } else {
            copyArea.setVisibility(GONE);
        }
        copyArea.setOnClickListener(clickListener);
        // A style not listed here keeps an ordinary editable field, and getValue returns null for
        // it.
        switch (ViewStyle) {
            case "input":
                // The coll_no field cannot be focused, so it cannot be typed into; its value comes
                // from the number dialog, a scanned code, or the identifier settings screen. Each
                // route returns through the host activity under its own request code.
                if(this.globalViewTag.equals("coll_no")){
                    inputArea.setFocusable(false);
                    disableCopyAndPaste(inputArea);
                    scanArea.setVisibility(VISIBLE);
                    scanArea.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent j = new Intent(mActivity, CaptureActivity.class);
                            mActivity.startActivityForResult(j, config.REQUEST_SCAN_CODE_COLL_NO);
                        }
                    });
                    editArea.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent j = new Intent(mActivity, UserSettingIdentifierActivity.class);
                            // These casts require the host activity to be a
                            // RecordAddAndShowActivity. In check mode the record's table name and
                            // id are also passed so the settings screen can work against that
                            // record.
                            if (((RecordAddAndShowActivity) mActivity).getMode() == config.CHECK_MODE) {
                                j.putExtra("mode", config.CHECK_MODE);
                                j.putExtra("mRecordTableName", ((RecordAddAndShowActivity) mActivity).getMRecordTableName());
                                j.putExtra("mRecordId", ((RecordAddAndShowActivity) mActivity).getMRecordId());
                            }
                            // The bound identifier id is passed only if its row still exists in
                            // the identifier table; otherwise 0 is sent.
                            CommonDbAdapter localDbAdapter = new CommonDbAdapter(mActivity, "identifier");
                            Map<String, Object> localValues = localDbAdapter.queryRecordById(((RecordAddAndShowActivity) mActivity).getBindIdentifierId());
                            if(localValues!=null){
                                j.putExtra("IdentifierId", ((RecordAddAndShowActivity) mActivity).getBindIdentifierId());
                            }else{
                                j.putExtra("IdentifierId", 0);
                            }
                            mActivity.startActivityForResult(j, config.REQUEST_EDIT_COLL_NO);
                        }
                    });
                    inputArea.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject numText;
                            try {
                                // "BIO,1" seeds the dialog when the field is empty or has no JSON
                                // tag. Otherwise the seed is rebuilt from the tag as
                                // "text,number", e.g. {"text":"AB","number":"4"} gives "AB,4". A
                                // missing key throws a JSONException, which is caught, so no
                                // dialog opens.
                                String defaultNo="BIO,1";
                                numText = (JSONObject) inputArea.getTag();
                                if (inputArea.getText()!=null&&!inputArea.getText().toString().equals("")&&numText!=null) {
                                    String a=(numText.getString("text")==null?"":numText.getString("text"))+",";
                                    String b=numText.getString("number")==null?"1":numText.getString("number");
                                    defaultNo=a+b;
                                }
                                chooseCollectNumberDialog(defaultNo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            case "textarea":
                inputArea.setMaxLines(3);
                break;
            case "date":
                dateEvent(defaultVaule);
                break;
            case "latlon":
                latlonEvent();
                break;
            case "region":
                regionEvent();
                break;
            case "select":
                selectEvent(data, dataFromWhere, TplId, hint, defaultVaule);
                break;
            case "grouplayer1":
                grouplayer1Event(hint, Child);
                break;
            case "number":
                // The key listener limits typing to digits, '.' and '-', so decimals and negatives
                // can be entered even though the input type is integer numeric.
                inputArea.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputArea.setKeyListener(DigitsKeyListener.getInstance("1234567890.-"));
                break;
        }

    }
    /**
     * data is a comma list of "key|label" entries, or the placeholder "{bindcate}". The field
     * shows the label and the tag keeps the key; for example, data "1|Yes,2|No" with default "2"
     * shows "No" with tag "2". When no key matches, the text stays empty but the tag still holds
     * the default.
     */
    private void selectEvent(String data, String dataFromWhere, int TplId, String hint, String defaultValue) {
        dropIcon.setVisibility(VISIBLE);
        inputArea.setFocusable(false);
        disableCopyAndPaste(inputArea);
        String str="";
        if (hint.equals("")) {
            inputArea.setHint("请选择");
        }
        final String[] selectDataArray = data.split(",");
        // With "{bindcate}", the text and tag are left alone here, and the options are read from
        // the template row each time the field is clicked.
        if (!data.equals("{bindcate}")) {
            if (!defaultValue.equals("")) {
                for (int s = 0; s < selectDataArray.length; s++) {
                    String temp = selectDataArray[s];
                    String key = temp.split("\\|")[0];
                    String tt = temp.split("\\|")[1];
                    if (defaultValue.equals(key)) {
                        str = tt;
                    }
                }
            }
            inputArea.setText(str);
            inputArea.setTag(defaultValue);
        }
        inputArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Template 73's category field uses the list parsed at construction, and
                // chooseSelectDialog posts updateNewCategory for it.
                if (TplId == 73 && globalViewTag.equals("category")) {
                    chooseSelectDialog(selectDataArray, inputArea.getText().toString(),TplId);
                } else if (data.equals("{bindcate}")) {
                    projectTplDbAdapter = new ProjectTplDbAdapter(mActivity);
                    projectTplDbAdapter.open();
                    // The template's bind_cate column holds "id|name" pairs joined by commas, and
                    // they are passed on to chooseBindTagsSelectDialog.
                    String bindcate = projectTplDbAdapter.queryRecordById(TplId).getBind_cate();
                    projectTplDbAdapter.close();
                    String[] bindCate = bindcate.split(",");
                    chooseBindTagsSelectDialog(bindCate, inputArea.getText().toString());
                } else {
                    String[] str = null;
                    try {
                        // fromFields reuses the comma list. fromBindCateTags treats data as a JSON
                        // array of objects with tag_id and tag_name and rebuilds "id|name" strings
                        // from them. Any other source leaves str null.
                        if (dataFromWhere.equals("fromFields")) {
                            str = data.split(",");
                        }
                        if (dataFromWhere.equals("fromBindCateTags")) {
                            JSONArray stagsArray = new JSONArray(data);
                            List<String> stagsList = new ArrayList<>();
                            for (int i = 0; i < stagsArray.length(); i++) {
                                stagsList.add(stagsArray.getJSONObject(i).getString("tag_id") + "|" + stagsArray.getJSONObject(i).getString("tag_name"));
                            }
                            str = stagsList.toArray(new String[stagsList.size()]);
                        }
                        chooseSelectDialog(str, inputArea.getText().toString(),TplId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The current field text is parsed with timeFormat to preselect the wheels. On confirm, the
     * text is reformatted with the same pattern and the tag gets whole seconds, because the
     * division drops milliseconds (1500 ms gives 1).
     */
    private void initCustomTimePicker(EditText inputArea, String SelectetdTime, String timeFormat) {
        Calendar selectedDateCalendar = DateUtil.str2Calendar(SelectetdTime, timeFormat);
        pvCustomTime = new TimePickerBuilder(mActivity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                inputArea.setText(DateUtil.getTime(date, timeFormat));
                inputArea.setTag(DateUtil.getMillis(date) / 1000);
            }
        }).setDate(selectedDateCalendar).setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

            @Override
            public void customLayout(View v) {
                // The custom layout replaces the picker's own buttons. Finish calls returnData,
                // which fires onTimeSelect, and then closes the picker. Cancel only closes it, so
                // text and tag stay as they were.
                final TextView tvSubmit = v.findViewById(R.id.tv_finish);
                View ivCancel = v.findViewById(R.id.iv_cancel);
                tvSubmit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomTime.returnData();
                        pvCustomTime.dismiss();
                    }
                });
                ivCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomTime.dismiss();
                    }
                });
            }
        })
                .setContentTextSize(14)
                .setTextColorCenter(getResources().getColor(R.color.colorPrimaryDark))//设置选中文本的颜色值
                .setType(new boolean[]{true, true, true, true, true, true})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.8f)
                .setTextXOffset(0, 0, 0, 0, 0, 0)
                .isCenterLabel(false)
                .setDividerColor(getResources().getColor(R.color.colorPrimaryDark))
                .isCyclic(true)
                .isDialog(true)
                .build();
        pvCustomTime.show();
    }

    /**
     * The default value looks like "{date|now|Y-m-d}". Stripping the braces and splitting on
     * "date|now|" gives ["", "Y-m-d"], so element 1 is the format token, here mapped to
     * FORMAT_YMD. Unknown tokens keep FORMAT_YMDHMS. A one-element array is used so the click
     * listener can read the result through a final reference.
     */
    private void dateEvent(String defaultVaule) {
        final String[] finalTimeFormat = {DateUtil.FORMAT_YMDHMS};
        if (!defaultVaule.equals("")) {
            String newDateStr = defaultVaule.replace("{", "").replace("}", "");
            String[] defaultValueDate = newDateStr.split("date\\|now\\|");
            if (defaultValueDate[1].equals("Y-m-d H:i:s")) {
                finalTimeFormat[0] = DateUtil.FORMAT_YMDHMS;
            } else if (defaultValueDate[1].equals("Y-m-d H:i")) {
                finalTimeFormat[0] = DateUtil.FORMAT_YMDHM;
            } else if (defaultValueDate[1].equals("Y-m-d")) {
                finalTimeFormat[0] = DateUtil.FORMAT_YMD;
            } else if (defaultValueDate[1].equals("m-d H:i")) {
                finalTimeFormat[0] = DateUtil.FORMAT_MDHM;
            } else if (defaultValueDate[1].equals("H:i:s")) {
                finalTimeFormat[0] = DateUtil.FORMAT_HMS;
            } else if (defaultValueDate[1].equals("H:i")) {
                finalTimeFormat[0] = DateUtil.FORMAT_HM;
            }
            Log.d("dddddddddd", new Gson().toJson(defaultValueDate) + "|" + finalTimeFormat[0]);

        }
        dropIcon.setVisibility(VISIBLE);
        inputArea.setFocusable(false);
        disableCopyAndPaste(inputArea);
        inputArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String SelectetdTime = inputArea.getText().toString();
                initCustomTimePicker(inputArea, SelectetdTime, finalTimeFormat[0]);
            }
        });

        // The field always starts at the current time, whatever the default holds. The tag is
        // taken from a full year-to-second timestamp, so it is exact to the second even when the
        // displayed format shows only part of the date or time.
        String now = DateUtil.GetcueDate(System.currentTimeMillis(), DateUtil.FORMAT_YMDHMS);
        inputArea.setText(DateUtil.GetcueDate(System.currentTimeMillis(), finalTimeFormat[0]));
        inputArea.setTag(DateUtil.getMillis(DateUtil.str2Date(now, DateUtil.FORMAT_YMDHMS)) / 1000);
    }

    /**
     * The region field is filled either from ChooseRegionActivity under request code 1122 or by
     * reverse geocoding. The refresh button posts updateRegionRefresh and shows the spinner until
     * a geocode listener or a tap on the spinner restores it.
     */
    private void regionEvent() {
        dropIcon.setVisibility(VISIBLE);
        inputArea.setFocusable(false);
        disableCopyAndPaste(inputArea);
        refreshDistrict.setVisibility(VISIBLE);
        refreshDistrict.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored whenever CommonUtils.isFastClick() returns false.
                if(!CommonUtils.isFastClick()) return;
                refreshDistrict.setVisibility(GONE);
                rcv_load_more.setVisibility(VISIBLE);
                rcv_load_more.spin();
                PostEvent msg=new PostEvent("updateRegionRefresh");
                EventBus.getDefault().post(msg);
            }
        });
        rcv_load_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CommonUtils.isFastClick()) return;
                rcv_load_more.setVisibility(GONE);
                rcv_load_more.stopSpinning();
                refreshDistrict.setVisibility(VISIBLE);
            }
        });
        // The tag holds comma-joined region ids, and "0" or "0,0,0,0" count as no region. parentId
        // is the parent of the deepest set level: "1,5,9" gives 5, "1,5,9,12" gives 9, a
        // four-level tag ending in 0 such as "1,5,9,0" gives 5, and a single id gives 0.
        inputArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent j = new Intent(mActivity, ChooseRegionActivity.class);
                String regionIds = (String) inputArea.getTag();
                if (inputArea.getTag() != null) {
                    if (regionIds.equals("0") || regionIds.equals("0,0,0,0")) {
                        j.putExtra("regionIds", "");
                        j.putExtra("regionText", "");
                        j.putExtra("parentId", 0);
                    } else {
                        String str = "0";
                        String[] arrIds = ((String) inputArea.getTag()).split(",");
                        if (arrIds.length > 1) {
                            if (arrIds.length == 4 && arrIds[arrIds.length - 1].equals("0")) {
                                str = arrIds[arrIds.length - 3];
                            } else {
                                str = arrIds[arrIds.length - 2];
                            }
                        }
                        j.putExtra("regionIds", inputArea.getTag() + "");
                        j.putExtra("regionText", inputArea.getText() + "");
                        j.putExtra("parentId", Integer.parseInt(str));
                    }
                } else {
                    j.putExtra("regionIds", "");
                    j.putExtra("regionText", "");
                    j.putExtra("parentId", 0);
                }
                mActivity.startActivityForResult(j, 1122);
            }
        });
    }

    /**
     * The tag holds "lat,lng" in the converted coordinates used for maps, while the text shows the
     * letter form of WGS-84 values. Four controls are wired: pick from photos, check on a map,
     * fetch a GPS fix, and cancel a pending fix.
     */
    private void latlonEvent() {
        gpsLocationManager=GPSLocationManager.getInstances(mActivity);
        dropIcon.setVisibility(VISIBLE);
        inputArea.setFocusable(false);
        disableCopyAndPaste(inputArea);
        regetArea.setVisibility(VISIBLE);
        regetLoc.setVisibility(VISIBLE);
        usePhotosLocation.setVisibility(VISIBLE);

        usePhotosLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CommonUtils.isFastClick()) return;
                EventBus.getDefault().post(new PostEvent("usePhotosLocation"));
            }
        });
        regetArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                String tagvv="0,0";
                if(inputArea.getTag()!=null){
                    tagvv=inputArea.getTag().toString();
                }
                // The tag is "lat,lng", so index 1 is the longitude and index 0 the latitude; with
                // no tag, both are 0. The map screen's answer returns under request code 10245.
                b.putDouble("mMyLongitude", Double.parseDouble(tagvv.split(",")[1]));
                b.putDouble("mMyLatitude", Double.parseDouble(tagvv.split(",")[0]));
                Intent intent = new Intent(mActivity, CheckLocationActivity.class);
                intent.putExtras(b);
                mActivity.startActivityForResult(intent, 10245);
            }
        });
        rcv_load_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling hides the spinner and restores the fetch button before stopping GPS,
                // so a late fix is not processed.
                if(!CommonUtils.isFastClick()) return;
                changeSpinning();
                gpsLocationManager.stop();
            }
        });
        regetLoc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CommonUtils.isFastClick()) return;
                getMyLocation();
            }
        });
        inputArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String latlng="0,0";
                if(inputArea.getTag()!=null){
                    latlng=inputArea.getTag().toString();
                }
                chooseLatlngDialog(latlng);
            }
        });
    }

    /**
     * Child is a JSON array of unit definitions. The tag holds the Map of chosen units, or null
     * when nothing is chosen, and that map seeds the dialog again on the next click.
     */
    private void grouplayer1Event(String hint, String Child) {
        dropIcon.setVisibility(VISIBLE);
        inputArea.setFocusable(false);
        disableCopyAndPaste(inputArea);
        if (hint.equals("")) {
            inputArea.setHint("请选择");
        }
        inputArea.setMaxLines(5);
        inputArea.setLineSpacing(0,1.2f);
        final String finalChild = Child;
        inputArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> selectedItemList;
                 if(inputArea.getTag()==null){
                     selectedItemList=null;
                 }else{
                    selectedItemList=(Map<String, String>) inputArea.getTag();
                 }
                chooseUnitDialog(selectedItemList,finalChild);
            }
        });
    }

    /**
     * The style comes from the caller, not from globalViewStyle, so the caller must pass the style
     * this row was built with. Region returns "text|ids", e.g. "A,B,C|1,5,9", or "text|0" when no
     * ids are set. Date, select, latlon and grouplayer1 return the raw tag, which can be null.
     */
    public Object getValue(String globalViewStyle) {
        Object resultObj;
        switch (globalViewStyle){
            case "input":
                resultObj=inputArea.getText().toString();
                break;
            case "textarea":
                resultObj=inputArea.getText().toString();
                break;
            case "number":
                resultObj=inputArea.getText().toString();
                break;
            case "date":
                resultObj=inputArea.getTag();
                break;
            case "select":
                resultObj=inputArea.getTag();
                break;
            case "region":
                String tagvv="0";
                if(inputArea.getTag()!=null){
                    tagvv=(String)inputArea.getTag();
                }
                resultObj=inputArea.getText()+"|"+tagvv;
                break;
            case "latlon":
                resultObj=inputArea.getTag();//经纬度
                break;
            case "grouplayer1":
                resultObj=inputArea.getTag();
                break;
            default:
                resultObj=null;
        }
        return resultObj;
    }

    public void setInputValue(String value){
        inputArea.setText(value);
    }

    /**
     * Returns the latlon controls to idle: the spinner is hidden and stopped, and the fetch button
     * is visible again.
     */
    private void changeSpinning() {
        rcv_load_more.setVisibility(GONE);
        rcv_load_more.stopSpinning();
        regetLoc.setVisibility(VISIBLE);
    }

    /**
     * The dialog returns "lat,lng", which is stored as the tag unchanged. For display it is
     * converted to WGS-84 and written as letters. Values that do not parse become 0. The update
     * writes the shared GPSUtil static letter fields before reading them back.
     */
    public void chooseLatlngDialog(String selected) {
        String defaultLatlng="";
        ChooseLatLngUtil chooseLatLngUtil = new ChooseLatLngUtil();
        if(selected.equals("")){
            defaultLatlng="0,0";
        }else{
            defaultLatlng=selected;
        }
        chooseLatLngUtil.createDialog(mActivity, defaultLatlng, 1, new ChooseTextInterface() {
            @Override
            public void sure(String results) {
                inputArea.setTag(results);
                double[] yuan=GPSUtil.gcj02_To_Gps84(CommonUtils.convertToDouble(results.split(",")[0],0),CommonUtils.convertToDouble(results.split(",")[1],0));

                GPSUtil.latLetter = GPSUtil.lat_Letter(yuan[0]);
                GPSUtil.lonLetter = GPSUtil.Lon_Letter(yuan[1]);

                inputArea.setText(GPSUtil.latLetter+","+ GPSUtil.lonLetter);
                double lng = CommonUtils.convertToDouble(results.split(",")[1],0);
                double lat = CommonUtils.convertToDouble(results.split(",")[0],0);
                // Posting the new point under updateRegionRefresh lets the region row's owner
                // refresh the district for it.
                PostEvent msg=new PostEvent("updateRegionRefresh");
                msg.setLatLng(new LatLng(lat,lng));
                EventBus.getDefault().post(msg);
            }
        });
    }

    /**
     * The dialog returns "text,count". For example, "BIO,3" shows "BIO3", sets the tag to
     * {"number":"3","text":"BIO"} and builds two CJHInfo entries, a type-5 text entry followed by
     * a type-4 count entry. That order matters, because duplicates are found by comparing the
     * serialized list.
     */
    public void chooseCollectNumberDialog(String selected) {
        ChooseCollectNumberUtil chooseCollectNumberUtil = new ChooseCollectNumberUtil();
        chooseCollectNumberUtil.createDialog(mActivity,selected,1, new ChooseTextInterface() {
            @Override
            public void sure(String results) {
                List<CJHInfo> resultJsonList=new ArrayList<>();
                EditText NumberEditText= inputArea;
                JSONObject cjhInfo=new JSONObject();

                String collectNum=results.split(",")[0];
                String collectTimes=results.split(",")[1];

                String collectNumber=collectNum+collectTimes;
                CJHInfo textInfo = new CJHInfo();
                CJHInfo countInfo = new CJHInfo();

                countInfo.setShowText("【计数】"+collectTimes);
                countInfo.setType(4);
                countInfo.setRealText(collectTimes);
                countInfo.setNum(Integer.parseInt(collectTimes));
                countInfo.setOriginalType(1);

                textInfo.setShowText("【文本】"+collectNum);
                textInfo.setType(5);
                textInfo.setRealText(collectNum);
                textInfo.setOriginalType(1);

                resultJsonList.add(textInfo);
                resultJsonList.add(countInfo);

                try {
                    cjhInfo.put("number",collectTimes);
                    cjhInfo.put("text",collectNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NumberEditText.setTag(cjhInfo);
                NumberEditText.setText(collectNumber);
                CommonDbAdapter commonDbAdapter=new CommonDbAdapter(mActivity,"identifier");
                int RecordId=0;
                // RecordId becomes the bound identifier id only when that row exists; otherwise it
                // stays 0.
                Map<String, Object> localValues = commonDbAdapter.queryRecordById(((RecordAddAndShowActivity) mActivity).getBindIdentifierId());
                if(localValues!=null){
                    RecordId =((RecordAddAndShowActivity) mActivity).getBindIdentifierId();
                }
                // Outside check mode, the pattern is saved to the identifier table. An existing
                // bound row is updated; otherwise a new row is created unless an identical one
                // already exists, in which case RecordId stays 0. Either way, updateIdentifierList
                // is posted.
                if(((RecordAddAndShowActivity) mActivity).getMode()!=config.CHECK_MODE){
                    ContentValues initialValues = new ContentValues();
                    boolean hasSepFlag=false;
                    initialValues.put("hasSepFlag", hasSepFlag);
                    initialValues.put("SepString", "");

                    initialValues.put("resultJson",new Gson().toJson(resultJsonList));

                    if (RecordId == 0) {
                        if(!checkHasSameIdentifer(commonDbAdapter,resultJsonList,"")){
                            RecordId =(int)commonDbAdapter.createRecord(initialValues);
                        }
                    } else {
                        commonDbAdapter.updateRecord("id", RecordId, initialValues);
                    }
                    PostEvent msg = new PostEvent("updateIdentifierList");
                    EventBus.getDefault().post(msg);
                }
                // Always posted. It carries "mode|RecordId", e.g. "2|0" when nothing was stored,
                // together with the entry list.
                PostEvent msg = new PostEvent("updateCollectNumber",((RecordAddAndShowActivity)mActivity).getMode()+"|"+RecordId,resultJsonList);
                EventBus.getDefault().post(msg);
          }
       });
    }

    /**
     * Scans every row in the table and returns true at the first one whose stored resultJson and
     * SepString both equal the given values exactly. An empty table gives false. The match is a
     * string comparison, so the same entries in a different order do not count as equal.
     */
    private boolean checkHasSameIdentifer(CommonDbAdapter commonDbAdapter,List<CJHInfo>resultJsonList,String checkHasSepString) {//有没有相同的之前加入的模式
        List<Map<String, Object>> localData= commonDbAdapter.queryRecordByCondition(null,null);
        boolean checkPassed=false;
        String f_resultStr=new Gson().toJson(resultJsonList);
        for(int i=0;i<localData.size();i++){
            Map<String, Object> localValues=localData.get(i);
            String localResultStr=(String) localValues.get("resultJson");
            String localSepString=(String) localValues.get("SepString");
            if(localResultStr.equals(f_resultStr)
                    &&localSepString.equals(checkHasSepString)){
                checkPassed=true;
                break;
            }
        }
        return checkPassed;
    }

    /**
     * Returns the label for option from a "key|label" comma list. When keys repeat, the last match
     * wins, and no match gives "". For example, ("1|A,2|B", "2") gives "B".
     */
    public String getOptionValueZh(String str,String option) {
        String[] item=str.split(",");
        String result="";
        for(int i=0;i<item.length;i++){
            if(item[i].split("\\|")[0].equals(option)){
                result=item[i].split("\\|")[1];
            }
        }
        return result;
    }

    /**
     * The first definition whose "f" is "molecule" supplies the option list used to label the 分子材料
     * entry. A JSON parse failure is caught, so no dialog opens.
     */
    public void chooseUnitDialog(Map<String, String> selected, String jsonStr) {
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            String molecule="";
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jObject=jsonArray.getJSONObject(i);
                if(jObject.getString("f").equals("molecule")){
                    molecule=jObject.getString("data");
                    break;
                }
            }
            EditText UnitEditText = inputArea;
            final String finalMolecule = molecule;
            new ChooseCollectUnitCustom().createDialog(mActivity, selected,jsonStr, new ChooseUnitsInterface() {
                @Override
                public void sure(Map<String, String> selectedItemList) {
                    // Builds "key：value，" for each entry in the map's iteration order. The 分子材料
                    // value is shown through its label, and any other entry whose value is "0" is
                    // left out. The trailing full-width comma is then cut off. The whole map goes
                    // into the tag, including the entries that were hidden.
                    if(selectedItemList.size()>0){
                        StringBuilder showText=new StringBuilder();
                        Iterator<Map.Entry<String, String>> iterator = selectedItemList.entrySet().iterator();
                        while(iterator.hasNext()){
                            Map.Entry<String, String> entry = iterator.next();
                            String key = entry.getKey();
                            String val = entry.getValue();
                            String thisUnit;
                            if(key.equals("分子材料")){
                                thisUnit=getOptionValueZh(finalMolecule,val);
                                showText.append(key).append("：").append(thisUnit).append("，");
                            }else if(!val.equals("0")){
                                thisUnit=val;
                                showText.append(key).append("：").append(thisUnit).append("，");
                            }
                        }
                        String showText1=showText.toString();
                        // 去掉末尾的逗号
                        String showTextStr=showText1.length()>0?showText1.substring(0,showText1.length()-1):showText1;
                        UnitEditText.setText(showTextStr);
                        UnitEditText.setTag(selectedItemList);
                    }else{
                        UnitEditText.setText("");
                        UnitEditText.setTag(null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the copy button is routed here. It posts copyLastRecord with this row's configuration
     * so a receiver can find the matching field and fill it from an earlier record.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.copyArea) {
                EventBus.getDefault().post(new PostEvent("copyLastRecord",globalViewStyle,globalViewTag,globalData,globalDefaultValue,globalChild));
            }
        }
    };

    /**
     * bindCate holds "id|name" entries. The dialog shows only the names and starts on the current
     * text, or on the first name when the field is empty. The chosen name is mapped back to its id
     * (the last entry wins for duplicate names), and updateCateTags is posted as "id|name".
     */
    public void chooseBindTagsSelectDialog(String[] bindCate, String defaultStr) {
        ChooseTextUtilCustom chooseTextUtil = new ChooseTextUtilCustom();
        List<String> options = new ArrayList<String>();
        for (int i = 0; i < bindCate.length; i++) {
            String Name = bindCate[i].split("\\|")[1];
            options.add(Name);
        }
        String[] str = options.toArray(new String[options.size()]);
        String defaultCateName = defaultStr.equals("") ? str[0] : defaultStr;
        chooseTextUtil.createDialog(mActivity, str, defaultCateName, new ChooseTextCustomInterface() {
            @Override
            public void sure(String Name) {
                String id = "";
                for (int i = 0; i < bindCate.length; i++) {
                    String thisName = bindCate[i].split("\\|")[1];
                    String thisId = bindCate[i].split("\\|")[0];
                    if (Name.equals(thisName)) {
                        id = thisId;
                    }
                }
                inputArea.setText(Name);
                inputArea.setTag(id);
                PostEvent msg = new PostEvent("updateCateTags", id + "|" + Name);
                EventBus.getDefault().post(msg);
            }
        });
    }

    /**
     * The same name-to-id round trip as the bind-tag dialog, over "key|label" entries, starting on
     * the first label when the field is empty. An unmatched name leaves the tag as "".
     * updateNewCategory is posted only for template 73's category field.
     */
    public void chooseSelectDialog(String[] selectDataArray, String defaultStr, int TplId) {
        ChooseTextUtilCustom chooseTextUtil = new ChooseTextUtilCustom();
        List<String> options = new ArrayList<String>();
        for (int i = 0; i < selectDataArray.length; i++) {
            String Name = selectDataArray[i].split("\\|")[1];
            options.add(Name);
        }
        String[] str = options.toArray(new String[options.size()]);
        String newDefaultStr = defaultStr;
        if (defaultStr.equals("")) {
            newDefaultStr = selectDataArray[0].split("\\|")[1];
        }
        chooseTextUtil.createDialog(mActivity, str, newDefaultStr, new ChooseTextCustomInterface() {
            @Override
            public void sure(String Name) {
                String id = "";
                for (int i = 0; i < selectDataArray.length; i++) {
                    String thisName = selectDataArray[i].split("\\|")[1];
                    String thisId = selectDataArray[i].split("\\|")[0];
                    if (Name.equals(thisName)) {
                        id = thisId;
                    }
                }
                inputArea.setText(Name);
                inputArea.setTag(id);
                if (TplId == 73 && globalViewTag.equals("category")) {
                    PostEvent msg = new PostEvent("updateNewCategory", id + "|" + Name);
                    EventBus.getDefault().post(msg);
                }
            }
        });
    }

    //通过经纬度获取区域信息
    public void getAddressByLatlng(LatLng latLng) throws AMapException {
        //初始化转换工具
        new CoordinateConverter(mActivity);
        // Points outside AMap's data area are converted to WGS-84 and sent to the HTTP service,
        // which is told to expect wgs84ll coordinates. Points inside it go to AMap's asynchronous
        // reverse geocoder. Both paths end in a listener that fills this field.
        if (!CoordinateConverter.isAMapDataAvailable(latLng.latitude, latLng.longitude)) {
            //不在国内
            double[] coordonate = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
            GetGeocoder(""+coordonate[0], ""+coordonate[1]);
        } else {   //在国内
            // The point is passed to the query unchanged, with a search radius of 500 and AMap's
            // own coordinate type.
            LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
            RegeocodeQuery query=new RegeocodeQuery(latLonPoint,500,"autonavi");
            GeocodeSearch geocoderSearch=new GeocodeSearch(mActivity);
            geocoderSearch.setOnGeocodeSearchListener(myGeocodeSearchListener);
            geocoderSearch.getFromLocationAsyn(query);
        }
    }

    //用于把坐标转换为位置信息
    private GeocodeSearch.OnGeocodeSearchListener myGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {

        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // Every branch stops the spinner and shows the refresh button again. On success, the
            // text becomes "country,province,city,district", or "" when the country is empty. The
            // tag becomes "0". The street-level detail, with the first AOI name appended when
            // there is one, is posted as updateLocation.
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    String lastStr = "";
                    String country = result.getRegeocodeAddress().getCountry();
                    if (!country.equals("")) {
                        lastStr = result.getRegeocodeAddress().getCountry() + ","+ result.getRegeocodeAddress().getProvince()+ "," + result.getRegeocodeAddress().getCity() + "," + result.getRegeocodeAddress().getDistrict();
                    }
                    String myAddressDetail = result.getRegeocodeAddress().getAois().size()>0?
                            result.getRegeocodeAddress().getTownship()+
                                    result.getRegeocodeAddress().getNeighborhood()+
                                    result.getRegeocodeAddress().getStreetNumber().getStreet()+
                                    result.getRegeocodeAddress().getStreetNumber().getNumber()+
                                    result.getRegeocodeAddress().getBuilding()+
                                    result.getRegeocodeAddress().getAois().get(0).getAoiName():
                            result.getRegeocodeAddress().getTownship()+
                                    result.getRegeocodeAddress().getNeighborhood()+
                                    result.getRegeocodeAddress().getStreetNumber().getStreet()+
                                    result.getRegeocodeAddress().getStreetNumber().getNumber()+
                                    result.getRegeocodeAddress().getBuilding();

                    if(rcv_load_more.isSpinning()){
                        rcv_load_more.stopSpinning();
                        rcv_load_more.setVisibility(GONE);
                        refreshDistrict.setVisibility(VISIBLE);
                    }
                    inputArea.setText(lastStr);
                    inputArea.setTag("0");
                    PostEvent msg = new PostEvent("updateLocation", myAddressDetail);
                    EventBus.getDefault().post(msg);
                } else {
                    if(rcv_load_more.isSpinning()){
                        rcv_load_more.stopSpinning();
                        rcv_load_more.setVisibility(GONE);
                        refreshDistrict.setVisibility(VISIBLE);
                    }
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"对不起，没有匹配到相关数据！");
                }
            } else {
                if(rcv_load_more.isSpinning()){
                    rcv_load_more.stopSpinning();
                    rcv_load_more.setVisibility(GONE);
                    refreshDistrict.setVisibility(VISIBLE);
                }
                ToastUtil.getShortToastByString(Myapplication.getContext(),"对不起，地址查询失败！");
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
        }
    };

    private OnIsRequestListener<JSONObject> GetGeocoderByBaiduListener=new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                String lastStr = "";
                // A status of 0 means success. A blank district is dropped, so country "X",
                // province "P", city "C" and district "" give "X,P,C". The detail joins town,
                // street and street_number, and is posted as updateLocation just as on the AMap
                // path.
                if (jsonObject.getInt("status") == 0) {
                    JSONObject addressComponentObj=jsonObject.getJSONObject("result").getJSONObject("addressComponent");
                    String country = addressComponentObj.getString("country");
                    String province=addressComponentObj.getString("province");
                    String city = addressComponentObj.getString("city");
                    String district = addressComponentObj.getString("district");
                    if (!country.equals("")) {
                        lastStr = district.equals("") ? country + ","+province+"," + city : country + "," +province+","+ city + "," + district;
                    }
                    String myAddressDetail = addressComponentObj.getString("town")+addressComponentObj.getString("street")+addressComponentObj.getString("street_number");
                    if(rcv_load_more.isSpinning()){
                        rcv_load_more.stopSpinning();
                        rcv_load_more.setVisibility(GONE);
                        refreshDistrict.setVisibility(VISIBLE);
                    }
                    inputArea.setText(lastStr);
                    inputArea.setTag("0");
                    PostEvent msg = new PostEvent("updateLocation", myAddressDetail);
                    EventBus.getDefault().post(msg);
                }else{
                    if(rcv_load_more.isSpinning()){
                        rcv_load_more.stopSpinning();
                        rcv_load_more.setVisibility(GONE);
                        refreshDistrict.setVisibility(VISIBLE);
                    }
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"对不起，没有搜索到相关数据！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(Throwable e) {
            if(rcv_load_more.isSpinning()){
                rcv_load_more.stopSpinning();
                rcv_load_more.setVisibility(GONE);
                refreshDistrict.setVisibility(VISIBLE);
            }
            ToastUtil.getShortToastByString(Myapplication.getContext(),e.getMessage());
        }
    };

    /**
     * The query sends "lat,lng" in that order, asks for JSON with no POIs, and uses the latest
     * administrative divisions. setSign(this) ties the request to this view.
     */
    private void GetGeocoder(String lat,String lng) {
        String latAndLng=lat+","+lng;
        String url="http://api.map.baidu.com/geocoder/v2/?location="+latAndLng+"&output=json&pois=0&latest_admin=1&coord_type=wgs84ll&ak=YOUR_BAIDU_AK";
        RxNoHttpUtils.rxNohttpRequest()
                .get()
                .setSign(this)
                .url(url)
                .builder(JSONObject.class,GetGeocoderByBaiduListener)
                .requestRxNoHttp();
    }

    /**
     * Clears the text and the counter before starting, so the next callbacks are counted from
     * zero. The fetch button is swapped for the spinner until MyListener or the cancel tap calls
     * changeSpinning.
     */
    public void getMyLocation() {
        UpdateLocationCont=0;
        inputArea.setText("");
        gpsLocationManager.start(new MyListener(),true,true,0);
        regetLoc.setVisibility(GONE);
        rcv_load_more.setVisibility(VISIBLE);
        rcv_load_more.spin();
    }

    class MyListener implements GPSLocationListener {
        @Override
        public void UpdateLocation(Location location) {
            // The counter advances on every callback, so the first one is always skipped, and only
            // a non-null second callback updates the field. From the third callback on, nothing
            // happens until getMyLocation resets the count.
            UpdateLocationCont++;
           if(location!=null){
               if(UpdateLocationCont==2){
                   double lat,lng;

                   // The tag gets the converted coordinates, while the text letters come from the
                   // raw WGS-84 fix. updateHeightAndRegion carries the altitude rounded by
                   // retain2, together with the converted point. GPS is then stopped.
                   double[] temp=GPSUtil.gps84_To_Gcj02(location.getLatitude(),location.getLongitude());
                   lng = temp[1];
                   lat = temp[0];

                   inputArea.setTag(temp[0]+","+temp[1]);
                   GPSUtil.latLetter = GPSUtil.lat_Letter(location.getLatitude());
                   GPSUtil.lonLetter = GPSUtil.Lon_Letter(location.getLongitude());
                   inputArea.setText(GPSUtil.latLetter+","+ GPSUtil.lonLetter);
                   changeSpinning();
                   PostEvent msg = new PostEvent("updateHeightAndRegion", ""+GPSUtil.retain2(location.getAltitude()));
                   msg.setLatLng(new LatLng(lat,lng));
                   EventBus.getDefault().post(msg);
                   gpsLocationManager.stop();
               }
           }
        }

        @Override
        public void UpdateStatus(String provider, int status, Bundle extras) {
            // The toast shows the provider name only when it is "gps".
            if ("gps".equals(provider)) {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "定位类型：" + provider);
            }
        }

        @Override
        public void UpdateGPSProviderStatus(int gpsStatus) { }

        @Override
        public void UpdateGPSStatus(int event, GpsStatus status) {
        }
    }


    /**
     * Used by every picker-style field so that its click reaches the picker. The long click is
     * consumed and disabled, and the selection action mode is refused. The touch listener returns
     * false, so normal clicks still arrive.
     */
    public void disableCopyAndPaste(final EditText editText) {
        if (editText == null) {
            return;
        }
        try {
            // 屏蔽长按、选择菜单和光标手柄
            editText.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            editText.setLongClickable(false);
            editText.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Hidden handles are switched off on each press, just before the framework
                    // handles the touch.
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        setInsertionDisabled(editText);
                    }
                    return false;
                }
            });

            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
                public void onDestroyActionMode(ActionMode mode) {
                }
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses reflection to set the hidden mInsertionControllerEnabled and
     * mSelectionControllerEnabled flags on the TextView's Editor to false. If those fields cannot
     * be reached, the exception is printed and the long-click and action-mode settings still
     * apply.
     */
    private void setInsertionDisabled(EditText editText) {
        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editorObject = editorField.get(editText);
            Class<?> editorClass = Class.forName("android.widget.Editor");
            Field mInsertionControllerEnabledField = editorClass.getDeclaredField("mInsertionControllerEnabled");
            mInsertionControllerEnabledField.setAccessible(true);
            Object mInsertionControllerEnabledValue = false;
            mInsertionControllerEnabledField.set(editorObject, mInsertionControllerEnabledValue);
            Field mSelectionControllerEnabledField = editorClass.getDeclaredField("mSelectionControllerEnabled");
            mSelectionControllerEnabledField.setAccessible(true);
            Object mSelectionControllerEnabledValue = false;
            mSelectionControllerEnabledField.set(editorObject, mSelectionControllerEnabledValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
