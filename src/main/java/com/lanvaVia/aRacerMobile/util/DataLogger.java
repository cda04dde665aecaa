package com.lanvaVia.aRacerMobile.util;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.data.EcuInfo;
import com.lanvaVia.aRacerMobile.data.EcuParams;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * ECU 데이터 로깅 및 로그 파일 읽기 유틸리티
 * ECU 센서 데이터를 CSV 형식 로그 파일로 기록
 */
public class DataLogger {
    // ==================== 정적 변수 ====================

    /** 현재 로깅 중인 로그 파일 */
    private static File logFile = null;

    /** 파일 쓰기용 FileWriter */
    private static FileWriter logWriter = null;

    /** 파일 쓰기용 BufferedWriter */
    private static BufferedWriter bufferedWriter = null;

    /** 로깅 시작 타임스탬프 (밀리초) */
    private static long startTime = 0;

    /** 로깅 활성 플래그 */
    private static boolean logging = false;

    /** 로그 데이터 포인트 카운터 */
    private static int tickCount = 0;

    /** 로그 폴더 접미사 */
    private static String folderSuffix = "/aRacer";

    /** 전체 경로 포함 로그 디렉토리 */
    private static String logDirectory = Environment.getExternalStorageDirectory() + folderSuffix;

    // ==================== 시간 유틸리티 ====================

