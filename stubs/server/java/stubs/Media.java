// Stand-in for the app's own servers: the media files they host (pictures, audio, video, pages, apk), made at request time, and the speech scorer.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Makes small files from their names, and scores an uploaded recording by its loudness and length. */
final class Media {
    static final int RATE = 16000;

    private Media() {
    }

    /** Content type for a file name. */
    static String type(String name) {
        String ext = ext(name);
        switch (ext) {
            case "png": case "jpg": case "jpeg": case "gif": case "webp": case "bmp": return "image/png";
            case "mp3": case "wav": case "m4a": case "aac": case "amr": case "pcm": return "audio/x-wav";
            case "mp4": case "3gp": case "m3u8": return "video/mp4";
            case "html": case "htm": return "text/html; charset=utf-8";
            case "apk": return "application/vnd.android.package-archive";
            case "zip": return "application/zip";
            case "data": return "application/octet-stream";
            default: return "text/plain; charset=utf-8";
        }
    }

    /** The bytes of a file; seconds is the length of audio and video (all are WAV tones). */
    static byte[] file(String name, double seconds) {
        if (name.equals("Letter.data")) return letters();
        String ext = ext(name);
        switch (ext) {
            case "png": case "jpg": case "jpeg": case "gif": case "webp": case "bmp":
                if (name.startsWith("p")) return png(480, 640, name);
                if (name.contains("cover") || name.startsWith("hb")) return png(300, 400, name);
                if (name.startsWith("adv_banner")) return png(720, 240, name);
                if (name.startsWith("adv_splash")) return png(360, 640, name);
                return png(240, 240, name);
            case "mp3": case "wav": case "m4a": case "aac": case "amr": case "mp4": case "3gp": case "m3u8":
                return wav(seconds, 300 + Math.abs(name.hashCode() % 400));
            case "html": case "htm":
                return ("<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name
                        + "</h3><p>本页由本地服务器生成。This page comes from the local stand-in server.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
            case "apk": case "zip": case "data":
                return zip(name);
            default:
                return ("file " + name + " from the local stand-in server\n").getBytes(StandardCharsets.UTF_8);
        }
    }

    static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** A solid-colour PNG (colour from the name) with a darker 4-pixel frame. */
    static byte[] png(int w, int h, String name) {
        int hash = name.hashCode();
        int r = 80 + (hash & 0x7f), g = 80 + ((hash >> 8) & 0x7f), b = 80 + ((hash >> 16) & 0x7f);
        byte[] raw = new byte[(w * 3 + 1) * h];
        int p = 0;
        for (int y = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                boolean frame = x < 4 || y < 4 || x >= w - 4 || y >= h - 4;
                raw[p++] = (byte) (frame ? r / 2 : r);
                raw[p++] = (byte) (frame ? g / 2 : g);
                raw[p++] = (byte) (frame ? b / 2 : b);
            }
        }
        Deflater deflater = new Deflater(9);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A 16 kHz mono 16-bit WAV: a tone with soft edges, a short pause every second. */
    static byte[] wav(double seconds, int hz) {
        return wavSamples((int) (Math.max(0.2, seconds) * RATE), hz);
    }

    static byte[] wavSamples(int n, int hz) {
        ByteBuffer bb = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        bb.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        bb.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        bb.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            double inSecond = (i % RATE) / (double) RATE;
            double env = inSecond > 0.85 ? 0 : Math.min(1, Math.min(inSecond, 0.85 - inSecond) * 20);
            bb.putShort((short) (Math.sin(2 * Math.PI * hz * i / RATE) * 9000 * env));
        }
        return bb.array();
    }

    /**
     * Letter.data: 4 sets of 26 letter clips (A..Z), 2048 bytes each, clip k at k * 2048 (the table in
     * CommonUtils). Each clip is a complete short WAV tone, so a player given joined clips plays at least the first.
     */
    static byte[] letters() {
        byte[] out = new byte[104 * 2048];
        for (int k = 0; k < 104; k++) {
            byte[] clip = wavSamples(1002, 300 + (k % 26) * 15);   // 44-byte header + 1002 samples = 2048 bytes
            System.arraycopy(clip, 0, out, k * 2048, Math.min(2048, clip.length));
        }
        return out;
    }

    private static byte[] zip(String name) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write(("Placeholder " + name + " from the local stand-in server.\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Scores a recording (WAV, or raw 16 kHz 16-bit mono PCM) against the text it should say.
     * Returns {score (0-100, one decimal), feedback, stars 0-5}: silence or a very short take scores
     * low; a take of about the expected length and a clear loudness scores high.
     */
    static Object[] score(byte[] audio, String refText) {
        int offset = 0, rate = RATE, channels = 1;
        if (audio.length > 44 && new String(audio, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
            ByteBuffer bb = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN);
            int p = 12;
            while (p + 8 <= audio.length) {
                String id = new String(audio, p, 4, StandardCharsets.US_ASCII);
                int size = bb.getInt(p + 4);
                if (id.equals("fmt ") && p + 16 <= audio.length) {
                    channels = Math.max(1, bb.getShort(p + 10));
                    rate = Math.max(1, bb.getInt(p + 12));
                }
                if (id.equals("data")) {
                    offset = p + 8;
                    break;
                }
                p += 8 + Math.max(0, size);
            }
            if (offset == 0) offset = 44;
        }
        int frame = Math.max(1, rate / 50) * channels;      // 20 ms
        int samples = (audio.length - offset) / 2;
        double sumSq = 0;
        int voicedFrames = 0;
        double frameSq = 0;
        int inFrame = 0;
        for (int i = 0; i < samples; i++) {
            int lo = audio[offset + 2 * i] & 0xff, hi = audio[offset + 2 * i + 1];
            double v = (short) ((hi << 8) | lo) / 32768.0;
            sumSq += v * v;
            frameSq += v * v;
            if (++inFrame == frame) {
                if (Math.sqrt(frameSq / frame) > 0.02) voicedFrames++;
                frameSq = 0;
                inFrame = 0;
            }
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sumSq / samples);
        double voiced = voicedFrames * 0.02;
        double score;
        String feedback;
        if (voiced < 0.2 || rms < 0.005) {
            score = Math.min(9.0, rms * 400);
            feedback = "没有听清你的声音，请大声朗读。";
        } else {
            // Only the word count of refText is used, so the recording is judged on its voiced
            // length and loudness alone and never checked against the words themselves, unlike a
            // speech scorer that assesses what was actually said.
            int words = refText == null || refText.isBlank() ? 1 : refText.trim().split("\\s+").length;
            double expected = Math.max(0.6, words * 0.4 + 0.3);
            double lengthFit = Math.min(voiced / expected, expected / voiced);
            double loudness = Math.min(1.0, rms / 0.08);
            score = 40 + 60 * (0.6 * lengthFit + 0.4 * loudness);
            feedback = score >= 90 ? "太棒了！" : score >= 80 ? "读得很好！" : score >= 60 ? "不错，继续加油！" : "再试一次吧。";
        }
        score = Math.round(score * 10) / 10.0;
        int stars = score > 89.999 ? 5 : score > 79.999 ? 4 : score > 59.999 ? 3 : score > 49.999 ? 2 : score > 29.999 ? 1 : 0;
        return new Object[]{String.format(Locale.ROOT, "%.1f", score), feedback, stars};
    }
}
