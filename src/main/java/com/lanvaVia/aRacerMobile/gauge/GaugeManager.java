/*
 * Keeps the gauge screen's shared state in static fields and stores gauge, monitor and setting
 * rows through a DatabaseHelper. init must create that helper before any query, insert, update or
 * delete runs. startUpdates builds a Handler on the calling thread and starts a background thread
 * that sends it an empty message about every 100 ms. Each message pulls current values from
 * EcuParams, or the clock, into every GaugeView in gaugeViews and refreshes the recording timer.
 * stopUpdates clears the handler, which ends the sending thread, while addLogTimer and
 * stopRecording start and stop DataLogger and show or hide a timer view that is inflated on first
 * use.
 */
package com.lanvaVia.aRacerMobile.gauge;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.data.EcuParams;
import com.lanvaVia.aRacerMobile.database.DatabaseHelper;
import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;
import com.lanvaVia.aRacerMobile.util.DataLogger;

import static com.lanvaVia.aRacerMobile.util.ValueUtils.formatTime;
import static com.lanvaVia.aRacerMobile.util.ValueUtils.isFloat;
import static com.lanvaVia.aRacerMobile.util.ValueUtils.isInteger;
import static com.lanvaVia.aRacerMobile.util.ValueUtils.isString;
import static com.lanvaVia.aRacerMobile.util.ValueUtils.toFloat;
import static com.lanvaVia.aRacerMobile.util.ValueUtils.toInt;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GaugeManager
{
	/**
	 * Inflated once by addLogTimer and reused afterwards; it stays null until logging is first
	 * started, which is why the show and hide methods check it.
	 */
	public static View timerView;
	public static View editView;
	public static GaugeView selectedGauge;
	public static Runnable tickRunnable;
	/**
	 * Volatile because the tick thread reads it in its loop while stopUpdates sets it to null from
	 * another thread; a null value ends that loop.
	 */
	public static volatile Handler uiHandler;
	public static ArrayList<GaugeView> gaugeViews;
	public static HashMap<String, Object> upperLimitMap, lowerLimitMap;
	/**
	 * Last whole-second count written to the timer text, so the text is only rewritten when the
	 * second changes.
	 */
	public static int recordSeconds;

	public static boolean editMode;
	/**
	 * Set by init: true when the gauge table had no rows at that moment.
	 */
	public static boolean dbEmpty;

	private static DatabaseHelper dbHelper;
	/**
	 * Time of the last sent tick in milliseconds since the epoch; it is 0 after stopUpdates, so
	 * the first check after a restart passes at once.
	 */
	private static double lastTickTime;

	static
	{
		upperLimitMap = new HashMap<>();
		lowerLimitMap = new HashMap<>();
		gaugeViews = new ArrayList<>();
		editMode = false;
		dbHelper = null;
		dbEmpty = false;
	}

	/**
	 * Calls the public (Context, ViewGroup) constructor of viewClass reflectively. It prints the
	 * stack trace and returns null if the class has no such constructor, is abstract, is not
	 * accessible, or the constructor throws.
	 */
	public static GaugeView createGaugeView(Class viewClass, Context context, ViewGroup container)
	{
		try {
			Constructor<GaugeView> constructor = viewClass.getConstructor(
					new Class[]{Context.class, ViewGroup.class});
			return constructor.newInstance(context, container);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Cancels editing on every gauge and hides editView; it does nothing when not in edit mode, so
	 * repeated calls change nothing.
	 */
	public static void stopEditing()
	{
		if(editMode)
		{
			for(int i=0; i<gaugeViews.size(); i++)
			{
				gaugeViews.get(i).cancelEdit();
			}

			editMode = false;
			editView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The id is an int joined into the where clause, so no quoting is needed; an id with no row
	 * deletes nothing.
	 */
	public static void deleteGauge(int gaugeId)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("gauge", "_id=" + gaugeId, null);
	}

	/**
	 * Overwrites all eight stored columns of the row with this id; a null argument is stored as
	 * SQL NULL.
	 */
	public static void updateGauge(int id, String gn, String para, String px, String py, String ps, String lx, String ly, String ls)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues w = new ContentValues();

		w.put("gn", gn);
		w.put("para", para);
		w.put("px", px);
		w.put("py", py);
		w.put("ps", ps);
		w.put("lx", lx);
		w.put("ly", ly);
		w.put("ls", ls);
		db.update("gauge", w, "_id=" + id, null);
	}

	/**
	 * Must run before any other database method here, since they all use dbHelper.
	 */
	public static void init(Activity activity)
	{
		dbHelper = new DatabaseHelper(activity);
		Cursor c = queryGauges();

		// Only the first row is checked to decide whether the gauge table is empty.
		if(c.moveToNext())
		{
			dbEmpty = false;
		}
		else
		{
			dbEmpty = true;
		}
		c.close();
	}

	/**
	 * Starts a new log only when none is running; a second call while logging leaves the running
	 * log and the timer view untouched.
	 */
	public static void addLogTimer(final ViewGroup container)
	{
		if(!DataLogger.isLogging())
		{
			// Fields are not zero-padded, so a time of 9:05:07 becomes 9-5-7 in the log name.
			DateFormat df = new SimpleDateFormat("yyyy-M-d_H-m-s", Locale.getDefault());
			String datetime = df.format(new Date());
			DataLogger.startLogging(datetime);

			if(timerView == null)
			{
				timerView = LayoutInflater.from(container.getContext())
						.inflate(R.layout.log_timer, container, false);
				// Added hidden and made visible from a posted runnable, so it appears only once
				// that runnable runs rather than during this call.
				timerView.setVisibility(View.INVISIBLE);
				timerView.post(new Runnable() {
					@Override
					public void run() {
						timerView.setVisibility(View.VISIBLE);
					}
				});
				container.addView(timerView);
			}
			else
			{
				timerView.setVisibility(View.VISIBLE);
			}

			// Raises the timer above the gauges already in the container.
			timerView.bringToFront();
		}
	}

	/**
	 * Polls every 500 ms, starting at once, until every gauge in gaugeViews reports isComplete,
	 * then cancels the timer and runs the runnable once. With an empty list it runs on the first
	 * poll. The runnable runs on the Timer's background thread, not the UI thread.
	 */
	public static void runWhenComplete(final Runnable runnable)
	{
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				boolean ok = true;

				for(int i=gaugeViews.size()-1; i>=0; i--)
				{
					if(!gaugeViews.get(i).isComplete)
					{
						ok = false;
						break;
					}
				}

				if(ok)
				{
					timer.cancel();
					runnable.run();
				}
			}
		}, 0, 500);
	}

	/**
	 * Any SQLiteException from the delete is swallowed. String.valueOf turns a null name into the
	 * text "null", which is then matched as a value.
	 */
	public static void deleteMonitor(String para)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try
		{
			db.delete("monitor", "para=?", new String[]{String.valueOf(para)});
		}
		catch(SQLiteException e)
		{
		}
	}

	/**
	 * Adds a new row on each call; nothing here removes an earlier row of the same name, which
	 * deleteSetting does.
	 */
	public static void insertSetting(String name, String val)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("val", val);
		db.insert("setting", null, v);
	}

	public static void insertMonitor(String para, String val, String switch_, String type)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("para", para);
		v.put("val", val);
		v.put("switch", switch_);
		v.put("type", type);
		db.insert("monitor", null, v);
	}

	public static void insertGauge(String gn, String para, String px, String py, String ps, String lx, String ly, String ls)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("gn", gn);
		v.put("para", para);
		v.put("px", px);
		v.put("py", py);
		v.put("ps", ps);
		v.put("lx", lx);
		v.put("ly", ly);
		v.put("ls", ls);
		db.insert("gauge", null, v);
	}

	public static void deleteSetting(String name)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try
		{
			db.delete("setting", "name=?", new String[]{String.valueOf(name)});
		}
		catch(SQLiteException e)
		{
		}
	}

	public static boolean isEditing()
	{
		return editMode;
	}

	public static void startUpdates()
	{
		// Both fields are null only on first start or after stopUpdates, so a second call while
		// running creates no second handler or thread.
		if (uiHandler == null && tickRunnable == null)
		{
			// Created without a Looper argument, so it binds to the calling thread's looper and
			// handleMessage runs on that thread, which must be allowed to touch the views.
			uiHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					for (int i = 0; i < gaugeViews.size(); i++)
					{
						GaugeView gauge = gaugeViews.get(i);

						// Slot 1 pairs getParaName1 with setNum1, and slot 2 pairs getParaName2
						// with setNum2; a null or empty name leaves that slot unchanged.
						for (int p = 1; p <= 2; p++)
						{
							String para;
							Object val;

							if(p == 1)
							{
								para = gauge.getParaName1();
							}
							else
							{
								para = gauge.getParaName2();
							}

							if(para != null && !para.isEmpty())
							{
								// only the first parameter can show the clock
								if (p == 1 && para.equals("Time"))
								{
									// KK is the hour 0-11, mm the minutes and HH the hour 0-23, so
									// 14:05 becomes 02,05,14.
									DateFormat df = new SimpleDateFormat("KK,mm,HH", Locale.getDefault());
									val = df.format(new Date());
								}
								else
								{
									val = EcuParams.getVal(para);
								}

								// The comparison is by reference: getting the same object back
								// skips the update, while a different object with an equal value
								// still counts as a change. The value is stored before the type
								// check, so a value of an unhandled type is recorded but shown
								// nowhere.
								if (val != null)
								{
									if (p == 1)
									{
										if (gauge.lastVal1 != val)
										{
											gauge.lastVal1 = val;
										}
										else
										{
											continue;
										}
									}
									else
									{
										if (gauge.lastVal2 != val)
										{
											gauge.lastVal2 = val;
										}
										else
										{
											continue;
										}
									}

									// Float values go to the float setter and Integer values to
									// the int setter; the Number casts rely on isFloat or
									// isInteger having matched.
									if (isFloat(val))
									{
										if(p == 1)
										{
											gauge.setNum1(toFloat((Number)val));
										}
										else
										{
											gauge.setNum2(toFloat((Number)val));
										}
									}
									else if (isInteger(val))
									{
										if(p == 1)
										{
											gauge.setNum1(toInt((Number)val));
										}
										else
										{
											gauge.setNum2(toInt((Number)val));
										}
									}
									else if (p == 1 && isString(val) && para.equals("Time"))
									{
										gauge.setTime(val.toString());
									}
								}
							}
						}
					}

					if (DataLogger.isLogging())
					{
						// The cast applies to the milliseconds before the division, so 7,200,500
						// ms gives 7200 seconds.
						int elapsed = (int) DataLogger.elapsedMillis() / 1000;

						if (recordSeconds != elapsed)
						{
							recordSeconds = elapsed;
							((TextView) timerView.findViewById(R.id.record_time))
							.setText(formatTime(elapsed));

							// 7200 seconds: logging stops once a recording reaches two hours.
							if (recordSeconds >= 60 * 60 * 2)
							{
								DataLogger.stopLogging();
							}
						}
					}

					super.handleMessage(msg);
				}
			};

			// posts an update to the handler about every 100 ms until it is cleared
			tickRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					// Checks the clock on every pass without sleeping, and ends once stopUpdates
					// sets uiHandler to null.
					while (uiHandler != null)
					{
						if ((System.currentTimeMillis() - lastTickTime) >= 100.0)
						{
							lastTickTime = System.currentTimeMillis();

							// Read once, because stopUpdates may clear the handler between the
							// loop test and the send.
							Handler handler = uiHandler;
							if (handler != null)
							{
								handler.sendEmptyMessage(0);
							}
						}
					}
				}
			};

			new Thread(tickRunnable).start();
		}
	}

	/**
	 * Hides the timer view if one was ever inflated and stops the logger; the view is kept for
	 * reuse by addLogTimer.
	 */
	public static void stopRecording()
	{
		if(timerView != null)
		{
			timerView.setVisibility(View.INVISIBLE);
		}
		DataLogger.stopLogging();
	}

	public static void showTimer()
	{
		if(timerView != null)
		{
			timerView.setVisibility(View.VISIBLE);
		}
	}

	public static void hideTimer()
	{
		if(timerView != null)
		{
			timerView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Setting uiHandler to null ends the tick thread's loop, and resetting lastTickTime lets a
	 * later startUpdates send its first tick at once. Calling this when updates were never started
	 * only resets the fields.
	 */
	public static void stopUpdates()
	{
		if (uiHandler != null && tickRunnable != null)
		{
			uiHandler.removeCallbacks(tickRunnable);
		}

		uiHandler = null;
		tickRunnable = null;
		lastTickTime = 0;
	}

	/**
	 * Calls removeAllViews on each gauge, last first; the gauges themselves stay in gaugeViews.
	 */
	public static void removeAllGaugeViews()
	{
		for(int i = gaugeViews.size()-1; i >= 0; i--)
		{
			gaugeViews.get(i).removeAllViews();
		}
	}

	/**
	 * Returns every row with all listed columns in no set order; the caller must close the cursor,
	 * as init does.
	 */
	public static Cursor queryGauges()
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.query("gauge", new String[]{"_id", "gn", "para", "px", "py", "ps", "lx", "ly", "ls"} ,null, null, null, null, null);
	}

	public static Cursor queryMonitors()
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.query("monitor", new String[]{"_id", "para", "val", "switch", "type"}, null, null, null, null, null);
	}

	public static Cursor querySettings()
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.query("setting", new String[]{"_id", "name", "val"}, null, null, null, null, null);
	}
}