    /**
     * 로깅 시작부터 현재까지의 경과 시간 반환
     * @return 경과 시간 (밀리초)
     */
    public static long elapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }

    // ==================== 로그 파일 읽기 ====================

    /**
     * 로그 파일 읽기 및 데이터 파싱
     * CSV 파일을 파싱하여 파라미터별 시간순 데이터 배열 반환
     * @param fileName 읽을 로그 파일명
     * @param handler 진행률 업데이트용 핸들러
     * @return 파라미터 이름을 키로 한 데이터 배열 맵
     */
    public static HashMap<String, float[]> readLog(String fileName, Handler handler) {
        HashMap<String, float[]> logData = new HashMap();
        try {
            File file = new File(logDirectory, fileName);
            String lineText = null;
            // Starting at -5 removes the five header lines, so count is the number of data rows
            // plus the name row.
            int count = -5;  // 헤더 라인 제외
            FileReader fr = new FileReader(file.getPath());
            BufferedReader br = new BufferedReader(fr);
            // 라인 수 계산
            int line;
            // This first pass only counts lines so the arrays can be sized. The file is then
            // reopened for the second pass.
            while ((lineText = br.readLine()) != null) {
                count += 1;
            }
            br.close();
            fr.close();
            fr = new FileReader(file.getPath());
            br = new BufferedReader(fr);
            String[] propNames = null;
            line = 0;
            if (count > 0) {
                while ((lineText = br.readLine()) != null) {
                    line++;
                    if (line == 6) {
                        // 6번째 라인: 파라미터 이름 저장
                        propNames = lineText.split(",");
                        for (String p : propNames) {
                            // Each column array has count - 1 slots, one per data row after line
                            // 6.
                            logData.put(p, new float[count - 1]);
                        }
                        continue;
                    }
                    if (line >= 7) {
                        // 100라인마다 진행률 업데이트
                        if (handler != null && line % 100 == 0){
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("count",count);
                            bundle.putInt("now",line);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                        StringTokenizer tokenizer = new StringTokenizer(lineText, ",");
                        int propIndex = 0;
                        try {
                            while (tokenizer.hasMoreTokens()) {
                                if (propNames != null) {
                                    // Data line 7 goes to index 0.
                                    logData.get(propNames[propIndex])[line - 7] = Float.parseFloat(tokenizer.nextToken());
                                }
                                propIndex += 1;
                            }
                        } catch (RuntimeException ex) {
                            // The rest of a row is skipped from a field that is not a number or
                            // has no name, and a row added after the count has no slot.
                        }
                    }
                }
            }
            br.close();
            fr.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        System.gc();
        return logData;
    }

    // ==================== 로깅 제어 ====================

    /**
     * 지정된 이름으로 로깅 시작
     * @param fileName 로그 파일명
     */
    public static void startLogging(String fileName) {
        openLogFile(logDirectory, fileName);
    }

    /**
     * 지정된 경로에 로그 파일 생성 및 열기
     * 헤더 정보 (날짜, 제품 ID, 버전, 파라미터 목록) 작성
     * @param path 저장 경로
     * @param fileName 로그 파일명
     */
    public static void openLogFile(String path, String fileName) {
        try {
            // An open log is closed first, so only one writer is ever live.
            if (bufferedWriter != null) {
                stopLogging();
            }
            File dirPath = new File(path);
            if (!dirPath.exists()) {
                dirPath.mkdir();
            }
            logFile = new File(path, fileName + ".log");
            logWriter = new FileWriter(logFile.getPath());
            bufferedWriter = new BufferedWriter(logWriter);

            // 헤더 정보 작성
            String date = new SimpleDateFormat("M/d/yyyy K:m:s ", Locale.getDefault()).format(new Date());
            SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.getDefault());
            if (Integer.parseInt(sdf.format(new Date())) < 12) {
                date = date + "AM";
            } else {
                date = date + "PM";
            }
            writeLine("<aRacer APP Log Data for RaceAMP>");
            writeLine("Creased Date:" + date);
            writeLine("Product ID:" + EcuInfo.getValue("Prd_ID"));
            writeLine("AMP Version:" + EcuInfo.getValue("AMP_ID"));
            StringBuilder entry = new StringBuilder();
            entry.append("Stage_1");  // 스테이지 행
            // The columns follow the last requested parameter list, filtered to
            // EcuParams.paramNames. logSample uses the same filter, so the header and the rows
            // stay aligned.
            ArrayList<String> paramNames = PacketCodec.getNames();
            for (int i = 0; i < paramNames.size(); i++) {
                if (Arrays.asList(EcuParams.paramNames).contains(paramNames.get(i))) {
                    entry.append(",");
                    entry.append(EcuParams.getStageName(paramNames.get(i)));
                }
            }
            writeLine(entry.toString());
            entry.setLength(0);
            entry.append("Time");  // 열 이름 행
            for (int i = 0; i < paramNames.size(); i++) {
                if (Arrays.asList(EcuParams.paramNames).contains(paramNames.get(i))) {
                    entry.append(",").append(paramNames.get(i)).append("/").append(EcuParams.getDisplayName(paramNames.get(i)));
                }
            }
            writeLine(entry.toString());
            DialogHelper.showToast(MainActivity.getInstance().getString(R.string.startLogging));
            tickCount = 0;
            logging = true;
            // The clock starts only after the header is written, so the first row is stamped 100.
            startTime = System.currentTimeMillis();
        } catch (IOException ex){
            ex.printStackTrace();
        }
    }

    /**
     * 현재 센서 데이터를 로그에 기록 (100ms 간격)
     */
    public static synchronized void logSample() {
        // 로깅 중이고 100ms 간격일 때만 기록
        if(logging && elapsedMillis() >= ((tickCount + 1) * 100)) {
            tickCount++;
            ArrayList<String> names = PacketCodec.getNames();
            ArrayList<HashMap> fullData = new ArrayList();
            int paramIndex = 0;
            while (paramIndex < names.size()) {
                if (Arrays.asList(EcuParams.paramNames).contains(names.get(paramIndex))){
                    HashMap paramData = new HashMap<>();
                    String name = names.get(paramIndex);
                    paramData.put("param", name);
                    paramData.put("realTime", elapsedMillis());
                    paramData.put("logTime", tickCount * 100);
                    paramData.put("val", EcuParams.getVal(name));
                    fullData.add(paramData);
                }
                paramIndex++;
            }
            StringBuilder lineBuilder = new StringBuilder();
            // The time column is the slot number times 100, not the measured elapsed time.
            lineBuilder.append(tickCount * 100);
            for (HashMap point : fullData) {
                lineBuilder.append(",");
                lineBuilder.append(point.get("val"));
            }
            writeLine(lineBuilder.toString());
        }
    }

    /**
     * 로그 파일에 한 줄 작성
     * @param line 작성할 라인
     */
    public static void writeLine(String line) {
        try {
            // Each line is flushed at once, so the file stays readable while logging, at the cost
            // of one write per line. This throws NullPointerException if no log is open.
            bufferedWriter.write(line + "\r\n");
            bufferedWriter.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 로그 파일의 마지막 기록 시간 읽기
     * @param fileName 로그 파일명
     * @return 마지막 줄 첫 열의 시간 값 (밀리초), 데이터가 없으면 0
     */
    public static int readLastRecordTime(String fileName) {
        String lineText = null;
        String lastEntry = "";
        int count = 0;
        try {
            File file = new File(logDirectory, fileName);
            FileReader fr = new FileReader(file.getPath());
            BufferedReader br = new BufferedReader(fr);
            while ((lineText = br.readLine()) != null) {
                count += 1;
                // Blank lines are skipped, so a trailing empty line does not hide the last record.
                if (!lineText.isEmpty()) {
                    lastEntry = lineText;
                }
            }
            br.close();
            fr.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // With more than six lines at least one data row exists past the header. Its first field
        // is the time in milliseconds.
        if (count > 6) {
            String[] lastLine = lastEntry.split(",");
            return (int) Float.parseFloat(lastLine[0]);
        }
        return 0;
    }

    /**
     * 로깅 중지 및 파일 닫기
     */
    public static synchronized void stopLogging() {
        try {
            if (logWriter != null) {
                // The FileWriter is closed before the BufferedWriter wrapping it. This works
                // because writeLine flushes after every line, so no buffered data is left.
                logWriter.close();
            }
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
            if (logFile != null) {
                DialogHelper.showToast(MainActivity.getInstance().getString(R.string.dataSave) + " \"" + folderSuffix + "/" + logFile.getName() + "\"");
            }
            logWriter = null;
            bufferedWriter = null;
            logFile = null;
            logging = false;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 로깅 활성 상태 확인
     * @return 로깅 중이면 true
     */
    public static boolean isLogging() {
        return logging;
    }

    // ==================== 경로 관리 ====================

    /**
     * 로그 디렉토리 경로 반환
     * @return 로그 디렉토리 절대 경로
     */
    public static String getLogDirectory() {
        return logDirectory;
    }

    // ==================== 로그 파일 목록 ====================

    /**
     * 로그 디렉토리의 모든 .log 파일 목록 반환
     * 파일은 수정 시간 기준 역순으로 정렬 (최신 파일이 먼저)
     * @return 파일명과 재생 시간 정보를 담은 맵 리스트
     */
    public static ArrayList<HashMap<String, String>> listLogFiles() {
        ArrayList<HashMap<String, String>> fileList = new ArrayList<>();
        File rootPath = new File(getLogDirectory());

        if (!rootPath.exists()) {
            rootPath.mkdir();
        } else {
            // .log 확장자만 필터링
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return (name.endsWith(".log"));
                }
            };
            File[] logFiles = rootPath.listFiles(filter);
            if (logFiles != null) {
                // 수정 시간 기준 역순 정렬
                Arrays.sort(logFiles, new Comparator() {
                    // Returning 1 when file1 is older puts the newest files first.
                    public int compareFiles(File file1, File file2) {
                        long diff = file1.lastModified() - file2.lastModified();
                        if (diff < 0) {
                            return 1;
                        } else if (diff == 0) {
                            return 0;
                        } else{
                            return -1;
                        }
                    }

                    public int compare(Object f1, Object f2) {
                        return compareFiles((File)f1, (File)f2);
                    }

                    public boolean equals(Object obj) {
                        return true;
                    }
                });
                // 파일 정보 수집 (파일명, 재생 시간)
                for (int i = 0; i < logFiles.length; i++) {
                    final String fileName = logFiles[i].getName();
                    final int fileTime = readLastRecordTime(fileName);
                    HashMap<String, String> map = new HashMap<String, String>(){
                        {
                            put("fileName", fileName);
                            // The record time in milliseconds is converted to whole seconds before
                            // formatting, so 12,345 ms becomes 12.
                            put("time", "(" + ValueUtils.formatTime(fileTime / 1000) + ")");
                        }
                    };
                    fileList.add(map);
                }
            }
        }
        return fileList;
    }
}
