// Stand-in for the motorcycle ECU on the far end of the Bluetooth SPP link. A thread reads what the
// app writes and answers from the request and the ECU's own state (header mode, identity fields,
// raw values by parameter id), which the caller sets; nothing is canned. Frames both ways are
// header(2) cmd len payload(len) checksum, checksum = -(cmd + len + payload) mod 256; the text
// request "ATSECU\r" comes without a frame.
package ecu;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Ecu implements Runnable {
    private static final int[][] HEADERS = {{0xF8, 0x01}, {0xFB, 0xAC}};
    /** Identity block sizes: Prd_ID, CAL_ID, S/W_SVN, AMP_ID, S/W_ID, EXCEL_ID, MiniTune_State. */
    private static final int[] INFO_SIZES = {1, 4, 2, 2, 4, 1, 1};

    /** The header this ECU speaks: 1 = F8 01, 2 = FB AC. Frames with the other header are ignored. */
    public final int mode;
    /** Identity fields, in INFO_SIZES order. */
    public final long[] info = new long[INFO_SIZES.length];
    /** Raw (unscaled) value per parameter id; an id not set reads 0. */
    public final Map<Integer, Long> raw = new ConcurrentHashMap<>();

    private final InputStream in;
    private final OutputStream out;
    private final List<int[]> named = new ArrayList<>(); // {id, size} from the last 0x10 request
    private int polls;

    public Ecu(int mode, InputStream fromApp, OutputStream toApp) {
        this.mode = mode;
        in = fromApp;
        out = toApp;
    }

    public Ecu start() {
        Thread t = new Thread(this, "ecu");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void run() {
        try {
            while (true) {
                int b = next();
                if (b == 'A') {
                    StringBuilder text = new StringBuilder("A");
                    while ((b = next()) != '\r') text.append((char) b);
                    if (text.toString().equals("ATSECU")) reply(0x37, infoBlock(INFO_SIZES.length));
                } else if (b == HEADERS[0][0] || b == HEADERS[1][0]) {
                    int h = b << 8 | next();
                    if (h != header(1) && h != header(2)) continue;
                    int cmd = next(), len = next(), sum = cmd + len;
                    byte[] p = new byte[len];
                    for (int i = 0; i < len; i++) sum += p[i] = (byte) next();
                    if (h == header(mode) && ((sum + next()) & 0xFF) == 0) answer(cmd, p);
                }
            }
        } catch (IOException e) {
            // link closed
        }
    }

    private static int header(int mode) {
        return HEADERS[mode - 1][0] << 8 | HEADERS[mode - 1][1];
    }

    private int next() throws IOException {
        // A pipe wakes a blocked reader only when its writer flushes, which a socket's writer need
        // not do: wait for data by looking for it, then read (a closed link reads -1).
        for (int i = 0; i < 500 && in.available() == 0; i++) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    private void answer(int cmd, byte[] p) throws IOException {
        switch (cmd) {
            case 0x12: // hello: answered with the first three identity fields
                reply(0x12, infoBlock(3));
                break;
            case 0x10: // names the parameters to report: 0xFF, then id word and size per parameter
                named.clear();
                for (int i = 1; i + 2 < p.length; i += 3) {
                    named.add(new int[]{(p[i] & 0xFF) << 8 | (p[i + 1] & 0xFF), p[i + 2] & 0xFF});
                }
                break;
            case 0x13: // poll: a 2-byte poll counter, then each named value big-endian in its size
                int n = 2;
                for (int[] v : named) n += v[1];
                byte[] r = new byte[n];
                put(r, 0, 2, ++polls);
                int at = 2;
                for (int[] v : named) {
                    put(r, at, v[1], raw.getOrDefault(v[0], 0L));
                    at += v[1];
                }
                reply(0x11, r);
                break;
            default: // other requests need no answer
                break;
        }
    }

    private byte[] infoBlock(int fields) {
        int n = 0;
        for (int i = 0; i < fields; i++) n += INFO_SIZES[i];
        byte[] r = new byte[n];
        for (int i = 0, at = 0; i < fields; at += INFO_SIZES[i++]) put(r, at, INFO_SIZES[i], info[i]);
        return r;
    }

    private static void put(byte[] r, int at, int size, long value) {
        for (int i = size - 1; i >= 0; i--, value >>= 8) r[at + i] = (byte) value;
    }

    /** Writes one whole frame in a single write, as the app reads each arrival as one buffer. */
    private void reply(int cmd, byte[] payload) throws IOException {
        byte[] f = new byte[payload.length + 5];
        f[0] = (byte) (header(mode) >> 8);
        f[1] = (byte) header(mode);
        f[2] = (byte) cmd;
        f[3] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 4, payload.length);
        int sum = 0;
        for (int i = 2; i < f.length - 1; i++) sum += f[i];
        f[f.length - 1] = (byte) -sum;
        out.write(f);
        out.flush();
    }
}
