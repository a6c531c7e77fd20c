// Stand-in for SVGAPlayer (not served): SVGAParser. Fetches an SVGA file and reads its timing
// (frame rate and frame count) from the movie parameters, for SVGAImageView to play by; shapes and
// images are not decoded. Reports onComplete or onError on the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private static final ExecutorService WORKER = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "SVGAParser");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored: the library keeps it for its download cache, while this stub
     * downloads the URL again on every parse call.
     */
    public SVGAParser(Context context) {
    }

    public void parse(final URL url, final ParseCompletion callback) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                SVGAVideoEntity entity = null;
                try {
                    entity = decode(fetch(url));
                } catch (IOException | RuntimeException e) {
                    entity = null;
                }
                final SVGAVideoEntity result = entity;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onComplete(result);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        });
    }

    private static byte[] fetch(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /**
     * Version 1 files are zip archives with a JSON movie.spec (or a binary movie.binary); version 2
     * files are a zlib-deflated binary movie. Returns null when neither gives a frame rate and a
     * frame count.
     */
    static SVGAVideoEntity decode(byte[] data) throws IOException {
        if (data.length > 4 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    if (entry.getName().endsWith("movie.binary")) {
                        return fromMovieMessage(readAll(zip));
                    }
                    if (entry.getName().endsWith("movie.spec")) {
                        return fromSpec(new String(readAll(zip), StandardCharsets.UTF_8));
                    }
                }
            }
            return null;
        }
        return fromMovieMessage(inflate(data));
    }

    private static SVGAVideoEntity fromSpec(String json) {
        try {
            JSONObject movie = new JSONObject(json).getJSONObject("movie");
            return entity(movie.optInt("fps"), movie.optInt("frames"));
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /**
     * The movie message holds its parameters as field 2; in them the frame rate is field 3 and the
     * frame count field 4 (protocol buffer encoding).
     */
    private static SVGAVideoEntity fromMovieMessage(byte[] movie) {
        byte[] params = lengthDelimitedField(movie, 2);
        if (params == null) {
            return null;
        }
        return entity((int) varintField(params, 3), (int) varintField(params, 4));
    }

    private static SVGAVideoEntity entity(int fps, int frames) {
        return fps > 0 && frames > 0 ? new SVGAVideoEntity(fps, frames) : null;
    }

    private static byte[] lengthDelimitedField(byte[] message, int number) {
        int[] pos = {0};
        while (pos[0] < message.length) {
            long key = readVarint(message, pos);
            int wireType = (int) (key & 7);
            if (wireType == 2) {
                int length = (int) readVarint(message, pos);
                if (length < 0 || pos[0] + length > message.length) {
                    return null;
                }
                if ((key >>> 3) == number) {
                    byte[] field = new byte[length];
                    System.arraycopy(message, pos[0], field, 0, length);
                    return field;
                }
                pos[0] += length;
            } else if (!skip(message, pos, wireType)) {
                return null;
            }
        }
        return null;
    }

    private static long varintField(byte[] message, int number) {
        int[] pos = {0};
        while (pos[0] < message.length) {
            long key = readVarint(message, pos);
            int wireType = (int) (key & 7);
            if (wireType == 0 && (key >>> 3) == number) {
                return readVarint(message, pos);
            }
            if (wireType == 2) {
                int length = (int) readVarint(message, pos);
                pos[0] += length;
            } else if (!skip(message, pos, wireType)) {
                return 0;
            }
        }
        return 0;
    }

    private static boolean skip(byte[] message, int[] pos, int wireType) {
        switch (wireType) {
            case 0:
                readVarint(message, pos);
                return true;
            case 1:
                pos[0] += 8;
                return true;
            case 5:
                pos[0] += 4;
                return true;
            default:
                return false;
        }
    }

    private static long readVarint(byte[] data, int[] pos) {
        long value = 0;
        for (int shift = 0; shift < 64 && pos[0] < data.length; shift += 7) {
            byte b = data[pos[0]++];
            value |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("malformed varint");
    }

    private static byte[] inflate(byte[] data) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("truncated SVGA data");
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException("not an SVGA file", e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
