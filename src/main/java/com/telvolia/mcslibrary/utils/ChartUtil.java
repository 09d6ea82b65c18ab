/*
 * Builds and styles MPAndroidChart line and scatter charts from rows of string maps. The init
 * methods give a chart a fixed look and return it: no border, grid background, left axis only, x
 * axis at the bottom, a larger black legend and a one-second animation along x. The get methods
 * turn rows into chart data, reading an x label under key X and a numeric y value under key Y from
 * each row. When a grouping key is given, rows are split into one data set per distinct group
 * value. All sets share one deduplicated x label list and take their colors in turn from an
 * eight-entry palette.
 */
package com.telvolia.mcslibrary.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChartUtil {

    //折线图
    //折线图实例化
    public static LineChart initLineChart(LineChart lineChart, String description){
        lineChart.setDrawBorders(false);
        lineChart.setDescription(description);
        //没有数据的时候的显示的字符串
        lineChart.setNoDataTextDescription("没有数据");
        //网格背景
        lineChart.setDrawGridBackground(true);
        //关闭右侧边
        lineChart.getAxisRight().setEnabled(false);
        //x轴显示底部
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置数据标识文字样式
        Legend legend = lineChart.getLegend();
        legend.setFormSize(18f);
        legend.setTextColor(Color.BLACK);
        //从x轴进入的动画
        lineChart.animateX(1000);
        // Returns the same instance that was passed in, so calls can be chained. No data is set
        // here; the caller still supplies it, for example from getLineData.
        return lineChart;
    }

    //获取数据类型
    public static LineData getLineData(List<Map<String, String>> list, String X , String Y, String description){

        // With no grouping key, the rows form a single unnamed line with one point per row, in
        // list order. Otherwise, rows are split by the value found under the key named by
        // description.
        if(description == null || description.equals("")){
            //x轴数据
            ArrayList<String> x = new ArrayList<>();
            //y轴数据
            ArrayList<Entry> y = new ArrayList<>();
            for(int i = 0; i < list.size(); i++){
                x.add(list.get(i).get(X));
                // Entry takes the y value and then the x index. The index is the row position, so
                // x labels may repeat. Float.parseFloat throws on a null or non-numeric Y value,
                // which aborts the whole build.
                y.add(new Entry(Float.parseFloat(list.get(i).get(Y)), i));
            }
            //代表一条折线图的数据集合
            LineDataSet lineDataSet = new LineDataSet(y, "");
            //设置折线宽度
            lineDataSet.setLineWidth(3);
            //设置顶点大小
            lineDataSet.setCircleSize(5);
            //用y轴的集合来设置参数
            lineDataSet.setColor(ChartUtil.colors[0]);
            lineDataSet.setCircleColor(ChartUtil.colors[0]);
            lineDataSet.setHighLightColor(ChartUtil.colors[0]);
            //保存折线图样式
            LineData lineData = new LineData(x, lineDataSet);
            return lineData;
        }
        else{
            Set<String> set = new HashSet<>();
            ArrayList<String> x = new ArrayList<>();
            for(int i =0; i< list.size(); i++){
                // One pass collects the distinct group values and the x labels in first-seen
                // order. For example, rows (Jan,A,3), (Jan,B,5) and (Feb,A,4) give x = [Jan, Feb]
                // and groups {A, B}.
                set.add(list.get(i).get(description));
                if(!x.contains(list.get(i).get(X)))
                    x.add(list.get(i).get(X));
            }
           ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
            // HashSet iteration order is not defined, so the order of the lines, and the palette
            // color each one gets, need not follow input order.
            Iterator<String> iter = set.iterator();
            int color = 0;

            while(iter.hasNext()){
                String Description = iter.next();
                // y轴数据
                ArrayList<Entry> y = new ArrayList<>();
                for(int i = 0; i < list.size(); i++){
                    for(int j = 0; j < x.size(); j++){
                        // For each row in the current group, the position of its x label in x
                        // becomes the point's x index. With the example above, A yields (3,0) and
                        // (4,1), and B yields (5,0). Two rows with the same group and label both
                        // add a point at that index.
                        if(TextUtils.equals(list.get(i).get(description), Description) && TextUtils.equals(list.get(i).get(X), x.get(j))){
                            y.add(new Entry(Float.parseFloat(list.get(i).get(Y)), j));
                            break;
                        }
                    }
                }


                //代表一条折线图的单条线样式
                LineDataSet lineDataSet = new LineDataSet(y, Description);

                //设置折线宽度
                lineDataSet.setLineWidth(3);
                //设置顶点大小
                lineDataSet.setCircleSize(5);
                //用y轴的集合来设置参数
                lineDataSet.setColor(ChartUtil.colors[color % 8]);
                //设置颜色
                lineDataSet.setCircleColor(ChartUtil.colors[color % 8]);
                //设置高监亮显示
                lineDataSet.setHighLightColor(ChartUtil.colors[color % 8]);
                //y轴线条列表集合的添加
                lineDataSets.add(lineDataSet);
                // The palette has 8 entries and is indexed with color % 8, so the ninth group
                // wraps back to colors[0] and the tenth gets colors[1].
                color++;
            }
//          代表一条折线图的数据集合 保存单条线样式
            LineData lineData = new LineData(x, lineDataSets);

            return lineData;
        }

    }

    //散点图
    //散点图实例化
    public static ScatterChart initScatterChart(ScatterChart scatterChart, String description) {
        scatterChart.setDrawBorders(false);
        scatterChart.setDescription(description);
        //没有数据的时候的显示的字符串
        scatterChart.setNoDataTextDescription("没有数据");
        //网格背景
        scatterChart.setDrawGridBackground(true);
        //关闭右侧边
        scatterChart.getAxisRight().setEnabled(false);
        //x轴显示底部
        scatterChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置数据标识文字样式
        Legend legend = scatterChart.getLegend();
        legend.setFormSize(18f);
        legend.setTextColor(Color.BLACK);
        //从x轴进入的动画
        scatterChart.animateX(1000);
        return scatterChart;
    }

    //获取数据类型
    public static ScatterData getScatterData(List<Map<String, String>> list, String X , String Y, String description){

        // Mirrors getLineData row for row and builds the same x labels and indices. Only the
        // styling differs: each set gets just a point color and a highlight color.
        if(description == null || description.equals("")){
            //x轴数据
            ArrayList<String> x = new ArrayList<>();
            //y轴数据
            ArrayList<Entry> y = new ArrayList<>();
            for(int i = 0; i < list.size(); i++){
                x.add(list.get(i).get(X));
                y.add(new Entry(Float.parseFloat(list.get(i).get(Y)), i));
            }
            //代表一组散点图的数据集合
            ScatterDataSet scatterDataSet = new ScatterDataSet(y, "");
            //用y轴的集合来设置参数
            scatterDataSet.setColor(ChartUtil.colors[0]);
            scatterDataSet.setHighLightColor(ChartUtil.colors[0]);
            //保存散点图样式
            ScatterData scatterData = new ScatterData(x, scatterDataSet);
            return scatterData;
        }
        else{
            Set<String> set = new HashSet<>();
            ArrayList<String> x = new ArrayList<>();
            for(int i =0; i< list.size(); i++){
                set.add(list.get(i).get(description));
                if(!x.contains(list.get(i).get(X)))
                    x.add(list.get(i).get(X));
            }
            ArrayList<ScatterDataSet> scatterDataSets = new ArrayList<>();
            Iterator<String> iter = set.iterator();
            int color = 0;

            while(iter.hasNext()){
                String Description = iter.next();
                // y轴数据
                ArrayList<Entry> y = new ArrayList<>();
                for(int i = 0; i < list.size(); i++){
                    for(int j = 0; j < x.size(); j++){
                        // Same lookup as in the line version: the x index is the position of the
                        // row's label in the deduplicated x list, so it is independent of row
                        // order.
                        if(TextUtils.equals(list.get(i).get(description), Description) && TextUtils.equals(list.get(i).get(X), x.get(j))){
                            y.add(new Entry(Float.parseFloat(list.get(i).get(Y)), j));
                            break;
                        }
                    }
                }


                //代表一组散点图的单组样式
                ScatterDataSet scatterDataSet = new ScatterDataSet(y, Description);
                //用y轴的集合来设置参数
                scatterDataSet.setColor(ChartUtil.colors[color % 8]);
                //设置高监亮显示
                scatterDataSet.setHighLightColor(ChartUtil.colors[color % 8]);
                //y轴数据列表集合的添加
                scatterDataSets.add(scatterDataSet);
                color++;
            }
//          代表散点图的数据集合 保存各组样式
            ScatterData scatterData = new ScatterData(x, scatterDataSets);

            return scatterData;
        }

    }

    /**
     * Colors containing all the colors used.
     */
    private static int[] colors = new int[] {
            Color.RED,
            Color.YELLOW,
            Color.GREEN,
            Color.BLUE,
            Color.CYAN,
            Color.MAGENTA,
            Color.BLACK,
            Color.GRAY
    };
}
