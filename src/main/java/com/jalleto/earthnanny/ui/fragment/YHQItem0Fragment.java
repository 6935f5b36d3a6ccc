/*
 * Plots a price history passed in the fragment arguments as a line chart. onViewCreated reads the
 * list stored under price, binds the chart and calls initChart, which styles the axes and then
 * builds the data with setupDayChart. Each record becomes one point, labelled with its date.
 */
package com.jalleto.earthnanny.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.model.YHQPrice;
import com.jalleto.earthnanny.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class YHQItem0Fragment extends BaseFragment {
    private LineChart chart;
    private List<YHQPrice> yhqPriceList=new ArrayList<>();
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold a serializable list of YHQPrice under the key price; it replaces
        // the empty default list.
        yhqPriceList= (List<YHQPrice>) getArguments().getSerializable("price");
        chart=(LineChart) view.findViewById(R.id.chart);
        initChart();

    }

    private void initChart(){
        chart.setDrawGridBackground(false);
        chart.setDescription("");

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(Color.BLACK);


        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setLabelCount(5);
        leftAxis.setTextColor(Color.BLACK);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setLabelCount(5);
        rightAxis.setDrawGridLines(false);
        rightAxis.setTextColor(Color.BLACK);

        // A malformed price or a date shorter than ten characters throws here; the exception is
        // only printed, so the chart stays without data instead of crashing.
        try {
            chart.setData(setupDayChart(yhqPriceList));
            chart.animateX(750);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_yhqitem0,container,false);
        }

    private LineData setupDayChart(List<YHQPrice> yaoTongCharts) throws Exception{
         int count=yaoTongCharts.size();   //动态获取量
        ArrayList<Entry> e1 = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The price is divided by 10 for display, so 125 becomes 12.5; the list index is the
            // point's x position.
            float price = Float.valueOf(yaoTongCharts.get(i).Price)/10;
            e1.add(new Entry(price,i));
        }
        LineDataSet d1 = new LineDataSet(e1, "价格");
        d1.setLineWidth(2.5f);
        d1.setCircleSize(4.5f);
        d1.setHighLightColor(Color.rgb(244, 117, 117));
        d1.setDrawValues(false);
        ArrayList<LineDataSet> sets = new ArrayList<>();
        sets.add(d1);
        List<String> days=new ArrayList<>();
        for (int i = 0; i <yaoTongCharts.size(); i++) {
            // Each label keeps the first ten characters of pubDt, giving one label per point
            // index.
            days.add(yaoTongCharts.get(i).pubDt.substring(0,10));
        }
        LineData cd = new LineData(days,sets);
        return cd;
    }
    }
