/*
 * Shows one item's title, update date, indented content, a grid of its photos and a line chart of
 * its price history. onCreate reads the "item" extra and, when it is present, runs initView,
 * setChart and getData in that order. setChart must assign chart before getData's callback uses
 * it. Each photo path is loaded from APIs.HOST plus the path, and tapping a photo opens
 * ShowImageActivity with that same URL. The price callback turns a non-empty list into LineData
 * through setupDayChart and prints any exception from that step.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.squareup.picasso.Picasso;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.YHQItem;
import com.jalleto.earthnanny.data.model.YHQPrice;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.util.SimpleIon;

import java.util.ArrayList;
import java.util.List;

public class YHQItemActivity extends BaseActivity {

    private YHQItem yhqItem;
    /**
     * The price callback replaces this list.
     */
    private List<YHQPrice> yhqPriceList = new ArrayList<>();

    private LineChart chart;
    private GridView gridView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        yhqItem = (YHQItem) getIntent().getSerializableExtra("item");
        setContentView(R.layout.activity_line_chart);
        // The order matters, because getData's callback draws into the chart that setChart looks
        // up.
        if (yhqItem != null) {
            initView();
            setChart();
            getData();
        }
    }

    // item 界面处理
    private void initView() {

        ((TextView) findViewById(R.id.title)).setText(yhqItem.iTitle);
        ((TextView) findViewById(R.id.time)).setText("更新时间：" + yhqItem.iModDt.substring(0, 10));
        ((TextView) findViewById(R.id.content)).setText("　　" + yhqItem.iContent);

        gridView = (GridView) findViewById(R.id.gridview);

        // iPhotots holds ";"-separated server-relative paths. For example, "a.jpg;b.jpg;" gives 2
        // cells because Java drops trailing empty strings, and "" gives none.
        final String[] ss = yhqItem.iPhotots.isEmpty() ? new String[0] : yhqItem.iPhotots.split(";");

        // The adapter reads the final ss array, which is fixed once initView runs.
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return ss.length;
            }

            @Override
            public Object getItem(int position) {
                return ss[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A view is inflated only when there is none to recycle, and with a null root
                    // its layout parameters are dropped.
                    convertView = LayoutInflater.from(YHQItemActivity.this).inflate(R.layout.item_grid_yhq2, null);
                }
                // The image is requested on every bind. test_1 serves as both the placeholder and
                // the error image, and fit() sizes the image to the ImageView.
                Picasso.with(YHQItemActivity.this).load(APIs.HOST + ss[position]).placeholder(R.mipmap.test_1).error(R.mipmap.test_1).fit().into((ImageView) convertView.findViewById(R.id.imageview));
                return convertView;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(YHQItemActivity.this, ShowImageActivity.class);
                // This is the same URL the grid cell loads, so the full-screen view shows the same
                // file.
                intent.putExtra("url", APIs.HOST + ss[position]);
                startActivity(intent);

            }
        });


    }

    private void setChart() {

        chart = (LineChart) findViewById(R.id.chart);

        chart.setDrawGridBackground(false);

        // An empty description means no description text is drawn on the chart.
        chart.setDescription("");

        // 获取到X轴对象
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 设置x轴的显示位置
        xAxis.setDrawGridLines(false); // 不显示网格线
        xAxis.setDrawAxisLine(true); // 绘制轴线
        xAxis.setTextColor(Color.BLACK); // 设置刻度文字颜色

        // 设置左侧竖坐标
        YAxis leftAxis = chart.getAxisLeft();
        // Both Y axes use 5 labels, but only the left axis draws grid lines.
        leftAxis.setLabelCount(5);
        leftAxis.setTextColor(Color.BLACK); // 设置刻度文字颜色

        // 设置右侧竖坐标
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setLabelCount(5);
        rightAxis.setDrawGridLines(false);
        rightAxis.setTextColor(Color.BLACK); // 设置刻度文字颜色

        // The chart starts with no data and shows its empty state until the price request returns.
        chart.setData(null);

    }


    private void getData() {
        Builders.Any.B builder = Ion.with(this).load(APIs.yhqpriceGet + yhqItem.iProId);
        SimpleIon.createRequestFuture(this, builder
                .as(new TypeToken<DataResult<YHQPrice>>() {
                }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {

                yhqPriceList = (List<YHQPrice>) object;

                // A failure inside setupDayChart skips setData, so the chart keeps its empty
                // state. Examples are a Price that will not parse or a pubDt shorter than 10
                // characters.
                try {
                    if (yhqPriceList.isEmpty()) {
                        Toast.makeText(YHQItemActivity.this, "当前暂无相关数据", Toast.LENGTH_SHORT).show();
                    } else {
                        chart.setData(setupDayChart(yhqPriceList));
                        // The line is drawn along the x direction over 750 ms.
                        chart.animateX(750); // 立即执行动画
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Builds a single dataset with one point per price, in list order. The x labels come from the
     * same list, so entry i and label i describe the same record.
     */
    private LineData setupDayChart(List<YHQPrice> yaoTongCharts) throws Exception {

        int size = yaoTongCharts.size();

        ArrayList<Entry> values1 = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Price is a string scaled down by 10, so "125" plots as 12.5. A non-numeric value
            // throws NumberFormatException.
            float price = Float.valueOf(yaoTongCharts.get(i).Price) / 10;
            // In this Entry form the first argument is the value and the second is the x index.
            values1.add(new Entry(price, i));
        }

        LineDataSet lineDataSet = new LineDataSet(values1, "价格");
        lineDataSet.setLineWidth(2.5f);
        lineDataSet.setCircleSize(4.5f);
        lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
        lineDataSet.setDrawValues(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);

        List<String> days = new ArrayList<>();
        for (int i = 0; i < yaoTongCharts.size(); i++) {
            // Each label takes the first 10 characters of pubDt, the same cut that is applied to
            // iModDt for the header.
            days.add(yaoTongCharts.get(i).pubDt.substring(0, 10));
        }

        // The labels list gives the x-axis entries, indexed like the entries in values1.
        LineData lineData = new LineData(days, dataSets);

        return lineData;
    }


}
