/*
 * Shows one navigation device's driving statistics as a bar chart with total and average figures.
 * The user switches between three tabs (distance, driving time, average speed) and a week, month
 * or year period. Startup runs a background command for the device list; its success picks the
 * first device and selects the left tab, which forces a week request. Each tab or period change,
 * or arrow step, sets indexDate and calls requestData, which clears the display and starts one
 * Command whose result fills a shared list field. onSuccess matches the finished command by
 * reference, fills the summary texts, bins the list into rows and hands them to setChartData;
 * onFail offers to rerun that command.
 */
package com.solronix.safetycoin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solronix.common.CalendarUtils;
import com.solronix.common.Utils;
import com.solronix.fineremocon.view.CustomPopup;
import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.SafetyCoinActivityGroup;
import com.solronix.finewifiremocon.model.connect.NaviInfo;
import com.solronix.finewifiremocon.model.connect.NaviInfoFacade;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinAvgSpeed;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinAvgSpeedFacade;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinDriveDistance;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinDriveDistanceFacade;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinDriveDuration;
import com.solronix.finewifiremocon.model.safecoin.SafeCoinDriveDurationFacade;
import com.solronix.network.Command;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;

/**
 * Listens to its own buttons through onClick and to every Command it starts through onSuccess and
 * onFail, which tell commands apart by comparing them by reference against the four command
 * fields.
 */
public class DriveStatisticsActivity extends Activity implements View.OnClickListener, Command.CommandListener {

	/**
	 * Devices returned for this phone's MAC address; only the first entry is ever used.
	 */
	protected ArrayList<NaviInfo> naviInfoList;
	/**
	 * Device whose tid is sent with every statistics request; while it is null, onClick ignores
	 * every button except back.
	 */
	private NaviInfo naviInfo;
	/**
	 * Result lists assigned by the background commands and read in onSuccess; each request
	 * replaces its list instead of adding to it.
	 */
	protected LinkedList<SafeCoinDriveDistance> distanceList;
	protected LinkedList<SafeCoinAvgSpeed> avgSpeedList;
	protected LinkedList<SafeCoinDriveDuration> durationList;

	private View cellAvg;
	private TextView textTitle;
	private TextView textDate;
	private BarChart chart;
	private TextView textTotal;
	private TextView textAverage;
	private TextView labelAverage;
	private TextView labelKm2;
	private View colorLegend1;
	private View colorLegend2;
	private TextView textLegend1;
	private TextView textLegend2;

	/**
	 * Kept so onSuccess and onFail can tell which request finished; starting a new request of the
	 * same kind overwrites the field with the new command.
	 */
	private Command commandNaviInfo;
	private Command commandDriveDistance;
	private Command commandAvgSpeed;
	private Command commandDriveDuration;

	/**
	 * Anchor date for the shown week, month or year. selectDuration resets it to now, prevDuration
	 * moves it back without limit, and nextDuration refuses to move it past the current time.
	 */
	private Date indexDate = new Date();

	/**
	 * Puts the title into the intent as an extra, but initView takes the title from the activity
	 * group's shared bundle, not from this intent.
	 */
	public static Intent getIntent(Context c, String title) {
		Intent i = new Intent(c, DriveStatisticsActivity.class);
		i.putExtra("title", title);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.drive_distance_activity);
		// Distance list starts empty, so it is non-null before any distance request has returned.
		distanceList = new LinkedList<SafeCoinDriveDistance>();
		initView();

