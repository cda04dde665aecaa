package com.lanvaVia.aRacerMobile.util;

import android.os.Handler;

import com.lanvaVia.aRacerMobile.data.EcuParams;

/**
 * 파라미터 값 애니메이션 부드럽게 표시하는 유틸리티
 * ECU 움직임 시뮬레이션 및 값 평활화
 */
public class ValueSmoother {
    // ==================== 상태 변수 ====================

    /** 스무딩 활성 플래그 */
    private static boolean running = false;

    /** 업데이트 핸들러 */
    private static Handler handler = null;

    /** 업데이트 작업 */
    private static Runnable updateTask = null;

    /** 카운터 (DTC 생성 타이밍용) */
    private static int counter = 0;

    // ==================== 스무딩 제어 ====================

    /**
     * 값 스무딩 시작
     * 100ms마다 각 파라미터 값을 (최대 - 최소) / 30 만큼 증가
     * 최대값을 넘으면 최소로 복귀
     */
    public static void start() {
        if (!running) {
            running = true;
            handler = new Handler();
            updateTask = new Runnable() {
                @Override
                public void run() {
                    // 모든 파라미터 값 업데이트
                    for (String name : EcuParams.paramNames) {
                        // Bounds may be stored as Float or Integer, so each one is unboxed by its
                        // runtime type before the float arithmetic.
                        float max = EcuParams.getMax(name).getClass().isAssignableFrom(Float.class)
                                ? (float) EcuParams.getMax(name) : (int) EcuParams.getMax(name);
                        float min = EcuParams.getMin(name).getClass().isAssignableFrom(Float.class)
                                ? (float) EcuParams.getMin(name) : (int) EcuParams.getMin(name);
                        if (EcuParams.getVal(name).getClass().isAssignableFrom(Float.class)) {
                            // The value resets to min only after it has passed max, so it briefly
                            // holds values above max.
                            if ((float) EcuParams.getVal(name) > max) {
                                EcuParams.setValue(name, min);
                            } else {
                                EcuParams.setValue(name, (float) EcuParams.getVal(name) + (max - min) / 30f);
                            }
                        } else if (EcuParams.getVal(name).getClass().isAssignableFrom(Integer.class)) {
                            if ((int) EcuParams.getVal(name) > max) {
                                EcuParams.setValue(name, (int) min);
                            } else if ((max - min) / 30f < 1) {
                                EcuParams.setValue(name, (int) EcuParams.getVal(name) + 1);
                            } else {
                                EcuParams.setValue(name, (int) ((int) EcuParams.getVal(name) + (max - min) / 30f));
                            }
                        }
                    }
                    // 3초마다 DTC 항목을 무작위 값으로 설정
                    if (counter % 30 == 0) {
                        // The random value runs from 0 to 254.
                        EcuParams.setValue(EcuParams.dtcNames[(int)(Math.random() * EcuParams.dtcNames.length)], (int)(Math.random() * 255));
                    }
                    counter += 1;
                    // The task posts itself again, so it keeps running until stop() removes it.
                    handler.postDelayed(this, 100);
                }
            };
            handler.postDelayed(updateTask, 100);
        }
    }

    /**
     * 값 스무딩 중지
     */
    public static void stop() {
        // Pending callbacks are removed before the fields are cleared, so no queued run is left
        // behind.
        if (handler != null && updateTask != null) {
            handler.removeCallbacks(updateTask);
        }
        handler = null;
        updateTask = null;
        running = false;
    }

    // ==================== 상태 확인 ====================

    /**
     * 스무딩 활성 상태 확인
     * @return 활성 상태면 true
     */
    public static boolean isRunning() {
        return running;
    }
}
