package com.lanvaVia.aRacerMobile.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lanvaVia.aRacerMobile.R;

import java.util.List;
import java.util.Map;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * 다이얼로그 및 Toast 관리 유틸리티
 * 로딩, 알림, 확인 다이얼로그 등 UI 피드백 제공
 */
public class DialogHelper {
    /** 애플리케이션 Context */
    private static Context context = null;

    /** 진행 상황 표시 다이얼로그 */
    private static ProgressDialog progressDialog = null;

    /** Toast 메시지 */
    private static Toast toast = null;

    /** 블루 톤 메시지 스타일 */
    private static Style blueStyle;

    /** 녹색 톤 메시지 스타일 */
    private static Style greenStyle;

    /** 빨강 톤 메시지 스타일 */
    private static Style redStyle;

    // ==================== 다이얼로그 표시 ====================

    /**
     * 로딩 다이얼로그 표시
     */
    public static void showLoading() {
        // initialize must have been called first, since context is null until then.
        showProgress(context.getString(R.string.loading));
    }

    /**
     * DialogHelper 초기화
     * Context 설정 및 메시지 스타일 생성
     * @param c 애플리케이션 Context
     */
    public static void initialize(Context c) {
        context = c;
        // A loading dialog made for an earlier activity stays with that activity's window.
        progressDialog = null;
        // One builder is reused for all three styles. Each call changes only the colour and then
        // builds, so all three share the size setting of 18.
        Style.Builder styleBuilder = new Style.Builder().setTextSize(18);
        blueStyle = styleBuilder.setBackgroundColorValue(0xFF3085D6).build();
        greenStyle = styleBuilder.setBackgroundColorValue(0xFF5CB85C).build();
        redStyle = styleBuilder.setBackgroundColorValue(0xFFDD3333).build();
    }

    /**
     * Toast 메시지 표시
     * @param msg 표시할 메시지
     */
    public static void showToast(String msg) {
        // One Toast is reused, so a new message replaces the text on screen instead of queueing
        // behind it.
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        }
        toast.setText(msg);
        toast.show();
    }

    /**
     * 스타일 메시지 표시 (이전 메시지 제거 후 표시)
     * @param msg 표시할 메시지
     * @param st 스타일
     */
    public static void showStyledMessage(String msg, Style st) {
        // The first call clears any message already shown, so only one styled message is visible
        // at a time.
        Crouton.cancelAllCroutons();
        // The context is cast to Activity, so initialize must receive an Activity for this to
        // work.
        Crouton.makeText((Activity) context, msg, st).show();
    }

    /**
     * 확인 다이얼로그 표시
     * @param msg 메시지
     * @param yesListener 확인 버튼 리스너
     */
    public static void showConfirm(String msg, DialogInterface.OnClickListener yesListener) {
        // Passing null for the "no" listener means that button only dismisses the dialog.
        showYesNo(msg, null, yesListener);
    }

    /**
     * 예/아니오 다이얼로그 표시
     * @param msg 메시지
     * @param noListener 아니오 버튼 리스너
     * @param yesListener 예 버튼 리스너
     */
    public static void showYesNo(String msg, DialogInterface.OnClickListener noListener, DialogInterface.OnClickListener yesListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setNegativeButton(context.getString(R.string.no), noListener);
        builder.setPositiveButton(context.getString(R.string.yes), yesListener);
        builder.create().show();
    }

    /**
     * 리스트 형식 다이얼로그 표시
     * @param list 데이터 리스트
     * @param layoutId 레이아웃 ID
     * @param from 데이터 매핑 키
     * @param to 뷰 ID 배열
     * @param listener 항목 클릭 리스너
     */
    public static void showListDialog(List<? extends Map<String, ?>> list, int layoutId, String[] from, int[] to, DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ListAdapter adapter = new SimpleAdapter(context, list, layoutId, from, to);
        builder.setAdapter(adapter, listener);
        AlertDialog alertDialog = builder.create();
        // The list view is styled after create() and before show(), so the divider and background
        // apply on first display.
        ListView listView = alertDialog.getListView();
        listView.setDivider(new ColorDrawable(Color.rgb(0x80, 0x80, 0x80)));
        listView.setDividerHeight(1);
        listView.setBackgroundColor(Color.BLACK);
        alertDialog.show();
    }

    // ==================== 다이얼로그 제어 ====================

    /**
     * 진행 다이얼로그 닫기
     */
    public static void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 진행 다이얼로그 표시
     * @param msg 메시지
     */
    public static void showProgress(String msg) {
        // One dialog is created once per initialize and reused, so hideLoading and showProgress
        // always act on the same instance. It cannot be cancelled by the user.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * 파란색 메시지 표시
     * @param msg 메시지
     */
    public static void showBlueMessage(String msg) {
        showStyledMessage(msg, blueStyle);
    }

    /**
     * 녹색 메시지 표시
     * @param msg 메시지
     */
    public static void showGreenMessage(String msg) {
        showStyledMessage(msg, greenStyle);
    }

    /**
     * 빨간색 메시지 표시
     * @param msg 메시지
     */
    public static void showRedMessage(String msg) {
        showStyledMessage(msg, redStyle);
    }
}
