package backend;

import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend server (the real one can't be had here): a small HTTP server on
 * 127.0.0.1 that answers the 43 paths of the client's 44 API ids over in-memory state (see
 * {@link Backend}) and serves stored uploads and seed placeholders by GET /files/NAME.
 * Requests are POSTs with a multipart body (JSON part "data", optional parts "file" and "file1")
 * or a raw JSON body; the login travels as header.x_auth "uid:token"; every answer is the envelope
 * {"code":0,"error":"","data":{...}}. SMS codes are not sent but logged as "SMS PHONE TYPE CODE".
 */
public class BackendServer {
    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final ObjectMapper mapper = JsonMapper.builder().enable(JsonWriteFeature.ESCAPE_NON_ASCII).build();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private Backend backend;
    private String baseUrl;

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        BackendServer server = new BackendServer();
        try {
            server.open(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in listening on " + server.getBaseUrl());
        Thread.sleep(Long.MAX_VALUE);
    }

    /** The value for NetworkManager.BASE_URL, e.g. "http://127.0.0.1:PORT". */
    public String getBaseUrl() {
        return baseUrl;
    }

    public List<String> getLog() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void open(int port) throws IOException {
        final InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
        final JsonNode seed = readSeed();
        final Exception[] failed = new Exception[1];
        // Created and started on a daemon thread, so the server's dispatcher thread is a daemon
        // too and an in-process server never keeps the JVM alive.
        Thread starter = new Thread(() -> {
            try {
                http = HttpServer.create(address, 0);
                baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
                backend = new Backend(mapper, seed, baseUrl, this::log);
                http.createContext("/", this::handle);
                http.setExecutor(pool);
                http.start();
            } catch (IOException | RuntimeException e) {
                failed[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failed[0] instanceof IOException) {
            throw (IOException) failed[0];
        } else if (failed[0] != null) {
            throw (RuntimeException) failed[0];
        }
        log("START " + baseUrl);
    }

    void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    private JsonNode readSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/backend/seed.json"));
        }
        try {
            return mapper.readTree(readAll(in));
        } finally {
            in.close();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                Backend.StoredFile file = backend.file(path.substring("/files/".length()));
                if (file == null) {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, file.type, file.bytes);
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                replyJson(ex, 405, envelope(405, "不支持的请求方式", null));
                return;
            }
            Map<String, Backend.Upload> uploads = new HashMap<String, Backend.Upload>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonNode request;
            try {
                request = type != null && type.toLowerCase().startsWith("multipart/form-data")
                        ? parseMultipart(body, boundary(type), uploads) : parseJson(body);
            } catch (IOException e) {
                replyJson(ex, 200, envelope(1000, "请求格式错误", null));
                return;
            }
            ObjectNode reply;
            int status = 200;
            try {
                ObjectNode data;
                synchronized (backend) {
                    data = backend.call(path, request, uploads);
                }
                reply = envelope(0, "", data);
            } catch (Backend.ApiError e) {
                reply = envelope(e.code, e.getMessage(), null);
                status = e.code == 404 ? 404 : 200;
            }
            log("POST " + path + " " + reply.get("code").asInt());
            replyJson(ex, status, reply);
        } catch (RuntimeException e) {
            log("ERROR " + ex.getRequestURI() + " " + e);
            replyJson(ex, 500, envelope(500, "服务器内部错误", null));
        } finally {
            ex.close();
        }
    }

    private ObjectNode envelope(int code, String error, ObjectNode data) {
        ObjectNode node = mapper.createObjectNode();
        node.put("code", code);
        node.put("error", error);
        node.set("data", data);
        return node;
    }

    private void replyJson(HttpExchange ex, int status, ObjectNode node) throws IOException {
        reply(ex, status, "application/json; charset=UTF-8", mapper.writeValueAsBytes(node));
    }

    private void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JsonNode parseJson(byte[] body) throws IOException {
        if (body.length == 0) {
            return mapper.createObjectNode();
        }
        return mapper.readTree(new String(body, StandardCharsets.UTF_8));
    }

    private static String boundary(String contentType) throws IOException {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            throw new IOException("no boundary");
        }
        String value = contentType.substring(at + "boundary=".length());
        int end = value.indexOf(';');
        value = (end >= 0 ? value.substring(0, end) : value).trim();
        return value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
    }

    /**
     * Reads the app's multipart body: the JSON part "data" and the file parts. File parts carry
     * the app's own header line, Content-Disposition:form-data;Content-Type:...;name="file";
     * filename="...", so names are searched for anywhere in the part's header block.
     */
    private JsonNode parseMultipart(byte[] body, String boundary, Map<String, Backend.Upload> uploads)
            throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        JsonNode data = null;
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipNewline(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int contentStart = headersEnd + 4;
            if (headersEnd < 0 || headersEnd > end) {
                headersEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                contentStart = headersEnd + 2;
            }
            if (headersEnd >= 0 && headersEnd <= end) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, Math.min(contentStart, end), end);
                Matcher name = PART_NAME.matcher(headers);
                Matcher fileName = FILE_NAME.matcher(headers);
                if (name.find()) {
                    if ("data".equals(name.group(1)) && !fileName.find()) {
                        data = parseJson(content);
                    } else {
                        uploads.put(name.group(1), new Backend.Upload(fileName.find(0) ? fileName.group(1) : "", content));
                    }
                }
            }
            at = next;
        }
        if (data == null) {
            throw new IOException("no data part");
        }
        return data;
    }

    private static int skipNewline(byte[] body, int at) {
        if (at < body.length && body[at] == '\r') {
            at++;
        }
        if (at < body.length && body[at] == '\n') {
            at++;
        }
        return at;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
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
