/*
 * Collects the query for sold records. A brand or series is picked through CarBrandActivity for a
 * result, and a license year and month are picked in a date dialog trimmed to those two columns.
 * The choices are kept in fields and shown in brandView and dateView. The submit button requires a
 * brand or series id and reads the license time back from dateView's text. It then opens
 * SoldListActivity with all values in a bundle, under the keys that activity reads.
 */
package com.galtanex.app.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.base.BaseActivity;
import com.galtanex.app.entity.TagBean;
import com.galtanex.app.util.ToastUtils;

import java.util.Calendar;

/**
 * 成交记录查询条件设置
 */
public class SoldSettingActivity extends BaseActivity {

    /**
     * Last date chosen in the dialog; month is zero-based, as DatePicker reports it.
     */
    int year;
    int month;
    int day;

    TextView brandView;
    TextView dateView;
    DatePickerDialog dateDialog;
    private String brandId;// 品牌id
    private String seriesId;// 车系id
    /**
     * A final field with a constant value, so it can serve as a case label in onActivityResult.
     */
    private final int brandRequestCode = 1;
    private String licenseTime;
    private String brandName;
    private String seriesName;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_sold_setting;
    }

    @Override
    protected void initContent() {
        super.initContent();
        setTitleText("输入查询条件");
        brandView = (TextView) findViewById(R.id.tv_car_brand);
        dateView = (TextView) findViewById(R.id.tv_date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case brandRequestCode:
                if (resultCode == RESULT_OK) {
                    // 品牌/车系选择
                    TagBean brandTag = (TagBean) data.getSerializableExtra("brand_id");
                    TagBean seriesTag = (TagBean) data.getSerializableExtra("series_id");
                    brandId = brandTag.getTagValue();
                    brandName = brandTag.getTagName();
                    seriesId = seriesTag.getTagValue();
                    seriesName = seriesTag.getTagName();
                    // Shows the more specific series name when one was chosen, otherwise the brand
                    // name.
                    brandView.setText(TextUtils.isEmpty(seriesName) ? brandName : seriesName);
                }

                break;

            default:
                break;
        }

    }

    /**
     * These fields are evaluated once when the activity object is created. Each dialog therefore
     * opens at that moment's date, not at the last date chosen.
     */
    final Calendar c = Calendar.getInstance();
    int currentYear = c.get(Calendar.YEAR);
    int currentMonth = c.get(Calendar.MONTH);
    int currentDay = c.get(Calendar.DAY_OF_MONTH);
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int y, int m, int d) {
            year = y;
            month = m;
            day = d;
            // DatePicker months run 0 to 11, so month + 1 is padded to two digits; a month value
            // of 4 gives a year followed by -05. SoldListActivity later splits this text on '-'.
            dateView.setText(new StringBuffer().append(year).append("-").append(String.format("%02d", (month + 1))));
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //点击品牌布局
            case R.id.layout_brand://选择品牌
                startPageForResult(CarBrandActivity.class, brandRequestCode);
                break;

            //点击日期布局
            case R.id.layout_date:
                //弹出只有年月的选择框
                dateDialog = new DatePickerDialog(new ContextThemeWrapper(this, R.style.DateDialog), dateListener, currentYear, currentMonth, currentDay) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        Context context = getContext();
                        // Looks up the platform's own picker views by resource name; when a lookup
                        // yields no view, that step is skipped and the dialog keeps its layout.
                        LinearLayout pickersLayout = (LinearLayout) findViewById(context.getResources().getIdentifier("android:id/pickers", null, null));
                        if (pickersLayout != null) {
                            NumberPicker monthSpinner = (NumberPicker) findViewById(context.getResources().getIdentifier("android:id/month", null, null));
                            NumberPicker yearSpinner = (NumberPicker) findViewById(context.getResources().getIdentifier("android:id/year", null, null));
                            // Rebuilding the row puts the year column before the month column.
                            pickersLayout.removeAllViews();
                            if (yearSpinner != null)
                                pickersLayout.addView(yearSpinner);
                            if (monthSpinner != null)
                                pickersLayout.addView(monthSpinner);
                        }
                        //隐藏日
                        View daySpinner = findViewById(context.getResources().getIdentifier("android:id/day", null, null));
                        if (daySpinner != null) {
                            daySpinner.setVisibility(View.GONE);
                        }
                    }
                };
                dateDialog.setTitle("请选择上牌时间");
                dateDialog.show();

                break;

            //点击查询按钮
            case R.id.btn_submit:
                //车型未选，提示请选择
                if (TextUtils.isEmpty(brandId) && TextUtils.isEmpty(seriesId)) {
                    ToastUtils.showMessage("请选择车型");
                    break;
                }
                // Taken from the displayed text, so it is whatever the view shows if no date was
                // picked.
                licenseTime = dateView.getText().toString().trim();
                Bundle bundle = new Bundle();
                bundle.putString("brand_id", brandId);
                bundle.putString("series_id", seriesId);
                bundle.putString("brand_name", brandName);
                bundle.putString("series_name", seriesName);
                bundle.putString("license_time", licenseTime);
                startPageWithBundle(SoldListActivity.class, bundle);

                break;
        }
    }
}
