// Stand-in for the iKen Teacher app's backend servers, for local runs and tests: the in-memory state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/** All server state. Seeded from /stubserver/seed.json; field names are the seed's JSON keys. */
public class Db {
    public static class School { public String school_id, school_name, email; }
    public static class Zoom { public String sdk_key, sdk_secret, user_name, password; }
    public static class Teacher {
        public int teacher_id, user_id, profile_completion;
        public String mobile_no, password, first_name, last_name, email, address, sex, dob, avatar = "";
        public String device_token_id = "", device_id = "";
        public Zoom zoom;
        public String name() { return (first_name + " " + (last_name == null ? "" : last_name)).trim(); }
    }
    public static class SchoolClass {
        public int class_id, cms_class_id, teacher_id;
        public String class_name, access_level = "basic";
        public boolean is_class_teacher_of;
    }
    public static class Parent { public int parent_id, user_id; public String name, relation, avatar = ""; }
    public static class Student {
        public int student_id, user_id, class_id;
        public String name, avatar = "";
        public List<Parent> parents = new ArrayList<>();
    }
    public static class Subject { public int subject_id, class_id; public String subject_name, subject_code; }
    public static class Period { public int class_id, order; public String start, end, subject_name; }
    public static class Module {
        public int module_id, cms_class_id, order;
        public String module_name, description, thumbnail, subject_name;
    }
    public static class Resource {
        public int resource_id, module_id, order;
        public String resource_name, type, url, description, youtube_url;
    }
    /** A stored file reference: url is a server-relative path ("files/...") or absolute. */
    public static class FileRef {
        public long feed_file_id;
        public String name, url, mime_type, kind, file_uuid;
        public int size;
    }
    public static class Feed {
        public int feed_id, class_id, teacher_id, sender_id;
        public String type, title, sub_title, description, unique_identifier;
        public long timestamp;
        public List<FileRef> files = new ArrayList<>();
    }
    public static class Homework {
        public int homework_id, class_id, teacher_id, subject_id, day_offset;
        public String title, description, due_at;
        public boolean submission_required;
        public long timestamp;
        public List<FileRef> files = new ArrayList<>();
        public List<Integer> references = new ArrayList<>();
    }
    public static class Submission {
        public int submission_id, homework_id, student_id;
        public String writing = "", comment;
        public boolean accepted, redo, rejected;
        public long timestamp;
        public List<FileRef> files = new ArrayList<>();
    }
    public static class Mark { public int class_id, student_id, day_offset; public String date; public boolean present; }
    public static class LiveClass {
        public int live_class_id, class_id, teacher_id, subject_id, duration, day_offset;
        public String name, description, date, time, status = "scheduled", code, password, color = "#3F51B5";
    }
    public static class Message {
        public int message_id, sender_id, receiver_id;
        public String message;
        public long timestamp;
        public Long seen_at;
    }
    public static class Conversation { public int user_one, user_two, last_message_id; public String last_message; public long updated_at; }
    public static class ChatRequest { public int chat_request_id, teacher_id, class_id, user_id; public String request_status = "pending"; }
    public static class Notification {
        public int id, receiver, sender;
        public String group, title, message, body;
        public Long seen_at;
    }
    public static class Prefs { public boolean promotional_notifications = true, iken_notifications = true; }
    public static class Issue { public int issue_id, teacher_id; public String user_id, description, file_url; }
    public static class Blob { public byte[] data; public String type; public Blob(byte[] d, String t) { data = d; type = t; } }

    public School school;
    public List<Teacher> teachers = new ArrayList<>();
    public List<SchoolClass> classes = new ArrayList<>();
    public List<Student> students = new ArrayList<>();
    public List<Subject> subjects = new ArrayList<>();
    public List<Period> periods = new ArrayList<>();
    public List<Module> modules = new ArrayList<>();
    public List<Resource> resources = new ArrayList<>();
    public List<Feed> feeds = new ArrayList<>();
    public List<Homework> homeworks = new ArrayList<>();
    public List<Submission> submissions = new ArrayList<>();
    public List<Mark> attendance = new ArrayList<>();
    public List<LiveClass> liveClasses = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Conversation> conversations = new ArrayList<>();
    public List<ChatRequest> chatRequests = new ArrayList<>();
    public List<Notification> notifications = new ArrayList<>();
    public Map<Integer, Prefs> preferences = new HashMap<>();
    public List<Issue> issues = new ArrayList<>();
    public List<JsonObject> logs = new ArrayList<>();
    /** access token -> teacher_id */
    public Map<String, Integer> tokens = new ConcurrentHashMap<>();
    /** mobile -> latest OTP issued; a mobile is in otpUsed once that OTP has logged in */
    public Map<String, String> otps = new ConcurrentHashMap<>();
    public Set<String> otpUsed = ConcurrentHashMap.newKeySet();
    /** path under /files/ -> content */
    public Map<String, Blob> files = new ConcurrentHashMap<>();
    public int seq = 10000;

    public int next() { return ++seq; }

