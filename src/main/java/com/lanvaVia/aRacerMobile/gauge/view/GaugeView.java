/*
 * Implements a draggable, resizable dashboard gauge that shows one or two engine parameter values,
 * with a rotating pointer and a colour bar that ease toward each new reading. init finds the
 * inflated children, registers the view in GaugeManager's shared list, and adds a resize handle.
 * If no edit drawer exists yet, it also creates the shared one. It then inserts a database row and
 * keeps that row's id. In edit mode the touch listeners move the view on a pixel grid or rescale
 * it from the handle; each setX, setY and setScale writes the new position or size into a
 * per-orientation setting map, and setSetting writes that map back through
 * GaugeManager.updateGauge. setNum1 and setNum2 feed readings in, setParaName1 rebuilds the scale
 * labels, and update re-applies the stored layout for the current screen orientation.
 */
package com.lanvaVia.aRacerMobile.gauge.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.data.EcuParams;
import com.lanvaVia.aRacerMobile.data.GaugeList;
import com.lanvaVia.aRacerMobile.gauge.GaugeManager;
import com.lanvaVia.aRacerMobile.util.DialogHelper;
import com.lanvaVia.aRacerMobile.util.ScreenUtils;
import com.lanvaVia.aRacerMobile.util.ValueUtils;

import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The constructor only passes the context up, so a subclass must add its layout before calling
 * init; container is dereferenced unconditionally there, while every other child may be absent.
 */
public class GaugeView extends LinearLayout {

  /**
   * Snap grid in pixels for setX, setY and dragging; at 1 a position such as 12.7 is truncated to
   * 12.
   */
  private final float spaceX = 1;
  private final float spaceY = 1;

  protected Context context;
  public ViewGroup container; // 仪表的容器
  protected TextView paraNum1;
  private TextView unitText1;
  private TextView unitText2;
  private TextView time, amPm;
  private TextView paraNum2;
  private TextView paraText1;
  private ImageView pointer;
  /**
   * Scale labels found by the ids num0, num1, and so on, in order, stopping at the first id that
   * does not resolve; their count drives setRangeNum.
   */
  private ArrayList<TextView> num_text = new ArrayList<>();
  private String paraName1 = "";
  private String paraName2 = "";
  /**
   * Pointer and sweep rotation in degrees at maxNum; updatePercent1 multiplies it by the value's
   * fraction of minNum..maxNum, so while it stays 0 nothing turns.
   */
  protected int maxRotation1 = 0;
  protected int maxRotation2 = 0;
  /**
   * Pointer range, taken from the first and last scale labels by setRangeNum, or from the raw min
   * and max when there are no labels.
   */
  protected int minNum = 0;
  protected int maxNum = 0;
  public Object lastVal1;
  public Object lastVal2;
  /**
   * Set by the two-argument name setters; once true, later name changes are ignored and the
   * drawer's change-parameters action is refused.
   */
  private boolean isFinal1 = false;
  private boolean isFinal2 = false;
  /**
   * Becomes true when the first runnable posted to container runs, i.e. after the view is attached
   * and its message queue has been reached.
   */
  public boolean isComplete = false;
  private Handler animationHandler;
  private Runnable animationRunnable;
  /**
   * Easing: each step moves 40% of the remaining distance, at most 3 runs per reading, about 33 ms
   * apart (1000 / 30 in integer division).
   */
  private final float animationFactor = 0.4f;
  private final int animationTime = 100;
  private final int animationRunCount = 3;
  /**
   * Shared state between updatePercent1 and its runnable: the run counter, the clamped target, and
   * the value currently drawn.
   */
  private int animationCount = 0;
  private final int animationDelay = 1000 / 30;
  private float animationTargetVal = 0;
  private float animationLastVal = 0;
  private boolean onOverChangePara1TextColor = false;
  private boolean onOverChangePara2TextColor = false;
  /**
   * True while an edit-mode drag is in progress; the resize listener ignores touches while it is
   * set, so a drag and a resize never mix.
   */
  private boolean isDown = false;
  private boolean isMove = false;

  /**
   * Row id read back after inserting this gauge's row; every setSetting call updates that row, and
   * removeAllViews(true) deletes it.
   */
  private int dbID;
  private String tag;

  /**
   * Touch anchors shared by the drag and resize listeners: raw screen coordinates at touch-down,
   * the view position then, and the scale at resize start.
   */
  private int touchDownPointX;
  private int touchDownPointY;
  private int touchLayoutX;
  private int touchLayoutY;
  private float touchScale;
  /**
   * Dead zone in pixels before an edit-mode drag starts moving; the flag is static, so it is one
   * value shared by all gauges.
   */
  private static final int moveEffectiveDistance = 40;
  private static boolean isMoveEffectiveDistance = false;

  /**
   * On-screen size in pixels, base size times scale truncated to int; the width is what gets
   * stored as "size".
   */
  public float height;
  public float width;

  private ViewGroup contentFrame;

  /**
   * Unscaled container size captured on the first layout; scale is always relative to it.
   */
  private float scale;
  private float gridX;
  private float gridY;
  private float baseWidth;
  private float baseHeight;

  private ColorBarView colorBar;
  /**
   * Given in dp and converted to pixels at the start of init: the handle's side, and the smallest
   * scaled width or height allowed.
   */
  private int resizeSize = 40;
  private int minResizeGaugeSize = 50;

  private ImageView resize;
  private boolean isEdit = false;

  private GaugeView self;

  /**
   * Nested map: "portrait" and "landscape" each hold x, y and size, while "para1" and "para2" sit
   * at the top level.
   */
  private HashMap setting = new HashMap();

  public GaugeView(Context context) {
    super(context, null);
  }

