package com.lanvaVia.aRacerMobile.util;

import com.lanvaVia.aRacerMobile.data.EcuInfo;
import com.lanvaVia.aRacerMobile.data.EcuParams;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * ECU 통신 패킷 인코딩/디코딩 유틸리티
 * ECU와의 통신을 위한 바이트 패킷 생성 및 파싱 담당
 */
public class PacketCodec {
    // ==================== 패킷 헤더 상수 ====================

    /** 패킷 헤더 A (모드 1) */
    public static final int[] headerA = { 0xF8, 0x01 };

    /** 패킷 헤더 B (모드 2) */
    public static final int[] headerB = { 0xFB, 0xAC };

    // ==================== 명령 코드 상수 ====================

    /** type 1 명령 패킷 (헤더 없이 그대로 전송) */
    private static final int[] infoRequest = { 0x41, 0x54, 0x53, 0x45, 0x43, 0x55, 0x0D };

    // ==================== 정적 변수 ====================

    /** 현재 사용할 헤더 모드 (1: headerA, 2: headerB) */
    private static int headerMode = 1;

    /** 수신 패킷 디코딩 시 사용할 파라미터 이름 목록 */
    private static ArrayList<String> paramNames = new ArrayList<>();

    // ==================== checksum 계산 ====================

    /**
     * 패킷의 체크섬 계산
     * 모든 바이트의 합을 256으로 나눈 나머지를 보수로 계산
     * @param data 체크섬을 계산할 바이트 리스트
     * @return 계산된 체크섬 바이트
     */
    private static byte checksum(ArrayList<Byte> data) {
        // Bytes are summed as signed Java bytes, so 0xF8 adds -8; the result still works modulo
        // 256 because the cast keeps only the low 8 bits.
        int sum = 0;
        for (int i = 0; i < data.size(); i++) {
            sum += data.get(i);
        }
        // When the sum is a multiple of 256 this yields (byte)256, which is 0, so the checksum
        // plus all bytes is always 0 mod 256. For bytes 0x10 and 0x02 the sum is 18 and the
        // checksum is 238 (0xEE).
        return (byte)(256 - sum % 256);
    }

    /**
     * 부호 있는 바이트를 부호 없는 정수로 변환
     * @param value 변환할 바이트 값
     * @return 0~255 범위의 정수
     */
    public static int toUnsigned(byte value) {
        // Masking undoes sign extension, so (byte)0xF8 becomes 248 rather than -8.
        return value & 0xFF;
    }

    // ==================== 패킷 헤더 감지 ====================

    /**
     * 수신 패킷에서 헤더 종류 감지
     * @param packet 패킷 바이트 배열
     * @return 1: headerA, 2: headerB, 0: 알 수 없음
     */
    public static int detectHeader(byte[] packet) {
        // Packets shorter than two bytes are reported as unknown instead of throwing.
        if (packet.length >= 2) {
            if (packet[0] == (byte) headerA[0] && packet[1] == (byte) headerA[1]) {
                return 1;
            } else if (packet[0] == (byte) headerB[0] && packet[1] == (byte) headerB[1]) {
                return 2;
            }
        }
        return 0;
    }

    // ==================== 값 디코딩 ====================

    /**
     * 바이트 배열에서 정수 값 추출 및 보정
     * @param data 원시 바이트 데이터
     * @param offset 보정 오프셋
     * @param gain 보정 배율
     * @return 보정된 정수 값
     */
    private static int decodeValue(byte[] data, int offset, float gain) {
        // The float result is truncated toward zero, so 12.9 becomes 12 and -12.9 becomes -12.
        return (int) decodeFloat(data, offset, gain);
    }

    // ==================== 파라미터 이름 관리 ====================

    /**
     * 현재 수신 패킷 파라미터 이름 목록 반환
     * @return 파라미터 이름 리스트
     */
    public static ArrayList<String> getNames() {
        // Returns the live list that buildPacket type 2 rewrites, so callers see later changes and
        // their own edits change how responses are parsed.
        return paramNames;
    }

    /**
     * 패킷 헤더 모드 설정
     * @param mode 1: headerA, 2: headerB
     */
    public static void setMode(int mode) {
        // Any value other than 1 or 2 makes buildPacket send packets with no header for every type
        // except 101 and 102.
        headerMode = mode;
    }

    // ==================== 패킷 생성 ====================

    /**
     * 두 바이트를 추가 (값을 256으로 나눈 몫 + 하위 바이트 순서)
     * @param list 패킷 리스트
     * @param value 추가할 값
     */
    private static void addWord(ArrayList<Byte> list, int value) {
        // A big-endian word: for 300 this writes 0x01, 0x2C.
        list.add((byte)(value / 256));
        list.add((byte)(value & 0xFF));
    }

