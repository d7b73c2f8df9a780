/*
 * Stand-in for the app's server, written for this project (the real server is not available here).
 * Serves the 14 calls of ApiService from in-memory data loaded from /seed.json at each start, and
 * "sends" SMS codes by printing them. Run: java stubserver.StubServer [port]  (default 18080).
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.*;

public class StubServer {
    private static final String KEY = "BangBangZyo2020!";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Map<String, Integer> GRADES = Map.of("XB", 1, "ZB", 2, "DB", 3);
    private static final String JSON = "application/json; charset=utf-8";
    private static final String APK = "application/vnd.android.package-archive";

    /** The server's data, fresh from the seed at each start; tests may read or change it. */
    public Seed data;
    /** Uploaded images by file name, served at /upload/<name>. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new HashMap<>();     // "mobile|type" -> code
    private final Map<String, String> lastCodes = new HashMap<>(); // mobile -> last code sent
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    /** A refusal: answered as HTTP 200 with success=false and its Chinese message. */
    @SuppressWarnings("serial")
    private static class Refusal extends RuntimeException {
        Refusal(String message) { super(message); }
    }

    /** The JSON bodies the app posts (BodyParam.*), all in one. */
    private static class Req {
        String mobile, vcode, pswd, pwsd, uid, name, code_person_sex, birthday, code_class_t1;
        Integer type;
    }

    public static StubServer start(int port) {
        StubServer s = new StubServer();
        InputStream in = Objects.requireNonNull(StubServer.class.getResourceAsStream("/seed.json"), "no /seed.json");
        try (Reader r = new InputStreamReader(in, UTF_8)) {
            s.data = s.gson.fromJson(r, Seed.class);
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.executor = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        System.out.println("[StubServer] listening on http://127.0.0.1:" + s.port() + "/");
        return s;
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The port actually bound (useful after start(0)). */
    public int port() {
        return server.getAddress().getPort();
    }

    /** The last verification code "sent" to that phone (any type), or null. */
    public synchronized String sentCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** What the app's Crypto.encrypt does: AES/ECB/PKCS5Padding with the shared key, Base64 on one line. */
    public static String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
        return cipher;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), route = ex.getRequestMethod() + " " + path;
            byte[] body = ex.getRequestBody().readAllBytes();
            System.out.println("[HTTP] " + route);
            Matcher file = Pattern.compile("GET /(upload|files)/([\\w.-]+)").matcher(route);
            if (file.matches()) { // uploaded and shipped images, and the update package
                boolean image = file.group(1).equals("upload");
                try (InputStream res = getClass().getResourceAsStream(path)) {
                    byte[] bytes = image && uploads.containsKey(file.group(2)) ? uploads.get(file.group(2))
                            : res == null ? null : res.readAllBytes();
                    if (bytes != null) {
                        send(ex, 200, !image ? APK : path.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
                        return;
                    }
                }
            }
            Map<String, Object> answer;
            try {
                synchronized (this) {
                    answer = route(ex, route, body); // null: no such call (or no such file)
                }
            } catch (Refusal r) {
                answer = result(false, r.getMessage(), null);
            } catch (NumberFormatException e) {
                answer = result(false, "参数错误", null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = result(false, "服务器内部错误", null);
            }
            byte[] json = gson.toJson(answer != null ? answer : result(false, "接口不存在", null)).getBytes(UTF_8);
            send(ex, answer != null ? 200 : 404, JSON, json);
        }
    }

    private Map<String, Object> route(HttpExchange ex, String route, byte[] body) {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String ctype = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
        return switch (route) {
            case "GET /api/app/version" -> appVersion(base);
            case "GET /api/user/info" -> userInfo(q.get("uid"));
            case "GET /api/level/list" -> levelList(q.get("uid"));
            case "GET /api/game/log" -> gameLog(q.get("uid"), q.get("level_no"), q.get("lesn_id"));
            case "GET /api/news/list" -> ok("请求成功", Map.of("news_list", data.news));
            case "GET /api/config/lottery" -> ok("请求成功", data.lottery);
            case "GET /api/config/rank" -> ok("请求成功", data.rank);
            case "POST /api/sms/code" -> sendCode(json(body));
            case "POST /api/account/register" -> register(json(body));
            case "POST /api/account/login" -> login(params(new String(body, UTF_8)));
            case "POST /api/account/reset_password" -> resetPassword(json(body));
            case "POST /api/student/add" ->
                    addStudent(ex.getRequestHeaders().getFirst("X-Account"), base, multipart(body, ctype));
            case "POST /api/student/avatar" -> avatar(base, multipart(body, ctype));
            case "POST /api/student/update" -> update(json(body));
            default -> null;
        };
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length); // sets Content-Length
        ex.getResponseBody().write(bytes);
    }

    private static Map<String, Object> result(boolean success, String message, Object data) {
        return map("success", success, "message", message, "data", data);
    }

    private static Map<String, Object> ok(String message, Object data) {
        return result(true, message, data);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** Query strings and application/x-www-form-urlencoded bodies (UTF-8). */
    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    private Req json(byte[] body) {
        try {
            Req r = gson.fromJson(new String(body, UTF_8), Req.class);
            return r == null ? new Req() : r;
        } catch (JsonParseException e) {
            throw new Refusal("请求格式错误");
        }
    }

    /** multipart/form-data: part name -> content bytes, split on the boundary byte by byte (binary-safe). */
    private static Map<String, byte[]> multipart(byte[] body, String ctype) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
        if (!b.find()) throw new Refusal("请求格式错误");
        byte[] delim = ("\r\n--" + b.group(1)).getBytes(ISO_8859_1), blank = "\r\n\r\n".getBytes(ISO_8859_1);
        byte[] data = new byte[body.length + 2]; // a leading CRLF makes the first delimiter look like the others
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        Map<String, byte[]> parts = new HashMap<>();
        for (int pos = indexOf(data, delim, 0); pos >= 0; ) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break; // closing delimiter
            int headEnd = indexOf(data, blank, start), next = headEnd < 0 ? -1 : indexOf(data, delim, headEnd + 4);
            if (next < 0) break;
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(new String(data, start, headEnd - start, UTF_8));
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(data, headEnd + 4, next));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), UTF_8) : null;
    }

    // ---- the calls ----

    private Map<String, Object> appVersion(String base) {
        Seed.AppVersion v = data.app_version;
        return ok("请求成功", map("version_no", v.version_no, "version_name", v.version_name, "desc", v.desc,
                "is_force_update", v.is_force_update, "version_path", base + "files/" + v.file));
    }

    private Map<String, Object> sendCode(Req r) {
        String mobile = mobile(r.mobile);
        boolean registered = family(mobile) != null;
        int type = r.type == null ? 0 : r.type;
        if (type != 1000 && type != 9000) throw new Refusal("验证码类型错误");
        if (type == 1000 && registered) throw new Refusal("该手机号已注册");
        if (type == 9000 && !registered) throw new Refusal("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile + "|" + type, code);
        lastCodes.put(mobile, code);
        System.out.println("[SMS] " + mobile + " 验证码 " + code + " (type " + type + ")");
        return ok("验证码已发送", null);
    }

    private Map<String, Object> register(Req r) {
        String mobile = mobile(r.mobile);
        if (family(mobile) != null) throw new Refusal("该手机号已注册");
        checkCode(mobile, 1000, r.vcode);
        Seed.Account acc = new Seed.Account();
        acc.account = mobile;
        acc.password = password(r.pswd);
        acc.login_type = "0";
        data.accounts.add(acc);
        codes.remove(mobile + "|1000");
        return ok("注册成功", loginModel(acc));
    }

    private Map<String, Object> login(Map<String, String> form) {
        Seed.Account acc = family(form.get("account"));
        if (acc == null || !acc.login_type.equals(Objects.toString(form.get("login_type"), "0"))) {
            throw new Refusal("账号不存在");
        }
        if (!password(form.get("password")).equals(acc.password)) throw new Refusal("密码错误");
        return ok("登录成功", loginModel(acc));
    }

    private Map<String, Object> resetPassword(Req r) {
        String mobile = mobile(r.mobile);
        Seed.Account acc = family(mobile);
        if (acc == null) throw new Refusal("该手机号未注册");
        checkCode(mobile, 9000, r.vcode);
        acc.password = password(r.pwsd);
        codes.remove(mobile + "|9000");
        return ok("密码重置成功", loginModel(acc));
    }

    private Map<String, Object> addStudent(String account, String base, Map<String, byte[]> parts) {
        Seed.Account acc = family(account);
        if (acc == null) throw new Refusal("请先登录");
        String name = text(parts, "name");
        if (name == null || name.isBlank()) throw new Refusal("请填写宝宝的名字");
        Seed.Student s = new Seed.Student();
        s.uid = nextUid();
        s.source = "";
        fill(s, name, text(parts, "code_person_sex"), text(parts, "birthday"), text(parts, "code_class_t1"));
        byte[] photo = parts.get("photo");
        s.avatar_url = photo == null || photo.length == 0 ? "" : store(base, photo);
        acc.stud_list.add(s);
        return ok("添加成功", loginModel(acc));
    }

    private Map<String, Object> avatar(String base, Map<String, byte[]> parts) {
        Seed.Student s = student(text(parts, "uid"));
        byte[] photo = parts.get("photo");
        if (photo == null || photo.length == 0) throw new Refusal("请选择头像图片");
        s.avatar_url = store(base, photo);
        return ok("头像上传成功", s.avatar_url);
    }

    private Map<String, Object> update(Req r) {
        fill(student(r.uid), r.name, r.code_person_sex, r.birthday, r.code_class_t1);
        return ok("修改成功", loginModel(familyOf(r.uid)));
    }

    private Map<String, Object> userInfo(String uid) {
        int grade = grade(student(uid));
        List<Map<String, Object>> levels = new ArrayList<>();
        Object current = null;
        for (Seed.Level l : data.levels) {
            Map<String, Object> m = level(l, grade);
            m.put("h5_url", l.h5_url + (l.h5_url.contains("?") ? "&" : "?") + "uid=" + uid);
            levels.add(m);
            if (grade > 0 && l.level_no == grade * 2 - 2 + data.semester_type) current = m;
        }
        return ok("请求成功", map("semester_type", data.semester_type, "enable_xb", grade >= 1, "enable_zb", grade >= 2,
                "enable_db", grade >= 3, "current_level", current, "level_list", levels));
    }

    private Map<String, Object> levelList(String uid) {
        int grade = grade(student(uid));
        List<Map<String, Object>> levels = new ArrayList<>();
        for (Seed.Level l : data.levels) {
            String url = data.report_base + "%s.html?uid=" + uid + "&level=" + l.level_no + "&%s=%d";
            List<Map<String, Object>> lessons = new ArrayList<>(), phases = new ArrayList<>();
            for (Seed.Lesson x : l.lesn_list) {
                lessons.add(map("lesn_id", x.lesn_id, "lesn_name", x.lesn_name, "is_finish",
                        result(uid, l.level_no, x.lesn_id) != null, "report_url", String.format(url, "lesson", "lesn", x.lesn_id)));
            }
            for (Seed.Phase p : l.phase_report_list) {
                boolean done = !p.lesn_ids.isEmpty() && p.lesn_ids.stream().allMatch(id -> result(uid, l.level_no, id) != null);
                phases.add(map("phase_name", p.phase_name, "is_finish", done,
                        "report_url", String.format(url, "phase", "phase", phases.size() + 1)));
            }
            Map<String, Object> m = level(l, grade);
            m.put("lesn_list", lessons);
            m.put("phase_report_list", phases);
            levels.add(m);
        }
        return ok("请求成功", Map.of("level_list", levels));
    }

    private Map<String, Object> gameLog(String uid, String levelNo, String lesnId) {
        student(uid);
        int level = Integer.parseInt(levelNo), lesn = Integer.parseInt(lesnId); // not numbers: "参数错误"
        Seed.Result r = result(uid, level, lesn);
        if (r == null) throw new Refusal("暂无该课的学习记录");
        JsonObject log = gson.toJsonTree(r).getAsJsonObject();
        log.remove("uid");
        log.remove("level_no");
        data.levels.stream().filter(l -> l.level_no == level).flatMap(l -> l.lesn_list.stream())
                .filter(x -> x.lesn_id == lesn).findFirst().ifPresent(x -> log.addProperty("lesn_name", x.lesn_name));
        return ok("请求成功", log);
    }

    // ---- data helpers ----

    private static Map<String, Object> level(Seed.Level l, int grade) {
        // levels 1-2 belong to XB, 3-4 to ZB, 5-6 to DB; a grade opens its own levels and those below
        return map("level_no", l.level_no, "level_name", l.level_name, "active", grade > 0 && (l.level_no + 1) / 2 <= grade);
    }

    /** Sets the fields given (null: unchanged). */
    private static void fill(Seed.Student s, String name, String sex, String birthday, String grade) {
        if (name != null && !name.isBlank()) s.name = name.trim();
        if (sex != null) s.code_person_sex = sex;
        if (birthday != null) s.birthday = birthday;
        if (grade != null) s.code_class_t1 = grade;
    }

    private static int grade(Seed.Student s) {
        return s.code_class_t1 == null ? 0 : GRADES.getOrDefault(s.code_class_t1, 0);
    }

    private Seed.Result result(String uid, int level, int lesn) {
        return data.results.stream().filter(r -> r.uid.equals(uid) && r.level_no == level && r.lesn_id == lesn)
                .findFirst().orElse(null);
    }

    private Seed.Account family(String account) {
        return data.accounts.stream().filter(a -> a.account.equals(account)).findFirst().orElse(null);
    }

    private Seed.Account familyOf(String uid) {
        return data.accounts.stream().filter(a -> a.stud_list.stream().anyMatch(s -> s.uid.equals(uid)))
                .findFirst().orElseThrow(() -> new Refusal("学生不存在"));
    }

    private Seed.Student student(String uid) {
        return familyOf(uid).stud_list.stream().filter(s -> s.uid.equals(uid)).findFirst().orElseThrow();
    }

    private static Map<String, Object> loginModel(Seed.Account acc) {
        return Map.of("stud_list", acc.stud_list);
    }

    private String nextUid() {
        return String.valueOf(data.accounts.stream().flatMap(a -> a.stud_list.stream()).map(s -> s.uid)
                .filter(u -> u.matches("\\d{1,9}")).mapToInt(Integer::parseInt).max().orElse(10000) + 1);
    }

    private String store(String base, byte[] image) {
        String name = "avatar_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + ".jpg";
        uploads.put(name, image);
        return base + "upload/" + name;
    }

    private static String mobile(String mobile) {
        String m = mobile == null ? "" : mobile.trim();
        if (!m.matches("1\\d{10}")) throw new Refusal("请输入正确的手机号");
        return m;
    }

    private void checkCode(String mobile, int type, String vcode) {
        String code = codes.get(mobile + "|" + type);
        if (code == null || vcode == null || !code.equals(vcode.trim())) throw new Refusal("验证码错误");
    }

    /** The app sends Crypto.encrypt(password + yyyyMMddHHmmss); the time must be within 10 minutes of now. */
    private static String password(String encrypted) {
        String plain;
        LocalDateTime time;
        try { // null, not Base64, wrong key or padding, no 14-digit time at the end
            plain = new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted.trim())), UTF_8);
            String stamp = plain.substring(plain.length() - 14);
            if (!stamp.matches("\\d{14}")) throw new IllegalArgumentException(stamp);
            time = LocalDateTime.parse(stamp, STAMP);
        } catch (Exception e) {
            throw new Refusal("密码格式错误");
        }
        if (Math.abs(Duration.between(time, LocalDateTime.now()).getSeconds()) > 600) {
            throw new Refusal("请求已过期，请检查手机时间");
        }
        String password = plain.substring(0, plain.length() - 14);
        if (password.isEmpty()) throw new Refusal("密码不能为空");
        return password;
    }
}
