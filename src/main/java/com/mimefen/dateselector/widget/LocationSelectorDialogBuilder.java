/*
 * Builds a dialog with two number pickers: a province picker fed from province_item, and a city
 * picker fed from the CITIES entry at the province picker's current index. Moving the province
 * picker swaps the city list through setValues and resets the city to its first entry. On confirm,
 * the positive button reads both displayed labels and passes a combined location string, the
 * province and the city to the listener. Each getInstance call inflates and builds a new dialog;
 * show only displays it.
 */
package com.mimefen.dateselector.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.mimefen.dateselector.R;

/**
 * A dialog of two pickers, a province from province_item and one of its cities, that hands the
 * choice to its listener when confirmed.
 */
public class LocationSelectorDialogBuilder {
    // The city arrays in the order of province_item.
    private static final int[] CITIES = {R.array.quanguo_province_item, R.array.beijin_province_item,
            R.array.tianjin_province_item, R.array.heibei_province_item, R.array.shanxi1_province_item,
            R.array.neimenggu_province_item, R.array.liaoning_province_item, R.array.jilin_province_item,
            R.array.heilongjiang_province_item, R.array.shanghai_province_item, R.array.jiangsu_province_item,
            R.array.zhejiang_province_item, R.array.anhui_province_item, R.array.fujian_province_item,
            R.array.jiangxi_province_item, R.array.shandong_province_item, R.array.henan_province_item,
            R.array.hubei_province_item, R.array.hunan_province_item, R.array.guangdong_province_item,
            R.array.guangxi_province_item, R.array.hainan_province_item, R.array.chongqing_province_item,
            R.array.sichuan_province_item, R.array.guizhou_province_item, R.array.yunnan_province_item,
            R.array.xizang_province_item, R.array.shanxi2_province_item, R.array.gansu_province_item,
            R.array.qinghai_province_item, R.array.ningxia_province_item, R.array.xinjiang_province_item,
            R.array.taiwan_province_item, R.array.hongkong_province_item, R.array.aomen_province_item};

    /**
     * Built once in the constructor; show reuses this same instance each time.
     */
    private final AlertDialog dialog;
    /**
     * Read only when the positive button is clicked, so it may be set at any point before the user
     * confirms.
     */
    private OnSaveLocationLister onSaveLocationLister;

    public interface OnSaveLocationLister {
        void onSaveLocation(String location, String province, String city);
    }

    private LocationSelectorDialogBuilder(Context context) {
        final Resources res = context.getResources();
        View view = LayoutInflater.from(context).inflate(R.layout.location_selector_dialog_layout, null);
        final NumberPicker province = (NumberPicker) view.findViewById(R.id.wv_province);
        final NumberPicker city = (NumberPicker) view.findViewById(R.id.wv_city);
        setValues(province, res.getStringArray(R.array.province_item));
        // The province picker starts at index 0, so the city list starts as CITIES[0] to match it.
        setValues(city, res.getStringArray(CITIES[0]));
        province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal indexes CITIES directly, so CITIES must hold one entry per province_item
                // entry, in the same order.
                setValues(city, res.getStringArray(CITIES[newVal]));
            }
        });
        dialog = new AlertDialog.Builder(context).setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Both pickers use a minimum of 0, so getValue() is the index into the
                        // displayed labels.
                        String p = province.getDisplayedValues()[province.getValue()];
                        String c = city.getDisplayedValues()[city.getValue()];
                        // Equal labels are sent once; otherwise the province and city are joined,
                        // e.g. province 山东省 with city 青岛 gives 山东省青岛.
                        onSaveLocationLister.onSaveLocation(p.equals(c) ? p : p + c, p, c);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    /**
     * Creates a new builder and dialog each time; nothing is cached between calls.
     */
    public static LocationSelectorDialogBuilder getInstance(Context context) {
        return new LocationSelectorDialogBuilder(context);
    }

    public void setOnSaveLocationLister(OnSaveLocationLister onSaveLocationLister) {
        this.onSaveLocationLister = onSaveLocationLister;
    }

    public void show() {
        dialog.show();
    }

    private static void setValues(NumberPicker picker, String[] values) {
        // Clears the old labels first, so the picker never pairs an old, shorter label array with
        // a wider range while min and max change.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // values must not be empty: an empty array would ask for a max of -1.
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // Returns to the first entry, so the value is always a valid index into the new labels.
        picker.setValue(0);
    }
}