    /**
     * Each start rebuilds the state from the bundled seed, so nothing written through the API
     * outlives the process. A seed date left null is filled from day_offset counted from today. A
     * timestamp of zero or below is added to the current epoch second, so -3600 becomes one hour
     * ago.
     */
    public static Db seed() {
        Db db = new Gson().fromJson(new InputStreamReader(
                Db.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8), Db.class);
        LocalDate today = LocalDate.now();
        long now = Instant.now().getEpochSecond();
        // Seed dates are relative: day_offset from today, non-positive timestamps are seconds before now.
        for (LiveClass l : db.liveClasses) if (l.date == null) l.date = today.plusDays(l.day_offset).toString();
        for (Mark m : db.attendance) if (m.date == null) m.date = today.plusDays(m.day_offset).toString();
        for (Homework h : db.homeworks) {
            if (h.due_at == null) h.due_at = today.plusDays(h.day_offset).toString();
            if (h.timestamp <= 0) h.timestamp = now + h.timestamp;
        }
        for (Feed f : db.feeds) if (f.timestamp <= 0) f.timestamp = now + f.timestamp;
        for (Submission s : db.submissions) if (s.timestamp <= 0) s.timestamp = now + s.timestamp;
        List<Message> seeded = new ArrayList<>(db.messages);
        db.messages.clear();
        for (Message m : seeded) { if (m.timestamp <= 0) m.timestamp = now + m.timestamp; db.addMessage(m); }
        Samples.install(db.files);
        List<FileRef> refs = new ArrayList<>();
        db.feeds.forEach(f -> refs.addAll(f.files));
        db.homeworks.forEach(h -> refs.addAll(h.files));
        db.submissions.forEach(x -> refs.addAll(x.files));
        for (FileRef r : refs) {
            if (r.mime_type == null) r.mime_type = Samples.type(r.url);
            if (r.kind == null) r.kind = Samples.kind(r.mime_type, r.url);
            if (r.file_uuid == null) r.file_uuid = UUID.randomUUID().toString();
            if (r.feed_file_id == 0) r.feed_file_id = db.next();
            // A url that names none of the generated samples finds no blob here, so its size stays
            // 0 unless the seed gave one.
            Blob b = db.files.get(r.url.replaceFirst("^files/", ""));
            if (r.size == 0 && b != null) r.size = b.data.length;
        }
        return db;
    }

    // ---- lookups ----
    public Teacher teacher(int id) { return teachers.stream().filter(t -> t.teacher_id == id).findFirst().orElse(null); }
    public Teacher teacherByMobile(String m) { return teachers.stream().filter(t -> t.mobile_no.equals(m)).findFirst().orElse(null); }
    public SchoolClass cls(int id) { return classes.stream().filter(c -> c.class_id == id).findFirst().orElse(null); }
    public List<SchoolClass> classesOf(Teacher t) { return classes.stream().filter(c -> c.teacher_id == t.teacher_id).toList(); }
    public List<Student> studentsOf(int classId) { return students.stream().filter(s -> s.class_id == classId).toList(); }
    public Student student(int id) { return students.stream().filter(s -> s.student_id == id).findFirst().orElse(null); }
    public Subject subject(int id) { return subjects.stream().filter(s -> s.subject_id == id).findFirst().orElse(null); }
    public Module module(int id) { return modules.stream().filter(m -> m.module_id == id).findFirst().orElse(null); }
    public Resource resource(int id) { return resources.stream().filter(r -> r.resource_id == id).findFirst().orElse(null); }
    public Homework homework(int id) { return homeworks.stream().filter(h -> h.homework_id == id).findFirst().orElse(null); }
    public LiveClass liveClass(int id) { return liveClasses.stream().filter(l -> l.live_class_id == id).findFirst().orElse(null); }
    public Feed feed(int id) { return feeds.stream().filter(f -> f.feed_id == id).findFirst().orElse(null); }
    public Prefs prefs(int teacherId) { return preferences.computeIfAbsent(teacherId, k -> new Prefs()); }
    public Submission submission(int homeworkId, int studentId) {
        return submissions.stream().filter(s -> s.homework_id == homeworkId && s.student_id == studentId).findFirst().orElse(null);
    }
    public String subjectName(int id) { Subject s = subject(id); return s == null ? "" : s.subject_name; }

    /** Name and avatar of any user id: teacher, student or parent; null when unknown. */
    public String[] user(int userId) {
        for (Teacher t : teachers) if (t.user_id == userId) return new String[]{t.name(), t.avatar};
        for (Student s : students) {
            if (s.user_id == userId) return new String[]{s.name, s.avatar};
            for (Parent p : s.parents) if (p.user_id == userId) return new String[]{p.name, p.avatar};
        }
        return null;
    }

    public Conversation conversation(int a, int b) {
        return conversations.stream().filter(c -> (c.user_one == a && c.user_two == b) || (c.user_one == b && c.user_two == a))
                .findFirst().orElse(null);
    }

    /** Stores a message (assigning an id when it has none) and updates its conversation. */
    public Message addMessage(Message m) {
        if (m.message_id == 0) m.message_id = next();
        messages.add(m);
        Conversation c = conversation(m.sender_id, m.receiver_id);
        if (c == null) { c = new Conversation(); c.user_one = m.sender_id; c.user_two = m.receiver_id; conversations.add(c); }
        c.last_message = m.message; c.last_message_id = m.message_id; c.updated_at = m.timestamp;
        return m;
    }

    public int unread(int me, int other) {
        return (int) messages.stream().filter(m -> m.receiver_id == me && m.sender_id == other && m.seen_at == null).count();
    }
}
