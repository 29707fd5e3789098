/*
 * Shows a dialog to type a latitude and longitude, prefilled from a "lat,lng" string, and hands
 * the confirmed pair to a ChooseTextInterface as "lat,lng". With inputType 1, coordinates are
 * converted from GCJ-02 to WGS-84 for display and back to GCJ-02 on confirm; any other value
 * passes them through unchanged. createDialog must run before any click reaches onClick, since it
 * sets every field.
 */
package com.dranono.android.kunappcollect.ChooseDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

/**
 * Manual latitude/longitude entry. The fields always show WGS-84; with inputType 1 the given and the
 * returned "lat,lng" are GCJ-02 (the map's coordinates), with 0 they are WGS-84 as entered.
 */
public class ChooseLatLngUtil implements View.OnClickListener {
    AlertDialog dialog;
    TextView tvCancel, tvSure;
    EditText etLat;
    EditText etLng;
    int inputType;
    ChooseTextInterface latLngInterface;

    public void createDialog(Context c, String text, int inputtype, ChooseTextInterface chooseTextInterface) {
        this.inputType = inputtype;
        this.latLngInterface = chooseTextInterface;
        dialog = new AlertDialog.Builder(c).create();
        dialog.show();
        // Clearing these flags after show lets the EditTexts in an AlertDialog take focus and
        // bring up the soft keyboard, which is then asked to be shown.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_choose_latlng);
        tvCancel = (TextView) window.findViewById(R.id.tvCancel);
        tvSure = (TextView) window.findViewById(R.id.tvSure);
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        etLat = (EditText) window.findViewById(R.id.etLat);
        etLng = (EditText) window.findViewById(R.id.etLng);

        // A missing or unparsable part counts as 0: "25.04,102.71" gives both values, "25.04"
        // gives longitude 0.
        String[] parts = text.split(",");
        double lat = CommonUtils.convertToDouble(parts[0].trim(), 0d);
        double lng = parts.length > 1 ? CommonUtils.convertToDouble(parts[1].trim(), 0d) : 0d;
        // 0,0 is left as it is rather than converted, so an empty start still shows zeros.
        if (inputType == 1 && (lat != 0 || lng != 0)) {
            double[] wgs = GPSUtil.gcj02_To_Gps84(lat, lng);
            lat = wgs[0];
            lng = wgs[1];
        }
        String latText = String.valueOf(GPSUtil.retain6(lat));
        String lngText = String.valueOf(GPSUtil.retain6(lng));
        etLat.setText(latText);
        etLng.setText(lngText);
        // The cursor is placed after the text so typing continues at the end.
        etLat.setSelection(latText.length());
        etLng.setSelection(lngText.length());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvCancel) {
            dialog.dismiss();
        } else if (id == R.id.tvSure) {
            String latText = etLat.getText().toString().trim();
            String lngText = etLng.getText().toString().trim();
            // Both fields must pass CommonUtils.isNumber before parsing; otherwise a toast shows
            // and the dialog stays open.
            if (!CommonUtils.isNumber(latText) || !CommonUtils.isNumber(lngText)) {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "请输入正确的经纬度");
                return;
            }
            double lat = Double.parseDouble(latText);
            double lng = Double.parseDouble(lngText);
            // The range check applies to the values as typed (WGS-84), before any conversion.
            if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "纬度范围-90~90，经度范围-180~180");
                return;
            }
            if (inputType == 1) {
                double[] gcj = GPSUtil.gps84_To_Gcj02(lat, lng);
                lat = gcj[0];
                lng = gcj[1];
            }
            // The dialog closes before the callback, and the result is the two doubles joined by a
            // comma, e.g. "25.04,102.71".
            dialog.dismiss();
            latLngInterface.sure(lat + "," + lng);
        }
    }
}