		// Fetches the device list in the background without a wait dialog; only its success
		// handler unlocks the buttons and triggers the first statistics request.
		commandNaviInfo = new Command(getParent()) {
			@Override
			public void doAction(Bundle b) throws NetworkException, JSONException {
				// Looks up devices by this phone's MAC address, read through the parent activity.
				naviInfoList = NaviInfoFacade.getInstance().get(Utils.getMACAddress(DriveStatisticsActivity.this.getParent()));
			}
		}.setOnCommandListener(this).showWaitDialog(false, null).start();
	}

	/**
	 * Makes this activity the click listener for every tab, period and arrow button, caches the
	 * text and chart views and styles the chart once. It must run before any request, because
	 * requestData, onSuccess and setChartData use these fields.
	 */
	private void initView() {

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tabLeft).setOnClickListener(this);
		findViewById(R.id.tabCenter).setOnClickListener(this);
		findViewById(R.id.tabRight).setOnClickListener(this);
		findViewById(R.id.btnWeek).setOnClickListener(this);
		findViewById(R.id.btnMonth).setOnClickListener(this);
		findViewById(R.id.btnYear).setOnClickListener(this);
		findViewById(R.id.btnLeft).setOnClickListener(this);
		findViewById(R.id.btnRight).setOnClickListener(this);

		textDate = (TextView) findViewById(R.id.textDate);

		cellAvg = findViewById(R.id.cellAvg);
		textTitle = (TextView) findViewById(R.id.textTitle);

		// The title comes from the activity group's shared bundle, so the layout's own text stays
		// when that bundle is null.
		Bundle b = SafetyCoinActivityGroup.instance.data;
		if (b != null) {
			textTitle.setText(b.getString("title"));
		}

		textLegend1 = (TextView) findViewById(R.id.textLegend1);
		textLegend2 = (TextView) findViewById(R.id.textLegend2);
		colorLegend1 = findViewById(R.id.colorLegend1);
		colorLegend2 = findViewById(R.id.colorLegend2);
		textTotal = (TextView) findViewById(R.id.textTotal);
		textAverage = (TextView) findViewById(R.id.textAverage);
		labelAverage = (TextView) findViewById(R.id.labelAverage);
		labelKm2 = (TextView) findViewById(R.id.labelKm2);

		chart = (BarChart) findViewById(R.id.chart1);
		initChart();
	}

	/**
	 * Turns one row per x label into bar entries. On the speed tab each row becomes two
	 * side-by-side bars in two data sets; otherwise it becomes one stacked bar whose two segments
	 * are the two road types. xValues and values must be the same length, each row needs at least
	 * two items, and yValues gives the two legend names. For example, a week of distance rows
	 * yields 7 labels and 7 two-part stacked bars.
	 */
	private void setChartData(String[] xValues, String[] yValues, float[][] values) {
		// Null labels or rows show a no-driving-data toast and leave the chart as requestData
		// cleared it.
		if (xValues == null || values == null) {
			Toast.makeText(getApplicationContext(), "서버에 등록된 주행 정보가 없습니다.", Toast.LENGTH_SHORT).show();
			return;
		}

		ArrayList<String> x = new ArrayList<String>();

		for (String s : xValues) {
			x.add(s);
		}

		// The on-screen legend uses these text views because the chart's own legend is turned off
		// in initChart.
		textLegend1.setText(yValues[0]);
		textLegend2.setText(yValues[1]);

		// Average speeds of the two road types can't be added together, so this tab draws grouped
		// bars instead of a stack.
		if (getCurrentTab() == R.id.tabRight) {
			ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
			ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();
			int i = 0;
			for (float[] t : values) {
				// BarEntry takes the value first and the x index second; the shared counter i
				// keeps each pair on the same x slot in both sets.
				yVals1.add(new BarEntry(t[0], i));
				yVals2.add(new BarEntry(t[1], i));
				i++;
			}

			BarDataSet set1 = new BarDataSet(yVals1, "");
			set1.setColor(Color.rgb(0xea, 0x79, 0x07));

			BarDataSet set2 = new BarDataSet(yVals2, "");
			set2.setColor(Color.rgb(0xb6, 0x1e, 0x26));

			ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
			dataSets.add(set1);
			dataSets.add(set2);

			BarData data = new BarData(x, dataSets);
			// An empty formatter hides the value label drawn on each bar.
			data.setValueFormatter(new ValueFormatter() {
				@Override
				public String getFormattedValue(float value) {
					return "";
				}
			});
			chart.setData(data);
		} else {
			ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
			int i = 0;
			for (float[] t : values) {
				// Passing the whole float array makes a stacked entry, with segment 0 for the
				// first road type and segment 1 for the second.
				yVals1.add(new BarEntry(t, i));
				i++;
			}

			BarDataSet set1 = new BarDataSet(yVals1, "");
			set1.setColors(new int[] { Color.rgb(0xea, 0x79, 0x07), Color.rgb(0xb6, 0x1e, 0x26) });
			// Stack labels give each segment its road-type name, in the same order as the colors
			// above.
			set1.setStackLabels(yValues);
			set1.setBarSpacePercent(30);

			ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
			dataSets.add(set1);

			BarData data = new BarData(x, dataSets);
			data.setValueFormatter(new ValueFormatter() {
				@Override
				public String getFormattedValue(float value) {
					return "";
				}
			});

			chart.setData(data);
		}

		// Bars grow upward over one second with an ease-in curve.
		chart.animateY(1000, Easing.EasingOption.EaseInCubic);
		chart.invalidate(); // refresh
	}

	/**
	 * Sets fixed chart styling: no scaling or pinch zoom, no grid background, no bar shadows, no
	 * right axis, an empty no-data text and a disabled legend.
	 */
	private void initChart() {
		chart.setDescription("");
		chart.setScaleEnabled(false);
		chart.setPinchZoom(false);
		chart.setDrawGridBackground(false);
		chart.setDrawBarShadow(false);
		chart.setDrawValueAboveBar(false);
		chart.getAxisRight().setEnabled(false);
		chart.setNoDataText("");

		YAxis yAxis = chart.getAxisLeft();
		yAxis.setAxisLineColor(Color.rgb(0x62, 0x15, 0x15));
		yAxis.setTextColor(Color.rgb(0x7d, 0x7d, 0x7d));
		yAxis.setGridColor(Color.rgb(0x62, 0x15, 0x15));
		// Left-axis labels are rounded to whole numbers, so 12.6 is shown as 13.
		yAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return String.format(Locale.KOREA, "%.0f", value);
			}
		});

		XAxis xAxis = chart.getXAxis();
		// A skip of 0 draws every x label; selectDuration changes this to 1 for months, so only
		// every other day is labelled.
		xAxis.setLabelsToSkip(0);
		xAxis.setAxisLineColor(Color.rgb(0x62, 0x15, 0x15));
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextColor(Color.WHITE);
		// Grid color 0 is fully transparent, which hides the vertical grid lines.
		xAxis.setGridColor(0);

		Legend l = chart.getLegend();
		l.setEnabled(false);
		l.setFormSize(10f);
		l.setFormToTextSpace(4f);
		l.setXEntrySpace(10f);
		l.setTextColor(Color.WHITE);
	}

	@Override
	public void onClick(View v) {
		// Until onSuccess has chosen a device, only back is handled, because every statistics
		// request reads naviInfo.tid.
		if (naviInfo == null && v.getId() != R.id.btn_back) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.tabLeft:
		case R.id.tabCenter:
		case R.id.tabRight:
			selectTab(v);
			break;
		case R.id.btnWeek:
		case R.id.btnMonth:
		case R.id.btnYear:
			// Passing false means tapping the already selected period does not fetch again.
			selectDuration(v.getId(), false);
			break;
		case R.id.btnLeft:
			prevDuration();
			break;
		case R.id.btnRight:
			nextDuration();
			break;
		}
	}

	/**
	 * Moves indexDate back one week, month or year, with no lower bound, then fetches again for
	 * the current tab and period.
	 */
	private void prevDuration() {
		switch (getCurrentDuration()) {
		case R.id.btnWeek:
			indexDate = CalendarUtils.getPreviousWeek(indexDate);
			break;
		case R.id.btnMonth:
			indexDate = CalendarUtils.getPreviousMonth(indexDate);
			break;
		case R.id.btnYear:
			indexDate = CalendarUtils.getPreviousYear(indexDate);
			break;
		}
		requestData(getCurrentTab(), getCurrentDuration());
	}

	/**
	 * Moves indexDate forward one period only when the new date is not after the current time;
	 * otherwise it shows a last-page toast and keeps the data already shown.
	 */
	private void nextDuration() {
		switch (getCurrentDuration()) {
		case R.id.btnWeek:
			Date date = CalendarUtils.getNextWeek(indexDate);
			if (date.after(new Date())) {
				Toast.makeText(getBaseContext(), "마지막 입니다.", Toast.LENGTH_SHORT).show();
			} else {
				indexDate = date;
				requestData(getCurrentTab(), getCurrentDuration());
			}
			break;
		case R.id.btnMonth:
			Date date1 = CalendarUtils.getNextMonth(indexDate);
			if (date1.after(new Date())) {
				Toast.makeText(getBaseContext(), "마지막 입니다.", Toast.LENGTH_SHORT).show();
			} else {
				indexDate = date1;
				requestData(getCurrentTab(), getCurrentDuration());
			}
			break;
		case R.id.btnYear:
			Date date2 = CalendarUtils.getNextYear(indexDate);
			if (date2.after(new Date())) {
				Toast.makeText(getBaseContext(), "마지막 입니다.", Toast.LENGTH_SHORT).show();
			} else {
				indexDate = date2;
				requestData(getCurrentTab(), getCurrentDuration());
			}
			break;
		}
	}

	/**
	 * The body is empty, so neither the system back key nor btn_back, which calls this method,
	 * leaves the screen from here.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Marks one tab selected and the other two unselected, rewrites the total and average labels
	 * and units for that metric, then forces a week request. Tapping the tab that is already
	 * selected does nothing.
	 */
	private void selectTab(View tab) {
		if (getCurrentTab() == tab.getId()) {
			return;
		}

		// View selection state is the only record of the current tab; getCurrentTab reads it back.
		tab.setSelected(true);
		((TextView) tab).setTextColor(Color.WHITE);

		if (tab.equals(findViewById(R.id.tabLeft))) {
			((TextView) findViewById(R.id.labelTotal)).setText("누적 주행거리");
			((TextView) findViewById(R.id.labelAverage)).setText("일 평균 주행거리");
			((TextView) findViewById(R.id.labelKm1)).setText("km");
			((TextView) findViewById(R.id.labelKm2)).setText("km");
			findViewById(R.id.tabCenter).setSelected(false);
			findViewById(R.id.tabRight).setSelected(false);
			((Button) findViewById(R.id.tabCenter)).setTextColor(getParent().getResources().getColor(R.color.color_7d7d7d));
			((Button) findViewById(R.id.tabRight)).setTextColor(getParent().getResources().getColor(R.color.color_7d7d7d));
		} else if (tab.equals(findViewById(R.id.tabCenter))) {
			((TextView) findViewById(R.id.labelTotal)).setText("누적 주행시간");
			((TextView) findViewById(R.id.labelAverage)).setText("일 평균 주행시간");
			((TextView) findViewById(R.id.labelKm1)).setText("");
			((TextView) findViewById(R.id.labelKm2)).setText("");
			findViewById(R.id.tabLeft).setSelected(false);
			findViewById(R.id.tabRight).setSelected(false);
			((Button) findViewById(R.id.tabLeft)).setTextColor(getParent().getResources().getColor(R.color.color_7d7d7d));
			((Button) findViewById(R.id.tabRight)).setTextColor(getParent().getResources().getColor(R.color.color_7d7d7d));
		} else if (tab.equals(findViewById(R.id.tabRight))) {
			((TextView) findViewById(R.id.labelTotal)).setText("평균 속도");
			((TextView) findViewById(R.id.labelAverage)).setText("일 평균 평균속도");
			((TextView) findViewById(R.id.labelKm1)).setText("km/h");
			((TextView) findViewById(R.id.labelKm2)).setText("km/h");
			findViewById(R.id.tabLeft).setSelected(false);
			findViewById(R.id.tabCenter).setSelected(false);
			((Button) findViewById(R.id.tabLeft)).setTextColor(getParent().getResources().getColor(R.color.color_7d7d7d));
			((Button) findViewById(R.id.tabCenter)).setTextColor(getParent().getResources().getColor(R.color.color_7d7d7d));
		}

		// Forced, so week data is reloaded even when week was already the selected period.
		selectDuration(R.id.btnWeek, true);
	}

	/**
	 * Reads the tab from view selection state. When neither left nor center is selected, as before
	 * the first selectTab, it reports the right tab, so the first selectTab(tabLeft) is not
	 * skipped.
	 */
	private int getCurrentTab() {
		if (findViewById(R.id.tabLeft).isSelected()) {
			return R.id.tabLeft;
		}
		if (findViewById(R.id.tabCenter).isSelected()) {
			return R.id.tabCenter;
		}

		return R.id.tabRight;
	}

	/**
	 * Reads the period from button selection state and reports year when neither week nor month is
	 * selected, as at startup.
	 */
	private int getCurrentDuration() {
		if (findViewById(R.id.btnWeek).isSelected()) {
			return R.id.btnWeek;
		}
		if (findViewById(R.id.btnMonth).isSelected()) {
			return R.id.btnMonth;
		}

		return R.id.btnYear;
	}

	/**
	 * Resets indexDate to now, selects the given period button and deselects the other two, sets
	 * x-label skipping and requests data. It is skipped when that period is already selected,
	 * unless forceRequest is true.
	 */
	private void selectDuration(int durationId, boolean forceRequest) {
		if (getCurrentDuration() == durationId && forceRequest == false) {
			return;
		}

		indexDate = new Date();

		View tab = findViewById(durationId);
		tab.setSelected(true);
		((TextView) tab).setTextColor(Color.WHITE);

		if (tab.equals(findViewById(R.id.btnWeek))) {
			chart.getXAxis().setLabelsToSkip(0);
			findViewById(R.id.btnMonth).setSelected(false);
			findViewById(R.id.btnYear).setSelected(false);
			((Button) findViewById(R.id.btnMonth)).setTextColor(getParent().getResources().getColor(R.color.color_646464));
			((Button) findViewById(R.id.btnYear)).setTextColor(getParent().getResources().getColor(R.color.color_646464));
		} else if (tab.equals(findViewById(R.id.btnMonth))) {
			// Month charts have up to 31 bars, so every other day label is drawn.
			chart.getXAxis().setLabelsToSkip(1);
			findViewById(R.id.btnWeek).setSelected(false);
			findViewById(R.id.btnYear).setSelected(false);
			((Button) findViewById(R.id.btnWeek)).setTextColor(getParent().getResources().getColor(R.color.color_646464));
			((Button) findViewById(R.id.btnYear)).setTextColor(getParent().getResources().getColor(R.color.color_646464));
		} else if (tab.equals(findViewById(R.id.btnYear))) {
			chart.getXAxis().setLabelsToSkip(0);
			findViewById(R.id.btnWeek).setSelected(false);
			findViewById(R.id.btnMonth).setSelected(false);
			((Button) findViewById(R.id.btnWeek)).setTextColor(getParent().getResources().getColor(R.color.color_646464));
			((Button) findViewById(R.id.btnMonth)).setTextColor(getParent().getResources().getColor(R.color.color_646464));
		}

		requestData(getCurrentTab(), durationId);
	}

	/**
	 * Clears the old chart and figures before starting the request, so stale numbers are not shown
	 * while waiting or after a failure.
	 */
	private void requestData(int tab, int duration) {
		chart.clear();
		textTotal.setText("");
		textAverage.setText("");

		switch (tab) {
		case R.id.tabLeft:
			requestDistance(duration);
			break;
		case R.id.tabCenter:
			requestDuration(duration);
			break;
		case R.id.tabRight:
			requestAvgSpeed(duration);
			break;
		}
	}

	/**
	 * Shows the period label for indexDate and starts the distance command. Week sends the full
	 * day as yyyyMMdd, month sends yyyyMM and year sends yyyy, that is 8, 6 or 4 digits.
	 */
	private void requestDistance(int duration) {
		switch (duration) {
		case R.id.btnWeek:
			textDate.setText(CalendarUtils.getMonthAndWeek(indexDate));

			// doAction reads indexDate and naviInfo when it runs, not when the command is built,
			// so a retry from onFail uses whatever values those fields hold at that moment.
			commandDriveDistance = new Command(getParent()) {
				@Override
				public void doAction(Bundle b) throws NetworkException, JSONException {
					SafeCoinDriveDistanceFacade.Parameter param = new SafeCoinDriveDistanceFacade.Parameter();
					param.mac = naviInfo.tid;
					param.setWeek(new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(indexDate));
					// Result replaces distanceList; onSuccess reads it after the command reports
					// back.
					distanceList = SafeCoinDriveDistanceFacade.getInstance().get(param);
				}
			}.showWaitDialog(true, "주행 통계를 불러오고 있습니다. 잠시만 기다려 주십시오.").setOnCommandListener(this).start();
			break;
		case R.id.btnMonth:
			textDate.setText(CalendarUtils.getMonth(indexDate));

			commandDriveDistance = new Command(getParent()) {
				@Override
				public void doAction(Bundle b) throws NetworkException, JSONException {
					SafeCoinDriveDistanceFacade.Parameter param = new SafeCoinDriveDistanceFacade.Parameter();
					param.mac = naviInfo.tid;
					param.setMonth(new SimpleDateFormat("yyyyMM", Locale.KOREA).format(indexDate));
					distanceList = SafeCoinDriveDistanceFacade.getInstance().get(param);
				}
			}.showWaitDialog(true, "주행 통계를 불러오고 있습니다. 잠시만 기다려 주십시오.").setOnCommandListener(this).start();
			break;
		case R.id.btnYear:
			textDate.setText(CalendarUtils.getYear(indexDate));

			commandDriveDistance = new Command(getParent()) {
				@Override
				public void doAction(Bundle b) throws NetworkException, JSONException {
					SafeCoinDriveDistanceFacade.Parameter param = new SafeCoinDriveDistanceFacade.Parameter();
					param.mac = naviInfo.tid;
					param.setYear(new SimpleDateFormat("yyyy", Locale.KOREA).format(indexDate));
					distanceList = SafeCoinDriveDistanceFacade.getInstance().get(param);
				}
			}.showWaitDialog(true, "주행 통계를 불러오고 있습니다. 잠시만 기다려 주십시오.").setOnCommandListener(this).start();
			break;
		}
	}

	/**
	 * Same request flow as requestDistance, for driving minutes, with the result stored in
	 * durationList.
	 */
	private void requestDuration(int duration) {
		switch (duration) {
		case R.id.btnWeek:
			textDate.setText(CalendarUtils.getMonthAndWeek(indexDate));

			commandDriveDuration = new Command(getParent()) {
				@Override
				public void doAction(Bundle b) throws NetworkException, JSONException {
					SafeCoinDriveDurationFacade.Parameter param = new SafeCoinDriveDurationFacade.Parameter();
					param.mac = naviInfo.tid;
					param.setWeek(new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(indexDate));
					durationList = SafeCoinDriveDurationFacade.getInstance().get(param);
				}
			}.showWaitDialog(true, "주행 통계를 불러오고 있습니다. 잠시만 기다려 주십시오.").setOnCommandListener(this).start();
			break;
		case R.id.btnMonth:
			textDate.setText(CalendarUtils.getMonth(indexDate));

			commandDriveDuration = new Command(getParent()) {
				@Override
				public void doAction(Bundle b) throws NetworkException, JSONException {
					SafeCoinDriveDurationFacade.Parameter param = new SafeCoinDriveDurationFacade.Parameter();
					param.mac = naviInfo.tid;
					param.setMonth(new SimpleDateFormat("yyyyMM", Locale.KOREA).format(indexDate));
					durationList = SafeCoinDriveDurationFacade.getInstance().get(param);
				}
			}.showWaitDialog(true, "주행 통계를 불러오고 있습니다. 잠시만 기다려 주십시오.").setOnCommandListener(this).start();
			break;
		case R.id.btnYear:
			textDate.setText(CalendarUtils.getYear(indexDate));

			commandDriveDuration = new Command(getParent()) {
				@Override
				public void doAction(Bundle b) throws NetworkException, JSONException {
					SafeCoinDriveDurationFacade.Parameter param = new SafeCoinDriveDurationFacade.Parameter();
					param.mac = naviInfo.tid;
					param.setYear(new SimpleDateFormat("yyyy", Locale.KOREA).format(indexDate));
					durationList = SafeCoinDriveDurationFacade.getInstance().get(param);
				}
			}.showWaitDialog(true, "주행 통계를 불러오고 있습니다. 잠시만 기다려 주십시오.").setOnCommandListener(this).start();
			break;
		}
	}

	/**
	 * Same request flow as requestDistance, for average speeds, with the result stored in
	 * avgSpeedList.
	 */
	private void requestAvgSpeed(int duration) {
		switch (duration) {
		case R.id.btnWeek:
			textDate.setText(CalendarUtils.getMonthAndWeek(indexDate));

			commandAvgSpeed = new Command(getParent()) {
				@Override
				public void doAction(Bundle b) throws NetworkException, JSONException {
					SafeCoinAvgSpeedFacade.Parameter param = new SafeCoinAvgSpeedFacade.Parameter();
					param.mac = naviInfo.tid;
					param.setWeek(new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(indexDate));
					avgSpeedList = SafeCoinAvgSpeedFacade.getInstance().get(param);
				}
			}.showWaitDialog(true, "주행 통계를 불러오고 있습니다. 잠시만 기다려 주십시오.").setOnCommandListener(this).start();
			break;
		case R.id.btnMonth:
			textDate.setText(CalendarUtils.getMonth(indexDate));

			commandAvgSpeed = new Command(getParent()) {
				@Override
				public void doAction(Bundle b) throws NetworkException, JSONException {
					SafeCoinAvgSpeedFacade.Parameter param = new SafeCoinAvgSpeedFacade.Parameter();
					param.mac = naviInfo.tid;
					param.setMonth(new SimpleDateFormat("yyyyMM", Locale.KOREA).format(indexDate));
					avgSpeedList = SafeCoinAvgSpeedFacade.getInstance().get(param);
				}
			}.showWaitDialog(true, "주행 통계를 불러오고 있습니다. 잠시만 기다려 주십시오.").setOnCommandListener(this).start();
			break;
		case R.id.btnYear:
			textDate.setText(CalendarUtils.getYear(indexDate));

			commandAvgSpeed = new Command(getParent()) {
				@Override
				public void doAction(Bundle b) throws NetworkException, JSONException {
					SafeCoinAvgSpeedFacade.Parameter param = new SafeCoinAvgSpeedFacade.Parameter();
					param.mac = naviInfo.tid;
					param.setYear(new SimpleDateFormat("yyyy", Locale.KOREA).format(indexDate));
					avgSpeedList = SafeCoinAvgSpeedFacade.getInstance().get(param);
				}
			}.showWaitDialog(true, "주행 통계를 불러오고 있습니다. 잠시만 기다려 주십시오.").setOnCommandListener(this).start();
			break;
		}
	}

	/**
	 * Bins records into 12 month rows of local-road and highway kilometres. Utils.getMonth is
	 * taken as 1-based with 0 meaning skip, so a record in month 3 lands in row 2. Months without
	 * a record stay 0, and a later record for the same month overwrites an earlier one.
	 */
	private float[][] getYearDataSetDistance(LinkedList<SafeCoinDriveDistance> values) {
		float[][] row = new float[12][2];

		for (int i = 0; i < values.size(); i++) {
			SafeCoinDriveDistance v = values.get(i);
			int index = Utils.getMonth(v.drivedate);
			if (index != 0) {
				index--;
				row[index][0] = Utils.meter2Kilometers(v.locroaddistance);
				row[index][1] = Utils.meter2Kilometers(v.highwaydistance);
			}
		}
		return row;
	}

	private float[][] getMonthDataSetDistance(LinkedList<SafeCoinDriveDistance> values) {
		// One row per day of indexDate's month, the same count as the day labels built in
		// onSuccess.
		float[][] row = new float[Utils.getLastDayOfMonth(indexDate)][2]; // 30,28
		LinkedList<SafeCoinDriveDistance> list = values;

		for (int i = 0; i < list.size(); i++) {
			SafeCoinDriveDistance v = list.get(i);
			// Day 1 goes to row 0; a result of 0 is skipped.
			int index = Utils.getDay(v.drivedate);
			if (index != 0) {
				index--;
				row[index][0] = Utils.meter2Kilometers(v.locroaddistance);
				row[index][1] = Utils.meter2Kilometers(v.highwaydistance);
			}
		}

		return row;
	}

	private float[][] getWeekDataSetDistance(LinkedList<SafeCoinDriveDistance> list) {
		float[][] row = new float[7][2];

		for (int i = 0; i < list.size(); i++) {
			SafeCoinDriveDistance v = list.get(i);
			// getWeek is taken as a 0-based weekday index with -1 meaning skip, matching the seven
			// weekday x labels in onSuccess.
			int index = Utils.getWeek(v.drivedate); // 일,월,화,수,목,금,토
			if (index != -1) {
				row[index][0] = Utils.meter2Kilometers(v.locroaddistance);
				row[index][1] = Utils.meter2Kilometers(v.highwaydistance);
			}
		}

		return row;
	}

	/**
	 * Same month binning as getYearDataSetDistance, but with the minutes as they are, not
	 * converted.
	 */
	private float[][] getYearDataSetDuration(LinkedList<SafeCoinDriveDuration> values) {
		float[][] row = new float[12][2];

		for (int i = 0; i < values.size(); i++) {
			SafeCoinDriveDuration v = values.get(i);
			int index = Utils.getMonth(v.drivedate);
			if (index != 0) {
				index--;
				row[index][0] = v.locroadminute;
				row[index][1] = v.highwayminute;
			}
		}
		return row;
	}

	/**
	 * Same day binning as getMonthDataSetDistance, using local-road and highway minutes.
	 */
	private float[][] getMonthDataSetDuration(LinkedList<SafeCoinDriveDuration> values) {
		float[][] row = new float[Utils.getLastDayOfMonth(indexDate)][2]; // 30,28
		LinkedList<SafeCoinDriveDuration> list = values;

		for (int i = 0; i < list.size(); i++) {
			SafeCoinDriveDuration v = list.get(i);
			int index = Utils.getDay(v.drivedate);
			if (index != 0) {
				index--;
				row[index][0] = v.locroadminute;
				row[index][1] = v.highwayminute;
			}
		}

		return row;
	}

	/**
	 * Same weekday binning as getWeekDataSetDistance, using minutes.
	 */
	private float[][] getWeekDataSetDuration(LinkedList<SafeCoinDriveDuration> list) {
		float[][] row = new float[7][2];

		for (int i = 0; i < list.size(); i++) {
			SafeCoinDriveDuration v = list.get(i);
			int index = Utils.getWeek(v.drivedate); // 일,월,화,수,목,금,토
			if (index != -1) {
				row[index][0] = v.locroadminute;
				row[index][1] = v.highwayminute;
			}
		}

		return row;
	}

	/**
	 * Same month binning, using the two average speeds as they are.
	 */
	private float[][] getYearDataSetSpeed(LinkedList<SafeCoinAvgSpeed> values) {
		float[][] row = new float[12][2];

		for (int i = 0; i < values.size(); i++) {
			SafeCoinAvgSpeed v = values.get(i);
			int index = Utils.getMonth(v.drivedate);
			if (index != 0) {
				index--;
				row[index][0] = v.locroadavgspeed;
				row[index][1] = v.highwayavgspeed;
			}
		}
		return row;
	}

	/**
	 * Same day binning, using the two average speeds.
	 */
	private float[][] getMonthDataSetSpeed(LinkedList<SafeCoinAvgSpeed> values) {
		float[][] row = new float[Utils.getLastDayOfMonth(indexDate)][2]; // 30,28
		LinkedList<SafeCoinAvgSpeed> list = values;

		for (int i = 0; i < list.size(); i++) {
			SafeCoinAvgSpeed v = list.get(i);
			int index = Utils.getDay(v.drivedate);
			if (index != 0) {
				index--;
				row[index][0] = v.locroadavgspeed;
				row[index][1] = v.highwayavgspeed;
			}
		}

		return row;
	}

	/**
	 * Same weekday binning, using the two average speeds.
	 */
	private float[][] getWeekDataSetSpeed(LinkedList<SafeCoinAvgSpeed> list) {
		float[][] row = new float[7][2];

		for (int i = 0; i < list.size(); i++) {
			SafeCoinAvgSpeed v = list.get(i);
			int index = Utils.getWeek(v.drivedate); // 일,월,화,수,목,금,토
			if (index != -1) {
				row[index][0] = v.locroadavgspeed;
				row[index][1] = v.highwayavgspeed;
			}
		}

		return row;
	}

	/**
	 * Dispatches by command reference. The device-list command picks the first device and starts
	 * the first chart. Any other command fills the summary texts, then builds x labels and rows
	 * for the current period and tab.
	 */
	@Override
	public void onSuccess(Command command, Bundle b) {
		if (command == commandNaviInfo) {
			// With no device, naviInfo stays null, so onClick goes on ignoring everything but
			// back.
			if (naviInfoList == null || naviInfoList.isEmpty()) {
				Toast.makeText(getApplicationContext(), "등록된 네비 정보가 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			naviInfo = naviInfoList.get(0);
			selectTab(findViewById(R.id.tabLeft));
		} else {
			// Legend and stack names for the two road types, in the same order as row items 0 and
			// 1.
			String[] yValues = { "일반 도로", "고속 도로" }; // 범례

			String[] xValues = null;
			float[][] values = null;
			if (command == commandDriveDistance) {
				long total = 0;
				for (int i = 0; i < distanceList.size(); i++) {
					SafeCoinDriveDistance v = distanceList.get(i);
					// Sums both road types over every record. The average uses long division per
					// returned record, so 3 records totalling 10000 m give 3333 m.
					total += (v.highwaydistance + v.locroaddistance);
				}

				textTotal.setText(Utils.meterToKilometers(total));
				cellAvg.setVisibility(View.VISIBLE);
				textAverage.setText(Utils.meterToKilometers(distanceList.isEmpty() ? 0 : total / distanceList.size()));
			} else if (command == commandDriveDuration) {
				long total = 0;
				for (int i = 0; i < durationList.size(); i++) {
					SafeCoinDriveDuration v = durationList.get(i);
					// Same totalling in minutes; 3 records totalling 100 minutes give an average
					// of 33.
					total += (v.highwayminute + v.locroadminute);
				}

				textTotal.setText(Utils.minutesToString(total));
				cellAvg.setVisibility(View.VISIBLE);
				textAverage.setText(Utils.minutesToString(durationList.isEmpty() ? 0 : total / durationList.size()));
			} else if (command == commandAvgSpeed) {
				// Averages both road types of every record together: two records with speeds 40+80
				// and 60+100 give 280 / 4 = 70, in integer division. The average cell is hidden
				// for this tab.
				int total = 0;
				for (int i = 0; i < avgSpeedList.size(); i++) {
					SafeCoinAvgSpeed v = avgSpeedList.get(i);
					total += (v.highwayavgspeed + v.locroadavgspeed);
				}

				textTotal.setText(String.valueOf((avgSpeedList.isEmpty() ? 0 : total / (avgSpeedList.size() * 2))));
				cellAvg.setVisibility(View.GONE);
			}

			if (getCurrentDuration() == R.id.btnWeek) {
				// Sunday-first labels, matching the weekday index from Utils.getWeek.
				xValues = new String[] { "일", "월", "화", "수", "목", "금", "토" }; // 주 구성

				if (getCurrentTab() == R.id.tabLeft) {
					values = getWeekDataSetDistance(distanceList);
				} else if (getCurrentTab() == R.id.tabCenter) {
					values = getWeekDataSetDuration(durationList);
				} else if (getCurrentTab() == R.id.tabRight) {
					values = getWeekDataSetSpeed(avgSpeedList);
				}
			} else if (getCurrentDuration() == R.id.btnMonth) {
				// Day labels run from 1 to the length of indexDate's month, the same length
				// getMonthDataSet* uses for its rows.
				xValues = new String[Utils.getLastDayOfMonth(indexDate)];
				for (int i = 0; i < xValues.length; i++) {
					xValues[i] = String.valueOf((i + 1));
				}

				if (getCurrentTab() == R.id.tabLeft) {
					values = getMonthDataSetDistance(distanceList);
				} else if (getCurrentTab() == R.id.tabCenter) {
					values = getMonthDataSetDuration(durationList);
				} else if (getCurrentTab() == R.id.tabRight) {
					values = getMonthDataSetSpeed(avgSpeedList);
				}
			} else if (getCurrentDuration() == R.id.btnYear) {
				xValues = new String[12];

				for (int i = 0; i < xValues.length; i++) {
					xValues[i] = String.valueOf((i + 1));
				}

				if (getCurrentTab() == R.id.tabLeft) {
					values = getYearDataSetDistance(distanceList);
				} else if (getCurrentTab() == R.id.tabCenter) {
					values = getYearDataSetDuration(durationList);
				} else if (getCurrentTab() == R.id.tabRight) {
					values = getYearDataSetSpeed(avgSpeedList);
				}
			}

			// An empty result list still reaches here and draws all-zero bars, not the no-data
			// toast.
			setChartData(xValues, yValues, values);
		}
	}

	@Override
	public void onFail(Command command, int errorCode, String errorMessage) {
		// A failed device-list request is ignored with no message. Any statistics failure clears
		// the display and offers to rerun the same command object.
		if (command != commandNaviInfo) {
			textTotal.setText("");
			textAverage.setText("");
			chart.clear();

			showRetryPopup("주행정보 불러오기에 실패하였습니다.\n재시도하시겠습니까?", command);
		}
	}

	private CustomPopup popup;

	/**
	 * Yes hides the popup, restarts the failed command and reports one screen index; No only hides
	 * it and reports another. The listener hides the dialog through the popup field.
	 */
	private void showRetryPopup(String message, final Command command) {
		popup = new CustomPopup(getParent());
		popup.build(R.layout.popup_yes_no, new CustomPopup.CustomPopupListener() {
			@Override
			public void onButtonClicked(View button) {
				popup.hideDialog();
				if (button.getId() == R.id.btnYes) {
					command.start();
					SafeCoinAPI.sendScreenIndex("03060101");
				} else {
					SafeCoinAPI.sendScreenIndex("03060201");
				}
			}
		}, new int[] { R.id.btnYes, R.id.btnNo }).show();
		((TextView) popup.getDialogView().findViewById(R.id.textDesc)).setText(message);
	}
}
