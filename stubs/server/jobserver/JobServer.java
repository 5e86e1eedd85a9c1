// Stand-in for the e-GotJob job server (the PHP API under ver001/apis/ and ver001/user_files/): state in memory, seeded from stubs/server/seed.txt.
package jobserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JobServer {
    public static class User {
        public String ic, password, level, name, email, address, phone, jstatus, acad, areas, kadhijau, bidang, image;
    }

    static class Job {
        String jid, trade, isnew, name, company, detail;
    }

    private static final String[] ADUAN_KEYS = {"id", "student_ic", "subject", "date_in", "answerby", "answer", "date_answer"};
    private static final String[] CODES = {"bdb", "blb", "bsdb", "bslb", "sbdb", "sblb", "tb", "ll"};

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, byte[]> cvs = new HashMap<>();
    final List<Job> jobs = new ArrayList<>();
    final Map<String, String> statuses = new HashMap<>(); // key ic + "|" + jid
    public final List<String[]> aduans = new ArrayList<>();      // fields as in ADUAN_KEYS
    final List<String[]> notifications = new ArrayList<>(); // title, cont, cont_title
    public int notificationsSent = 0;
    final Set<String> loggedIn = new HashSet<>();
    public final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer server;

    public JobServer(int port) throws IOException {
        loadSeed(Path.of("stubs/server/seed.txt"));
        Path dir = Path.of("stubs/server/user_files");
        if (Files.isDirectory(dir)) {
            try (var list = Files.list(dir)) {
                for (Path p : (Iterable<Path>) list::iterator) {
                    if (Files.isRegularFile(p)) files.put(p.getFileName().toString(), Files.readAllBytes(p));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ver001/apis/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        JobServer s = new JobServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Job server stand-in serving on " + s.url());
    }

    private void loadSeed(Path file) throws IOException {
        int n = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            int want = switch (f[0]) {
                case "user" -> 14; case "job" -> 7; case "status" -> 4; case "aduan" -> 8; case "notification" -> 4;
                default -> throw new IOException("seed.txt line " + n + ": unknown record kind " + f[0]);
            };
            if (f.length != want) throw new IOException("seed.txt line " + n + ": expected " + want + " fields, got " + f.length);
            if (f[0].equals("user")) {
                User u = new User();
                u.ic = f[1]; u.password = f[2]; u.level = f[3]; u.name = f[4]; u.email = f[5]; u.address = f[6];
                u.phone = f[7]; u.jstatus = f[8]; u.acad = f[9]; u.areas = f[10]; u.kadhijau = f[11]; u.bidang = f[12]; u.image = f[13];
                users.put(u.ic, u);
            } else if (f[0].equals("job")) {
                Job j = new Job();
                j.jid = f[1]; j.trade = f[2]; j.isnew = f[3]; j.name = f[4]; j.company = f[5]; j.detail = f[6];
                jobs.add(j);
            } else if (f[0].equals("status")) {
                statuses.put(f[1] + "|" + f[2], f[3]);
            } else if (f[0].equals("aduan")) {
                aduans.add(Arrays.copyOfRange(f, 1, 8));
            } else {
                notifications.add(Arrays.copyOfRange(f, 1, 4));
            }
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().normalize().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            System.out.println(ex.getRequestMethod() + " " + path);
            if (path.startsWith("/ver001/user_files/")) {
                byte[] data = files.get(path.substring("/ver001/user_files/".length()));
                if (data == null) reply(ex, 404, "Not Found");
                else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", data);
            } else if (path.startsWith("/ver001/apis/api/") && path.endsWith(".php")) {
                String name = path.substring("/ver001/apis/api/".length(), path.length() - 4);
                String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                String answer;
                if (name.equals("getAnalysis")) answer = analysis(form(ex.getRequestURI().getRawQuery()).get("year"));
                else if (ctype.toLowerCase().startsWith("multipart/")) answer = upload(name, multipart(body, ctype));
                else answer = api(name, form(new String(body, StandardCharsets.UTF_8)));
                if (answer == null) reply(ex, 404, "Not Found");
                else reply(ex, 200, answer);
            } else {
                reply(ex, 404, "Not Found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "ERROR " + e);
        } finally {
            ex.close();
        }
    }

    private String api(String name, Map<String, String> p) {
        String icn = p.getOrDefault("icn", "");
        User u = users.get(icn);
        User st = student(icn);
        switch (name) {
            case "access":
                if (u == null || !sha512(u.password).equalsIgnoreCase(p.getOrDefault("pass", ""))) return "GAGAL";
                return obj("name", u.name, "email", u.email, "level", u.level, "ic", u.ic, "isfirst", loggedIn.add(u.ic) ? "yes" : "no");
            case "getInfo": {
                if (st == null) return "NULL";
                String search = p.getOrDefault("search", "").toLowerCase();
                List<String> list = new ArrayList<>();
                for (Job j : jobs) {
                    String text = (j.name + "\n" + j.company + "\n" + j.detail).toLowerCase();
                    if (j.trade.equals(st.areas) && (search.isEmpty() || text.contains(search))) list.add(jobJson(st.ic, j));
                }
                String info = obj("name", st.name, "address", st.address, "email", st.email, "phone", st.phone, "jstatus", st.jstatus,
                        "acad", st.acad, "areas", st.areas, "kadhijau", st.kadhijau, "bidang", st.bidang, "ic", st.ic, "image", st.image);
                return "{\"studentinfo\":" + info + ",\"jobs\":[" + String.join(",", list) + "]}";
            }
            case "getajob": {
                Job j = job(p.getOrDefault("jid", ""));
                return st == null || j == null ? "NULL" : jobJson(st.ic, j);
            }
            case "studenttojob": {
                User s = student(p.getOrDefault("std_ic", ""));
                Job j = job(p.getOrDefault("job_id", ""));
                if (s == null || j == null) return "NULL";
                String what = p.getOrDefault("dojob", "");
                statuses.put(s.ic + "|" + j.jid, what.equals("APPLY") ? "APPLIED" : what);
                return "OK";
            }
            case "getapplications": {
                List<String> list = new ArrayList<>();
                for (Job j : jobs) {
                    if (!status(icn, j).equals("NOT APPLIED")) list.add(jobJson(icn, j));
                }
                return "[" + String.join(",", list) + "]";
            }
            case "resetpass":
                if (u == null || !u.password.equals(p.getOrDefault("oldpass", ""))) return "Kata laluan lama tidak tepat";
                u.password = p.getOrDefault("newpass", "");
                return "Kata laluan anda telah ditukar";
            case "forgetpass": {
                if (u == null) return "No. KP tidak berdaftar";
                String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
                SecureRandom rnd = new SecureRandom();
                StringBuilder pw = new StringBuilder();
                for (int i = 0; i < 8; i++) pw.append(chars.charAt(rnd.nextInt(chars.length())));
                u.password = pw.toString();
                System.out.println("forgetpass.php: kata laluan baru untuk " + u.ic + ": " + u.password);
                return "Kata laluan baru telah dihantar ke emel anda";
            }
            case "updateInfo": {
                User s = student(p.getOrDefault("id", ""));
                if (s == null) return "PELAJAR TIDAK DIJUMPAI";
                s.address = p.getOrDefault("address", "");
                s.jstatus = p.getOrDefault("status", "");
                s.bidang = p.getOrDefault("bidang", "");
                s.phone = p.getOrDefault("ph", "");
                s.email = p.getOrDefault("email", "");
                s.kadhijau = p.getOrDefault("kadhijau", "");
                return "0";
            }
            case "getaduan":
                return aduanJson(icn);
            case "setaduan": {
                if (st != null) {
                    int max = 0;
                    for (String[] a : aduans) max = Math.max(max, Integer.parseInt(a[0]));
                    String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    aduans.add(new String[] {String.valueOf(max + 1), icn, p.getOrDefault("subject", ""), now, "", "", ""});
                }
                return aduanJson(icn);
            }
            case "deleteaduan":
                aduans.removeIf(a -> a[0].equals(p.getOrDefault("id", "")) && a[1].equals(icn));
                return aduanJson(icn);
            case "getInfoABM": {
                TreeSet<String> years = new TreeSet<>();
                for (User s : users.values()) {
                    if (s.level.equals("student") && !s.acad.isEmpty()) years.add(year(s.acad));
                }
                List<String> list = new ArrayList<>();
                for (String y : years) list.add(obj("name", y));
                return "{\"years\":[" + String.join(",", list) + "]}";
            }
            case "getnotification": {
                if (notificationsSent >= notifications.size()) return "NULL";
                List<String> list = new ArrayList<>();
                for (; notificationsSent < notifications.size(); notificationsSent++) {
                    String[] n = notifications.get(notificationsSent);
                    list.add(obj("title", n[0], "cont", n[1], "cont_title", n[2]));
                }
                return "[" + String.join(",", list) + "]";
            }
            default:
                return null;
        }
    }

    private String upload(String name, Map<String, byte[]> parts) {
        if (!name.equals("uploadimage") && !name.equals("uploadcvfile")) return null;
        byte[] icPart = parts.get("icn");
        User s = student(icPart == null ? "" : new String(icPart, StandardCharsets.UTF_8).trim());
        if (s == null) return "PELAJAR TIDAK DIJUMPAI";
        byte[] file = parts.get("profileimage");
        if (file == null || file.length == 0) return "TIADA FAIL";
        if (name.equals("uploadcvfile")) {
            cvs.put(s.ic, file);
            return "OK";
        }
        // the picture keeps its name, so the app's cached profile still points at it
        if (s.image.isEmpty()) s.image = "pimage_" + s.ic + ".jpg";
        files.put(s.image, file);
        return "OK";
    }

    private String analysis(String year) {
        Map<String, List<User>> byTrade = new LinkedHashMap<>();
        for (User s : users.values()) {
            if (s.level.equals("student") && year(s.acad).equals(year)) byTrade.computeIfAbsent(s.areas, k -> new ArrayList<>()).add(s);
        }
        if (byTrade.isEmpty()) return "NULL";
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, List<User>> e : byTrade.entrySet()) {
            StringBuilder sb = new StringBuilder("{\"bidang\":" + q(e.getKey()));
            for (String code : CODES) {
                int n = 0;
                for (User s : e.getValue()) if (s.bidang.equalsIgnoreCase(code)) n++;
                sb.append(",").append(q(code)).append(":").append(q(String.valueOf(n)));
            }
            Set<String> sessions = new HashSet<>();
            for (User s : e.getValue()) sessions.add(s.acad);
            sb.append(",\"nsesi\":").append(q(String.valueOf(sessions.size())));
            sb.append(",\"total\":").append(q(String.valueOf(e.getValue().size()))).append("}");
            list.add(sb.toString());
        }
        return "[" + String.join(",", list) + "]";
    }

    private User student(String ic) {
        User u = users.get(ic);
        return u != null && u.level.equals("student") ? u : null;
    }

    private Job job(String jid) {
        for (Job j : jobs) if (j.jid.equals(jid)) return j;
        return null;
    }

    private String status(String ic, Job j) {
        return statuses.getOrDefault(ic + "|" + j.jid, "NOT APPLIED");
    }

    private String jobJson(String ic, Job j) {
        return obj("jid", j.jid, "name", j.name, "company", j.company, "detail", j.detail, "std_status", status(ic, j), "isnew", j.isnew);
    }

    private String aduanJson(String ic) {
        List<String[]> mine = new ArrayList<>();
        for (String[] a : aduans) if (a[1].equals(ic)) mine.add(a);
        mine.sort(Comparator.comparingInt(a -> Integer.parseInt(a[0])));
        List<String> list = new ArrayList<>();
        for (String[] a : mine) {
            String[] kv = new String[14];
            for (int i = 0; i < 7; i++) { kv[2 * i] = ADUAN_KEYS[i]; kv[2 * i + 1] = a[i]; }
            list.add(obj(kv));
        }
        return "[" + String.join(",", list) + "]";
    }

    private static String year(String acad) {
        int dash = acad.indexOf('-');
        return dash >= 0 ? acad.substring(0, dash) : acad;
    }

    /** A JSON object of string values from alternating keys and values. */
    static String obj(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(",");
            sb.append(q(kv[i])).append(":").append(q(kv[i + 1]));
        }
        return sb.append("}").toString();
    }

    /** A JSON string literal. */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
            }
        }
        return sb.append("\"").toString();
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        if (body == null || body.isEmpty()) return m;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq >= 0 ? pair.substring(0, eq) : pair;
            String v = eq >= 0 ? pair.substring(eq + 1) : "";
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static Map<String, byte[]> multipart(byte[] body, String ctype) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
        if (!bm.find()) return parts;
        byte[] delim = ("\r\n--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2]; // leading CRLF so the first delimiter looks like the others
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] crlf = {'\r', '\n'}, crlf2 = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int after = pos + delim.length;
            if (after + 1 < data.length && data[after] == '-' && data[after + 1] == '-') break; // closing delimiter
            int lineEnd = indexOf(data, crlf, after);
            int next = indexOf(data, delim, after);
            if (lineEnd < 0 || next < 0) break;
            int hend = indexOf(data, crlf2, lineEnd);
            if (hend < 0 || hend + 4 > next) break;
            String headers = new String(data, lineEnd + 2, Math.max(0, hend - lineEnd - 2), StandardCharsets.UTF_8);
            Matcher nm = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
            if (nm.find()) parts.put(nm.group(1), Arrays.copyOfRange(data, hend + 4, next));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int k = 0; k < pat.length; k++) if (data[i + k] != pat[k]) continue outer;
            return i;
        }
        return -1;
    }

    private static String sha512(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