  protected void init(Context context, ViewGroup contentFrame) {
    // Both dp sizes become pixels here, before the handle's runnable and the resize clamps read
    // them.
    resizeSize = ScreenUtils.dpToPixelsInt(context, resizeSize);
    minResizeGaugeSize = ScreenUtils.dpToPixelsInt(context, minResizeGaugeSize);
    this.context = context;

    container = findViewById(R.id.container);
    pointer = findViewById(R.id.pointer);
    colorBar = findViewById(R.id.color_bar);
    paraNum1 = findViewById(R.id.para_num1);
    paraNum2 = findViewById(R.id.para_num2);
    paraText1 = findViewById(R.id.para_text);
    unitText1 = findViewById(R.id.unit1);
    unitText2 = findViewById(R.id.unit2);
    time = findViewById(R.id.time);
    amPm = findViewById(R.id.am_pm);
    this.contentFrame = contentFrame;

    Resources resources = this.context.getResources();
    // Probes num0, num1, and so on, using the list's current size as the next index, and stops at
    // the first id that is missing.
    while (true) {
      TextView label = (TextView) findViewById(resources.getIdentifier(
          "num" + num_text.size(), "id", this.context.getPackageName()));
      if (label != null) {
        num_text.add(label);
      } else {
        break;
      }
    }

    self = this;

    container.post(new Runnable() {
      @Override
      public void run() {
        isComplete = true;
      }
    });

    // Runs once, on the first layout pass: it records the unscaled size and sets the pivot to the
    // top-left so scaling grows right and down while x and y stay put. Listeners are attached only
    // here, by which time resize has been created further down in init.
    self.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            scale = 1;
            baseWidth = self.container.getWidth();
            baseHeight = self.container.getHeight();
            width = baseWidth;
            height = baseHeight;
            self.setPivotX(0);
            self.setPivotY(0);
            resize.setOnTouchListener(new ResizeTouchListener());
            self.container.setOnLongClickListener(new GaugeLongClickListener());
            self.container.setOnTouchListener(new GaugeTouchListener());
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }
        });

    // Registered before being added to the frame; removeAllViews takes it out again and stops
    // updates when the list empties.
    GaugeManager.gaugeViews.add(self);

    resize = new ImageView(this.context);
    resize.setVisibility(INVISIBLE);
    resize.setImageResource(R.mipmap.resize);

    // After the handle is attached, it is sized to resizeSize, pivoted at its own bottom-right,
    // and placed in the container's bottom-right corner. It is then counter-scaled: at a gauge
    // scale of 2 it gets 0.5, so it keeps its on-screen size.
    resize.post(new Runnable() {
      @Override
      public void run() {
        ViewGroup.LayoutParams resizeParams = resize.getLayoutParams();
        resizeParams.width = resizeSize;
        resizeParams.height = resizeSize;
        resize.setLayoutParams(resizeParams);
        resize.setPivotX(resize.getLayoutParams().width);
        resize.setPivotY(resize.getLayoutParams().height);
        resize.setX(baseWidth - resize.getLayoutParams().width);
        resize.setY(baseHeight - resize.getLayoutParams().height);
        float scale = self.getScaleX();
        resize.setScaleX(1f / scale);
        resize.setScaleY(1f / scale);
      }
    });

    self.addView(resize);

    this.contentFrame.addView(self);

    // The first gauge creates the shared drawer. Its five icons become positions 0 to 4 for
    // DrawerItemClickListener: 0 add, 1 delete, 2 change parameters, 3 done, 4 add default layout.
    if (GaugeManager.editView == null) {
      GaugeManager.editView = LayoutInflater.from(this.context)
          .inflate(R.layout.add_gauge_drawer, self, false);
      GaugeManager.editView.setVisibility(INVISIBLE);
      GaugeManager.editView.post(new Runnable() {
        @Override
        public void run() {
          LinearLayout list = GaugeManager.editView.findViewById(R.id.list);

          int[] gaugeImages = {
              R.mipmap.add_gauge_icon1,
              R.mipmap.add_gauge_icon2,
              R.mipmap.add_gauge_icon3,
              R.mipmap.add_gauge_icon4,
              R.mipmap.add_gauge_icon5
          };

          for (int i = 0; i < gaugeImages.length; i++) {
            final View view = LayoutInflater.from(context)
                .inflate(R.layout.item_drawer, self, false);
            ImageView icon = view.findViewById(R.id.icon);
            icon.setImageResource(gaugeImages[i]);
            icon.setOnClickListener(new DrawerItemClickListener(i));
            view.post(new Runnable() {
              @Override
              public void run() {
                // Each item is shrunk to 70% of its measured size, which only exists once it has
                // been laid out, hence the post.
                view.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) (view.getWidth() * 0.7), (int) (view.getHeight() * 0.7)));
              }
            });
            list.addView(view);
          }
        }
      });

      this.contentFrame.addView(GaugeManager.editView);
    }
    // Brought to front after this gauge was added so the drawer stays above every gauge.
    GaugeManager.editView.bringToFront();

    // The two orientation maps must exist before any setX, setY or setScale, which cast
    // setting.get(orientation) to a HashMap.
    setting.put("portrait", new HashMap());
    setting.put("landscape", new HashMap());

    gridX = spaceX;
    gridY = spaceY;

    // Starts the shared update loop only when neither its handler nor its runnable exists yet.
    if (GaugeManager.uiHandler == null && GaugeManager.tickRunnable == null) {
      GaugeManager.startUpdates();
    }

    // Inserts a row holding only the class name, then takes the first column of the last row
    // returned by queryGauges as this gauge's id.
    tag = self.getClass().getSimpleName();
    GaugeManager.insertGauge(tag, null, null, null, null, null, null, null);
    Cursor cursor = GaugeManager.queryGauges();
    cursor.moveToLast();
    dbID = cursor.getInt(0);
    cursor.close();
  }

  /**
   * Two behaviours. Outside edit mode it only detects drags, so that the long-click listener can
   * tell a press from a move. In edit mode it selects this gauge and moves it on the grid.
   */
  private class GaugeTouchListener implements OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Outside edit mode, a move of more than 20 px on either axis sets isMove and consumes the
      // event; everything else returns false, so the framework's long-click detection keeps
      // running.
      if (!GaugeManager.editMode && !GaugeView.this.isEdit) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            touchDownPointX = (int) event.getRawX();
            touchDownPointY = (int) event.getRawY();
            break;
          case MotionEvent.ACTION_UP:
            isMove = false;
            break;
          case MotionEvent.ACTION_MOVE:
            if (Math.abs(event.getRawX() - touchDownPointX) > 20
                || Math.abs(event.getRawY() - touchDownPointY) > 20) {
              isMove = true;
              return true;
            }
            break;
        }
        return false;
      } else {
        // In edit mode any touch selects this gauge, first removing the edit border from a
        // previously selected one.
        if (GaugeManager.selectedGauge != self && GaugeManager.selectedGauge != null) {
          GaugeManager.selectedGauge.cancelEditStyle();
        }
        GaugeManager.selectedGauge = self;
        self.editStyle();
        self.bringToFront();
        GaugeManager.editView.bringToFront();
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            isDown = true;
            touchDownPointX = (int) event.getRawX();
            touchDownPointY = (int) event.getRawY();
            touchLayoutX = (int) self.getX();
            touchLayoutY = (int) self.getY();
            break;
          case MotionEvent.ACTION_MOVE:
            // A move with no recorded down re-anchors here; this happens when a long press turned
            // on edit mode mid-gesture, because its DOWN went through the non-edit branch.
            if (!isDown) {
              isDown = true;
              touchDownPointX = (int) event.getRawX();
              touchDownPointY = (int) event.getRawY();
              touchLayoutX = (int) self.getX();
              touchLayoutY = (int) self.getY();
            }

            int xy[] = new int[]{(int) event.getRawX(), (int) event.getRawY()};

            // Once the finger is more than 40 px from the anchor on either axis, the flag stays
            // set until UP, so small jitters before that never move the view.
            if (Math.abs(xy[0] - touchDownPointX) > moveEffectiveDistance ||
                Math.abs(xy[1] - touchDownPointY) > moveEffectiveDistance) {
              isMoveEffectiveDistance = true;
            }

            if (isMoveEffectiveDistance) {
              // The offset from the anchor is truncated to a multiple of the grid and added to the
              // start position; setX and setY snap again and persist.
              self.setX(touchLayoutX + (int) ((xy[0] - touchDownPointX) / gridX) * gridX);
              self.setY(touchLayoutY + (int) ((xy[1] - touchDownPointY) / gridY) * gridY);
            }

            break;
          case MotionEvent.ACTION_UP:
            isDown = false;
            isMoveEffectiveDistance = false;
            break;
        }
        return true;
      }
    }
  }

  private class GaugeLongClickListener implements OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
      // Skipped when the gesture was already a drag, so scrolling over a gauge does not start
      // editing; it enables edit mode, vibrates for 100 ms, shows the drawer scrolled to its
      // start, and returns false.
      if (!isMove) {
        GaugeManager.editMode = true;
        GaugeManager.selectedGauge = self;
        isEdit = true;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        GaugeManager.editView.bringToFront();
        GaugeManager.editView.setVisibility(VISIBLE);
        ((HorizontalScrollView) GaugeManager.editView.findViewById(R.id.horizontalScrollView)).scrollTo(0, 0);
        self.editStyle();
      }
      return false;
    }
  }

  private class ResizeTouchListener implements OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Ignored while a drag is in progress; returning true at the end keeps the handle receiving
      // the whole gesture.
      if (!isDown) {
        float scale;
        switch (event.getAction()) {
          case MotionEvent.ACTION_MOVE:
            int xy[] = new int[]{(int) event.getRawX(), (int) event.getRawY()};

            // The smaller of the two drag distances is taken, so growing needs movement on both
            // axes. For example, with base 200×100, touchScale 1 and a drag of (50, 30), move is
            // 30; that gives 1.15 by width and 1.3 by height, and the larger, 1.3, wins.
            int move = Math.min((xy[0] - touchDownPointX), (xy[1] - touchDownPointY));

            float scaleByWidth = touchScale + move / baseWidth;
            float scaleByHeight = touchScale + move / baseHeight;

            scale = Math.max(scaleByWidth, scaleByHeight);

            // Keeps both scaled sides at least minResizeGaugeSize; setScale repeats the same clamp
            // and then persists the width.
            if (baseWidth * scale < minResizeGaugeSize) {
              scale = minResizeGaugeSize / baseWidth;
            }

            if (baseHeight * scale < minResizeGaugeSize) {
              scale = minResizeGaugeSize / baseHeight;
            }

            self.setScale(scale);

            break;

          case MotionEvent.ACTION_DOWN:
            touchDownPointX = (int) event.getRawX();
            touchDownPointY = (int) event.getRawY();
            touchScale = self.getScaleX();
            break;
        }
      }

      return true;
    }
  }

  /**
   * Deletes the database row only when asked; deleting gauges from the drawer and replacing the
   * layout with a default both pass true.
   */
  public void removeAllViews(boolean delDb) {
    if (delDb) {
      GaugeManager.deleteGauge(dbID);
    }

    removeAllViews();
  }

  @Override
  public void removeAllViews() {
    super.removeAllViews();

    // Takes this view out of the shared list and stops the update loop once no gauges are left.
    for (int i = 0; i < GaugeManager.gaugeViews.size(); i++) {
      if (GaugeManager.gaugeViews.get(i) == self) {
        GaugeManager.gaugeViews.remove(i);
      }
    }

    if (GaugeManager.gaugeViews.size() == 0) {
      GaugeManager.stopUpdates();
    }

    // Posts the animation one last time and then nulls both fields, so that run, and any run
    // already queued, sees null and does not reschedule itself.
    if (animationHandler != null && animationRunnable != null) {
      animationHandler.post(animationRunnable);
      animationHandler = null;
      animationRunnable = null;
    }

    cancelEdit();
  }

  /**
   * The landscape codes, plain or reverse, mean landscape, the portrait codes portrait, and -1
   * means an unknown rotation, which maps to "".
   */
  private int getOrientationCode() {
    // A display at least as wide as it is tall counts as landscape, so a square display is
    // landscape; the rotation then only separates the plain code from the reverse one.
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    boolean isLandscape = display.getWidth() >= display.getHeight();
    switch (display.getRotation()) {
      case Surface.ROTATION_0:
        return isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      case Surface.ROTATION_90:
        return isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
      case Surface.ROTATION_180:
        return isLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
      case Surface.ROTATION_270:
        return isLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      default:
        return -1;
    }
  }

  /**
   * Turns the orientation code into the key of the setting map; the -1 case leaves "".
   */
  private String getCurrentOrientation() {
    String current = "";
    switch (getOrientationCode()) {
      case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
      case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
        current = "portrait";
        break;
      case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
      case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
        current = "landscape";
        break;
    }
    return current;
  }

  /**
   * Truncates toward zero first, so 0.7 counts as 0, which has 1 digit.
   */
  private int getDigits(float num) {
    return getDigits((int) num);
  }

  /**
   * Counts decimal digits by repeated division; 0 gives 1, 1857 gives 4, and a negative number
   * gives the same count as its absolute value because integer division truncates toward zero.
   */
  private int getDigits(int num) {
    int digits = 1;
    while (num / 10 != 0) {
      num = num / 10;
      digits++;
    }
    return digits;
  }

  /**
   * Moves lastVal the given fraction of the way to finalVal; from 0 toward 100 with 0.4 this gives
   * 40, then 64, and updatePercent1's third run snaps to 100.
   */
  private float lagFilter(float factor, float finalVal, float lastVal) {
    return lastVal + (finalVal - lastVal) * factor;
  }

  /**
   * Builds evenly spaced scale labels from the parameter's min and max, rounding the step down:
   * 2-digit steps to a multiple of 5, 3-digit steps to a multiple of 50, and 4-digit steps to a
   * multiple of 1000. For example, RPM from 0 to 13000 with 8 labels gives 13000/7 = 1857, which
   * becomes 1000, so the labels read 0 to 7 (shown in thousands). The pointer range then becomes
   * the first to last label, not the raw min and max. A single label makes stepCount zero; an integer
   * range smaller than the label count still steps by 1.
   */
  private void setRangeNum() {
    int labelCount = num_text.size();
    if (labelCount > 0) {
      if (ValueUtils.isInteger(EcuParams.getVal(paraName1))) {
        int stepCount = labelCount - 1;
        int[] nums = new int[labelCount];
        // Both bounds are truncated to int before subtracting, and the step is never below 1.
        int total = (int) EcuParams.getMax(paraName1) - (int) EcuParams.getMin(paraName1);
        int split = Math.max(1, total / stepCount);

        if (getDigits(split) == 2) {
          split -= split % 5;

        } else if (getDigits(split) == 1) {
          // single-digit steps are used unchanged
        } else if (getDigits(split) == 3) {
          split -= split % 50;

        } else if (getDigits(split) == 4) {
          split -= split % 1000;
        }

        // Integer division truncates toward zero, so the first label is the multiple of split next
        // to min on the zero side. A min of 15 with split 10 starts at 10; a min of -40 with split
        // 25 starts at -25.
        int startNum = (int) EcuParams.getMin(paraName1) / split;

        for (int i = 0; i < nums.length; i++) {
          nums[i] = (startNum * split) + split * i;
        }

        for (int i = 0; i < num_text.size(); i++) {
          int text = (paraName1.equals("RPM")) ? nums[i] / 1000 : nums[i];
          num_text.get(i).setText(Integer.toString(text));
        }

        // The pointer range follows the labels, so a value equal to a label points exactly at it.
        minNum = nums[0];
        maxNum = nums[nums.length - 1];

      } else if (ValueUtils.isFloat(EcuParams.getVal(paraName1))) {
        int stepCount = labelCount - 1;
        float[] nums = new float[labelCount];
        float maxVal = ValueUtils.toFloatSafe(EcuParams.getMax(paraName1));
        float minVal = ValueUtils.toFloatSafe(EcuParams.getMin(paraName1));
        float total = maxVal - minVal;
        // Example with min 0, max 5 and 8 labels: 5 / 7 = 0.714, which has 1 digit and an int part
        // of 0, so it is rounded to 0.7. The labels then read 0, 0.7, … 4.9, and maxNum becomes 4
        // by truncation.
        float split = total / stepCount;

        if (getDigits(split) == 2) {
          // A 2-digit float step loses its remainder mod 5, so 23.6 becomes 20.0.
          split -= split % 5;

        } else if (getDigits(split) == 1) {
          if ((int) split == 0) {
            // Locale.ROOT makes the formatter emit a dot decimal that Float.parseFloat accepts.
            split = Float.parseFloat(new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(split));
          } else {
            split = (int) split;
          }
        } else if (getDigits(split) == 3) {
          split -= split % 50;
        }

        int startNum = (int) (minVal / split);

        for (int i = 0; i < nums.length; i++) {
          nums[i] = (startNum * split) + i * split;
        }

        for (int i = 0; i < num_text.size(); i++) {
          // Labels show one decimal only when the step is below 1; otherwise they are truncated to
          // whole numbers.
          if ((int) split == 0) {
            DecimalFormat df = new DecimalFormat("#.#");
            num_text.get(i).setText(df.format(nums[i]));
          } else {
            num_text.get(i).setText(Integer.toString((int) nums[i]));
          }
        }

        minNum = (int) nums[0];
        maxNum = (int) nums[nums.length - 1];
      }
    } else {
      // With no labels on the layout, the raw parameter bounds become the pointer range.
      minNum = ValueUtils.toIntSafe(EcuParams.getMin(paraName1));
      maxNum = ValueUtils.toIntSafe(EcuParams.getMax(paraName1));
    }
  }

  /**
   * Clamps the same way as the resize listener, because setSize and addGauge also call it. The
   * handle is counter-scaled, and the resulting width is stored as the current orientation's
   * "size"; for example, base 200 at scale 1.5 stores 300.
   */
  private void setScale(float scale) {
    if (baseWidth * scale < minResizeGaugeSize) {
      scale = minResizeGaugeSize / baseWidth;
    }

    if (baseHeight * scale < minResizeGaugeSize) {
      scale = minResizeGaugeSize / baseHeight;
    }

    this.scale = scale;
    width = (int) (baseWidth * scale);
    height = (int) (baseHeight * scale);
    self.setScaleX(scale);
    self.setScaleY(scale);
    resize.setScaleX(1f / scale);
    resize.setScaleY(1f / scale);

    ((HashMap) setting.get(getCurrentOrientation())).put("size", width);
    setSetting(getCurrentOrientation() + ".size", width);
  }

  private void setSize(float width) {
    // Turns a stored pixel width back into a scale against the current base width: 300 with a base
    // of 200 gives 1.5.
    float scale = width / this.baseWidth;
    self.setScale(scale);
  }

  private void updatePercent1(float finalVal) {

    // Values outside minNum..maxNum are pinned to the nearest end, so the pointer never passes its
    // range.
    if (finalVal < minNum) {
      animationTargetVal = minNum;
    } else if (finalVal > maxNum) {
      animationTargetVal = maxNum;
    } else {
      animationTargetVal = finalVal;
    }

    // The handler and runnable are created once and reused; each new reading resets the count and
    // replaces any pending run, so easing restarts from the value currently drawn.
    if (animationHandler == null || animationRunnable == null) {
      animationHandler = new Handler();
      animationRunnable = new Runnable() {
        @Override
        public void run() {
          animationCount++;

          if (animationRunCount == animationCount) {
            animationLastVal = animationTargetVal;
          } else {
            animationLastVal = lagFilter(animationFactor, animationTargetVal, animationLastVal);

            if (animationHandler != null && animationRunnable != null) {
              animationHandler.postDelayed(animationRunnable, animationDelay);
            }
          }

          // Fraction of the range; with minNum 0, maxNum 7000 and a drawn 3500 it is 0.5, so a
          // maxRotation1 of 240 turns the pointer 120 degrees.
          float fraction = (animationLastVal - minNum) / (maxNum - minNum);

          if (pointer != null) {
            pointer.setRotation(maxRotation1 * fraction);
          }

          if (colorBar != null) {

            switch (colorBar.getAnimationMode()) {
              case ColorBarView.ANIMATION_MODE_SWEEP:
                colorBar.setSweepAngle(maxRotation1 * fraction);
                break;
              case ColorBarView.ANIMATION_MODE_FILL:
              case ColorBarView.ANIMATION_MODE_HEIGHT:
                colorBar.setPercent(fraction);
                break;
              default:
                break;
            }

            // Crossing the upper or the lower limit turns the bar red. The casts assume the stored type matches the parameter's type.
            if (GaugeManager.upperLimitMap.get(paraName1) != null) {
              if (ValueUtils.isFloat(EcuParams.getVal(paraName1))
                  && animationLastVal > ((float) GaugeManager.upperLimitMap.get(paraName1))) {
                colorBar.setUseRedFilter(true);
              } else if (ValueUtils.isInteger(EcuParams.getVal(paraName1))
                  && animationLastVal > ((int) GaugeManager.upperLimitMap.get(paraName1))) {
                colorBar.setUseRedFilter(true);
              } else {
                colorBar.setUseRedFilter(false);
              }

            } else if (GaugeManager.lowerLimitMap.get(paraName1) != null) {
              if (ValueUtils.isFloat(EcuParams.getVal(paraName1))
                  && animationLastVal < ((float) GaugeManager.lowerLimitMap.get(paraName1))) {
                colorBar.setUseRedFilter(true);
              } else if (ValueUtils.isInteger(EcuParams.getVal(paraName1))
                  && animationLastVal < ((int) GaugeManager.lowerLimitMap.get(paraName1))) {
                colorBar.setUseRedFilter(true);
              } else {
                colorBar.setUseRedFilter(false);
              }
            } else {
              colorBar.setUseRedFilter(false);
            }
          }
        }
      };
    }

    animationCount = 0;
    animationHandler.removeCallbacks(animationRunnable);
    animationHandler.post(animationRunnable);
  }

  private void updatePercent1(int finalVal) {
    updatePercent1((float) finalVal);

  }

  /**
   * Colours only the second value's text red past its limits, and white when it has none.
   */
  private void updatePercent2(float finalVal) {
    // With the flag off, the text colour is never touched here; the lower limit counts only when
    // no upper limit is stored.
    if (onOverChangePara2TextColor) {
      if (GaugeManager.upperLimitMap.get(paraName2) != null) {
        if (ValueUtils.isFloat(EcuParams.getVal(paraName2))
            && finalVal > ((float) GaugeManager.upperLimitMap.get(paraName2))) {
          paraNum2.setTextColor(Color.RED);
        } else if (ValueUtils.isInteger(EcuParams.getVal(paraName2))
            && finalVal > ((int) GaugeManager.upperLimitMap.get(paraName2))) {
          paraNum2.setTextColor(Color.RED);
        } else {
          paraNum2.setTextColor(Color.WHITE);
        }
      } else if (GaugeManager.lowerLimitMap.get(paraName2) != null) {
        if (ValueUtils.isFloat(EcuParams.getVal(paraName2))
            && finalVal < ((float) GaugeManager.lowerLimitMap.get(paraName2))) {
          paraNum2.setTextColor(Color.RED);
        } else if (ValueUtils.isInteger(EcuParams.getVal(paraName2))
            && finalVal < ((int) GaugeManager.lowerLimitMap.get(paraName2))) {
          paraNum2.setTextColor(Color.RED);
        } else {
          paraNum2.setTextColor(Color.WHITE);
        }
      } else {
        paraNum2.setTextColor(Color.WHITE);
      }
    }
  }

  private void updatePercent2(int finalVal) {
    updatePercent2((float) finalVal);
  }

  private class DrawerItemClickListener implements OnClickListener {

    /**
     * Index of the drawer icon this listener belongs to; it is passed straight to performAction.
     */
    private int position = -1;

    public DrawerItemClickListener(int position) {
      this.position = position;
    }

    public void performAction(int which) {
      switch (which) {
        case 0: // add
        case 4: // add default
          switch (which) {
            case 0: // add
              ArrayList gaugeItem = new ArrayList<>();

              for (int i = 0; i < GaugeList.gauges.size(); i++) {
                HashMap map = new HashMap();
                map.put("icon",
                    ((HashMap) GaugeList.gauges.get(i)).get("icon"));
                gaugeItem.add(map);
              }

              DialogHelper.showListDialog(gaugeItem,
                  ScreenUtils.getLayoutId(context, "item_add_gauge_list"),
                  new String[]{"icon"},
                  new int[]{R.id.icon},
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      final HashMap map = (HashMap) GaugeList.gauges.get(which);
                      // Types "Time" and "FixedGauge" are added directly. Other types first ask
                      // for a parameter, and only type "Gauge" then has it applied; the chosen row
                      // indexes EcuParams.paramNames, so that array must follow paramList's order.
                      if (map.get("type").equals("Time")
                          || map.get("type").equals("FixedGauge")) {
                        addGauge((Class) map.get("class"));
                      } else {
                        DialogHelper.showListDialog(EcuParams.paramList, R.layout.item_text_big_small,
                            new String[]{"shortName", "text"}, new int[]{R.id.text1, R.id.text2},
                            new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                if (map.get("type").equals("Gauge")) {
                                  GaugeView view = addGauge((Class) map.get("class"));
                                  if (view != null) {
                                    view.setParaName1(EcuParams.paramNames[which]);
                                  } else {
                                    DialogHelper.showToast(MainActivity.getInstance().getString(R.string.failedAddMeter));
                                  }
                                }
                              }
                            });
                      }
                    }
                  });

              break;

            case 4: // add default
              ArrayList defaultGaugeItem = new ArrayList<>();
              for (int i = 0; i < GaugeList.defaultGauges.size(); i++) {
                HashMap map = new HashMap();
                map.put("icon",
                    ((HashMap) GaugeList.defaultGauges.get(i)).get("icon"));
                defaultGaugeItem.add(map);
              }

              DialogHelper.showListDialog(defaultGaugeItem,
                  ScreenUtils.getLayoutId(context, "item_add_gauge_list"),
                  new String[]{"icon"},
                  new int[]{R.id.icon},
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                      // After 500 ms every gauge is removed, row included, walking from the end
                      // because each removal shrinks gaugeViews. The chosen default class is then
                      // built, and the loading indicator is hidden once GaugeManager reports
                      // completion.
                      DialogHelper.showLoading();
                      new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                          for (int i = GaugeManager.gaugeViews.size() - 1; i >= 0; i--) {
                            GaugeManager.gaugeViews.get(i).removeAllViews(true);
                          }
                          HashMap map = (HashMap) GaugeList.defaultGauges.get(which);
                          addGaugeDefault((Class) map.get("class"));
                          GaugeManager.runWhenComplete(new Runnable() {
                            @Override
                            public void run() {
                              DialogHelper.hideLoading();
                            }
                          });
                        }
                      }, 500);
                    }
                  });

              break;

          }

          break;

        case 1: // delete
          if (GaugeManager.selectedGauge != null) {
            // The last remaining gauge cannot be deleted; only a toast is shown.
            if (GaugeManager.gaugeViews.size() > 1) {
              GaugeManager.selectedGauge.removeAllViews(true);
            } else {
              DialogHelper.showToast(MainActivity.getInstance().getString(R.string.failedDeleteMeter));
            }
          } else {
            DialogHelper.showToast(MainActivity.getInstance().getString(R.string.chooseMeterDelete));
          }

          break;

        case 2: // change parameters
          if (GaugeManager.selectedGauge == null) {
            DialogHelper.showToast(MainActivity.getInstance().getString(R.string.chooseMeter));

          } else if (GaugeManager.selectedGauge.paraName1.equals("Time")
              || GaugeManager.selectedGauge.isFinal1 || GaugeManager.selectedGauge.isFinal2) {
            DialogHelper.showToast(MainActivity.getInstance().getString(R.string.notChangeParameter));

          } else {
            DialogHelper.showListDialog(EcuParams.paramList, R.layout.item_text_big_small,
                new String[]{"shortName", "text"}, new int[]{R.id.text1, R.id.text2},
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    GaugeManager.selectedGauge.setParaName1(EcuParams.paramNames[which]);
                  }
                });

          }

          break;

        case 3: // done
          GaugeManager.stopEditing();
          break;
      }
    }

    @Override
    public void onClick(View v) {
      performAction(position);
    }
  }

  /**
   * The new gauge stays hidden until its first post. Scale 1 and the default position are applied
   * then, after layout has set its base size, and only then is it shown with the edit border. It
   * returns null when GaugeManager could not create it.
   */
  private GaugeView addGauge(Class gaugeClass) {
    final GaugeView gaugeView = GaugeManager.createGaugeView(gaugeClass, context, contentFrame);
    if (gaugeView != null) {
      gaugeView.hide();
      if (GaugeManager.selectedGauge != null) {
        GaugeManager.selectedGauge.cancelEditStyle();
      }
      GaugeManager.selectedGauge = gaugeView;
      gaugeView.post(new Runnable() {
        @Override
        public void run() {
          gaugeView.setScale(1f);
          gaugeView.setX(ScreenUtils.dpToPixelsInt(context, 20));
          gaugeView.setY(ScreenUtils.dpToPixelsInt(context, 100));
          gaugeView.show();
          gaugeView.editStyle();
          GaugeManager.editView.bringToFront();
        }
      });
    }

    return gaugeView;
  }

  private void addGaugeDefault(Class gaugeClass) {
    try {
      // Needs a public (Context, ViewGroup) constructor; the instance is not kept here, and
      // failures are only printed.
      gaugeClass.getConstructor(Context.class, ViewGroup.class).newInstance(context, contentFrame);
    } catch (NoSuchMethodException nsme) {
      nsme.printStackTrace();
    } catch (IllegalAccessException iae) {
      iae.printStackTrace();
    } catch (InstantiationException insse) {
      insse.printStackTrace();
    } catch (InvocationTargetException ite) {
      ite.printStackTrace();
    }
  }

  public void setNum1(float num) {
    // One decimal at most, using the default locale's symbols: 12.0 shows as "12", and 3.46 rounds
    // to "3.5".
    DecimalFormat df = new DecimalFormat("#.#");
    paraNum1.setText(df.format(num));
    updatePercent1(num);
  }

  public void setNum1(int num) {
    paraNum1.setText("" + num);
    updatePercent1(num);
  }

  public void setNum2(float num) {
    DecimalFormat df = new DecimalFormat("#.#");
    paraNum2.setText(df.format(num));
    updatePercent2(num);
  }

  public void setNum2(int num) {
    paraNum2.setText("" + num);
    updatePercent2(num);
  }

  /**
   * Expects at least three comma-separated fields: the first two are joined with a colon, and the
   * third is parsed as an hour where below 12 means AM. For example, "10,30,10" shows "10:30" and
   * "AM".
   */
  public void setTime(String clockText) {
    String[] value = clockText.split(",");
    if (time != null) {
      time.setText(value[0] + ":" + value[1]);
    }
    if (amPm != null) {
      amPm.setText((Integer.parseInt(value[2]) < 12) ? "AM" : "PM");
    }

  }

  public void setColorBarIsOver(boolean isOver) {
    if (colorBar != null) {
      colorBar.setUseRedFilter(isOver);
    }
  }

  public void setColorBarAnimationMode(int mode) {
    if (colorBar != null) {
      colorBar.setAnimationMode(mode);
    }

  }

  public void setColorBarMaxSweepAngle(float maxSweepAngle) {
    setColorBarMaxSweepAngle(maxSweepAngle, true);
  }

  public void setColorBarMaxSweepAngle(float maxSweepAngle, boolean isClockwise) {
    if (colorBar != null) {
      colorBar.configureSweep(maxSweepAngle, isClockwise);
    }
  }

  public void setColorBarArcRange(float left, float top, float right, float bottom) {
    if (colorBar != null) {
      colorBar.setArcBounds(left, top, right, bottom);
    }
  }

  public void setColorBarStartAngle(float startAngle) {
    if (colorBar != null) {
      colorBar.setStartAngle(startAngle);
    }

  }

  public void setColorBarForward(boolean forward) {
    colorBar.setForward(forward);
  }

  public void setOnOverChangePara1TextColor(boolean onOverChangeColor) {
    this.onOverChangePara1TextColor = onOverChangeColor;
  }

  public void setOnOverChangePara2TextColor(boolean onOverChangeColor) {
    this.onOverChangePara2TextColor = onOverChangeColor;
  }

  public void setParaName1(String paraName) {
    if (!isFinal1) {
      this.paraName1 = paraName;

      if (paraText1 != null) {
        paraText1.setText(EcuParams.getShortName(paraName));

        // The new name can change the container's width, so after the next layout the base width
        // is re-read and the stored on-screen width re-applied. For example, a width of 300 over a
        // new base of 250 gives scale 1.2.
        paraText1.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                baseWidth = self.container.getWidth();
                setSize(width);
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
              }
            });
      }
      if (unitText1 != null) {
        unitText1.setText(EcuParams.getUnit(paraName1) + "");
      }

      // Clock gauges have no numeric range, so their labels are left alone.
      if (!paraName.equals("Time")) {
        setRangeNum();
      }

      // Also rewrites the stored row, which carries paraName1 with the layout values.
      setSetting("para1", paraName1);
    }
  }

  public void setParaName1(String paraName, boolean isFinal) {
    // The lock is set after the name is applied, so this call itself always takes effect when not
    // already locked; passing false unlocks again.
    setParaName1(paraName);
    isFinal1 = isFinal;
  }

  public String getParaName1() {
    return paraName1;
  }

  public void setParaName2(String paraName) {
    if (!isFinal2) {
      this.paraName2 = paraName;

      if (unitText2 != null) {
        unitText2.setText(EcuParams.getUnit(paraName2) + "");
      }

      setSetting("para2", paraName2);
    }
  }

  public void setParaName2(String paraName, boolean isFinal) {
    setParaName2(paraName);
    isFinal2 = isFinal;
  }

  public String getParaName2() {
    return paraName2;
  }

  @Override
  public void setX(float x) {
    // Snaps down to the grid, then stores the value under the current orientation and persists it;
    // addGauge, dragging and update all go through here.
    x = (int) (x / gridX) * gridX;
    super.setX(x);
    ((HashMap) setting.get(getCurrentOrientation())).put("x", x);
    setSetting(getCurrentOrientation() + ".x", x);
  }

  @Override
  public void setY(float y) {
    y = (int) (y / gridY) * gridY;
    super.setY(y);
    ((HashMap) setting.get(getCurrentOrientation())).put("y", y);
    setSetting(getCurrentOrientation() + ".y", y);
  }

  public void show() {
    self.setVisibility(VISIBLE);
  }

  public void hide() {
    self.setVisibility(INVISIBLE);
  }

  public void edit() {
    editStyle();
    GaugeManager.selectedGauge = self;
    isEdit = true;
  }

  public void cancelEdit() {
    cancelEditStyle();
    isEdit = false;
    if (GaugeManager.selectedGauge == self) {
      GaugeManager.selectedGauge = null;
    }
  }

  public void editStyle() {
    container.setBackgroundResource(R.drawable.red_border);
    resize.setVisibility(VISIBLE);
    resize.setScaleX(1f / scale);
    resize.setScaleY(1f / scale);
  }

  public void cancelEditStyle() {
    container.setBackgroundResource(0);
    resize.setVisibility(INVISIBLE);
  }

  public Object getSetting(String key) {
    // Dot-separated path through nested maps: "portrait.x" returns null when x is absent, and
    // every key before the last must name a HashMap.
    String[] keys = key.split("\\.");
    Object o = setting.get(keys[0]);
    for (int i = 1; i < keys.length; i++) {
      o = ((HashMap) o).get(keys[i]);
    }
    return o;
  }

  public void setSetting(String key, Object value) {
    String[] keys = key.split("\\.");
    // Walks to the parent map of the last key and stores there; a key without a dot goes into the
    // top-level map.
    if (keys.length > 1) {
      Object o = setting.get(keys[0]);
      for (int i = 1; i < keys.length - 1; i++) {
        o = ((HashMap) o).get(keys[i]);
      }
      ((HashMap) o).put(keys[keys.length - 1], value);
    } else {
      setting.put(keys[0], value);
    }

    // Every call writes the whole row: all six layout values as strings (null stays null) plus
    // paraName1, so each drag step or resize causes a database update.
    Object px = getSetting("portrait.x");
    Object py = getSetting("portrait.y");
    Object ps = getSetting("portrait.size");

    Object lx = getSetting("landscape.x");
    Object ly = getSetting("landscape.y");
    Object ls = getSetting("landscape.size");
    px = (px == null) ? null : px.toString();
    py = (py == null) ? null : py.toString();
    ps = (ps == null) ? null : ps.toString();

    lx = (lx == null) ? null : lx.toString();
    ly = (ly == null) ? null : ly.toString();
    ls = (ls == null) ? null : ls.toString();

    GaugeManager.updateGauge(dbID, tag, paraName1, (String) px, (String) py, (String) ps, (String) lx, (String) ly, (String) ls);
  }

  public void update() {
    // Fallbacks start as the current position and are replaced by the other orientation's saved x
    // and y when those exist.
    float ax = self.getX();
    float ay = self.getY();

    if (getCurrentOrientation().equals("portrait")) {
      if (getSetting("landscape.x") != null) {
        ax = (float) getSetting("landscape.x");
      }
      if (getSetting("landscape.y") != null) {
        ay = (float) getSetting("landscape.y");
      }
    } else if (getCurrentOrientation().equals("landscape")) {
      if (getSetting("portrait.x") != null) {
        ax = (float) getSetting("portrait.x");
      }
      if (getSetting("portrait.y") != null) {
        ay = (float) getSetting("portrait.y");
      }
    }

    if (getCurrentOrientation().equals("portrait")) {


      // When the current orientation has no saved x, the fallback's y is used as x, and the
      // fallback's x as y. For example, in portrait with landscape saved at x 300, y 50 and
      // nothing saved for portrait, the view goes to x 50, y 300.
      if (getSetting("portrait.x") == null) {
        self.setX(ay);
      } else {
        self.setX((float) getSetting("portrait.x"));
      }

      if (getSetting("portrait.y") == null) {
        self.setY(ax);
      } else {
        self.setY((float) getSetting("portrait.y"));
      }

      // Without a stored size, the current width is re-applied through setSize, which stores it
      // for this orientation.
      if (getSetting("portrait.size") == null) {
        self.setSize(width);
      } else {
        self.setSize((float) getSetting("portrait.size"));
      }
    } else {
      if (getSetting("landscape.x") == null) {
        self.setX(ay);
      } else {
        self.setX((float) getSetting("landscape.x"));
      }

      if (getSetting("landscape.y") == null) {
        self.setY(ax);
      } else {
        self.setY((float) getSetting("landscape.y"));
      }

      if (getSetting("landscape.size") == null) {
        self.setSize(width);
      } else {
        self.setSize((float) getSetting("landscape.size"));
      }
    }
  }
}
