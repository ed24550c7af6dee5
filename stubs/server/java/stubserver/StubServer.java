// Stand-in for the iKen Teacher app's backend servers, for local runs and tests: the HTTP server.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubserver.Db.*;

/**
 * One local server for all of the app's bases: teacher API under /api/, CMS under /cms/api/,
 * school /school/api/, student /student/api/, logs /log/development/, and files under /files/.
 * Every reply is {"code","message","data"}; errors use HTTP status = code.
 */
public class StubServer {
    /** One recorded request. */
    public static class Req { public String method, path, query, body, authorization, contentType; }

    static class Fail extends RuntimeException { private static final long serialVersionUID = 1L; final int code; Fail(int code, String msg) { super(msg); this.code = code; } }
    static class Res { final String message; final Object data; Res(String m, Object d) { message = m; data = d; } }

    public final Db db;
    public final List<Req> requests = new CopyOnWriteArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom rnd = new SecureRandom();
    private static final DateTimeFormatter DUE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter STARTS = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.ENGLISH);

    private StubServer(int port) throws IOException {
        db = Db.seed();
        // Binds to the loopback address only, so the server can be reached from the same machine
        // alone.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) {
        try { return new StubServer(port); } catch (IOException e) { throw new RuntimeException(e); }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public String lastOtp(String mobile) { return db.otps.get(mobile); }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server listening at " + s.url());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ plumbing

    /** Per-request view: parsed query, JSON body, multipart parts and the signed-in teacher. */
    class Ctx {
        String method, path, base, contentType, token;
        byte[] body;
        Map<String, String> q = new HashMap<>();
        JsonObject json;
        List<Multipart.Part> parts;
        Teacher t;

        JsonObject json() {
            if (json == null) {
                try { json = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(); }
                catch (RuntimeException e) { throw new Fail(422, "The request body must be a JSON object"); }
            }
            return json;
        }
        JsonElement el(String k) { JsonElement e = json().get(k); return e == null || e.isJsonNull() ? null : e; }
        String s(String k) { JsonElement e = el(k); return e == null ? null : e.getAsString(); }
        String req(String k) { String v = s(k); if (v == null || v.trim().isEmpty()) throw new Fail(422, "The " + k + " field is required"); return v; }
        int i(String k) { return num(req(k), k); }
        boolean b(String k) { JsonElement e = el(k); if (e == null) throw new Fail(422, "The " + k + " field is required"); return e.getAsBoolean(); }
        String qs(String k) { String v = q.get(k); if (v == null || v.isEmpty()) throw new Fail(422, "The " + k + " parameter is required"); return v; }
        int qi(String k) { return num(qs(k), k); }
        List<Multipart.Part> parts() { if (parts == null) parts = Multipart.parse(body, contentType); return parts; }
        String field(String name) {
            return parts().stream().filter(p -> name.equals(p.name) && p.filename == null).map(Multipart.Part::text).findFirst().orElse(null);
        }
        String abs(String p) { return p == null || p.isEmpty() ? "" : p.startsWith("http") ? p : base + p; }
    }

    static int num(String v, String k) {
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new Fail(422, "The " + k + " must be a number"); }
    }

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Res ok(String message, Object data) { return new Res(message, data); }

    private void handle(HttpExchange ex) throws IOException {
        Ctx c = new Ctx();
        c.method = ex.getRequestMethod();
        c.path = ex.getRequestURI().getPath();
        c.body = ex.getRequestBody().readAllBytes();
        c.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String host = ex.getRequestHeaders().getFirst("Host");
        c.base = host == null ? url() : "http://" + host + "/";
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) for (String kv : rawQuery.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) c.q.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Req r = new Req();
        r.method = c.method; r.path = c.path; r.query = rawQuery == null ? null : dec(rawQuery);
        r.body = new String(c.body, StandardCharsets.UTF_8); r.authorization = auth; r.contentType = c.contentType;
        requests.add(r);
        if (auth != null && auth.startsWith("Bearer ")) c.token = auth.substring(7).trim();

        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        Blob file = c.path.startsWith("/files/") && ("GET".equals(c.method) || "HEAD".equals(c.method))
                ? db.files.get(c.path.substring(7)) : null;
        if (file != null) {
            out = file.data;
            type = file.type;
        } else {
            String message;
            Object data = null;
            try {
                Res res;
                // Every route runs under one lock on db, so requests are handled one at a time and
                // the plain lists in Db need no other locking. File downloads are served outside
                // the lock.
                synchronized (db) { res = route(c); }
                message = res.message;
                data = res.data;
            } catch (Fail f) {
                code = f.code;
                message = f.getMessage();
            } catch (RuntimeException e) {
                code = 422;
                message = "Invalid request: " + e.getMessage();
            }
            out = gson.toJson(o("code", code, "message", message, "data", data)).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(c.method + " " + c.path + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(c.method);
        ex.sendResponseHeaders(code, head ? -1 : out.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        ex.close();
    }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static final Pattern WITH_ID = Pattern.compile("(.*/)(\\d+)");

    private Res route(Ctx c) {
        String p = c.path;
        if (p.startsWith("/api/")) return api(c, p.substring(5));
        if (p.startsWith("/cms/api/")) return cms(c, p.substring(9));
        // Only the teacher API, CMS and log bases are routed. In this stub, requests under the
        // school and student bases listed above fall through to 404.
        if (p.equals("/log/development/logs") && c.method.equals("POST")) {
            db.logs.add(c.json());
            return ok("Log saved", null);
        }
        throw new Fail(404, "Not found");
    }

    private Res cms(Ctx c, String p) {
        Matcher m = WITH_ID.matcher(p);
        if (c.method.equals("POST") && p.equals("for_sa/v1/parent_modules")) {
            Teacher t = db.teacher(c.i("student_id"));
            if (t == null) throw new Fail(404, "No learner found for this student_id");
            Set<Integer> cms = new HashSet<>();
            db.classesOf(t).forEach(k -> cms.add(k.cms_class_id));
            List<Object> list = new ArrayList<>();
            db.modules.stream().filter(x -> cms.contains(x.cms_class_id)).sorted(Comparator.comparingInt((Db.Module x) -> x.cms_class_id).thenComparingInt(x -> x.order)).forEach(x ->
                    list.add(o("module_id", x.module_id, "module_name", x.module_name, "thumbnail", c.abs(x.thumbnail),
                            "description", x.description, "order", x.order)));
            return ok("Modules", o("modules", list));
        }
        if (c.method.equals("POST") && m.matches() && m.group(1).equals("for_sa/v1/module_resources/")) {
            Db.Module mod = db.module(num(m.group(2), "module_id"));
            if (mod == null) throw new Fail(404, "Module not found");
            List<Object> list = new ArrayList<>();
            db.resources.stream().filter(r -> r.module_id == mod.module_id).sorted(Comparator.comparingInt(r -> r.order)).forEach(r ->
                    list.add(o("resource_id", r.resource_id, "resource_name", r.resource_name, "url", c.abs(r.url), "type", r.type,
                            "description", r.description, "module_id", mod.module_id, "module_name", mod.module_name,
                            "order", r.order, "youtube_url", r.youtube_url)));
            return ok("Resources", o("resources", list));
        }
        throw new Fail(404, "Not found");
    }

    private Res api(Ctx c, String p) {
        String key = c.method + " " + p;
        switch (key) {
            case "POST auth/can_login": return canLogin(c);
            case "POST auth/send_otp": return sendOtp(c);
            case "POST auth/login": return login(c);
        }
        Integer tid = c.token == null ? null : db.tokens.get(c.token);
        if (tid == null || (c.t = db.teacher(tid)) == null) throw new Fail(401, "Unauthenticated");
        Matcher m = WITH_ID.matcher(p);
        if (m.matches()) {
            int id = num(m.group(2), "id");
            switch (c.method + " " + m.group(1)) {
                case "POST v1/chats/requests/": return chatRequestAnswer(c, id);
                case "GET v1/homeworks/": return homeworkDetails(c, id);
                case "POST v1/students/homework/submission/accept/": return reviewSubmission(c, id, true);
                case "POST v1/students/homework/submission/ask_redo/": return reviewSubmission(c, id, false);
            }
        }
        switch (key) {
            case "PATCH auth/register_device":
                c.t.device_token_id = c.s("device_token_id");
                c.t.device_id = c.s("device_id");
                return ok("Device registered", null);
            case "POST auth/logout":
                db.tokens.remove(c.token);
                return ok("Logged out successfully", null);
            case "GET auth/password/reset_with_otp": return resetOtp(c);
            case "POST auth/password/reset_with_otp": return resetPassword(c);
            case "POST auth/password": return setPassword(c);
            case "PATCH auth/password": return changePassword(c);
            case "GET v1/auth/profile": return ok("Profile", loginData(c, c.t, c.token));
            case "POST v1/auth/profile": return updateProfile(c);
            case "POST v1/auth/profile/picture": return picture(c);
            case "GET v1/chats/users": return chatUsers(c);
            case "GET v1/chats/conversations": return conversations(c);
            case "GET v1/chats/requests": return chatRequests(c);
            case "GET v1/chats": return messages(c);
            case "POST v1/chats": return sendMessage(c);
            case "POST v1/chats/seen": return seen(c);
            case "GET v1/notifications": return notifications(c);
            case "GET v1/broadcasts/teacher": return feeds(c, "teacher");
            case "GET v1/broadcasts/school": return feeds(c, "school");
            case "POST v1/broadcasts": return postFeed(c);
            case "POST v1/files/broadcasts": return feedFiles(c);
            case "GET v1/live_classes": return liveClasses(c);
            case "POST v1/live_classes": return scheduleLiveClass(c);
            case "POST v1/live_classes/start": return startLiveClass(c);
            case "POST v1/live_classes/end": return endLiveClass(c);
            case "GET v1/extras/notification_preferences": return prefs(db.prefs(c.t.teacher_id));
            case "PATCH v1/extras/notification_preferences": {
                Prefs pr = db.prefs(c.t.teacher_id);
                pr.promotional_notifications = c.b("promotional_notifications");
                pr.iken_notifications = c.b("iken_notifications");
                return prefs(pr);
            }
            case "GET v1/homeworks": return homeworks(c);
            case "POST v1/homeworks": return addHomework(c);
            case "POST v1/homeworks/files": return homeworkFiles(c);
            case "POST v1/homeworks/references": return homeworkReferences(c);
            case "GET v1/students/homework": return studentHomework(c);
            case "GET v1/searches": return search(c);
            case "GET v1/schedules": return schedules(c);
            case "GET v1/attendance": return attendance(c, ownClass(c, c.qi("class_id")), date(c.qs("dated")), "Attendance");
            case "POST v1/attendance": return markAttendance(c);
            case "POST v1/extras/user_issue": return userIssue(c);
            case "GET v1/extras/subjects": return subjects(c);
        }
        throw new Fail(404, "Not found");
    }

    SchoolClass ownClass(Ctx c, int classId) {
        SchoolClass k = db.cls(classId);
        if (k == null || k.teacher_id != c.t.teacher_id) throw new Fail(404, "Class not found");
        return k;
    }

    static LocalDate date(String s) {
        try { return LocalDate.parse(s); } catch (Exception e) { throw new Fail(422, "Dates must be yyyy-MM-dd"); }
    }

    static long now() { return Instant.now().getEpochSecond(); }

    String randomDigits(int n) { StringBuilder sb = new StringBuilder(); for (int i = 0; i < n; i++) sb.append(rnd.nextInt(10)); return sb.toString(); }

    String token() { byte[] b = new byte[24]; rnd.nextBytes(b); return HexFormat.of().formatHex(b); }

    static String safeName(String n) { return n == null || n.isBlank() ? "file" : n.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_"); }

    /** Stores an uploaded part under /files/<dir>/ and returns its reference. */
    FileRef store(String dir, Multipart.Part part) {
        FileRef f = new FileRef();
        f.file_uuid = UUID.randomUUID().toString();
        f.feed_file_id = db.next();
        f.name = safeName(part.filename);
        String path = dir + "/" + f.file_uuid.substring(0, 8) + "_" + f.name;
        f.url = "files/" + path;
        f.size = part.data.length;
        String byExt = Samples.type(f.name);
        f.mime_type = byExt.equals("application/octet-stream") && part.contentType != null && !part.contentType.contains("*") ? part.contentType : byExt;
        f.kind = Samples.kind(part.contentType, f.name);
        db.files.put(path, new Blob(part.data, f.mime_type));
        return f;
    }

    // ------------------------------------------------------------------ auth and profile

    void issueOtp(String mobile) {
        String otp = randomDigits(4);
        db.otps.put(mobile, otp);
        db.otpUsed.remove(mobile);
        // The OTP is only printed to the console and kept for lastOtp; no message is sent to the
        // mobile number.
        System.out.println("OTP for " + mobile + ": " + otp);
    }

    boolean otpValid(String mobile, String otp) { return otp.equals(db.otps.get(mobile)) && !db.otpUsed.contains(mobile); }

    static boolean hasPassword(Teacher t) { return t.password != null && !t.password.isEmpty(); }

    Res canLogin(Ctx c) {
        String mobile = c.req("mobile").trim();
        Teacher t = db.teacherByMobile(mobile);
        boolean pw = t != null && hasPassword(t), sent = t != null && !pw;
        if (sent) issueOtp(mobile);
        String msg = t == null ? "This mobile number is not registered" : sent ? "OTP sent to " + mobile : "Please enter your password";
        return ok(msg, o("can_login", t != null, "has_password", pw, "otp_sent", sent));
    }

    Res sendOtp(Ctx c) {
        String mobile = c.req("mobile").trim();
        if (db.teacherByMobile(mobile) == null) throw new Fail(404, "This mobile number is not registered");
        issueOtp(mobile);
        return ok("OTP sent to " + mobile, null);
    }

    Res login(Ctx c) {
        String mobile = c.req("mobile").trim(), otp = c.s("otp"), password = c.s("password");
        Teacher t = db.teacherByMobile(mobile);
        if (t == null) throw new Fail(404, "This mobile number is not registered");
        if (otp != null) {
            if (!otpValid(mobile, otp.trim())) throw new Fail(401, "Invalid OTP");
            db.otpUsed.add(mobile);
        } else if (password != null) {
            if (!hasPassword(t) || !t.password.equals(password)) throw new Fail(401, "Invalid password");
        } else throw new Fail(422, "Enter the OTP or your password");
        String token = token();
        db.tokens.put(token, t.teacher_id);
        return ok("Logged in successfully", loginData(c, t, token));
    }

    Map<String, Object> loginData(Ctx c, Teacher t, String token) {
        List<Object> classes = new ArrayList<>();
        for (SchoolClass k : db.classesOf(t))
            classes.add(o("class_id", k.class_id, "class_name", k.class_name, "is_class_teacher_of", k.is_class_teacher_of, "cms_class_id", k.cms_class_id));
        Map<String, Object> user = o("user_id", t.user_id, "teacher_id", t.teacher_id, "mobile_no", t.mobile_no, "email", t.email,
                "first_name", t.first_name, "last_name", t.last_name, "address", t.address, "sex", t.sex, "dob", t.dob,
                "avatar", c.abs(t.avatar), "access_token", token, "profile_completion", t.profile_completion);
        return o("classes", classes, "device", o("device_token_id", t.device_token_id == null ? "" : t.device_token_id),
                "school", o("email", db.school.email, "school_id", db.school.school_id, "school_name", db.school.school_name),
                "user", user, "zoom", t.zoom);
    }

    Res resetOtp(Ctx c) {
        String mobile = c.qs("mobile").trim();
        if (!mobile.equals(c.t.mobile_no)) throw new Fail(422, "This mobile number does not belong to your account");
        issueOtp(mobile);
        return ok("OTP sent to " + mobile, null);
    }

    String newPassword(Ctx c, String field) {
        String pw = c.req(field);
        if (!pw.equals(c.s("repeat_password"))) throw new Fail(400, "Passwords do not match");
        return pw;
    }

    Res resetPassword(Ctx c) {
        String mobile = c.req("mobile").trim(), otp = c.req("otp").trim();
        if (!mobile.equals(c.t.mobile_no)) throw new Fail(422, "This mobile number does not belong to your account");
        if (!otpValid(mobile, otp)) throw new Fail(400, "Invalid OTP");
        c.t.password = newPassword(c, "new_password");
        db.otpUsed.add(mobile);
        return ok("Your password has been reset", null);
    }

    Res setPassword(Ctx c) {
        if (hasPassword(c.t)) throw new Fail(400, "A password is already set; change it instead");
        c.t.password = newPassword(c, "password");
        return ok("Password set successfully", null);
    }

    Res changePassword(Ctx c) {
        if (!hasPassword(c.t)) throw new Fail(400, "No password is set yet");
        if (!c.t.password.equals(c.s("old_password"))) throw new Fail(400, "The old password is incorrect");
        c.t.password = newPassword(c, "new_password");
        return ok("Password changed successfully", null);
    }

    static void completion(Teacher t) {
        String[] f = {t.first_name, t.last_name, t.email, t.address, t.sex, t.dob, t.avatar};
        t.profile_completion = (int) Math.round(Arrays.stream(f).filter(x -> x != null && !x.isBlank()).count() * 100.0 / f.length);
    }

    Res updateProfile(Ctx c) {
        String[] name = c.req("name").trim().split("\\s+", 2);
        Teacher t = c.t;
        t.first_name = name[0];
        t.last_name = name.length > 1 ? name[1] : "";
        String email = c.s("email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(422, "Enter a valid email address");
        if (email != null) t.email = email;
        if (c.s("gender") != null) t.sex = c.s("gender");
        if (c.s("address") != null) t.address = c.s("address");
        String dob = c.s("dob");
        if (dob != null && !dob.isEmpty()) date(dob);
        if (dob != null) t.dob = dob;
        completion(t);
        return ok("Profile updated successfully", null);
    }

    Res picture(Ctx c) {
        if (c.body.length == 0) {
            c.t.avatar = "";
            completion(c.t);
            return ok("Profile picture removed", o("avatar_url", ""));
        }
        Multipart.Part part = c.parts().stream().filter(x -> "avatar".equals(x.name) && x.filename != null).findFirst()
                .orElseThrow(() -> new Fail(422, "The avatar file is required"));
        c.t.avatar = store("avatars", part).url;
        completion(c.t);
        return ok("Profile picture updated", o("avatar_url", c.abs(c.t.avatar)));
    }

    Res prefs(Prefs p) {
        return ok("Notification preferences", o("promotional_notifications", p.promotional_notifications, "iken_notifications", p.iken_notifications));
    }

    // ------------------------------------------------------------------ chat and notifications

    Map<String, Object> parentJson(Ctx c, Parent p) {
        Conversation conv = db.conversation(c.t.user_id, p.user_id);
        return o("parent_one_user_id", p.user_id, "parent_one_id", p.parent_id, "parent_one_name", p.name, "parent_one_relation", p.relation,
                "avatar", c.abs(p.avatar), "last_message", conv == null ? null : conv.last_message,
                "new_message_count", db.unread(c.t.user_id, p.user_id));
    }

    List<Object> parentsJson(Ctx c, Student s) { List<Object> l = new ArrayList<>(); s.parents.forEach(p -> l.add(parentJson(c, p))); return l; }

    Map<String, Object> contactJson(Ctx c, int userId, String name, String avatar, List<Object> parents) {
        Conversation conv = db.conversation(c.t.user_id, userId);
        return o("avatar", c.abs(avatar), "last_message", conv == null ? null : conv.last_message, "name", name,
                "new_message_count", db.unread(c.t.user_id, userId), "user_id", userId, "parents", parents);
    }

    Res chatUsers(Ctx c) {
        List<Object> list = new ArrayList<>();
        for (Student s : db.studentsOf(ownClass(c, c.qi("class_id")).class_id)) list.add(contactJson(c, s.user_id, s.name, s.avatar, parentsJson(c, s)));
        return ok("Contacts", o("students", list));
    }

    Res conversations(Ctx c) {
        List<Object[]> found = new ArrayList<>();
        for (Student s : db.studentsOf(ownClass(c, c.qi("class_id")).class_id)) {
            Conversation conv = db.conversation(c.t.user_id, s.user_id);
            if (conv != null) found.add(new Object[]{conv.updated_at, contactJson(c, s.user_id, s.name, s.avatar, parentsJson(c, s))});
            for (Parent p : s.parents) {
                conv = db.conversation(c.t.user_id, p.user_id);
                if (conv != null) found.add(new Object[]{conv.updated_at, contactJson(c, p.user_id, p.name, p.avatar, new ArrayList<>())});
            }
        }
        found.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<Object> list = new ArrayList<>();
        found.forEach(x -> list.add(x[1]));
        return ok("Conversations", o("students", list));
    }

    Res chatRequests(Ctx c) {
        int cid = ownClass(c, c.qi("class_id")).class_id;
        List<Object> list = new ArrayList<>();
        for (ChatRequest r : db.chatRequests) {
            if (r.teacher_id != c.t.teacher_id || r.class_id != cid) continue;
            String[] u = db.user(r.user_id);
            Student s = db.students.stream().filter(x -> x.user_id == r.user_id).findFirst().orElse(null);
            list.add(o("avatar", c.abs(u == null ? "" : u[1]), "chat_request_id", r.chat_request_id, "name", u == null ? "" : u[0],
                    "parents", s == null ? new ArrayList<>() : parentsJson(c, s), "request_status", r.request_status, "user_id", r.user_id));
        }
        return ok("Chat requests", o("chat_requests", list));
    }

    Res chatRequestAnswer(Ctx c, int id) {
        ChatRequest r = db.chatRequests.stream().filter(x -> x.chat_request_id == id && x.teacher_id == c.t.teacher_id).findFirst()
                .orElseThrow(() -> new Fail(404, "Chat request not found"));
        boolean accepted = c.b("accepted");
        r.request_status = accepted ? "accepted" : "rejected";
        return ok(accepted ? "Chat request accepted" : "Chat request rejected", null);
    }

    Res messages(Ctx c) {
        int me = c.qi("me"), other = c.qi("other_user");
        if (me != c.t.user_id) throw new Fail(422, "me must be your own user id");
        if (db.user(other) == null) throw new Fail(404, "User not found");
        List<Object> list = new ArrayList<>();
        db.messages.stream().filter(m -> (m.sender_id == me && m.receiver_id == other) || (m.sender_id == other && m.receiver_id == me))
                .sorted(Comparator.comparingInt(m -> m.message_id)).forEach(m ->
                        list.add(o("is_mine", m.sender_id == me, "message", m.message, "message_id", m.message_id, "seen_at", m.seen_at, "timestamp", m.timestamp)));
        return ok("Messages", o("messages", list));
    }

    Res sendMessage(Ctx c) {
        Message m = new Message();
        m.message = c.req("message");
        m.sender_id = c.i("sender_id");
        m.receiver_id = c.i("receiver_id");
        if (m.sender_id != c.t.user_id) throw new Fail(422, "sender_id must be your own user id");
        if (db.user(m.receiver_id) == null) throw new Fail(404, "Receiver not found");
        m.timestamp = now();
        db.addMessage(m);
        return ok("Message sent", o("message_id", m.message_id, "avatar_url", c.abs(c.t.avatar)));
    }

    Res seen(Ctx c) {
        JsonArray arr;
        try { arr = JsonParser.parseString(c.req("chats_seen")).getAsJsonArray(); } catch (Fail f) { throw f; } catch (RuntimeException e) { throw new Fail(422, "chats_seen must be a JSON array"); }
        int n = 0;
        for (JsonElement e : arr) {
            JsonObject x = e.getAsJsonObject();
            int id = x.get("chat_id").getAsInt();
            long at = x.has("seen_at") ? x.get("seen_at").getAsLong() : System.currentTimeMillis();
            for (Message m : db.messages) if (m.message_id == id && m.receiver_id == c.t.user_id && m.seen_at == null) { m.seen_at = at; n++; }
        }
        return ok(n + " message(s) marked as seen", null);
    }

    Res notifications(Ctx c) {
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (Notification n : db.notifications) {
            if (n.receiver != c.t.user_id) continue;
            groups.computeIfAbsent(n.group, g -> new ArrayList<>()).add(o("id", n.id, "title", n.title, "message", n.message, "body", n.body,
                    "receiver", n.receiver, "sender", n.sender, "seen_at", n.seen_at));
        }
        List<Object> list = new ArrayList<>();
        groups.forEach((g, l) -> list.add(o("group", g, "notifications", l)));
        return ok("Notifications", o("notifications", list));
    }

    // ------------------------------------------------------------------ feeds

    Map<String, Object> feedJson(Ctx c, Feed f) {
        List<Object> images = new ArrayList<>(), videos = new ArrayList<>(), others = new ArrayList<>();
        for (FileRef r : f.files) {
            if ("image".equals(r.kind)) {
                images.add(o("mime_type", r.mime_type, "url", c.abs(r.url), "feed_file_id", r.feed_file_id, "file_size", r.size, "file_uuid", r.file_uuid));
            } else {
                String icon = "video".equals(r.kind) ? "files/icons/video.png" : r.mime_type.equals("application/pdf") ? "files/icons/pdf.png" : "files/icons/file.png";
                ("video".equals(r.kind) ? videos : others).add(o("file_icon", c.abs(icon), "file_name", r.name, "file_size", r.size,
                        "file_url", c.abs(r.url), "file_uuid", r.file_uuid, "feed_file_id", r.feed_file_id));
            }
        }
        return o("feed_id", f.feed_id, "title", f.title, "sub_title", f.sub_title, "description", f.description, "timestamp", f.timestamp,
                "sender_id", f.sender_id, "seen", null,
                "files", o("images", o("image_count", images.size(), "images", images), "videos", videos, "others", others));
    }

    Res feeds(Ctx c, String type) {
        int cid = ownClass(c, c.qi("class_id")).class_id;
        String since = c.q.get("last_synced_at");
        long after = since == null || since.isEmpty() ? Long.MIN_VALUE : Long.parseLong(since.trim());
        List<Object> list = new ArrayList<>();
        db.feeds.stream().filter(f -> f.type.equals(type) && (f.class_id == cid || (type.equals("school") && f.class_id == 0)) && f.timestamp > after)
                .sorted(Comparator.comparingLong((Feed f) -> f.timestamp).reversed()).forEach(f -> list.add(feedJson(c, f)));
        return ok("Feeds", o("feed_count", list.size(), "feeds", list));
    }

    Res postFeed(Ctx c) {
        SchoolClass k = ownClass(c, c.i("class_id"));
        JsonElement att = c.el("has_attachments");
        String msg = c.s("message");
        if ((msg == null || msg.isBlank()) && (att == null || att.getAsInt() == 0)) throw new Fail(422, "The message field is required");
        Feed f = new Feed();
        f.feed_id = db.next(); f.type = "teacher"; f.class_id = k.class_id; f.teacher_id = c.t.teacher_id; f.sender_id = c.t.user_id;
        f.title = c.t.name(); f.sub_title = k.class_name; f.description = msg == null ? "" : msg;
        f.timestamp = now(); f.unique_identifier = UUID.randomUUID().toString();
        db.feeds.add(f);
        return ok("Feed posted successfully", o("feed", o("feed_id", f.feed_id, "unique_identifier", f.unique_identifier)));
    }

    Res feedFiles(Ctx c) {
        String fid = c.field("feed_id");
        Feed f = fid == null ? null : db.feed(num(fid, "feed_id"));
        if (f == null || f.teacher_id != c.t.teacher_id) throw new Fail(404, "Feed not found");
        if (!f.unique_identifier.equals(c.field("unique_identifier"))) throw new Fail(422, "The unique_identifier does not match the feed");
        int n = 0;
        for (Multipart.Part p : c.parts()) if (p.filename != null && ("file".equals(p.name) || "files[]".equals(p.name))) { f.files.add(store("feeds", p)); n++; }
        if (n == 0) throw new Fail(422, "No files were attached");
        f.timestamp = now();
        return ok(n + " file(s) uploaded", o("feed", o("feed_id", f.feed_id, "unique_identifier", f.unique_identifier)));
    }

    // ------------------------------------------------------------------ live classes

    static LocalDateTime startOf(LiveClass l) { return LocalDateTime.of(LocalDate.parse(l.date), LocalTime.parse(l.time)); }

    static boolean canStart(LiveClass l) { return !l.status.equals("ended") && LocalDate.parse(l.date).equals(LocalDate.now()); }

    Res liveClasses(Ctx c) {
        int cid = ownClass(c, c.qi("class_id")).class_id;
        List<Object> today = new ArrayList<>(), scheduled = new ArrayList<>(), history = new ArrayList<>();
        LocalDate now = LocalDate.now();
        db.liveClasses.stream().filter(l -> l.class_id == cid).sorted(Comparator.comparing(StubServer::startOf)).forEach(l -> {
            LocalDate d = LocalDate.parse(l.date);
            List<Object> into = l.status.equals("ended") || d.isBefore(now) ? history : d.isAfter(now) ? scheduled : today;
            into.add(o("live_class_id", l.live_class_id, "name", l.name, "description", l.description, "duration", l.duration,
                    "starts_at", startOf(l).format(STARTS), "subject_id", l.subject_id, "subject_name", db.subjectName(l.subject_id),
                    "timestamp", startOf(l).atZone(ZoneId.systemDefault()).toEpochSecond(), "color", l.color, "can_start", canStart(l)));
        });
        return ok("Live classes", o("today", today, "scheduled", scheduled, "history", history));
    }

    Res scheduleLiveClass(Ctx c) {
        LiveClass l = new LiveClass();
        l.class_id = ownClass(c, c.i("class_id")).class_id;
        l.subject_id = c.i("subject_id");
        Subject s = db.subject(l.subject_id);
        if (s == null || s.class_id != l.class_id) throw new Fail(404, "Subject not found");
        l.name = c.req("title");
        l.description = c.s("description") == null ? "" : c.s("description");
        l.duration = c.i("duration");
        if (l.duration < 15 || l.duration > 90) throw new Fail(422, "The duration must be between 15 and 90 minutes");
        l.date = date(c.req("date")).toString();
        try { l.time = LocalTime.parse(c.req("time")).toString(); } catch (java.time.format.DateTimeParseException e) { throw new Fail(422, "The time must be HH:mm"); }
        if (startOf(l).isBefore(LocalDateTime.now().minusMinutes(1))) throw new Fail(422, "The class cannot be scheduled in the past");
        l.live_class_id = db.next(); l.teacher_id = c.t.teacher_id;
        // The meeting code and password are random digits made locally; no meeting is created with
        // Zoom.
        l.code = randomDigits(10); l.password = Integer.toString(100000 + rnd.nextInt(900000));
        db.liveClasses.add(l);
        return ok("Live class scheduled successfully", null);
    }

    LiveClass ownLiveClass(Ctx c) {
        LiveClass l = db.liveClass(c.i("live_class_id"));
        if (l == null || l.teacher_id != c.t.teacher_id) throw new Fail(404, "Live class not found");
        return l;
    }

    Res startLiveClass(Ctx c) {
        LiveClass l = ownLiveClass(c);
        if (!canStart(l)) throw new Fail(422, "This live class can't be started now");
        l.status = "started";
        return ok("Live class started", o("live_class", o("code", l.code, "password", l.password)));
    }

    Res endLiveClass(Ctx c) {
        ownLiveClass(c).status = "ended";
        return ok("Live class ended", null);
    }

    // ------------------------------------------------------------------ homework and learn

    Homework ownHomework(Ctx c, int id) {
        Homework h = db.homework(id);
        if (h == null || db.cls(h.class_id) == null || db.cls(h.class_id).teacher_id != c.t.teacher_id) throw new Fail(404, "Homework not found");
        return h;
    }

    List<Object> filesJson(Ctx c, List<FileRef> files) {
        List<Object> l = new ArrayList<>();
        for (FileRef f : files) l.add(o("file_name", f.name, "file_size", f.size, "file_type", f.mime_type, "file_url", c.abs(f.url), "unique_identifier", f.file_uuid));
        return l;
    }

    long submissionCount(Homework h) { return db.submissions.stream().filter(s -> s.homework_id == h.homework_id).count(); }

    Res homeworks(Ctx c) {
        int cid = ownClass(c, c.qi("class_id")).class_id;
        List<Object> list = new ArrayList<>();
        db.homeworks.stream().filter(h -> h.class_id == cid).sorted(Comparator.comparingLong((Homework h) -> h.timestamp).reversed()).forEach(h ->
                list.add(o("homework_id", h.homework_id, "title", h.title, "description", h.description, "subject_id", String.valueOf(h.subject_id),
                        "subject_name", db.subjectName(h.subject_id), "due_on", LocalDate.parse(h.due_at).format(DUE), "files_count", h.files.size(),
                        "students", db.studentsOf(cid).size(), "submissions", submissionCount(h), "timestamp", String.valueOf(h.timestamp))));
        return ok("Homeworks", o("homeworks", list));
    }

    Res addHomework(Ctx c) {
        Homework h = new Homework();
        h.class_id = ownClass(c, c.i("class_id")).class_id;
        h.subject_id = c.i("subject_id");
        Subject s = db.subject(h.subject_id);
        if (s == null || s.class_id != h.class_id) throw new Fail(404, "Subject not found");
        h.title = c.req("title");
        h.description = c.req("description");
        LocalDate due = date(c.req("due_at"));
        if (due.isBefore(LocalDate.now())) throw new Fail(422, "The due date cannot be in the past");
        h.due_at = due.toString();
        h.submission_required = c.el("submission_required") != null && c.b("submission_required");
        h.homework_id = db.next(); h.teacher_id = c.t.teacher_id; h.timestamp = now();
        db.homeworks.add(h);
        return ok("Homework added successfully", o("homework", o("homework_id", h.homework_id)));
    }

    Res homeworkFiles(Ctx c) {
        String hid = c.field("homework_id");
        if (hid == null) throw new Fail(422, "The homework_id field is required");
        Homework h = ownHomework(c, num(hid, "homework_id"));
        int n = 0;
        for (Multipart.Part p : c.parts()) if (p.filename != null) { h.files.add(store("homeworks", p)); n++; }
        if (n == 0) throw new Fail(422, "No files were attached");
        return ok(n + " file(s) uploaded", null);
    }

    Res homeworkReferences(Ctx c) {
        Homework h = ownHomework(c, c.i("homework_id"));
        JsonArray arr;
        try { arr = JsonParser.parseString(c.req("references")).getAsJsonArray(); } catch (Fail f) { throw f; } catch (RuntimeException e) { throw new Fail(422, "references must be a JSON array"); }
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : arr) {
            int rid = e.getAsJsonObject().get("resource_id").getAsInt();
            if (db.resource(rid) == null) throw new Fail(404, "Resource " + rid + " not found");
            ids.add(rid);
        }
        for (int rid : ids) if (!h.references.contains(rid)) h.references.add(rid);
        return ok(ids.size() + " reference(s) added", null);
    }

    Res homeworkDetails(Ctx c, int id) {
        Homework h = ownHomework(c, id);
        List<Object> subs = new ArrayList<>(), refs = new ArrayList<>();
        for (Submission s : db.submissions) {
            if (s.homework_id != h.homework_id) continue;
            Student st = db.student(s.student_id);
            subs.add(o("student_id", s.student_id, "student_name", st == null ? "" : st.name, "avatar", c.abs(st == null ? "" : st.avatar),
                    "files", s.files.size(), "written", !s.writing.isEmpty(), "accepted", s.accepted, "redo", s.redo, "rejected", s.rejected, "timestamp", s.timestamp));
        }
        for (int rid : h.references) {
            Resource r = db.resource(rid);
            Db.Module m = db.module(r.module_id);
            refs.add(o("resource_id", r.resource_id, "resource_name", r.resource_name, "resource_type", r.type, "resource_url", c.abs(r.url),
                    "subject_name", m == null ? "" : m.subject_name, "chapter_name", m == null ? "" : m.module_name));
        }
        Map<String, Object> hw = o("homework_id", h.homework_id, "title", h.title, "description", h.description, "subject_id", h.subject_id,
                "subject_name", db.subjectName(h.subject_id), "due_on", LocalDate.parse(h.due_at).format(DUE), "files_count", h.files.size(),
                "references_count", h.references.size(), "students", db.studentsOf(h.class_id).size(), "submissions", subs.size(), "timestamp", h.timestamp);
        return ok("Homework details", o("homework", hw, "files", filesJson(c, h.files), "submissions", subs, "references", refs));
    }

    Res studentHomework(Ctx c) {
        Homework h = ownHomework(c, c.qi("homework_id"));
        Submission s = db.submission(h.homework_id, c.qi("student_id"));
        if (s == null) throw new Fail(404, "This student has not submitted the homework");
        Student st = db.student(s.student_id);
        return ok("Submission", o("writing", s.writing, "files", filesJson(c, s.files),
                "student", o("student_submission_id", s.submission_id, "student_name", st == null ? "" : st.name, "avatar", c.abs(st == null ? "" : st.avatar),
                        "files", s.files.size(), "written", !s.writing.isEmpty(), "accepted", s.accepted, "redo", s.redo, "rejected", s.rejected,
                        "student_id", s.student_id, "timestamp", s.timestamp)));
    }

    Res reviewSubmission(Ctx c, int id, boolean accept) {
        Submission s = db.submissions.stream().filter(x -> x.submission_id == id).findFirst().orElseThrow(() -> new Fail(404, "Submission not found"));
        ownHomework(c, s.homework_id);
        if (accept) { s.accepted = true; s.redo = false; return ok("Homework accepted", null); }
        s.redo = true; s.accepted = false; s.comment = c.s("comment");
        return ok("The student has been asked to redo the homework", null);
    }

    Res search(Ctx c) {
        String term = c.q.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT), subject = c.q.getOrDefault("subject_name", "");
        int cms = c.qi("cms_class_id"), subjectId = c.qi("subject_id");
        List<Object> list = new ArrayList<>();
        if (!term.isEmpty()) for (Resource r : db.resources) {
            Db.Module m = db.module(r.module_id);
            if (m == null || m.cms_class_id != cms || (!subject.isEmpty() && !subject.equalsIgnoreCase(m.subject_name))) continue;
            if (!r.resource_name.toLowerCase(Locale.ROOT).contains(term) && !m.module_name.toLowerCase(Locale.ROOT).contains(term)) continue;
            list.add(o("chapter_id", m.module_id, "chapter_name", m.module_name, "resource_id", r.resource_id, "resource_name", r.resource_name,
                    "resource_type", r.type, "subject_id", subjectId, "subject_name", m.subject_name));
        }
        return ok(list.isEmpty() ? "No resources found" : "Resources", o("resources", list));
    }

    Res subjects(Ctx c) {
        SchoolClass k = ownClass(c, c.qi("class_id"));
        List<Object> list = new ArrayList<>();
        db.subjects.stream().filter(s -> s.class_id == k.class_id).forEach(s ->
                list.add(o("subject_id", s.subject_id, "subject_name", s.subject_name, "subject_code", s.subject_code)));
        return ok("Subjects", o("subjects", list, "access_level", k.access_level));
    }

    // ------------------------------------------------------------------ attendance and timetable

    Mark mark(int classId, int studentId, String date) {
        return db.attendance.stream().filter(m -> m.class_id == classId && m.student_id == studentId && date.equals(m.date)).findFirst().orElse(null);
    }

    Map<String, Object> summary(SchoolClass k, LocalDate d) {
        int present = 0, absent = 0;
        List<Student> st = db.studentsOf(k.class_id);
        for (Student s : st) { Mark m = mark(k.class_id, s.student_id, d.toString()); if (m != null) { if (m.present) present++; else absent++; } }
        return o("label", k.class_name, "total", st.size(), "absent", absent, "present", present);
    }

    Res schedules(Ctx c) {
        SchoolClass k = ownClass(c, c.qi("class_id"));
        LocalDate d = date(c.qs("dated"));
        LocalTime now = LocalTime.now();
        List<Object> list = new ArrayList<>();
        db.periods.stream().filter(p -> p.class_id == k.class_id).sorted(Comparator.comparingInt(p -> p.order)).forEach(p -> {
            boolean current = d.equals(LocalDate.now()) && !now.isBefore(LocalTime.parse(p.start)) && now.isBefore(LocalTime.parse(p.end));
            list.add(o("period", p.start + " - " + p.end, "class_name", k.class_name, "subject_name", p.subject_name,
                    "is_current_class", current, "class_id", k.class_id, "order", p.order));
        });
        return ok("Schedules", o("attendance", summary(k, d), "schedules", list));
    }

    Res attendance(Ctx c, SchoolClass k, LocalDate d, String message) {
        Map<String, Object> a = summary(k, d);
        a.put("can_take_attendance", d.equals(LocalDate.now()));
        List<Object> list = new ArrayList<>();
        for (Student s : db.studentsOf(k.class_id)) {
            Mark m = mark(k.class_id, s.student_id, d.toString());
            list.add(o("student_id", s.student_id, "name", s.name, "avatar", c.abs(s.avatar), "present", m != null && m.present,
                    "absent", m != null && !m.present, "user_id", s.user_id));
        }
        return ok(message, o("attendance", a, "students", list));
    }

    Res markAttendance(Ctx c) {
        SchoolClass k = ownClass(c, c.i("class_id"));
        LocalDate today = LocalDate.now();
        String dated = c.s("dated");
        if (dated != null && !date(dated).equals(today)) throw new Fail(422, "Attendance can only be taken for today");
        Student s = db.student(c.i("student_id"));
        if (s == null || s.class_id != k.class_id) throw new Fail(404, "Student not found in this class");
        boolean present = c.b("is_present");
        Mark m = mark(k.class_id, s.student_id, today.toString());
        if (m == null) { m = new Mark(); m.class_id = k.class_id; m.student_id = s.student_id; m.date = today.toString(); db.attendance.add(m); }
        m.present = present;
        return attendance(c, k, today, s.name + " marked " + (present ? "present" : "absent"));
    }

    // ------------------------------------------------------------------ extras

    Res userIssue(Ctx c) {
        Issue i = new Issue();
        i.description = c.field("description");
        if (i.description == null || i.description.isBlank()) throw new Fail(422, "The description field is required");
        i.user_id = c.field("user_id");
        i.issue_id = db.next();
        i.teacher_id = c.t.teacher_id;
        c.parts().stream().filter(p -> "avatar".equals(p.name) && p.filename != null).findFirst().ifPresent(p -> i.file_url = store("issues", p).url);
        db.issues.add(i);
        return ok("Thank you, your problem has been reported", null);
    }
}