    /**
     * 특정 위치에 바이트 삽입
     * @param list 패킷 리스트
     * @param offset 삽입 위치
     * @param bytes 삽입할 바이트 배열
     */
    private static void insertBytes(ArrayList<Byte> list, int offset, int[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            // Each byte goes in at offset plus i, so the inserted bytes keep their order instead
            // of being reversed.
            list.add(offset + i, (byte) bytes[i]);
        }
    }

    /**
     * 바이트 배열을 패킷 리스트 끝에 추가
     * @param list 패킷 리스트
     * @param bytes 추가할 바이트 배열
     */
    private static void addBytes(ArrayList<Byte> list, int[] bytes) {
        for (int i : bytes) {
            list.add((byte) i);
        }
    }

    /**
     * 패킷 위치에 헤더가 있는지 확인
     * @param data 전체 데이터
     * @param offset 확인할 위치
     * @return 헤더 존재 여부
     */
    public static boolean hasHeaderAt(byte[] data, int offset) {
        // The length check only covers offset 0; a nonzero offset near the end of the array can
        // still read past it and throw.
        return data.length >= 2 && ((data[offset] == (byte) headerA[0] && data[offset + 1] == (byte) headerA[1]) ||
                (data[offset] == (byte) headerB[0] && data[offset + 1] == (byte) headerB[1]));
    }

    /**
     * ECU 명령 패킷 생성
     * @param type 명령 타입 (1: 고정 명령, 2: 파라미터 요청, 3~7: 기타 명령, 101/102: 헤더 지정 명령)
     * @param params 파라미터 이름 배열 (type 2일 때 사용)
     * @return 생성된 패킷 바이트 배열
     */
    public static byte[] buildPacket(int type, String... params) {
        ArrayList<Byte> packet = new ArrayList<>();

        // 명령 유형별 패킷 구성
        switch (type) {
            case 1:
                // This command is returned as is, with no length, checksum or header added.
                return toByteArray(infoRequest);
            case 2:
                packet.add((byte)0x10);
                packet.add((byte)0xFF);
                // The name list is replaced here, and parseResponse later reads it to split the
                // reply. A type 2 request must therefore precede the replies it decodes.
                paramNames.clear();
                for (String name : params) {
                    paramNames.add(name);
                    // Each requested parameter takes three bytes: a two-byte id followed by a
                    // one-byte size.
                    addWord(packet, EcuParams.getId(name));
                    packet.add((byte) EcuParams.getSize(name));
                }
                break;
            case 3:
                packet.add((byte)0x13);
                break;
            case 4:
                packet.add((byte)0x38);
                // Adds one zero data byte after the command byte.
                addBytes(packet, new int[]{0x00});
                break;
            case 5:
                packet.add((byte)0x36);
                break;
            case 6:
            case 101:
            case 102:
                packet.add((byte)0x12);
                break;
            case 7:
                packet.add((byte)0xAD);
                addBytes(packet, new int[]{0x19, 0x70, 0x08, 0x04});
                break;
            default:
                break;
        }

        // 길이, 체크섬, 헤더 추가
        packet.add(1, (byte)(packet.size() - 1));
        // The checksum is taken over command, length and data before the header is added, so the
        // header never enters it.
        packet.add(checksum(packet));

        switch (type) {
            case 101:
                insertBytes(packet, 0, headerA);
                break;
            case 102:
                insertBytes(packet, 0, headerB);
                break;
            default:
                // Types 101 and 102 force a header, while all other types follow headerMode.
                switch (headerMode) {
                    case 1:
                        insertBytes(packet, 0, headerA);
                        break;
                    case 2:
                        insertBytes(packet, 0, headerB);
                        break;
                }
                break;
        }

        byte[] result = new byte[packet.size()];
        for (int i = 0; i < packet.size(); i++) {
            result[i] = packet.get(i);
        }
        return result;
    }

