/*
 * Shows a dialog of four linked pickers for nation, province, city and county, filled from a tree
 * that fastjson parses into CityBean from the text JsonTools.jsonData returns for "city.txt".
 * Every entry name has the form "name|id": the part before the bar is shown and the part after it
 * is parsed as an int ID. createDialog must run first, because every other method uses the tree,
 * the pickers and the callback it stores. createDialog then selects the caller's names level by
 * level, with changeProvince calling changeCity and changeCity calling changeCounty. Afterwards
 * onValueChange refills the levels below any picker that moves. newCityArray and divisonID hold
 * the current selection for all of these methods, and Sure passes both arrays to the callback.
 */
package com.dranono.android.kunappcollect.ChooseDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranono.android.kunappcollect.R;

import java.lang.reflect.Field;
import java.util.List;

public class ChooseCityUtil implements View.OnClickListener, NumberPicker.OnValueChangeListener {
    AlertDialog dialog;
    Context context;
    /**
     * Selected names by level: index 0 nation, 1 province, 2 city, 3 county; seeded from the
     * caller, then rewritten as pickers move.
     */
    String[] newCityArray = new String[4];

    /**
     * Numeric IDs in the same level order as newCityArray, parsed from the text after "|"; a slot
     * keeps its old value until a matching entry or a picker move writes it.
     */
    private int[] divisonID = new int[4];
    TextView tvCancel, tvSure;
    NumberPicker npNation;
    NumberPicker npProvince;
    NumberPicker npCity;
    NumberPicker npCounty;
    /**
     * Division tree built anew on each createDialog call; nations hold provinces, provinces hold
     * cities, cities hold counties.
     */
    CityBean bean;

    ChooseCityInterfaceSure cityInterface;

