/*
 * Shows a chosen data log as four stacked line charts that share one time axis, one parameter per
 * chart. Picking a file runs two worker threads in turn. The first reads the log and lists which
 * known parameters it holds, and the second builds chart data for the four default keys. Each
 * thread reports to Handlers made on the main thread, which update the progress dialog and at the
 * end bind the data to the charts. The bottom chart takes the gestures and, through
 * ChartSyncListener, copies its horizontal zoom, pan and highlight to the other charts. Once
 * onDestroyView sets charts to null, each handler returns early.
 */
package com.lanvaVia.aRacerMobile.monitor;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.data.EcuParams;
import com.lanvaVia.aRacerMobile.util.DataLogger;
import com.lanvaVia.aRacerMobile.util.DialogHelper;
import com.lanvaVia.aRacerMobile.util.ScreenUtils;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class LogChartFragment extends Fragment implements MainActivity.TouchListener {
	private LineChart[] charts = new LineChart[4];
	private TextView[] valueLabels = new TextView[4];
	/**
	 * True from ACTION_DOWN to ACTION_UP on the bottom chart while it has data; together with
	 * panning it decides interceptTouchEvent.
	 */
	private boolean dragging = false;
	/**
	 * Log columns as returned by DataLogger.readLog; getColumn and hasColumn match only the part
	 * of each key before the first '/'.
	 */
	private HashMap<String, float[]> columnData = new HashMap<>();
	private RelativeLayout chooseFileButton;
	private ImageView resetScaleButton;
	private TextView fileNameView;
	/**
	 * Line and label colour for each chart slot; the index matches charts, chartData and
	 * valueLabels.
	 */
	private int[] seriesColors = new int[]{Color.YELLOW, Color.rgb(0x00, 0xb0, 0xf0), Color.GREEN, Color.rgb(0xf7, 0x96, 0x46)};
	private LineData[] chartData = new LineData[4];
	/**
	 * Left offset measured on chart 0 and then given to all four charts, so their plot areas start
	 * at the same x.
	 */
	private float viewPortOffsetLeft;
	/**
	 * Default parameter for each chart slot, used by tasks[1] and for each chart's tag.
	 */
	private String[] paramKeys = {"RPM", "TPS_Percent", "AFR", "T_Eng"};
	/**
	 * Set only once the charts hold data; while false, label taps do nothing and the bottom chart
	 * swallows every touch.
	 */
	private boolean hasData = false;
	/**
	 * Copies of the EcuParams entries whose "param" the loaded log contains; this list feeds the
	 * parameter dialog of each label.
	 */
	private ArrayList<HashMap<String, String>> paramList = new ArrayList<>();
	// "▼ <name>：<value>"
	private String labelFormat = "▼ %s：%s";
	/**
	 * Last selection from the bottom chart, re-applied by onNothingSelected and when a chart's
	 * parameter is swapped.
	 */
	private Highlight highlight;
	/**
	 * Set when a press on the bottom chart starts near the left screen edge; it keeps
	 * interceptTouchEvent false for that drag.
	 */
	private boolean panning = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(ScreenUtils.getLayoutId(getContext(), "page_monitor_drawer_page1"), container, false);
		// A view made again after onDestroyView gets new holders.
		charts = new LineChart[4];
		chartData = new LineData[4];
		paramList = new ArrayList<>();
		columnData = new HashMap<>();
		chooseFileButton = (RelativeLayout) fragmentView.findViewById(R.id.choose_file);
		resetScaleButton = (ImageView) fragmentView.findViewById(R.id.reset_scale);
		fileNameView = (TextView) fragmentView.findViewById(R.id.file_name);
		valueLabels[0] = (TextView) fragmentView.findViewById(R.id.textView7);
		valueLabels[1] = (TextView) fragmentView.findViewById(R.id.textView8);
		valueLabels[2] = (TextView) fragmentView.findViewById(R.id.textView9);
		valueLabels[3] = (TextView) fragmentView.findViewById(R.id.textView10);
		chooseFileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One-element array so the listing thread can store its result and the handler
				// below can read it from the enclosing scope.
				final ArrayList[] files = {null};
				DialogHelper.showLoading();
				// Made inside onClick, so it is bound to the main looper; it runs once the listing
				// thread sends its message.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// charts is null once the view is destroyed: nothing is left to show.
						if (charts == null) return;
						if (files[0].size() > 0) {
							DialogHelper.showListDialog(files[0], R.layout.item_text_left_right, new String[]{"fileName", "time"}, new int[]{R.id.text1, R.id.text2}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Each row of the file list is a map; its "fileName" value is
									// the name handed to DataLogger.readLog.
									final String fileName = (String) ((HashMap) files[0].get(which)).get("fileName");
									DialogHelper.showProgress(getString(R.string.reading));
									// Old charts, data, labels and parameter list are emptied
									// before loading. hasData becomes false, so no label dialog or
									// chart touch uses the half-loaded state.
									for (int i = 0; i < charts.length; i++) {
										charts[i].clearAllViewportJobs();
										charts[i].clear();
										clearChart(i);
										valueLabels[i].setText("");
									}
									columnData.clear();
									columnData = null;
									for (int i = 0; i < paramList.size(); i++) {
										// Entries are copies (see tasks[0]), so clearing them
										// leaves the maps in EcuParams.paramList untouched.
										paramList.get(i).clear();
									}
									paramList.clear();
									System.gc();
									hasData = false;
									highlight = null;
									final Thread[] thread = {null};
									final Runnable[] tasks = new Runnable[2];
									final Handler progressHandler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											if (charts == null) return;
											DialogHelper.showProgress(getString(R.string.reading) + " (" + msg.getData().getInt("now") + "/" + msg.getData().getInt("count") + ")");
											super.handleMessage(msg);
										}
									};
									// msg.what is the chart index being built, shown counting from
									// 1; for example, index 2 shows "(3/4)".
									final Handler configHandler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											if (charts == null) return;
											DialogHelper.showProgress(getString(R.string.configuring) + " (" + (msg.what + 1) + "/" + charts.length + ")");
											super.handleMessage(msg);
										}
									};
									final Handler loadHandler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											if (charts == null) return;
											switch (msg.what) {
												case 0:
													// Message 0 comes from tasks[0]. An empty columnData
													// means the file gave no columns, so loading stops
													// there; otherwise tasks[1] starts.
													fileNameView.setText(fileName);
													if (columnData.size() <= 0) {
														DialogHelper.showToast(getString(R.string.failedLoadFile));
														DialogHelper.hideLoading();
														resetScaleButton.setVisibility(View.GONE);
													} else {
														thread[0] = new Thread(tasks[1]);
														thread[0].start();
													}
													break;
												case 1:
													// Message 1 comes from tasks[1] after all four
													// chartData slots are filled on that thread.
													for (int c = 0; c < charts.length; c++) {
														final LineChart chart = charts[c];
														chart.highlightValue(null);
														chart.fitScreen();
														chart.animateX(2000);
														// The tag is the label text that onValueSelected
														// shows for this chart.
														chart.setTag(EcuParams.getShortName(paramKeys[c]));
														final int i = c;
														// Offsets can only be read after the new data is
														// laid out, so they are set in a posted runnable.
														// These run in posting order, so chart 0 stores
														// viewPortOffsetLeft before the others use it.
														chart.post(new Runnable() {
															@Override
															public void run() {
																chart.resetViewPortOffsets();
																if (i == 0) {
																	viewPortOffsetLeft = chart.getViewPortHandler().offsetLeft();
																}
																if (i == 3) {
																	// The bottom chart's top offset also adds three
																	// quarters of its own height. For example, height
																	// 400 and offsetTop 20 give a top of 15 + 300 = 315.
																	chart.setViewPortOffsets(viewPortOffsetLeft, chart.getViewPortHandler().offsetTop() * 0.75f + chart.getHeight() * 0.75f, chart.getViewPortHandler().offsetRight(), chart.getViewPortHandler().offsetBottom());
																} else {
																	chart.setViewPortOffsets(viewPortOffsetLeft, chart.getViewPortHandler().offsetTop() * 0.75f, chart.getViewPortHandler().offsetRight(), chart.getViewPortHandler().offsetBottom());
																}
																chart.setVisibility(View.VISIBLE);
															}
														});
														// The chart stays hidden until the posted runnable
														// has set its offsets. syncViewports also skips it
														// while it is hidden.
														chart.setVisibility(View.INVISIBLE);
														chart.setData(chartData[c]);
														valueLabels[c].setText(String.format(labelFormat, EcuParams.getShortName(paramKeys[c]), "-"));
													}
													resetScaleButton.setVisibility(View.VISIBLE);
													hasData = true;
													DialogHelper.hideLoading();
													break;
											}
											super.handleMessage(msg);
										}
									};
									tasks[0] = new Runnable() {
										@Override
										public void run() {
											Looper.prepare();
											columnData = DataLogger.readLog(fileName, progressHandler);
											// paramList is null only after onDestroyView, so
											// nothing more is built.
											if (paramList == null) return;
											for (int i = 0; i < EcuParams.paramList.size(); i++) {
												if (hasColumn(EcuParams.paramList.get(i).get("param"))) {
													// A copy of the map is added, so later clearing does
													// not empty the shared EcuParams entry.
													paramList.add(new HashMap(EcuParams.paramList.get(i)));
												}
											}
											loadHandler.sendEmptyMessage(0);
											// Nothing is posted to this thread: loop() returns at once and the thread ends.
											Looper.myLooper().quit();
											Looper.loop();
										}
									};
									tasks[1] = new Runnable() {
										@Override
										public void run() {
											Looper.prepare();
											if (charts == null) return;
											for (int i = 0; i < charts.length; i++) {
												configHandler.sendEmptyMessage(i);
												// Progress for chart i is sent before its data is
												// built. chartData is filled here and read only
												// after message 1 reaches the main thread.
												chartData[i] = buildLineData(seriesColors[i], paramKeys[i]);
											}
											loadHandler.sendEmptyMessage(1);
											// Nothing is posted to this thread: loop() returns at once and the thread ends.
											Looper.myLooper().quit();
											Looper.loop();
										}
									};
									thread[0] = new Thread(tasks[0]);
									thread[0].start();
								}
							});
						} else {
							DialogHelper.showToast(getString(R.string.noValidFile));
						}
						super.handleMessage(msg);
					}
				};
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						files[0] = DataLogger.listLogFiles();
						DialogHelper.hideLoading();
						handler.sendEmptyMessage(1);
						// Nothing is posted to this thread: loop() returns at once and the thread ends.
						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();
			}
		});
		// Once the view is posted, the file dialog opens without a tap.
		chooseFileButton.post(new Runnable() {
			@Override
			public void run() {
				chooseFileButton.performClick();
			}
		});
		resetScaleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (LineChart chart : charts) {
					// The synthetic press at x = 0 also reaches the bottom chart's
					// OnTouchListener, which sets dragging, panning and zero friction; the lines
					// below undo that.
					chart.dispatchTouchEvent(MotionEvent.obtain(android.os.SystemClock.uptimeMillis(), android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0));
					chart.fitScreen();
				}
				// That press is never released: end it as a release does.
				dragging = false;
				panning = false;
				for (LineChart chart : charts) {
					chart.setDragDecelerationFrictionCoef(0.9f);
				}
			}
		});
		for (int i = 0; i < valueLabels.length; i++) {
			final TextView labelView = valueLabels[i];
			labelView.setTag(i);
			labelView.setTextColor(seriesColors[i]);
			labelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (hasData) {
						// The rows are the parameters found in the loaded log; picking one redraws
						// only the chart whose label was tapped.
						DialogHelper.showListDialog(paramList, R.layout.item_text_big_small, new String[]{"shortName", "text"}, new int[]{R.id.text1, R.id.text2}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// All charts are first fitted back to the full range, so the new
								// data starts unzoomed like the others.
								resetScaleButton.performClick();
								int index = (int) v.getTag();
								charts[index].clearAllViewportJobs();
								charts[index].clearValues();
								charts[index].clear();
								clearChart(index);
								HashMap<String, String> map = paramList.get(which);
								// Unlike the first load, this data is built on the main thread.
								chartData[index] = buildLineData(seriesColors[index], map.get("param"));
								charts[index].setTag(map.get("shortName"));
								charts[index].setData(chartData[index]);
								charts[index].animateX(2000);
								// An existing selection is carried over to the new parameter, and
								// the label shows that entry's value to one decimal.
								if (highlight != null) {
									charts[index].highlightValue(highlight);
									DecimalFormat format = new DecimalFormat("#.#");
									valueLabels[index].setText(String.format(labelFormat, map.get("shortName"), format.format(charts[index].getLineData().getEntryForHighlight(highlight).getVal())));
								} else {
									valueLabels[index].setText(String.format(labelFormat, map.get("shortName"), "-"));
								}
							}
						});
					}
				}
			});
		}
		charts[0] = (LineChart) fragmentView.findViewById(R.id.chart1);
		charts[1] = (LineChart) fragmentView.findViewById(R.id.chart2);
		charts[2] = (LineChart) fragmentView.findViewById(R.id.chart3);
		charts[3] = (LineChart) fragmentView.findViewById(R.id.chart4);
		for (int i = 0; i < charts.length; i++) {
			final LineChart chart = charts[i];
			chart.setDrawGridBackground(false);
			chart.setDescription("");
			chart.setNoDataText("");
			chart.getLegend().setEnabled(false);
			chart.setScaleYEnabled(false);
			chart.setDoubleTapToZoomEnabled(false);
			chart.setPinchZoom(true);
			// Only the bottom chart draws the time labels; the charts above share its x positions.
			if (i != charts.length - 1)
				chart.getXAxis().setDrawLabels(false);
			chart.getXAxis().setAxisLineColor(Color.WHITE);
			chart.getXAxis().setGridColor(Color.WHITE);
			chart.getXAxis().setTextColor(Color.WHITE);
			chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
			chart.getXAxis().enableGridDashedLine(5, 5, 0);
			chart.getAxisLeft().setAxisLineColor(Color.WHITE);
			chart.getAxisLeft().setGridColor(Color.WHITE);
			chart.getAxisLeft().setTextColor(Color.WHITE);
			chart.getAxisLeft().enableGridDashedLine(5, 5, 0);
			chart.getAxisRight().setEnabled(false);
			// Two listener instances are made but share the fragment's fields. They keep this
			// holder array, whose slots are set to null in onDestroyView, and syncViewports skips
			// null slots.
			if (i == 3) {
				// The bottom chart drives gestures and highlighting for all charts
				chart.setOnChartGestureListener(new ChartSyncListener(chart, charts));
				chart.setOnChartValueSelectedListener(new ChartSyncListener(chart, charts));
				chart.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (hasData) {
							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									dragging = true;
									for (LineChart chart : charts) {
										chart.setDragDecelerationFrictionCoef(0f);
									}
									// event.getX() is relative to the chart but is compared with
									// the display width. On a 1080-pixel display, a press left of
									// x = 162 counts as panning.
									if (event.getX() < ScreenUtils.getDisplayWidth(getContext()) * 0.15) {
										panning = true;
									}
									break;
								case MotionEvent.ACTION_UP:
									dragging = false;
									panning = false;
									for (LineChart chart : charts) {
										chart.setDragDecelerationFrictionCoef(0.9f);
									}
									break;
							}
							// Returning false lets the chart run its own gesture handling. With no
							// data, returning true consumes the touch, so the empty chart ignores
							// it.
							return false;
						} else {
							return true;
						}
					}
				});
			}
		}
		return fragmentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// clearChart runs after the chart slot is nulled because it only touches chartData.
		for (int i = 0; i < charts.length; i++) {
			charts[i].clearAllViewportJobs();
			charts[i].clear();
			charts[i].removeAllViews();
			charts[i] = null;
			clearChart(i);
		}
		for (int i = 0; i < paramList.size(); i++) {
			paramList.get(i).clear();
		}
		paramList.clear();
		paramList = null;
		charts = null;
		chartData = null;
		columnData.clear();
		columnData = null;
		System.gc();
	}

	/**
	 * Builds one data set for key against the "Time" column, or "Timer" when "Time" is absent.
	 * Each x label is the time divided by 1000 and formatted with up to two decimals; for example,
	 * 12340 gives "12.34" and 1500 gives "1.5". With neither column present, the result has no x
	 * values and no entries.
	 */
	private LineData buildLineData(int seriesColor, String key) {
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		DecimalFormat format = new DecimalFormat("#.##");
		float[] timeline = getColumn("Time");
		if (timeline.length == 0) {
			timeline = getColumn("Timer");
		}
		float[] data = getColumn(key);
		// The x value of each entry is its row index. The data column is read at the same index;
		// a column the log lacks gives no entries.
		for (int i = 0; i < timeline.length; i++) {
			xVals.add(format.format(timeline[i] / 1000f));
			if (i < data.length)
				yVals.add(new Entry(data[i], i));
		}
		LineDataSet dataSet = new LineDataSet(yVals, null);
		dataSet.setLineWidth(1.5f);
		dataSet.setHighlightLineWidth(3f);
		dataSet.setColor(seriesColor);
		dataSet.setHighLightColor(Color.RED);
		dataSet.setDrawCircles(false);
		dataSet.setDrawHorizontalHighlightIndicator(false);
		dataSet.setDrawValues(false);
		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		dataSets.add(dataSet);
		return new LineData(xVals, dataSets);
	}

	/**
	 * Empties the data sets and x labels of slot i, then drops it; an empty slot is left as it is.
	 */
	public void clearChart(int i) {
		if (chartData[i] != null) {
			chartData[i].getDataSets().clear();
			chartData[i].getXVals().clear();
			chartData[i].clearValues();
			chartData[i] = null;
		}
	}

	@Override
	public boolean interceptTouchEvent(MotionEvent ev) {
		return dragging && panning == false;
	}

	/**
	 * Compares the part of each key before the first '/' with name; a key without '/' is compared
	 * whole.
	 */
	public boolean hasColumn(String name) {
		boolean ret = false;
		for (String key : columnData.keySet()) {
			String paramName = key.split("/")[0];
			if (paramName.equals(name)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns the first column whose key prefix equals name, or an empty array if none does. If
	 * several keys share the prefix, the HashMap's iteration order picks the one returned.
	 */
	public float[] getColumn(String name) {
		float[] ret = new float[0];
		for (String key : columnData.keySet()) {
			String paramName = key.split("/")[0];
			if (paramName.equals(name)) {
				ret = columnData.get(key);
				break;
			}
		}
		return ret;
	}

	public class ChartSyncListener implements OnChartGestureListener, OnChartValueSelectedListener {
		private Chart chart;
		private Chart[] siblingCharts;

		public ChartSyncListener(Chart chart, Chart[] siblingCharts) {
			this.chart = chart;
			this.siblingCharts = siblingCharts;
		}

		// Copies this chart's touch matrix values onto the other visible charts
		public void syncViewports() {
			float[] mCurrentScale = new float[9];
			float[] mCurrentTrans = new float[9];
			chart.getViewPortHandler().getMatrixTouch().getValues(mCurrentScale);
			for (Chart otherChart : siblingCharts) {
				if (otherChart != null && chart != otherChart && otherChart.getVisibility() == View.VISIBLE) {
					Matrix otherMatrix = otherChart.getViewPortHandler().getMatrixTouch();
					otherMatrix.getValues(mCurrentTrans);
					mCurrentTrans[Matrix.MSCALE_X] = mCurrentScale[Matrix.MSCALE_X];
					mCurrentTrans[Matrix.MTRANS_X] = mCurrentScale[Matrix.MTRANS_X];
					mCurrentTrans[Matrix.MSKEW_X] = mCurrentScale[Matrix.MSKEW_X];
					otherMatrix.setValues(mCurrentTrans);
					otherChart.getViewPortHandler().refresh(otherMatrix, otherChart, true);
				}
			}
		}

		@Override
		public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

		}

		@Override
		public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

		}

		@Override
		public void onChartLongPressed(MotionEvent me) {

		}

		@Override
		public void onChartDoubleTapped(MotionEvent me) {

		}

		@Override
		public void onChartSingleTapped(MotionEvent me) {

		}

		@Override
		public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

		}

		@Override
		public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
			syncViewports();
		}

		@Override
		public void onChartTranslate(MotionEvent me, float dX, float dY) {
			syncViewports();
		}

		@Override
		public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
			// The selection is applied to all four charts by x position. A chart with no entry
			// there shows "-", and a null h leaves every chart and label as it was.
			highlight = h;
			if (h != null) {
				for (int i = 0; i < charts.length; i++) {
					charts[i].highlightValue(h);
					DecimalFormat format = new DecimalFormat("#.#");
					Entry entry = charts[i].getLineData().getEntryForHighlight(h);
					valueLabels[i].setText(String.format(labelFormat, charts[i].getTag(), entry == null ? "-" : format.format(entry.getVal())));
				}
			}
		}

		@Override
		public void onNothingSelected() {
			// Keep the previous selection highlighted
			onValueSelected(null, 0, highlight);
		}
	}
}
