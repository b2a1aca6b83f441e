/*
 * Renders a card that shows the user's prediction points as a donut chart of earned against lost
 * points. onCreateView puts the inflated layout inside the CardView that the base class supplies,
 * looks up the views, then reads a ChartData from the arguments. If that data has more than zero
 * points, populateData fills in and shows the chart; otherwise showPlaceHolders hides the chart
 * and shows a gray donut with a no-result title. initView must run before either branch, because
 * both use the fields it assigns.
 */
package com.lorredex.navad.main.cards;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.common.base.BaseFragment;
import com.lorredex.navad.data.model.ChartData;
import com.lorredex.navad.widget.CustomTextView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public class PieChartFragment extends BaseFragment {

	private PieChart pieChart;
	private View view;
	private CustomTextView totalPoint;
	private CustomTextView chartTitle;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The base class supplies the CardView frame. The card layout is inflated with
		// attachToRoot false so it gets the card's layout params, then added by hand, and only
		// when the frame exists.
		CardView v = (CardView) super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.fragment_pie_chart, v, false);
		if (v != null) v.addView(view);

		initView();

		// The arguments must carry key_chartdata. A missing ChartData, or one with zero points,
		// falls through to the placeholder.
		ChartData data = (ChartData) getArguments().getSerializable("key_chartdata");

		if (data != null && data.getPoints() > 0) populateData(data);
		else showPlaceHolders();

		return v;
	}

	private void initView() {
		pieChart = view.findViewById(R.id.chart);

		totalPoint = view.findViewById(R.id.total_point);
		chartTitle = view.findViewById(R.id.chart_title);
	}

	/**
	 * Shows the chart area and fills it: one or two slices, a fixed two-entry legend and the text
	 * styling, then redraws.
	 */
	private void populateData(ChartData chartData) {
		// The total_points string is a format pattern that takes the point count. bringToFront
		// keeps this text drawn above the chart in their shared parent.
		totalPoint.setText(String.format(getString(R.string.total_points), chartData.getPoints()));
		totalPoint.bringToFront();

		chartTitle.setText(getString(R.string.my_predictions));

		view.findViewById(R.id.chart_layout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.gray_donut).setVisibility(View.GONE);

		ArrayList<PieEntry> entries = new ArrayList<>();

		// colors is kept parallel to entries: the color at index i paints slice i, so each slice
		// and its color must be added together.
		List<LegendEntry> customEntries = new ArrayList<>();
		ArrayList<Integer> colors = new ArrayList<>();

		LegendEntry entryE = new LegendEntry();
		entryE.label = getString(R.string.earned_points);
		entryE.formColor = getContext().getResources().getColor(R.color.earned_point_color);

		LegendEntry entryL = new LegendEntry();
		entryL.label = getString(R.string.lost_points);
		entryL.formColor = getContext().getResources().getColor(R.color.lost_point_color);

		// The legend is custom and always lists both earned and lost, even when the earned slice
		// is left out.
		customEntries.add(entryE);
		customEntries.add(entryL);

		// the earned slice is only drawn when there is something earned
		if (chartData.getEarned() > 0) {
			PieEntry earnedSlice = new PieEntry(chartData.getEarned());
			entries.add(earnedSlice);
			colors.add(entryE.formColor);
		}

		// The lost slice is always added, so the chart has at least one slice. With earned 0 and
		// lost 7, the chart is one full circle showing 7.
		PieEntry lostSlice = new PieEntry(chartData.getLost());
		entries.add(lostSlice);
		colors.add(entryL.formColor);

		PieDataSet dataSet = new PieDataSet(entries, "");
		dataSet.setSliceSpace(2f);
		dataSet.setIconsOffset(new MPPointF(0, 20));
		dataSet.setSelectionShift(5f);
		dataSet.setColors(colors);

		Typeface typeFace = NavadApplication.getInstance().getNormalTypeFace();

		Legend legend = pieChart.getLegend();
		legend.setEnabled(true);
		legend.setTypeface(typeFace);

		legend.setTextColor(getResources().getColor(R.color.category_txt));
		legend.setTextSize(11);
		legend.setXEntrySpace(20);
		legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
		legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		legend.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
		legend.setForm(Legend.LegendForm.CIRCLE);
		legend.setCustom(customEntries);
		legend.setFormToTextSpace(6);

		Description description = new Description();
		description.setText("");
		pieChart.setDescription(description);

		PieData pieData = new PieData(dataSet);
		// Zero decimal places, so a slice value of 12.0 is drawn as 12.
		pieData.setValueFormatter(new DefaultValueFormatter(0));
		pieData.setValueTextSize(11);
		pieData.setHighlightEnabled(true);
		pieData.setValueTextColor(Color.WHITE);
		pieData.setDrawValues(true);
		pieData.setValueTypeface(typeFace);

		pieChart.setData(pieData);
		pieChart.setDrawEntryLabels(true);
		pieChart.setEntryLabelTypeface(typeFace);
		pieChart.setRotationEnabled(false);

		pieChart.setLeft(10);
		pieChart.setRight(10);

		// Clears any selected slice, so invalidate redraws the new data with nothing highlighted.
		pieChart.highlightValues(null);
		pieChart.invalidate();
	}

	/**
	 * Used when there is no ChartData or its points are not above zero. It hides the chart layout
	 * and shows the gray donut instead.
	 */
	private void showPlaceHolders() {
		chartTitle.setText(getString(R.string.no_match_finished));
		view.findViewById(R.id.chart_layout).setVisibility(View.GONE);
		view.findViewById(R.id.gray_donut).setVisibility(View.VISIBLE);
	}
}
