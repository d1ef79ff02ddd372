// Stand-in for the app's backend (https://shop.example, https://portal.example,
// https://upload.example:8123) and for the TTS server CommonPlugin.speak posts to. Not the real
// ones: a small local server for runs, answering the paths the app calls with answers computed from
// each request and from a folder of files (banner images, downloads, stored uploads).
// Run: java stubs/server/StubServer.java --dir <folder> --policies <file> --keystore <p12>
//          --storepass <pw> [--https-port 443] [--upload-port 8123] [--tts-port 10011]
// Every port answers every path below; the app calls each one only on the host the code names.

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.*;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final Set<String> IMAGES = Set.of("png", "jpg", "jpeg", "gif", "webp", "bmp");
    static final Set<String> POST_ONLY = Set.of("/luogang-h5/app/api/conformance", "/park/api/CheckinPoint/upload", "/createRec");
    static final Pattern BOUNDARY = Pattern.compile("(?i)^multipart/form-data\\s*;.*?boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    static final Pattern PARAM = Pattern.compile(";\\s*([^=;\\s]+)\\s*=\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^;]*)");
    static final int RATE = 8000, CHUNK = 3200; // TTS PCM: 8 kHz stereo 16-bit, so 3200 bytes = 0.1 s a line
    static final List<Object> consents = new CopyOnWriteArrayList<>();
    /** The policy ids each bearer token has confirmed, in memory only. */
    static final Map<String, Set<String>> confirmed = new ConcurrentHashMap<>();
    static final AtomicLong seq = new AtomicLong();
    static Path dir, policies;

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>(Map.of("--https-port", "443", "--upload-port", "8123", "--tts-port", "10011"));
        for (int i = 0; i + 1 < args.length; i += 2) {
            opt.put(args[i], args[i + 1]);
        }
        if (!opt.keySet().containsAll(List.of("--dir", "--policies", "--keystore", "--storepass"))) {
            System.err.println("usage: java StubServer.java --dir <folder> --policies <file> --keystore <p12> --storepass <pw>"
                    + " [--https-port 443] [--upload-port 8123] [--tts-port 10011]");
            System.exit(2);
        }
        dir = Paths.get(opt.get("--dir")).toAbsolutePath().normalize();
        policies = Paths.get(opt.get("--policies"));
        Files.createDirectories(dir.resolve("uploads"));
        char[] pw = opt.get("--storepass").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(opt.get("--keystore")))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ExecutorService pool = Executors.newCachedThreadPool();
        InetAddress lo = InetAddress.getLoopbackAddress();
        List<HttpServer> servers = new ArrayList<>();
        for (String p : List.of("--https-port", "--upload-port")) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, Integer.parseInt(opt.get(p))), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(s);
        }
        servers.add(HttpServer.create(new InetSocketAddress(lo, Integer.parseInt(opt.get("--tts-port"))), 0));
        for (HttpServer s : servers) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(pool);
            s.start();
        }
        System.out.printf("stub backend on %s: https :%s and :%s, tts http :%s, folder %s%n", lo.getHostAddress(),
                opt.get("--https-port"), opt.get("--upload-port"), opt.get("--tts-port"), dir);
    }

    static void handle(HttpExchange ex) {
        int status = 500;
        try {
            status = route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                status = sendJson(ex, 500, obj("code", 500, "msg", String.valueOf(e)));
            } catch (IOException ignored) {
                // the headers had gone already
            }
        } finally {
            System.out.printf("%s %s %s%s -> %d%n", Instant.now(), ex.getRequestMethod(), host(ex), ex.getRequestURI(), status);
            ex.close();
        }
    }

    static int route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/"); // the app asks for app-h5//version.json
        if (POST_ONLY.contains(path) && !"POST".equals(ex.getRequestMethod())) {
            return sendJson(ex, 405, obj("code", 405, "msg", "POST only"));
        }
        switch (path) {
            case "/app-h5/visitor/api/config/getConfig":
                return sendJson(ex, 200, obj("data", obj("fileUrl", "https://" + host(ex) + "/files")));
            case "/app-h5/visitor/api/home/getAdvertisementPage":
                return sendJson(ex, 200, obj("data", banners()));
            case "/app-h5/version.json":
                return version(ex);
            case "/app-h5/app/api/conformance/policyList":
                return policyList(ex);
            case "/luogang-h5/app/api/conformance":
                return consent(ex);
            case "/luogang-h5/app/api/conformance/records":
                return sendJson(ex, 200, obj("data", consents));
            case "/park/api/CheckinPoint/upload":
                return upload(ex);
            case "/createRec":
                return tts(ex);
            default:
                if (path.startsWith("/files/")) {
                    return serveFile(ex, dir, path.substring(7));
                } else if (path.startsWith("/uploads/")) {
                    return serveFile(ex, dir.resolve("uploads"), path.substring(9));
                }
                return sendJson(ex, 404, obj("code", 404, "msg", "no such path: " + path));
        }
    }

    /** One entry per image file in the folder, sorted by name; photoUrl is relative to fileUrl. */
    static List<Object> banners() throws IOException {
        List<Object> out = new ArrayList<>();
        try (var files = Files.list(dir)) {
            List<Path> images = files.filter(Files::isRegularFile).filter(p -> IMAGES.contains(ext(p))).sorted().toList();
            for (int i = 0; i < images.size(); i++) {
                String n = images.get(i).getFileName().toString();
                out.add(obj("id", i + 1, "name", n.substring(0, n.lastIndexOf('.')),
                        "photoUrl", URLEncoder.encode(n, UTF_8).replace("+", "%20")));
            }
        }
        return out;
    }

    /** The folder's version.json if it has one, else {"v": newest file time in the folder}. */
    static int version(HttpExchange ex) throws IOException {
        if (Files.isRegularFile(dir.resolve("version.json"))) {
            return serveFile(ex, dir, "version.json");
        }
        try (var files = Files.list(dir)) {
            long newest = files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
            return sendJson(ex, 200, obj("v", String.valueOf(newest / 1000)));
        }
    }

    /** policyList: the policies file less the ids the request's bearer token has confirmed; no token: all of it. */
    @SuppressWarnings("unchecked")
    static int policyList(HttpExchange ex) throws IOException {
        Object file = Json.parse(Files.readString(policies)); // an array, or an object holding "data"
        Map<String, Object> answer = file instanceof Map ? (Map<String, Object>) file : obj("data", file);
        Set<String> done = confirmed.getOrDefault(bearer(ex), Set.of());
        if (answer.get("data") instanceof List) {
            ((List<Object>) answer.get("data")).removeIf(p -> p instanceof Map && done.contains(String.valueOf(((Map<?, ?>) p).get("id"))));
        }
        return sendJson(ex, 200, answer);
    }

    /** The Authorization header's bearer token, "" when none came. */
    static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    }

    /** savePravicy: POST conformance?ids=3&ids=5 - kept (per bearer token too), printed, listed by .../conformance/records. */
    static int consent(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        List<Object> ids = new ArrayList<>();
        String q = ex.getRequestURI().getRawQuery();
        for (String kv : q == null ? new String[0] : q.split("&")) {
            if (kv.startsWith("ids=")) {
                String v = URLDecoder.decode(kv.substring(4), UTF_8);
                ids.add(v.matches("-?\\d{1,18}") ? (Object) Long.parseLong(v) : v);
            }
        }
        String bearer = bearer(ex);
        boolean token = !bearer.isEmpty();
        if (token) {
            ids.forEach(id -> confirmed.computeIfAbsent(bearer, t -> ConcurrentHashMap.newKeySet()).add(String.valueOf(id)));
        }
        Map<String, Object> rec = obj("time", Instant.now().toString(), "ids", ids, "token", token ? "present" : "absent");
        consents.add(rec);
        System.out.println("  consent " + Json.write(rec));
        return sendJson(ex, 200, obj("code", 200, "data", rec));
    }

    record Part(String name, String filename, String type, byte[] data) { }

    /** CheckinPoint/upload: stores the "file" part under <dir>/uploads and answers its url. */
    static int upload(HttpExchange ex) throws IOException {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = BOUNDARY.matcher(ct == null ? "" : ct);
        List<Part> parts = bm.find() ? multipart(ex.getRequestBody().readAllBytes(), bm.group(1) != null ? bm.group(1) : bm.group(2)) : null;
        Part file = parts == null ? null : parts.stream().filter(p -> "file".equals(p.name())).findFirst().orElse(null);
        if (file == null) {
            String why = parts == null ? "not multipart/form-data with a boundary, or no closing boundary" : "no part named file";
            return sendJson(ex, 400, obj("code", 400, "msg", why));
        }
        String base = file.filename() == null ? "" : file.filename().replaceAll(".*[/\\\\]", "");
        String stored = System.currentTimeMillis() + "-" + seq.incrementAndGet() + "-"
                + (base.isEmpty() ? "upload" : base.replaceAll("[^A-Za-z0-9._-]", "_"));
        Files.write(dir.resolve("uploads").resolve(stored), file.data());
        StringBuilder log = new StringBuilder("  upload " + stored + " (" + file.data().length + " bytes, " + file.type() + ")");
        for (Part p : parts) {
            String v = new String(p.data(), UTF_8);
            if (p != file) {
                log.append(' ').append(p.name()).append('=').append("token".equals(p.name()) ? "(" + v.length() + " chars)" : v);
            }
        }
        System.out.println(log);
        return sendJson(ex, 200, obj("data", obj("url", "https://" + host(ex) + "/uploads/" + stored)));
    }

    /** multipart/form-data (RFC 7578/2046): parts between CRLF--boundary delimiters up to --boundary--; null if cut short. */
    static List<Part> multipart(byte[] body, String boundary) {
        String b = "\r\n" + new String(body, ISO_8859_1), delim = "\r\n--" + boundary; // one char a byte
        List<Part> parts = new ArrayList<>();
        for (int pos = b.indexOf(delim); pos >= 0; ) {
            int after = pos + delim.length();
            if (b.startsWith("--", after)) {
                return parts;
            }
            int lineEnd = b.indexOf("\r\n", after);
            int headEnd = lineEnd < 0 ? -1 : b.indexOf("\r\n\r\n", lineEnd);
            int next = headEnd < 0 ? -1 : b.indexOf(delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            Map<String, String> h = new HashMap<>();
            String head = new String(b.substring(lineEnd + 2, Math.max(lineEnd + 2, headEnd)).getBytes(ISO_8859_1), UTF_8);
            for (String l : head.split("\r\n")) {
                int c = l.indexOf(':');
                if (c > 0) {
                    h.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
                }
            }
            Map<String, String> disp = new HashMap<>();
            Matcher pm = PARAM.matcher(h.getOrDefault("content-disposition", ""));
            while (pm.find()) {
                String v = pm.group(2).trim();
                disp.put(pm.group(1).toLowerCase(Locale.ROOT),
                        v.startsWith("\"") ? v.substring(1, v.length() - 1).replaceAll("\\\\(.)", "$1") : v);
            }
            byte[] data = b.substring(headEnd + 4, next).getBytes(ISO_8859_1);
            parts.add(new Part(disp.get("name"), disp.get("filename"), h.get("content-type"), data));
            pos = next;
        }
        return null;
    }

    /** createRec: the text as PCM (a tone per letter or digit, a pause otherwise), in base64 lines. */
    static int tts(HttpExchange ex) throws IOException {
        Object req;
        try {
            req = Json.parse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        } catch (RuntimeException e) {
            req = null;
        }
        Map<?, ?> m = req instanceof Map<?, ?> map ? map : Map.of();
        if (!(m.get("text") instanceof String text) || text.isBlank()) {
            return send(ex, 200, "text/plain;charset=utf-8", Json.write(obj("result", obj("errCode", req == null ? 10107 : 10106,
                    "errMsg", req == null ? "request body is not JSON" : "no text"))) + "\n");
        }
        String voice = m.get("sessionParam") instanceof Map<?, ?> sp && sp.get("native_voice_name") instanceof String v ? v : "";
        double base = 220 + Math.floorMod(voice.hashCode(), 5) * 40; // each voice its own pitch
        // Unlike a speech engine, this returns tones, not speech: each code point becomes 960
        // frames of tone (120 ms at RATE 8000) plus 240 frames of silence (30 ms), or 1200 frames
        // of 4 bytes. That is 4800 bytes, or 1.5 CHUNK lines, per character, so a five-letter text
        // gives 24000 bytes in 8 lines.
        int tone = RATE * 120 / 1000, gap = RATE * 30 / 1000;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        text.codePoints().forEach(cp -> {
            // The voice name only shifts the base pitch, to somewhere from 220 to 380 Hz in steps
            // of 40. For example, 'A' is code point 65, and 65 mod 24 is 17, so its tone sits 425
            // Hz above that base. Spaces and punctuation get f 0 and stay silent.
            double f = Character.isLetterOrDigit(cp) ? base + Math.floorMod(cp, 24) * 25 : 0;
            for (int i = 0; i < tone + gap; i++) {
                double s = i < tone && f > 0 ? 0.3 * Math.sin(Math.PI * i / tone) * Math.sin(2 * Math.PI * f * i / RATE) : 0;
                short v16 = (short) Math.round(s * Short.MAX_VALUE);
                pcm.writeBytes(new byte[] {(byte) v16, (byte) (v16 >> 8), (byte) v16, (byte) (v16 >> 8)}); // L, R; little endian
            }
        });
        byte[] all = pcm.toByteArray();
        StringBuilder out = new StringBuilder();
        for (int off = 0; off < all.length; off += CHUNK) {
            byte[] chunk = Arrays.copyOfRange(all, off, Math.min(all.length, off + CHUNK));
            out.append(Json.write(obj("result", obj("data", Base64.getEncoder().encodeToString(chunk))))).append('\n');
        }
        System.out.printf("  tts %d chars, voice '%s' -> %d bytes PCM in %d lines%n", text.codePointCount(0, text.length()),
                voice, all.length, (all.length + CHUNK - 1) / CHUNK);
        return send(ex, 200, "text/plain;charset=utf-8", out.toString());
    }

    /** GET a file (HEAD: its Content-Length only), never outside root. */
    static int serveFile(HttpExchange ex, Path root, String rel) throws IOException {
        Path f = root.resolve(rel).normalize();
        String m = ex.getRequestMethod(), name = f.getFileName() == null ? "" : f.getFileName().toString();
        if (!f.startsWith(root) || !Files.isRegularFile(f) || !(m.equals("GET") || m.equals("HEAD"))) {
            return sendJson(ex, 404, obj("code", 404, "msg", "no such file for " + m + ": " + rel));
        }
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        if (m.equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(Files.size(f)));
            ex.sendResponseHeaders(200, -1);
        } else {
            ex.sendResponseHeaders(200, Files.size(f));
            try (OutputStream o = ex.getResponseBody()) {
                Files.copy(f, o);
            }
        }
        return 200;
    }

    static int sendJson(HttpExchange ex, int status, Object o) throws IOException {
        return send(ex, status, "application/json;charset=utf-8", Json.write(o));
    }

    static int send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(UTF_8);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, head ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(head ? new byte[0] : b);
        }
        return status;
    }

    static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null || h.isBlank() ? "localhost" : h;
    }

    static String ext(Path p) {
        String n = p.getFileName().toString();
        return n.substring(n.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Just enough JSON: objects (LinkedHashMap), arrays, strings, numbers (Long/Double), booleans, null. */
    static final class Json {
        static final Pattern NUM = Pattern.compile("-?(?:0|[1-9]\\d*)(?:\\.\\d+)?(?:[eE][+-]?\\d+)?");
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.check(j.skip() == s.length());
            return v;
        }

        void check(boolean ok) {
            if (!ok) {
                throw new IllegalArgumentException("bad JSON at offset " + i);
            }
        }

        int skip() {
            while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            return i;
        }

        boolean eat(char c) {
            boolean hit = skip() < s.length() && s.charAt(i) == c;
            i += hit ? 1 : 0;
            return hit;
        }

        Object value() {
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                for (boolean more = !eat('}'); more; more = eat(',')) {
                    String k = str();
                    check(eat(':'));
                    m.put(k, value());
                }
                check(m.isEmpty() || eat('}'));
                return m;
            } else if (eat('[')) {
                List<Object> l = new ArrayList<>();
                boolean empty = eat(']');
                for (boolean more = !empty; more; more = eat(',')) {
                    l.add(value());
                }
                check(empty || eat(']'));
                return l;
            } else if (skip() < s.length() && s.charAt(i) == '"') {
                return str();
            }
            for (String w : List.of("true", "false", "null")) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            Matcher m = NUM.matcher(s).region(i, s.length());
            check(m.lookingAt());
            i = m.end();
            return m.group().matches("-?\\d{1,18}") ? (Object) Long.parseLong(m.group()) : (Object) Double.parseDouble(m.group());
        }

        String str() {
            check(eat('"'));
            StringBuilder b = new StringBuilder();
            for (char c; i < s.length(); ) {
                if ((c = s.charAt(i++)) == '"') {
                    return b.toString();
                } else if (c != '\\' || i >= s.length()) {
                    b.append(c);
                } else if ((c = s.charAt(i++)) == 'u' && i + 4 <= s.length()) {
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    b.append(switch (c) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> c; });
                }
            }
            check(false);
            return null;
        }

        static String write(Object o) {
            if (o instanceof Map<?, ?> m) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                m.forEach((k, v) -> j.add(write(String.valueOf(k)) + ":" + write(v)));
                return j.toString();
            } else if (o instanceof Collection<?> c) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                c.forEach(v -> j.add(write(v)));
                return j.toString();
            } else if (o == null || o instanceof Number || o instanceof Boolean) {
                return String.valueOf(o);
            }
            StringBuilder b = new StringBuilder("\"");
            for (char c : o.toString().toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
    }
}
