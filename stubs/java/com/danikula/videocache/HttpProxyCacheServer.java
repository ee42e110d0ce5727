/*
 * Hands out media URLs for a player: a non-empty file already in the cache folder is returned as a
 * file URL, and any other URL is served through one lazily started loopback socket that fetches
 * the source, streams it, and keeps the bytes only after a complete 200 answer.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for com.danikula:videocache's HttpProxyCacheServer (the library is served by no
 * registry), with only the members the app calls: Builder(Context).fileNameGenerator(..)
 * .cacheDirectory(File).build() and getProxyUrl(String).
 * <p>
 * A fully cached URL is answered with the file:// URL of its copy in the cache folder (named by the
 * FileNameGenerator). Any other URL is answered with a 127.0.0.1 URL served by this class: it
 * fetches the media and streams it to the player while it writes the cache copy (kept once it is
 * complete). A stand-in cannot call the app's HttpPostTask.localUrl, so it applies the same rule
 * itself: the scheme and host of every fetched URL become the server named by the system property
 * mjxqyy.server (the local stand-in server unless set otherwise); nothing else is contacted.
 */
public class HttpProxyCacheServer {
    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private ServerSocket serverSocket;

    HttpProxyCacheServer(File cacheRoot, FileNameGenerator fileNameGenerator) {
        this.cacheRoot = cacheRoot;
        this.fileNameGenerator = fileNameGenerator;
    }

    public String getProxyUrl(String url) {
        File cached = new File(cacheRoot, fileNameGenerator.generate(url));
        if (cached.isFile() && cached.length() > 0) {
            return Uri.fromFile(cached).toString();
        }
        // Unlike the library, which pings its proxy and returns the original URL untouched when
        // that fails, this stub pings nothing and falls back to the URL with its host rewritten.
        try {
            return "http://127.0.0.1:" + start() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            // no proxy: the player reads the URL itself
            return sourceUrl(url);
        }
    }

    static String sourceUrl(String url) {
        return url.replaceFirst("^[a-zA-Z]+://[^/]*", System.getProperty("mjxqyy.server", "http://127.0.0.1:8765"));
    }

    private synchronized int start() throws IOException {
        if (serverSocket == null) {
            final ServerSocket server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!server.isClosed()) {
                        try {
                            final Socket socket = server.accept();
                            Thread worker = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    serve(socket);
                                }
                            }, "ProxyCacheRequest");
                            worker.setDaemon(true);
                            worker.start();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            }, "ProxyCacheServer");
            acceptor.setDaemon(true);
            acceptor.start();
            serverSocket = server;
        }
        return serverSocket.getLocalPort();
    }

    /** Answers one GET: from the cached copy, else from the source while caching it. */
    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            String head = readHead(in);
            String[] requestLine = head.split("\r\n", 2)[0].split(" ");
            if (requestLine.length < 2 || requestLine[1].length() < 2) {
                return;
            }
            String url = URLDecoder.decode(requestLine[1].substring(1), "UTF-8");
            long offset = 0;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String from = lower.substring(lower.indexOf("bytes=") + 6).split("-")[0].trim();
                    offset = from.isEmpty() ? 0 : Long.parseLong(from);
                }
            }
            File cached = new File(cacheRoot, fileNameGenerator.generate(url));
            if (cached.isFile() && cached.length() > 0) {
                serveFile(cached, offset, out);
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(sourceUrl(url)).openConnection();
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            long length = connection.getContentLengthLong();
            StringBuilder reply = new StringBuilder("HTTP/1.1 " + code + " " + connection.getResponseMessage() + "\r\n");
            if (connection.getContentType() != null) {
                reply.append("Content-Type: ").append(connection.getContentType()).append("\r\n");
            }
            if (length >= 0) {
                reply.append("Content-Length: ").append(length).append("\r\n");
            }
            if (connection.getHeaderField("Content-Range") != null) {
                reply.append("Content-Range: ").append(connection.getHeaderField("Content-Range")).append("\r\n");
            }
            reply.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
            out.write(reply.toString().getBytes(StandardCharsets.US_ASCII));
            InputStream source = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (source == null) {
                return;
            }
            // only a whole, successful answer becomes the cached copy
            boolean caching = code == 200 && offset == 0 && (cacheRoot.isDirectory() || cacheRoot.mkdirs());
            File partial = new File(cacheRoot, cached.getName() + "." + Thread.currentThread().getId() + ".download");
            long copied = 0;
            try (InputStream src = source; OutputStream copy = caching ? new FileOutputStream(partial) : null) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = src.read(buffer)) != -1) {
                    if (copy != null) {
                        copy.write(buffer, 0, read);
                    }
                    copied += read;
                    out.write(buffer, 0, read);
                }
            } finally {
                if (caching && copied > 0 && (length < 0 || copied == length) && !cached.exists()) {
                    partial.renameTo(cached);
                }
                partial.delete();
            }
        } catch (IOException | RuntimeException e) {
            // the player closed the connection or the source failed: nothing more to send
        }
    }

    private static void serveFile(File file, long offset, OutputStream out) throws IOException {
        long length = file.length();
        offset = Math.min(offset, length);
        String reply = (offset > 0 ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + offset + "-"
                + (length - 1) + "/" + length + "\r\n" : "HTTP/1.1 200 OK\r\n")
                + "Content-Length: " + (length - offset) + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n";
        out.write(reply.getBytes(StandardCharsets.US_ASCII));
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(offset);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = raf.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            head.append((char) c);
            if (head.length() >= 4 && head.lastIndexOf("\r\n\r\n") == head.length() - 4) {
                break;
            }
        }
        return head.toString();
    }

    public static final class Builder {
        private File cacheRoot;
        private FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
            cacheRoot = new File(context.getApplicationContext().getCacheDir(), "video-cache");
            // The library's default generator names files by the MD5 of the URL with its extension
            // kept; this stub uses the hex of String.hashCode with no extension, so two URLs can
            // share one cache file.
            fileNameGenerator = new FileNameGenerator() {
                @Override
                public String generate(String url) {
                    return Integer.toHexString(url.hashCode());
                }
            };
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        /**
         * Unlike the library's default of a 512 MB cap with least-recently-used eviction, this
         * stub sets no size limit and never removes cached files.
         */
        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot, fileNameGenerator);
        }
    }
}
