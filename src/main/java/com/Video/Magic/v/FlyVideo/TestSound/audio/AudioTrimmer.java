package com.Video.Magic.v.FlyVideo.TestSound.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Reads a WAV (PCM) or MP3 file and writes a time range of it to a new file of the same format.
 * WAV ranges are copied as whole sample blocks under a fresh header; MP3 ranges are copied frame by
 * frame. Times are in milliseconds.
 */
public class AudioTrimmer {

    /**
     * Told how far reading has got (0 to 1); returning false cancels it.
     */
    public interface ProgressCallback {
        boolean onProgress(double progress);
    }

    private static final int[][] MPEG1_BITRATES = {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}};
    private static final int[][] MPEG2_BITRATES = {
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[] MPEG1_RATES = {44100, 48000, 32000};

    private byte[] data;
    private boolean wav;

    // WAV
    private int channels;
    private int sampleRate;
    private int byteRate;
    private int blockAlign;
    private int bitsPerSample;
    private int audioFormat;
    private int dataOffset;
    private int dataSize;

    // MP3: offset, size and start time (in samples) of each audio frame
    private final ArrayList<int[]> frames = new ArrayList<>();
    private long totalSamples;

    private AudioTrimmer() {
    }

    /**
     * Reads the file at path; returns null when the callback cancelled the reading.
     *
     * @throws IOException when the file cannot be read or is neither WAV nor MP3
     */
    public static AudioTrimmer create(String path, ProgressCallback callback) throws IOException {
        AudioTrimmer trimmer = new AudioTrimmer();
        trimmer.data = readAll(new File(path));
        byte[] d = trimmer.data;
        boolean ok;
        if (d.length >= 12 && tag(d, 0, "RIFF") && tag(d, 8, "WAVE")) {
            trimmer.wav = true;
            ok = trimmer.readWav(callback);
        } else {
            ok = trimmer.readMp3(callback);
        }
        return ok ? trimmer : null;
    }

    public boolean isWav() {
        return wav;
    }

    /**
     * Length of the audio in milliseconds.
     */
    public int getDurationMs() {
        if (wav)
            return (int) (dataSize * 1000L / byteRate);
        return (int) (totalSamples * 1000L / sampleRate);
    }

    /**
     * Writes the audio from start for length milliseconds (clipped to the file) to outFile.
     */
    public void writeFile(File outFile, int start, int length) throws IOException {
        if (length < 0)
            throw new IOException("Negative length");
        OutputStream out = new FileOutputStream(outFile);
        try {
            if (wav)
                writeWav(out, start, length);
            else
                writeMp3(out, start, length);
        } finally {
            out.close();
        }
    }

    private boolean readWav(ProgressCallback callback) throws IOException {
        byte[] d = data;
        int pos = 12;
        boolean haveFormat = false;
        while (pos + 8 <= d.length) {
            int size = le32(d, pos + 4);
            if (size < 0)
                break;
            if (tag(d, pos, "fmt ")) {
                audioFormat = le16(d, pos + 8);
                channels = le16(d, pos + 10);
                sampleRate = le32(d, pos + 12);
                byteRate = le32(d, pos + 16);
                blockAlign = le16(d, pos + 20);
                bitsPerSample = le16(d, pos + 22);
                haveFormat = true;
            } else if (tag(d, pos, "data")) {
                if (!haveFormat || byteRate <= 0 || blockAlign <= 0)
                    throw new IOException("Bad WAV header");
                dataOffset = pos + 8;
                // A data size past the end (streams written without a final size) is clipped.
                dataSize = (int) Math.min(size & 0xffffffffL, d.length - dataOffset);
                dataSize -= dataSize % blockAlign;
                return callback == null || callback.onProgress(1.0);
            }
            // Chunks are padded to an even size
            pos += 8 + size + (size & 1);
        }
        throw new IOException("No WAV data");
    }

    private void writeWav(OutputStream out, int start, int length) throws IOException {
        long from = Math.min(dataSize, (long) start * byteRate / 1000);
        from -= from % blockAlign;
        long count = Math.min(dataSize - from, (long) length * byteRate / 1000);
        count -= count % blockAlign;

        byte[] header = new byte[44];
        put(header, 0, "RIFF");
        putLe32(header, 4, (int) (36 + count));
        put(header, 8, "WAVE");
        put(header, 12, "fmt ");
        putLe32(header, 16, 16);
        putLe16(header, 20, audioFormat);
        putLe16(header, 22, channels);
        putLe32(header, 24, sampleRate);
        putLe32(header, 28, byteRate);
        putLe16(header, 32, blockAlign);
        putLe16(header, 34, bitsPerSample);
        put(header, 36, "data");
        putLe32(header, 40, (int) count);
        out.write(header);
        out.write(data, (int) (dataOffset + from), (int) count);
    }

    private boolean readMp3(ProgressCallback callback) throws IOException {
        byte[] d = data;
        int pos = 0;
        // Skips an ID3v2 tag: "ID3", version, flags, then a 28-bit size in four 7-bit bytes
        if (d.length >= 10 && tag(d, 0, "ID3")) {
            int size = ((d[6] & 0x7f) << 21) | ((d[7] & 0x7f) << 14) | ((d[8] & 0x7f) << 7) | (d[9] & 0x7f);
            pos = 10 + size + ((d[5] & 0x10) != 0 ? 10 : 0);
        }
        int lastReport = 0;
        boolean infoSkipped = false;
        while (pos + 4 <= d.length) {
            int[] header = parseHeader(d, pos);
            // After the first frame, a header with another sample rate is taken for a false sync
            if (header == null || pos + header[0] > d.length
                    || (!frames.isEmpty() && header[1] != sampleRate)) {
                // Not a frame start: look for the next sync
                pos++;
                continue;
            }
            int frameSize = header[0];
            int rate = header[1];
            int samples = header[2];
            if (frames.isEmpty() && !infoSkipped && isInfoFrame(d, pos, frameSize)) {
                // The Xing/Info/VBRI frame holds no audio, only the old file's length
                infoSkipped = true;
            } else {
                if (frames.isEmpty()) {
                    sampleRate = rate;
                    channels = ((d[pos + 3] & 0xc0) >> 6) == 3 ? 1 : 2;
                }
                frames.add(new int[]{pos, frameSize, (int) totalSamples});
                totalSamples += samples;
            }
            pos += frameSize;
            if (callback != null && pos - lastReport > 65536) {
                lastReport = pos;
                if (!callback.onProgress((double) pos / d.length))
                    return false;
            }
        }
        if (frames.isEmpty())
            throw new IOException("Unsupported audio format");
        return callback == null || callback.onProgress(1.0);
    }

    /**
     * Returns {frame size, sample rate, samples per frame} of the MPEG audio header at pos, or
     * null when there is none.
     */
    private static int[] parseHeader(byte[] d, int pos) {
        int b1 = d[pos] & 0xff, b2 = d[pos + 1] & 0xff, b3 = d[pos + 2] & 0xff;
        if (b1 != 0xff || (b2 & 0xe0) != 0xe0)
            return null;
        int version = (b2 >> 3) & 3;          // 0 = 2.5, 2 = 2, 3 = 1
        int layer = (b2 >> 1) & 3;            // 1 = III, 2 = II, 3 = I
        int bitrateIndex = (b3 >> 4) & 15;
        int rateIndex = (b3 >> 2) & 3;
        int padding = (b3 >> 1) & 1;
        if (version == 1 || layer == 0 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3)
            return null;
        boolean mpeg1 = version == 3;
        int rate = MPEG1_RATES[rateIndex] >> (mpeg1 ? 0 : (version == 2 ? 1 : 2));
        int bitrate = 1000 * (mpeg1 ? MPEG1_BITRATES[3 - layer][bitrateIndex]
                : MPEG2_BITRATES[layer == 3 ? 0 : 1][bitrateIndex]);
        int size;
        int samples;
        if (layer == 3) {
            size = (12 * bitrate / rate + padding) * 4;
            samples = 384;
        } else if (layer == 2 || mpeg1) {
            size = 144 * bitrate / rate + padding;
            samples = 1152;
        } else {
            size = 72 * bitrate / rate + padding;
            samples = 576;
        }
        return size < 4 ? null : new int[]{size, rate, samples};
    }

    private static boolean isInfoFrame(byte[] d, int pos, int size) {
        boolean mpeg1 = ((d[pos + 1] >> 3) & 3) == 3;
        boolean mono = ((d[pos + 3] & 0xc0) >> 6) == 3;
        int sideInfo = mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17);
        int at = pos + 4 + sideInfo;
        if (at + 4 <= pos + size && (tag(d, at, "Xing") || tag(d, at, "Info")))
            return true;
        return pos + 40 <= pos + size && tag(d, pos + 36, "VBRI");
    }

    private void writeMp3(OutputStream out, int start, int length) throws IOException {
        long first = (long) start * sampleRate / 1000;
        long end = first + (long) length * sampleRate / 1000;
        for (int[] frame : frames) {
            if (frame[2] >= first && frame[2] < end)
                out.write(data, frame[0], frame[1]);
        }
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0)
                    break;
                read += n;
            }
            return bytes;
        } finally {
            in.close();
        }
    }

    private static boolean tag(byte[] d, int pos, String tag) {
        if (pos + tag.length() > d.length)
            return false;
        for (int i = 0; i < tag.length(); i++) {
            if (d[pos + i] != tag.charAt(i))
                return false;
        }
        return true;
    }

    private static int le16(byte[] d, int pos) {
        return (d[pos] & 0xff) | (d[pos + 1] & 0xff) << 8;
    }

    private static int le32(byte[] d, int pos) {
        return le16(d, pos) | le16(d, pos + 2) << 16;
    }

    private static void put(byte[] d, int pos, String tag) {
        for (int i = 0; i < tag.length(); i++)
            d[pos + i] = (byte) tag.charAt(i);
    }

    private static void putLe16(byte[] d, int pos, int value) {
        d[pos] = (byte) value;
        d[pos + 1] = (byte) (value >> 8);
    }

    private static void putLe32(byte[] d, int pos, int value) {
        putLe16(d, pos, value);
        putLe16(d, pos + 2, value >> 16);
    }
}
