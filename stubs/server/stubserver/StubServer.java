// Stand-in for the app's backend (for tests and local runs): HTTP front of the in-memory Backend,
// with the {success, result} envelope. Reference data: data.json beside this file. Also stands in for the
// audio stream server behind server_radio: /radio answers a short tone computed here.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
    static final String API = "/api";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Backend backend;
    private final String publicBase;
    private final AtomicInteger open = new AtomicInteger();
    private volatile long lastAnswer;

    private StubServer(int port, String publicBase) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        int bound = http.getAddress().getPort();
        this.publicBase = publicBase != null ? publicBase : "http://localhost:" + bound + API;
        backend = new Backend(this.publicBase, loadData());
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on the port (0 = any free one); PUBLIC_BASE from -Dstub.publicBase or http://localhost:port/api. */
    public static StubServer start(int port) {
        return start(port, System.getProperty("stub.publicBase"));
    }

    public static StubServer start(int port, String publicBase) {
        try {
            return new StubServer(port, publicBase);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String publicBase() {
        return publicBase;
    }

    /** Whether a request is being answered, or one was answered in the last given milliseconds. */
    public boolean busy(long millis) {
        return open.get() > 0 || System.currentTimeMillis() - lastAnswer < millis;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(Integer.getInteger("stub.port", 8089));
        System.out.println("Stub backend at " + s.publicBase());
    }

    /** data.json from the class path (beside this class), else from -Dstub.data or stubs/server/stubserver/data.json. */
    static JsonObject loadData() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("data.json");
        if (in == null) in = new FileInputStream(System.getProperty("stub.data", "stubs/server/stubserver/data.json"));
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        open.incrementAndGet();
        try {
            answer(ex);
        } finally {
            lastAnswer = System.currentTimeMillis();
            open.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath();
        String path = raw.startsWith(API + "/") ? raw.substring(API.length()) : null;
        JsonObject out = new JsonObject();
        try {
            byte[] body = readAll(ex.getRequestBody());
            if ("/radio".equals(raw)) {
                send(ex, "audio/wav", tone());
                return;
            }
            if (path == null) throw new Backend.ApiError("ERR_NOT_FOUND", "Not found", "404");
            if (path.startsWith("/img/") && "GET".equals(ex.getRequestMethod())) {
                byte[] img = backend.image(path.substring(5));
                if (img != null) {
                    send(ex, "image/jpeg", img);
                    return;
                }
            }
            JsonElement result = backend.handle(ex.getRequestMethod(), path,
                    ex.getRequestHeaders().getFirst("X-wnr-user-id"), ex.getRequestHeaders().getFirst("X-wnr-sig"),
                    ex.getRequestHeaders().getFirst("Content-Type"), body);
            out.addProperty("success", true);
            out.add("result", result);
        } catch (Backend.ApiError e) {
            out.addProperty("success", false);
            out.add("result", e.json(path != null ? path : raw));
        } catch (RuntimeException e) {
            e.printStackTrace();
            out.addProperty("success", false);
            out.add("result", new Backend.ApiError("ERR_INTERNAL", String.valueOf(e), "500").json(raw));
        }
        send(ex, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Five seconds of a 440 Hz sine tone as a WAV file: 8 kHz, 16-bit mono PCM. */
    static byte[] tone() {
        int rate = 8000, n = 5 * rate;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.array();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