    /**
     * 정수 배열을 바이트 배열로 변환
     * @param data 변환할 정수 배열
     * @return 바이트 배열
     */
    private static byte[] toByteArray(int[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) data[i];
        }
        return result;
    }

    /**
     * 원시 바이트 값을 보정된 float로 변환
     * @param data 원시 바이트 데이터
     * @param offset 보정 오프셋
     * @param gain 보정 배율
     * @return 보정된 float 값
     */
    private static float decodeFloat(byte[] data, int offset, float gain) {
        return (toFloat(data) - offset) / gain;
    }

    /**
     * 바이트 배열을 16진수 문자열로 변환
     * @param data 변환할 바이트 배열
     * @return 16진수 문자열
     */
    public static String toHexString(byte[] data) {
        return Arrays.toString(toHexStrings(data));
    }

    /**
     * 패킷에 유효한 헤더가 있는지 확인
     * @param data 패킷 바이트 배열
     * @return 헤더 존재 여부
     */
    public static boolean hasHeader(byte[] data) {
        return hasHeaderAt(data, 0);
    }

    /**
     * ECU 응답 패킷 파싱 및 파라미터 값 갱신
     * @param packet 수신된 ECU 응답 패킷
     */
    public static void parseResponse(byte[] packet) {
        // 패킷 유효성 검사
        boolean valid = false;
        // Shorter packets are dropped without being read, which also keeps the index reads below
        // inside the array.
        if (packet.length > 7) {
            if (packet[2] == 0x11) {
                if (hasHeader(packet)) {
                    // The checksum covers everything after the two header bytes up to, but not
                    // including, the final checksum byte.
                    if (computeChecksum(Arrays.copyOfRange(packet, 2, packet.length - 1)) == packet[packet.length - 1]) {
                        valid = true;
                    }
                }
            }
        }
        if (valid) {
            // 패킷 크기 검증
            int expectedSize = 2;
            for (int i = 0; i < paramNames.size(); i++) {
                expectedSize += EcuParams.getSize(paramNames.get(i));
            }
            // Only the low 8 bits are compared, so a total of 256 or more is matched against its
            // truncated value.
            if ((byte) expectedSize == packet[3]) {
                valid = true;
            } else {
                valid = false;
            }
            // The whole packet must also be exactly expectedSize plus 5 bytes long, so the length
            // byte alone cannot admit a truncated or padded packet.
            if (valid && expectedSize == packet.length - 5) {
                valid = true;
            } else {
                valid = false;
            }
            if (valid) {
                // 각 파라미터 값 파싱
                int offset = 6;
                for (int i = 0; i < paramNames.size(); i++) {
                    String name = paramNames.get(i);
                    // Names in neither list are skipped without moving the offset, so any value
                    // bytes after such a name would be read from the wrong position.
                    if (Arrays.asList(EcuParams.paramNames).contains(name)) {
                        int paramEnd = offset + EcuParams.getSize(name);
                        byte[] paramData = Arrays.copyOfRange(packet, offset, paramEnd);
                        offset = paramEnd;
                        // The stored value's runtime type decides between float and integer
                        // decoding. A value of another type is left as it was, and its bytes are
                        // still skipped.
                        if (EcuParams.getVal(name).getClass().isAssignableFrom(Float.class)) {
                            EcuParams.setValue(name, decodeFloat(paramData, EcuParams.getOffset(name), EcuParams.getGain(name).floatValue()));
                        } else if (EcuParams.getVal(name).getClass().isAssignableFrom(Integer.class)) {
                            EcuParams.setValue(name, decodeValue(paramData, EcuParams.getOffset(name), EcuParams.getGain(name).floatValue()));
                        }
                    } else if (Arrays.asList(EcuParams.dtcNames).contains(name)) {
                        int paramEnd = offset + EcuParams.getSize(name);
                        EcuParams.setValue(name, decodeValue(Arrays.copyOfRange(packet, offset, paramEnd), EcuParams.getOffset(name), EcuParams.getGain(name).floatValue()));
                        offset = paramEnd;
                    }
                }
            }
        }
    }

    /**
     * ECU 센서 정보 패킷 파싱
     * @param packet 수신된 ECU 정보 패킷
     */
    public static void parseSensorData(byte[] packet) {
        // Fields are read back to back from index 4, in EcuInfo.keys order. A packet that is too
        // short yields zero-padded arrays from copyOfRange instead of throwing.
        int offset = 4;
        for (int i = 0; i < EcuInfo.keys.length; i++) {
            int paramEnd = offset + EcuInfo.getSize(EcuInfo.keys[i]);
            byte[] data = Arrays.copyOfRange(packet, offset, paramEnd);
            offset = paramEnd;
            EcuInfo.setValue(EcuInfo.keys[i], toInt(data));
        }
    }

    /**
     * 바이트 배열을 16진수 문자열 배열로 변환
     * @param data 변환할 바이트 배열
     * @return 16진수 표현 문자열 배열 (0xNN 형식)
     */
    private static String[] toHexStrings(byte[] data) {
        String[] result = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = "0x" + String.format("%02X", toUnsigned(data[i]));
        }
        return result;
    }

    /**
     * 바이트 배열을 정수로 변환
     * @param data 변환할 바이트 배열
     * @return 정수 값
     */
    private static int toInt(byte[] data) {
        return (int) toFloat(data);
    }

    /**
     * 바이트 배열을 float로 변환 (빅엔디안 순서)
     * @param data 변환할 바이트 배열
     * @return float 값
     */
    private static float toFloat(byte[] data) {
        float result = 0;
        for (byte aData : data) {
            // This is big-endian accumulation, so bytes 0x01, 0x2C give 300. Float holds integers
            // exactly only up to 2^24, so values longer than 3 bytes can lose precision.
            result = result * 256f + toUnsigned(aData);
        }
        return result;
    }

    /**
     * 응답 패킷 체크섬 계산
     * @param packet 계산할 패킷
     * @return 계산된 체크섬
     */
    private static byte computeChecksum(byte[] packet) {
        int sum = 0;
        for (byte b : packet) {
            sum += b;
        }
        return (byte)(256 - sum % 256);
    }
}