    /**
     * The caller's array must have at least four slots. Its values go into this object's own
     * array, so later picker moves never write into the caller's array.
     */
    public void createDialog(Context c, String[] newCityArray, ChooseCityInterfaceSure chooseCityInterface) {
        this.context = c;
        this.cityInterface = chooseCityInterface;
        bean = JSON.parseObject(JsonTools.jsonData(c, "city.txt"), CityBean.class);

        this.newCityArray[0] = newCityArray[0];
        this.newCityArray[1] = newCityArray[1];
        this.newCityArray[2] = newCityArray[2];
        this.newCityArray[3] = newCityArray[3];

        // The layout is set only after show(); every findViewById below needs it in place.
        dialog = new AlertDialog.Builder(c).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_choose_city);
        tvCancel = (TextView) window.findViewById(R.id.tvCancel);
        tvSure = (TextView) window.findViewById(R.id.tvSure);
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);

        npNation = (NumberPicker) window.findViewById(R.id.npNation);
        npProvince = (NumberPicker) window.findViewById(R.id.npProvince);
        npCity = (NumberPicker) window.findViewById(R.id.npCity);
        npCounty = (NumberPicker) window.findViewById(R.id.npCounty);

        // Listeners and styling are applied before the nation list is filled; setNomal reads
        // resources through context, so context has to be assigned above.
        setNomal();
        int nationlength = bean.getData().size();
        String[] DisplayedValues = new String[nationlength];
        for (int i = 0; i < nationlength; i++) {
            // Shows the part before the bar: an entry "Alpha|7" displays Alpha, and if selected, 7
            // becomes its ID.
            DisplayedValues[i] = bean.getData().get(i).getName().split("\\|")[0];
        }
        npNation.setDisplayedValues(DisplayedValues);
        npNation.setMinValue(0);
        npNation.setMaxValue(nationlength - 1);
        // The loop has no break, so if several nations share the caller's name, each match
        // reselects and cascades and the last one wins. With no match, the lower pickers stay
        // unfilled and the ID slots keep their earlier values.
        for (int i = 0; i < DisplayedValues.length; i++) {
            if (DisplayedValues[i].equals(this.newCityArray[0])) {
                npNation.setValue(i);
                divisonID[0] = Integer.parseInt(bean.getData().get(i).getName().split("\\|")[1]);
                changeProvince(i);
            }
        }
    }

    private void changeProvince(int index) {
        // A nation without a province list leaves the lower pickers as they were.
        if (bean.getData().get(index).getProvince() != null) {
            List<CityBean.Data.Province> province = bean.getData().get(index).getProvince();
            int size = province.size();
            String[] provinceDisplayedValues = new String[size];
            for (int i = 0; i < size; i++) {
                provinceDisplayedValues[i] = province.get(i).getName().split("\\|")[0];
            }
            // The picker's range and its displayed array must fit each other at every call, so the
            // order that works depends on whether the new list is longer or shorter than the old
            // one; if setting the range first throws, the same settings are applied with the
            // values first. An empty list gives a maximum of -1, which the picker rejects in both
            // orders.
            try {
                npProvince.setMinValue(0);
                npProvince.setMaxValue(size - 1);
                npProvince.setWrapSelectorWheel(false);
                npProvince.setDisplayedValues(provinceDisplayedValues);
            } catch (Exception e) {
                npProvince.setDisplayedValues(provinceDisplayedValues);
                npProvince.setMinValue(0);
                npProvince.setMaxValue(size - 1);
                npProvince.setWrapSelectorWheel(false);
            }
            // Keeps a province whose name equals the stored one, for example after switching to a
            // nation that also lists it, and cascades from that province.
            for (int i = 0; i < provinceDisplayedValues.length; i++) {
                if (provinceDisplayedValues[i].equals(newCityArray[1])) {
                    npProvince.setValue(i);
                    divisonID[1] = Integer.parseInt(province.get(i).getName().split("\\|")[1]);
                    changeCity(index, i);
                    return;
                }
            }
            // Fallback to the first province; divisonID[1] is not written on this path, and
            // onValueChange writes it after the call when a picker has moved.
            npProvince.setValue(0);
            changeCity(index, npProvince.getValue());
        }
    }

    private void changeCity(int index, int index2) {
        // The guard only covers a null province entry; index2 must be inside the province list and
        // the city list must be non-null.
        if (bean.getData().get(index).getProvince().get(index2) != null) {
            List<CityBean.Data.City> city = bean.getData().get(index).getProvince().get(index2).getCity();
            int size = city.size();
            String[] cityDisplayedValues = new String[size];
            for (int i = 0; i < size; i++) {
                cityDisplayedValues[i] = city.get(i).getName().split("\\|")[0];
            }
            // Same two orders of range and values as in changeProvince, for the city picker.
            try {
                npCity.setMinValue(0);
                npCity.setMaxValue(size - 1);
                npCity.setWrapSelectorWheel(false);
                npCity.setDisplayedValues(cityDisplayedValues);
            } catch (Exception e) {
                npCity.setDisplayedValues(cityDisplayedValues);
                npCity.setMinValue(0);
                npCity.setMaxValue(size - 1);
                npCity.setWrapSelectorWheel(false);
            }
            // Keeps a city with the stored name and cascades from it; otherwise falls through to
            // the first city below.
            for (int i = 0; i < cityDisplayedValues.length; i++) {
                if (cityDisplayedValues[i].equals(newCityArray[2])) {
                    npCity.setValue(i);

                    divisonID[2] = Integer.parseInt(city.get(i).getName().split("\\|")[1]);

                    changeCounty(index, index2, i);
                    return;
                }
            }
            npCity.setValue(0);
            changeCounty(index, index2, npCity.getValue());
        }
    }

    /**
     * Fills the bottom level; since nothing lies below county, a match only records its ID and no
     * further refill runs.
     */
    private void changeCounty(int index, int index2, int index3) {
        if (bean.getData().get(index).getProvince().get(index2).getCity().get(index3).getCounty() != null) {
            List<CityBean.Data.County> county = bean.getData().get(index).getProvince().get(index2).getCity().get(index3).getCounty();
            int size = county.size();
            String[] countyDisplayedValues = new String[size];
            for (int i = 0; i < size; i++) {
                countyDisplayedValues[i] = county.get(i).getName().split("\\|")[0];
            }
            try {
                npCounty.setMinValue(0);
                npCounty.setMaxValue(size - 1);
                npCounty.setWrapSelectorWheel(false);
                npCounty.setDisplayedValues(countyDisplayedValues);
            } catch (Exception e) {
                npCounty.setDisplayedValues(countyDisplayedValues);
                npCounty.setMinValue(0);
                npCounty.setMaxValue(size - 1);
                npCounty.setWrapSelectorWheel(false);
            }
            for (int i = 0; i < countyDisplayedValues.length; i++) {
                if (countyDisplayedValues[i].equals(newCityArray[3])) {
                    npCounty.setValue(i);

                    divisonID[3] = Integer.parseInt(county.get(i).getName().split("\\|")[1]);
                    return;
                }
            }
            // With no stored county name among the entries, the first county is shown and
            // divisonID[3] keeps its earlier value.
            npCounty.setValue(0);
        }
    }

    /**
     * Registers this object as the value listener on all four pickers, then applies the divider
     * style and the text color from R.color.color_232323.
     */
    private void setNomal() {
        npNation.setOnValueChangedListener(this);
        npProvince.setOnValueChangedListener(this);
        npCity.setOnValueChangedListener(this);
        npCounty.setOnValueChangedListener(this);

        setNumberPickerDividerColor(npNation);
        setNumberPickerDividerColor(npProvince);
        setNumberPickerDividerColor(npCity);
        setNumberPickerDividerColor(npCounty);
        setNumberPickerTextColor(npNation, context.getResources().getColor(R.color.color_232323));
        setNumberPickerTextColor(npProvince, context.getResources().getColor(R.color.color_232323));
        setNumberPickerTextColor(npCity, context.getResources().getColor(R.color.color_232323));
        setNumberPickerTextColor(npCounty, context.getResources().getColor(R.color.color_232323));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel: {
                // Cancel closes without calling back, so the callback receives nothing.
                dialog.dismiss();
                break;
            }
            case R.id.tvSure: {
                // The dialog closes first, then the callback receives this object's own two arrays
                // rather than copies.
                dialog.dismiss();
                cityInterface.sure(newCityArray, divisonID);
                break;
            }
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Changing a level refills the levels below it. Their names and IDs follow the entries the
        // pickers then select (a same-named entry, else the first), so every list on the chosen
        // branch must be non-null and non-empty.
        switch (picker.getId()) {
            // Names and IDs below the nation are read only after changeProvince, because it may
            // move the province, city and county pickers; reading them earlier would pair the new
            // nation with old indexes.
            case R.id.npNation: {
                List<CityBean.Data> data = bean.getData();
                newCityArray[0] = data.get(npNation.getValue()).getName().split("\\|")[0];
                changeProvince(npNation.getValue());
                newCityArray[1] = data.get(npNation.getValue()).getProvince().get(npProvince.getValue()).getName().split("\\|")[0];
                newCityArray[2] = data.get(npNation.getValue()).getProvince().get(npProvince.getValue()).getCity().get(npCity.getValue()).getName().split("\\|")[0];
                newCityArray[3] = data.get(npNation.getValue()).getProvince().get(npProvince.getValue()).getCity().get(npCity.getValue()).getCounty().get(npCounty.getValue()).getName().split("\\|")[0];

                // Each ID comes from the same entry as its name, so a county "Delta|42" yields 42
                // in slot 3.
                divisonID[0] = Integer.parseInt(data.get(npNation.getValue()).getName().split("\\|")[1]);
                divisonID[1] = Integer.parseInt(data.get(npNation.getValue()).getProvince().get(npProvince.getValue()).getName().split("\\|")[1]);
                divisonID[2] = Integer.parseInt(data.get(npNation.getValue()).getProvince().get(npProvince.getValue()).getCity().get(npCity.getValue()).getName().split("\\|")[1]);
                divisonID[3] = Integer.parseInt(data.get(npNation.getValue()).getProvince().get(npProvince.getValue()).getCity().get(npCity.getValue()).getCounty().get(npCounty.getValue()).getName().split("\\|")[1]);
                break;
            }
            case R.id.npProvince: {
                // The nation is unchanged here, so only the city and county pickers are refilled
                // before their values are read.
                List<CityBean.Data.Province> province = bean.getData().get(npNation.getValue()).getProvince();
                changeCity(npNation.getValue(), npProvince.getValue());
                newCityArray[1] = province.get(npProvince.getValue()).getName().split("\\|")[0];
                newCityArray[2] = province.get(npProvince.getValue()).getCity().get(npCity.getValue()).getName().split("\\|")[0];
                newCityArray[3] = province.get(npProvince.getValue()).getCity().get(npCity.getValue()).getCounty().get(npCounty.getValue()).getName().split("\\|")[0];

                divisonID[1] = Integer.parseInt(province.get(npProvince.getValue()).getName().split("\\|")[1]);
                divisonID[2] = Integer.parseInt(province.get(npProvince.getValue()).getCity().get(npCity.getValue()).getName().split("\\|")[1]);
                divisonID[3] = Integer.parseInt(province.get(npProvince.getValue()).getCity().get(npCity.getValue()).getCounty().get(npCounty.getValue()).getName().split("\\|")[1]);
                break;
            }
            case R.id.npCity: {
                // Only the county picker is refilled; nation and province slots keep their values.
                List<CityBean.Data.City> city = bean.getData().get(npNation.getValue()).getProvince().get(npProvince.getValue()).getCity();
                changeCounty(npNation.getValue(), npProvince.getValue(), npCity.getValue());
                newCityArray[2] = city.get(npCity.getValue()).getName().split("\\|")[0];
                newCityArray[3] = city.get(npCity.getValue()).getCounty().get(npCounty.getValue()).getName().split("\\|")[0];

                divisonID[2] = Integer.parseInt(city.get(npCity.getValue()).getName().split("\\|")[1]);
                divisonID[3] = Integer.parseInt(city.get(npCity.getValue()).getCounty().get(npCounty.getValue()).getName().split("\\|")[1]);
                break;
            }
            case R.id.npCounty: {
                // Bottom level: nothing is refilled, and only slot 3 of each array changes.
                List<CityBean.Data.County> county = bean.getData().get(npNation.getValue()).getProvince().get(npProvince.getValue()).getCity().get(npCity.getValue()).getCounty();

                newCityArray[3] = county.get(npCounty.getValue()).getName().split("\\|")[0];
                divisonID[3] = Integer.parseInt(county.get(npCounty.getValue()).getName().split("\\|")[1]);

                break;
            }
        }
    }

    /**
     * Reaches the framework NumberPicker's private selection-divider fields by reflection: the
     * divider becomes a solid ColorDrawable of a fixed color, and its height becomes 1. If a field
     * name is absent on the running platform, its loop ends without any change; access errors are
     * only printed.
     */
    private void setNumberPickerDividerColor(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#333333"));
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        // A second pass over the same field list; each loop stops at its first name match.
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }

    }

    /**
     * 设置numberpicker的字体颜色
     *
     * @param numberPicker   numberpicker控件
     * @param enabledTextcolor 需要更改的文字颜色
     * @return 是否设置成功
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int enabledTextcolor) {
        // Recolors both the private paint that draws the wheel's entries and the EditText child
        // that shows the selected one, then redraws. It returns true if at least one EditText
        // child was updated. The field is looked up on the runtime class, so a NumberPicker
        // subclass finds no such field and the method returns false.
        boolean result = false;
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(enabledTextcolor);
                    ((EditText) child).setTextColor(enabledTextcolor);
                    numberPicker.invalidate();
                    result = true;
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Callback that createDialog takes: the four names and their IDs in level order nation,
     * province, city, county.
     */
    public interface ChooseCityInterfaceSure {
        void sure(String[] str, int[] divisonID);
    }

}
