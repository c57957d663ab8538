/*
 * Stand-in for the game's passport web server, used by the EglsNative stand-in: a tiny HTTP/1.1
 * server on 127.0.0.1 (a free port) that answers plain http and https on the same port. It serves
 * the agreement, policy and portal pages and takes the Google Play purchase notifications; it does
 * no real sign-in and takes no real payments. A connection whose first byte is 0x16 (a TLS
 * handshake record) is served over TLS with the PKCS12 file stubs/passport-loopback.p12 (or the
 * file javax.net.ssl.trustStore names), password "loopback". The TLS side drives an SSLEngine of
 * whichever provider comes first, so it works both on a plain JVM and under Robolectric, which puts
 * Conscrypt first.
 */
package com.norlavex.nat.components;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLSession;

class PassportServer {
    private static final String AGREEMENT = "User Agreement\n\n"
            + "This is the user agreement of the local stand-in passport server. By signing in you agree"
            + " that your account is kept in memory only while the game runs.\n";
    private static final String POLICY = "Privacy Policy\n\n"
            + "The local stand-in passport server keeps account names, bound mobiles and mails and"
            + " orders in memory only and sends nothing anywhere.\n";
    private static final String PORTAL = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<title>Portal</title></head><body><h1>Game portal</h1>"
            + "<p>Local stand-in portal page.</p></body></html>\n";

    private final Map<String, ?> orders;
    private final List<Map<String, String>> notifyRecords;
    private ServerSocket serverSocket;
    private SSLContext sslContext;

    /**
     * orders: the known orders by order id (only the keys are read); notifyRecords: every form
     * posted to /paycenter/google/notify is appended to it. Both must be thread-safe.
     */
    PassportServer(Map<String, ?> orders, List<Map<String, String>> notifyRecords) {
        this.orders = orders;
        this.notifyRecords = notifyRecords;
    }

    synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final ServerSocket listening = serverSocket;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket socket = listening.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "PassportServer-connection");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        // closed by stop(), or a failed accept: the loop condition decides
                    }
                }
            }
        }, "PassportServer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    synchronized int port() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // already closed
            }
            serverSocket = null;
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(15000);
            InputStream raw = socket.getInputStream();
            int first = raw.read();
            if (first >= 0) {
                // The byte already read goes back in front of the stream it came from.
                InputStream in = new PrefixedInputStream(first, raw);
                if (first == 0x16) {
                    // a TLS handshake record
                    TlsConnection tls = new TlsConnection(sslContext().createSSLEngine(), in, socket.getOutputStream());
                    tls.handshake();
                    handle(new BufferedInputStream(tls.input()), tls.output());
                    tls.close();
                } else {
                    handle(new BufferedInputStream(in), socket.getOutputStream());
                }
            }
        } catch (Exception e) {
            // a broken or refused connection: nothing to answer
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void handle(InputStream in, OutputStream out) throws IOException {
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return;
        }
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        String target = parts.length > 1 ? parts[1] : "/";
        int contentLength = 0;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                contentLength = Integer.parseInt(line.substring(colon + 1).trim());
            }
        }
        byte[] body = new byte[contentLength];
        int read = 0;
        while (read < contentLength) {
            int n = in.read(body, read, contentLength - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;

        if (method.equals("GET") && path.equals("/agreement")) {
            respond(out, 200, "text/plain", AGREEMENT);
        } else if (method.equals("GET") && path.equals("/policy")) {
            respond(out, 200, "text/plain", POLICY);
        } else if (method.equals("GET") && path.equals("/portal")) {
            respond(out, 200, "text/html", PORTAL);
        } else if (method.equals("POST") && path.equals("/paycenter/google/notify")) {
            Map<String, String> form = parseForm(new String(body, 0, read, StandardCharsets.UTF_8));
            notifyRecords.add(form);
            String order = form.get("eglsOrder");
            if (order != null && orders.containsKey(order)) {
                respond(out, 200, "text/plain", "OK\n");
            } else {
                respond(out, 400, "text/plain", "Unknown order\n");
            }
        } else {
            respond(out, 404, "text/plain", "Not found\n");
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void respond(OutputStream out, int code, String type, String text) throws IOException {
        String reason = code == 200 ? "OK" : code == 400 ? "Bad Request" : "Not Found";
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + code + " " + reason + "\r\n"
                + "Content-Type: " + type + "; charset=utf-8\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                buffer.write(c);
            }
        }
        if (c < 0 && buffer.size() == 0) {
            return null;
        }
        return buffer.toString(StandardCharsets.ISO_8859_1);
    }

    private synchronized SSLContext sslContext() throws Exception {
        if (sslContext == null) {
            String path = System.getProperty("javax.net.ssl.trustStore");
            if (path == null || path.isEmpty()) {
                path = "stubs/passport-loopback.p12";
            }
            char[] password = "loopback".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream file = new FileInputStream(path)) {
                keyStore.load(file, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            // Whichever TLS provider comes first (the JDK's, or Conscrypt under Robolectric):
            // the connection drives an SSLEngine itself, so no provider-specific socket is needed.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            sslContext = context;
        }
        return sslContext;
    }

    /** The server side of one TLS connection over blocking streams, driven through an SSLEngine. */
    private static class TlsConnection {
        private final SSLEngine engine;
        private final InputStream netIn;
        private final OutputStream netOut;
        private ByteBuffer inNet;
        private ByteBuffer inApp;
        private ByteBuffer outNet;

        TlsConnection(SSLEngine engine, InputStream netIn, OutputStream netOut) {
            this.engine = engine;
            this.netIn = netIn;
            this.netOut = netOut;
            engine.setUseClientMode(false);
            SSLSession session = engine.getSession();
            inNet = ByteBuffer.allocate(session.getPacketBufferSize());
            inNet.flip();
            inApp = ByteBuffer.allocate(session.getApplicationBufferSize());
            inApp.flip();
            outNet = ByteBuffer.allocate(session.getPacketBufferSize());
        }

        void handshake() throws IOException {
            engine.beginHandshake();
            while (true) {
                SSLEngineResult.HandshakeStatus status = engine.getHandshakeStatus();
                if (status == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                    runTasks();
                } else if (status == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                    wrap(ByteBuffer.allocate(0));
                } else if (status == SSLEngineResult.HandshakeStatus.NEED_UNWRAP
                        || status == SSLEngineResult.HandshakeStatus.NEED_UNWRAP_AGAIN) {
                    if (!unwrap()) {
                        throw new EOFException("closed during the TLS handshake");
                    }
                } else {
                    return;
                }
            }
        }

        InputStream input() {
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    if (len == 0) {
                        return 0;
                    }
                    while (!inApp.hasRemaining()) {
                        if (!unwrap()) {
                            return -1;
                        }
                        afterUnwrap();
                    }
                    int n = Math.min(len, inApp.remaining());
                    inApp.get(b, off, n);
                    return n;
                }
            };
        }

        OutputStream output() {
            return new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    wrap(ByteBuffer.wrap(b, off, len));
                }
            };
        }

        void close() throws IOException {
            engine.closeOutbound();
            while (!engine.isOutboundDone()) {
                wrap(ByteBuffer.allocate(0));
            }
        }

        /** Post-handshake records (tickets, key updates, close) may ask for tasks or an answer. */
        private void afterUnwrap() throws IOException {
            SSLEngineResult.HandshakeStatus status = engine.getHandshakeStatus();
            if (status == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                runTasks();
            } else if (status == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                wrap(ByteBuffer.allocate(0));
            }
        }

        /** Decrypts one record into inApp, reading from the network as needed; false at the end. */
        private boolean unwrap() throws IOException {
            while (true) {
                inApp.compact();
                SSLEngineResult result;
                try {
                    result = engine.unwrap(inNet, inApp);
                } finally {
                    inApp.flip();
                }
                switch (result.getStatus()) {
                    case OK:
                        return true;
                    case CLOSED:
                        return false;
                    case BUFFER_OVERFLOW:
                        ByteBuffer bigger = ByteBuffer.allocate(inApp.remaining() + engine.getSession().getApplicationBufferSize());
                        bigger.put(inApp);
                        bigger.flip();
                        inApp = bigger;
                        break;
                    default:
                        // BUFFER_UNDERFLOW: a record is not complete yet
                        if (!fill()) {
                            return false;
                        }
                        break;
                }
            }
        }

        private boolean fill() throws IOException {
            inNet.compact();
            if (!inNet.hasRemaining()) {
                ByteBuffer bigger = ByteBuffer.allocate(inNet.capacity() + engine.getSession().getPacketBufferSize());
                inNet.flip();
                bigger.put(inNet);
                inNet = bigger;
            }
            int n = netIn.read(inNet.array(), inNet.arrayOffset() + inNet.position(), inNet.remaining());
            if (n > 0) {
                inNet.position(inNet.position() + n);
            }
            inNet.flip();
            return n > 0;
        }

        private void wrap(ByteBuffer app) throws IOException {
            while (true) {
                outNet.clear();
                SSLEngineResult result = engine.wrap(app, outNet);
                if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                    outNet = ByteBuffer.allocate(outNet.capacity() + engine.getSession().getPacketBufferSize());
                    continue;
                }
                outNet.flip();
                netOut.write(outNet.array(), outNet.arrayOffset(), outNet.limit());
                netOut.flush();
                if (result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                    runTasks();
                }
                if (result.getStatus() == SSLEngineResult.Status.CLOSED || !app.hasRemaining()) {
                    return;
                }
            }
        }

        private void runTasks() {
            Runnable task;
            while ((task = engine.getDelegatedTask()) != null) {
                task.run();
            }
        }
    }

    /** The plain-http stream with the first byte, already read, put back in front. */
    private static class PrefixedInputStream extends InputStream {
        private int first;
        private final InputStream rest;

        PrefixedInputStream(int first, InputStream rest) {
            this.first = first;
            this.rest = rest;
        }

        @Override
        public int read() throws IOException {
            if (first >= 0) {
                int c = first;
                first = -1;
                return c;
            }
            return rest.read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            if (first >= 0) {
                b[off] = (byte) first;
                first = -1;
                return 1;
            }
            return rest.read(b, off, len);
        }
    }
}
