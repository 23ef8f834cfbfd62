/* Stand-in for the access-control server (door controller) the app logs in to: a small working
 * server that speaks the app's line protocol (client side: the app's ACSClient) from data it holds
 * in memory, loaded from a seed file (stubs/acs-seed.txt) and changed by the requests.
 *
 * ---- Protocol ----
 * Transport: one TCP connection per app session. Every message is one text line (UTF-8) ending in "\n":
 *     Command?Name=Value&Name=Value
 * Values never contain '?', '&', '=' or a line break; a value may be empty ("UserName="). Numbers are
 * decimal. Every request gets exactly one reply, named <Command>Response, whose first field is Result:
 * 0 = done, anything else = refused/failed (1 = unknown record or bad value unless said otherwise).
 * Empty lines from the client are ignored. Unknown commands: <Command>Response?Result=1.
 * Lists (the ...Ex requests) answer with a header line
 *     <Command>Response?Result=0&Total=<all matches>&Count=<n>
 * followed by n record lines "Name=Value&Name=Value" (no command part): the matches from Offset, at
 * most Limit of them (Limit 0 = all). Record field names are given per request below.
 *
 * Session
 *   Hello?                               -> HelloResponse?Result=0&Key=<session key, a random number>
 *   Login?Username=u&Password=p&Key=k    -> LoginResponse?Result=0, or Result=1 when user, password or key is wrong
 *   Heartbeat?                           -> HeartbeatResponse?Result=0
 *   Any other request before a successful Login -> <Command>Response?Result=1
 * Event log
 *   GetEventLogEx?FromTime=s&ToTime=s&DeviceType=t&DevicePort=p&DeviceName=s&EventCode=c&CardNo=n&UserNo=n
 *                &UserName=s&VideoTag=n&Offset=o&Limit=l
 *     FromTime/ToTime epoch seconds, 0 = no bound (bounds inclusive); DeviceType -1 = any; DevicePort 0 = any;
 *     DeviceName "" = any, else case-insensitive substring; EventCode -1 = any; CardNo 0 = any; UserNo 0 = any;
 *     UserName "" = any, else case-insensitive substring; VideoTag 0 = any. Newest first (EventTime descending).
 *     records: EventNo, EventTime (epoch seconds), DeviceType (0..10), DevicePort, DeviceName, EventCode,
 *              EventDescription, CardNo, UserNo, UserName, VideoTag (0 = no video)
 * Doors
 *   GetDoorInfoEx?Name=s&DoorNo=n&Status=s&Offset=o&Limit=l   Name "" = any else substring; DoorNo -1 = any; Status -1 = any
 *     records: DoorNo, Name, Status (0 locked, 1 unlocked); by DoorNo
 *   SetDoorLock?DoorNo=n&Lock=m   m: 0 lock, 1 unlock, 2 momentary unlock (unlocked now, locked again by the server
 *                                 itself after the momentary time, a setting, default 3 s) -> SetDoorLockResponse?Result=0
 *   GetDoorLock?DoorNo=n          -> GetDoorLockResponse?Result=0&DoorNo=n&Status=<0|1>
 * Video (the camera is another stand-in: an RTSP server; its base URL is a setting, default rtsp://127.0.0.1:8554)
 *   GetLiveVideoInfo?DoorNo=n     -> GetLiveVideoInfoResponse?Result=0&Name=<door name>&Channel=0&UrlRTSP=<base><door's
 *                                    camera path>&Address=<host of base>&Port=<port of base>&UserName=&Password=
 *                                    Result=1 (no other fields) when the door has no camera
 *   GetPlayVideoInfo?VideoTag=n&EventTime=<text> -> GetPlayVideoInfoResponse?Result=0&<same fields>, Name = the clip's
 *                                    name, UrlRTSP = <base><clip path of that video tag>; Result=1 for an unknown tag
 *   GetVideoInfo?VideoTag=n       -> GetVideoInfoResponse?Result=0&Address=<host>&Port=<port>&UserName=&Password=&P2PID=
 *                                    &P2PPassword= ; Result=1 for an unknown tag
 * Card holders
 *   GetUserInfoEx?FirstName=s&LastName=s&UserNo=s&CardNumber=s&Offset=o&Limit=l
 *     FirstName/LastName "" = any else case-insensitive substring; UserNo "" = any else exact;
 *     CardNumber "" = any else the holder owns a card with that CardNumber
 *     records: UserNo, FirstName, MiddleName, LastName, UserImageName ("" when no picture), PhoneNumber, CellNumber,
 *              EmailAddr, Cards (comma-separated CardNumbers of the holder's cards, "" if none), Ada (0/1),
 *              Exempt (0/1), ThreatLevel (1-based), FacilityCode (of the holder's first card, 0 if none); by UserNo
 *   GetUserInfo?UserNo=n          -> GetUserInfoResponse?Result=0&<the same fields as a record>
 *   AddUserInfo?FirstName=&MiddleName=&LastName=&PhoneNumber=&CellNumber=&EmailAddr=&Ada=&Exempt=&ThreatLevel=
 *                                 -> AddUserInfoResponse?Result=0&UserNo=<new number, one above the highest>
 *   SetUserInfo?UserNo=n&<the 9 fields above> -> SetUserInfoResponse?Result=0
 *   DelUserInfo?UserNo=n          -> DelUserInfoResponse?Result=0 (the holder's cards and picture go too)
 *   GetPicture?UserNo=n           -> GetPictureResponse?Result=0&UserNo=n&FileName=<name>&Size=<bytes> followed by
 *                                    exactly Size raw bytes; GetPictureResponse?Result=1&UserNo=n when there is none
 *   SetPicture?UserNo=n&Size=b    followed by exactly b raw bytes (a JPEG); stored as the holder's picture with
 *                                 FileName "<UserNo>.jpg" -> SetPictureResponse?Result=0
 * Cards
 *   GetCardInfoEx?CardNumber=s&UserNo=s&Status=n&Type=n&Offset=o&Limit=l  CardNumber/UserNo "" = any else exact;
 *                                 Status/Type -1 = any
 *     records: CardNo, UserNo, FormatNo, FormatName, FacilityCode, CardNumber, KeyNumber, CardStatus (0..4),
 *              CardType (0..3), NeverExpire (0/1), ActDate, ExpDate (year-month-day as the app sends them: month
 *              and day of one or two digits, e.g. 2026-3-5 or 2026-03-05; kept as sent); by CardNo
 *   GetCardInfo?CardNo=n          -> GetCardInfoResponse?Result=0&<the same fields as a record>
 *   AddCardInfo?UserNo=&FormatNo=&CardNumber=&KeyNumber=&CardStatus=&CardType=&NeverExpire=&ActDate=&ExpDate=
 *                                 -> AddCardInfoResponse?Result=0&CardNo=<new>; Result=1 unknown holder or format,
 *                                    Result=2 the CardNumber is already on another card.
 *                                    FormatName and FacilityCode come from the format.
 *   SetCardInfo?CardNo=n&<the 9 fields above> -> SetCardInfoResponse?Result=0 (1 / 2 as for Add)
 *   DelCardInfo?CardNo=n          -> DelCardInfoResponse?Result=0
 *   GetCardFormatEx?              -> list; records: FormatNo, FormatName, DefaultFormat (1 on the default format)
 * Access levels
 *   GetAccessLevelEx?SelectType=s -> s: 0 both kinds, 1 individual, 2 group; list; records: LevelNo (1..299),
 *                                    SelectType (1|2), LevelName
 *   GetCardAccessLevel?CardNo=n   -> GetCardAccessLevelResponse?Result=0&CardNo=n&SelectType=<1|2>&Levels=<comma-
 *                                    separated LevelNos, may be empty> (no stored levels: SelectType=1&Levels=)
 *   SetCardAccessLevel?CardNo=n&SelectType=s&Levels=<list> -> SetCardAccessLevelResponse?Result=0
 * Threat level
 *   GetThreatInfoEx?              -> list; records: Level (1..), Description
 *   GetThreatLevel?               -> GetThreatLevelResponse?Result=0&Level=<n> (0 = disabled)
 *   SetThreatLevel?Level=n        -> SetThreatLevelResponse?Result=0; Result=1 when n is neither 0 nor a known Level
 *
 * ---- Where the text above leaves room, this stand-in decides ----
 * Absent filter/paging fields: "any", Offset 0, Limit 0; a bad or negative Offset/Limit: Result=1. Name filters are
 * all case-insensitive; every list honours Offset/Limit. Event CardNo is a card's record number, as everywhere else.
 * Add: absent or empty numbers take defaults (0; ThreatLevel 1; FormatNo the default format); Set: they keep the
 * stored value. Checked: Ada/Exempt/NeverExpire 0|1, ThreatLevel a known Level, CardStatus 0..4, CardType 0..3,
 * KeyNumber >= 0, CardNumber digits, dates empty or a real date in the form above; CardNumbers are unique over all
 * cards.
 * SetCardAccessLevel: every level must exist (of either kind; SelectType 1|2 says which kind the card uses); kept
 * sorted without repeats.
 * The Hello key holds for the connection until the next Hello; a failed Login logs the session out.
 * SetPicture bytes are always read (even when refused); Size 0 or an unknown holder: Result=1. A later SetDoorLock
 * cancels a pending momentary relock. A camera URL without a port gives Port=554. Levels share one LevelNo space.
 *
 * ---- Seed file ----
 * One record per line in the same form, Kind?Name=Value&...; blank and # lines ignored. Kinds: Setting (Username,
 * Password, CameraUrl, Momentary), Format, User, Card, Level, CardLevel, Door (Camera: optional path on the camera
 * base URL), Event, Video (VideoTag, Name, Camera), Threat, ThreatLevel (Level), Picture (UserNo, File relative to
 * the seed file). Changes are kept in memory only.
 *
 * Run: java stubs.AcsServer [port=9001] [seed=stubs/acs-seed.txt] [camera url]; prints "ready <port>".
 */
package stubs;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

public class AcsServer {
    /**
     * Gives, for each table kind, the field that holds its record number. The constructor keys
     * seed records by it and save uses it for new numbers. CardLevel is keyed by CardNo, so each
     * card has at most one access-level record.
     */
    private static final Map<String, String> KEYS = Map.of("Format", "FormatNo", "User", "UserNo", "Card", "CardNo",
            "Level", "LevelNo", "CardLevel", "CardNo", "Door", "DoorNo", "Event", "EventNo", "Video", "VideoTag",
            "Threat", "Level");
    /**
     * Gives the fields each kind sends and their order. view pads absent fields with "" and
     * ignores extra stored fields. A kind without an entry here, such as Video, is sent as stored.
     */
    private static final Map<String, List<String>> WIRE = Map.of(
            "User", List.of("UserNo", "FirstName", "MiddleName", "LastName", "UserImageName", "PhoneNumber",
                    "CellNumber", "EmailAddr", "Cards", "Ada", "Exempt", "ThreatLevel", "FacilityCode"),
            "Card", List.of("CardNo", "UserNo", "FormatNo", "FormatName", "FacilityCode", "CardNumber", "KeyNumber",
                    "CardStatus", "CardType", "NeverExpire", "ActDate", "ExpDate"),
            "Format", List.of("FormatNo", "FormatName", "DefaultFormat"),
            "Level", List.of("LevelNo", "SelectType", "LevelName"),
            "CardLevel", List.of("CardNo", "SelectType", "Levels"),
            "Door", List.of("DoorNo", "Name", "Status"),
            "Event", List.of("EventNo", "EventTime", "DeviceType", "DevicePort", "DeviceName", "EventCode",
                    "EventDescription", "CardNo", "UserNo", "UserName", "VideoTag"),
            "Threat", List.of("Level", "Description"));
    /**
     * These are the only holder fields a request may write. UserNo and the derived fields
     * (UserImageName, Cards, FacilityCode) are left out so a request can never overwrite them.
     */
    private static final List<String> USER_IN = List.of("FirstName", "MiddleName", "LastName", "PhoneNumber",
            "CellNumber", "EmailAddr", "Ada", "Exempt", "ThreatLevel");
    /**
     * FormatName and FacilityCode are left out on purpose: view always takes them from the card's
     * current format.
     */
    private static final List<String> CARD_IN = List.of("UserNo", "FormatNo", "CardNumber", "KeyNumber",
            "CardStatus", "CardType", "NeverExpire", "ActDate", "ExpDate");
    /**
     * Add takes these values when the field is absent or empty. Their presence also tells save
     * that an empty value means "not given" and not "clear it".
     */
    private static final Map<String, String> DEFAULTS = Map.of("Ada", "0", "Exempt", "0", "ThreatLevel", "1",
            "KeyNumber", "0", "CardStatus", "0", "CardType", "0", "NeverExpire", "0");
    /**
     * 16 << 20 = 16,777,216 bytes. serve skips a SetPicture body over this size without buffering
     * it, and the request then fails.
     */
    private static final int MAX_PICTURE = 16 << 20;
    /** A card date as the app sends it: month and day of one or two digits. */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu-M-d").withResolverStyle(ResolverStyle.STRICT);

    /**
     * Keeps one TreeMap per kind, keyed by record number. Lists therefore come out in ascending
     * number order, and lastKey is the highest number for Add. Records are mutable string maps,
     * and table() creates each map lazily.
     */
    private final Map<String, TreeMap<Integer, Map<String, String>>> data = new HashMap<>();
    /**
     * Starts with the defaults, which Setting seed lines and the setters override. All values are
     * strings; Momentary and CameraUrl are parsed again each time they are used, so changes only
     * affect later requests.
     */
    private final Map<String, String> settings = new HashMap<>(Map.of("Username", "admin", "Password", "admin",
            "CameraUrl", "rtsp://127.0.0.1:8554", "Momentary", "3"));
    /**
     * Pictures are kept apart from the User table, keyed by UserNo. UserImageName is derived from
     * whether an entry exists here.
     */
    private final Map<Integer, byte[]> pictures = new HashMap<>();
    /**
     * Holds the pending momentary relock per door, as a token object compared by identity.
     * Removing or replacing the entry turns an already scheduled relock into a no-op.
     */
    private final Map<Integer, Object> relocks = new HashMap<>();
    /**
     * This set is concurrent because the accept thread adds sockets, client threads remove them,
     * and stop iterates it, all without the server lock.
     */
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final Random random = new Random();
    /**
     * A single daemon thread runs all momentary relocks. stop() shuts it down, which drops every
     * pending relock.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "acs-relock"));
    /**
     * 0 means disabled. Only a ThreatLevel seed line or SetThreatLevel changes it.
     */
    private int threatLevel;
    private ServerSocket listener;

    /**
     * text is the whole reply without the final newline (list replies contain inner newlines).
     * data holds raw bytes written after it, used only by GetPicture, otherwise null.
     */
    private record Reply(String text, byte[] data) {}
    /**
     * Each connection has its own Session. key comes from that connection's last Hello; in becomes
     * true on a successful Login and false again on a failed one.
     */
    private static final class Session { String key; boolean in; }

    /**
     * Reads the whole seed up front; n is 1-based so errors can name the file and line. Any
     * RuntimeException on a line, such as a missing number field (Integer.parseInt(null)) or an
     * unknown kind, becomes an IOException, so a bad seed stops construction.
     */
    public AcsServer(File seed) throws IOException {
        List<String> lines = Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8);
        for (int n = 1; n <= lines.size(); n++) {
            String line = lines.get(n - 1).strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int q = line.indexOf('?');
            String kind = q < 0 ? line : line.substring(0, q);
            Map<String, String> f = parse(q < 0 ? "" : line.substring(q + 1));
            try {
                switch (kind) {
                    // Setting lines are merged, so a later Setting line overrides an earlier one
                    // and the built-in defaults.
                    case "Setting" -> settings.putAll(f);
                    case "ThreatLevel" -> threatLevel = Integer.parseInt(f.get("Level"));
                    // File is resolved against the seed file's own directory, so the seed works
                    // from any working directory.
                    case "Picture" -> pictures.put(Integer.parseInt(f.get("UserNo")), Files.readAllBytes(
                            new File(seed.getAbsoluteFile().getParentFile(), f.get("File")).toPath()));
                    default -> {
                        if (!KEYS.containsKey(kind)) throw new IllegalArgumentException("unknown kind " + kind);
                        // The parsed map itself becomes the stored record, keeping its field order
                        // and extra fields such as Door Camera or Format FacilityCode. A repeated
                        // number replaces the earlier record.
                        table(kind).put(Integer.parseInt(f.get(KEYS.get(kind))), f);
                    }
                }
            } catch (RuntimeException e) {
                throw new IOException(seed + ":" + n + ": bad seed line: " + line, e);
            }
        }
    }

    public AcsServer start(int port) throws IOException {
        // Binds to loopback only, with a backlog of 50. Port 0 picks a free port, which getPort
        // then reports.
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        // Every accepted socket gets its own daemon thread. A failed accept just loops again, so
        // only closing the listener ends the loop.
        daemon(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket s = listener.accept();
                    clients.add(s);
                    daemon(() -> serve(s), "acs-client").start();
                } catch (IOException e) { /* closed by stop() or a failed accept: the loop condition decides */ }
            }
        }, "acs-accept").start();
        return this;
    }

    /**
     * Valid only after start; listener is null before it.
     */
    public int getPort() { return listener.getLocalPort(); }

    public void stop() {
        // The NullPointerException case covers stop() being called without start(). Closing each
        // client socket makes its blocked read throw, which ends serve.
        try { listener.close(); } catch (IOException | NullPointerException ignored) { }
        for (Socket s : clients) try { s.close(); } catch (IOException ignored) { }
        // After this, a momentary SetDoorLock can no longer schedule and is answered with
        // Result=1.
        timer.shutdownNow();
    }

    /**
     * These accessors share the lock that handle() holds, so they see consistent data while
     * clients change it.
     */
    public synchronized void setCameraUrl(String url) { settings.put("CameraUrl", url); }
    public synchronized void setMomentarySeconds(int s) { settings.put("Momentary", String.valueOf(s)); }
    /**
     * Any name other than Picture is looked up through table(), so an unknown kind gets an empty
     * table and counts 0.
     */
    public synchronized int count(String kind) { return kind.equals("Picture") ? pictures.size() : table(kind).size(); }
    public synchronized int threatLevel() { return threatLevel; }
    public synchronized byte[] picture(int userNo) { byte[] p = pictures.get(userNo); return p == null ? null : p.clone(); }

    /**
     * Returns the wire view, which is a fresh map with derived fields, not the stored record, so
     * callers cannot change server data through it; null when absent.
     */
    public synchronized Map<String, String> record(String kind, int number) {
        Map<String, String> r = table(kind).get(number);
        return r == null ? null : view(kind, r);
    }

    public static void main(String[] args) throws Exception {
        // Arguments are positional: port, seed, camera URL. Giving a seed therefore requires
        // giving a port first.
        AcsServer server = new AcsServer(new File(args.length > 1 ? args[1] : "stubs/acs-seed.txt"));
        if (args.length > 2) server.setCameraUrl(args[2]);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 9001);
        System.out.println("ready " + server.getPort());
        // The latch is never counted down. It keeps the main thread alive, since every server
        // thread is a daemon.
        new CountDownLatch(1).await();
    }

    // ---- connection ----

    private void serve(Socket s) {
        // The try-with-resources closes the socket and both streams on EOF or error. Requests are
        // handled strictly one at a time, and each reply is flushed before the next line is read,
        // so replies stay in request order.
        try (s; InputStream in = new BufferedInputStream(s.getInputStream());
             OutputStream out = new BufferedOutputStream(s.getOutputStream())) {
            Session session = new Session();
            for (String line; (line = readLine(in)) != null; ) {
                if (line.isEmpty()) continue;
                int q = line.indexOf('?');
                String cmd = q < 0 ? line : line.substring(0, q);
                Map<String, String> a = parse(q < 0 ? "" : line.substring(q + 1));
                byte[] body = null;
                if (cmd.equals("SetPicture")) {  // always consume the announced bytes to stay in step
                    // Stays -1 when Size is absent or not a number. No bytes are read then, body
                    // stays null, and the request is refused.
                    long size = -1;
                    try { size = Long.parseLong(a.getOrDefault("Size", "")); } catch (NumberFormatException ignored) { }
                    // An oversized body is skipped, not stored, so body stays null and handle
                    // fails it. If fewer bytes arrive than announced (for example Size=10 but EOF
                    // after 4), the loop breaks and the connection ends.
                    if (size > MAX_PICTURE) in.skipNBytes(size);
                    else if (size >= 0 && (body = in.readNBytes((int) size)).length < size) break;
                }
                Reply r = handle(cmd, a, session, body);
                // Only one newline is added, after the last line; list replies already carry their
                // record lines separated by '\n'.
                out.write((r.text() + "\n").getBytes(StandardCharsets.UTF_8));
                // The picture bytes follow the header line directly. The client reads exactly Size
                // of them, with no delimiter.
                if (r.data() != null) out.write(r.data());
                out.flush();
            }
        } catch (IOException e) { /* client gone or server stopped */ } finally {
            clients.remove(s);
        }
    }

    /**
     * Collects bytes up to '\n' and decodes them together, so multi-byte UTF-8 characters split
     * across reads survive.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') b.write(c);
        // Returns null only at EOF with nothing read; a final line without '\n' is still returned.
        if (c == -1 && b.size() == 0) return null;
        String s = b.toString(StandardCharsets.UTF_8);
        // Strips one trailing '\r', so CRLF line endings work too.
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    // ---- requests ----

    private synchronized Reply handle(String cmd, Map<String, String> a, Session s, byte[] body) {
        try {
            switch (cmd) {
                case "Hello":
                    // nextInt(Integer.MAX_VALUE - 1) gives 0..MAX-2, so the key is 1..2147483646
                    // and never 0 or negative. Hello does not change the login state.
                    s.key = String.valueOf(1 + random.nextInt(Integer.MAX_VALUE - 1));
                    return ok(cmd, "Key=" + s.key);
                case "Heartbeat": return ok(cmd, "");
                case "Login":
                    // Login needs a key from an earlier Hello on the same connection. An absent
                    // field compares as null and fails, and a failure sets in to false, which logs
                    // the session out.
                    s.in = s.key != null && s.key.equals(a.get("Key")) && settings.get("Username").equals(a.get("Username"))
                            && settings.get("Password").equals(a.get("Password"));
                    return s.in ? ok(cmd, "") : fail(cmd);
                // Only Hello, Heartbeat and Login are answered before login; everything else needs
                // s.in.
                default: if (!s.in) return fail(cmd);
            }
            return request(cmd, a, body);
        } catch (RuntimeException e) {  // bad numbers, unknown records: refused, the connection goes on
            return fail(cmd);
        }
    }

    private Reply request(String cmd, Map<String, String> a, byte[] body) {
        switch (cmd) {
            case "GetEventLogEx": {
                // An absent or empty time gives 0, which means no bound.
                long from = lnum(a, "FromTime"), to = lnum(a, "ToTime");
                int type = num(a, "DeviceType", -1), port = num(a, "DevicePort", 0), code = num(a, "EventCode", -1);
                int card = num(a, "CardNo", 0), user = num(a, "UserNo", 0), tag = num(a, "VideoTag", 0);
                // select returns matches in ascending EventNo order, because of the TreeMap.
                List<Map<String, String>> m = select("Event", e -> (from == 0 || Long.parseLong(e.get("EventTime")) >= from)
                        && (to == 0 || Long.parseLong(e.get("EventTime")) <= to) && is(type, -1, e, "DeviceType")
                        && is(port, 0, e, "DevicePort") && has(e, "DeviceName", a) && is(code, -1, e, "EventCode")
                        && is(card, 0, e, "CardNo") && is(user, 0, e, "UserNo") && has(e, "UserName", a)
                        && is(tag, 0, e, "VideoTag"));
                Collections.reverse(m);  // newest first, ties by EventNo descending (the sort is stable)
                // Negating the time sorts newest first. Example: event 3 at time 200, and events 5
                // and 7 both at time 100. The reverse gives 7, 5, 3; the stable sort then gives 3,
                // 7, 5.
                m.sort(Comparator.comparingLong(e -> -Long.parseLong(e.get("EventTime"))));
                return list(cmd, a, m);
            }
            case "GetDoorInfoEx": {
                int no = num(a, "DoorNo", -1), status = num(a, "Status", -1);
                return list(cmd, a, select("Door", d -> has(d, "Name", a) && is(no, -1, d, "DoorNo")
                        && is(status, -1, d, "Status")));
            }
            case "SetDoorLock": {
                // DoorNo and Lock are required; an absent one fails parsing and gives Result=1.
                int no = req(a, "DoorNo"), lock = req(a, "Lock");
                Map<String, String> d = need("Door", no);
                if (lock < 0 || lock > 2) return fail(cmd);
                // Any pending momentary relock is cancelled first, so an earlier timer cannot undo
                // this lock or unlock.
                relocks.remove(no);
                // Lock values 1 and 2 both store unlocked; only the timer tells a momentary unlock
                // apart.
                d.put("Status", lock == 0 ? "0" : "1");
                if (lock == 2) {
                    // A fresh token identifies this one schedule. relock acts only if the entry
                    // still holds it, so a newer SetDoorLock cancels it.
                    Object token = new Object();
                    relocks.put(no, token);
                    // The Momentary setting is read now, so setMomentarySeconds affects only later
                    // requests.
                    timer.schedule(() -> relock(no, token), Long.parseLong(settings.get("Momentary")), TimeUnit.SECONDS);
                }
                return ok(cmd, "");
            }
            case "GetDoorLock": {
                Map<String, String> d = need("Door", req(a, "DoorNo"));
                return ok(cmd, "DoorNo=" + d.get("DoorNo") + "&Status=" + d.get("Status"));
            }
            case "GetLiveVideoInfo": {
                Map<String, String> d = need("Door", req(a, "DoorNo"));
                // A door with no Camera field or an empty one has no live video, and the request
                // gets Result=1 with no other fields.
                String cam = d.getOrDefault("Camera", "");
                return cam.isEmpty() ? fail(cmd) : ok(cmd, "Name=" + d.get("Name") + "&Channel=0" + camera(cam));
            }
            case "GetPlayVideoInfo": {
                Map<String, String> v = need("Video", req(a, "VideoTag"));
                // Here Camera is the clip path of the video record, joined to the shared camera
                // base URL.
                return ok(cmd, "Name=" + v.get("Name") + "&Channel=0" + camera(v.get("Camera")));
            }
            case "GetVideoInfo": {
                // Checks only that the tag exists. The address comes from the one camera base URL,
                // so every tag gets the same Address and Port.
                need("Video", req(a, "VideoTag"));
                return ok(cmd, address() + "&UserName=&Password=&P2PID=&P2PPassword=");
            }
            case "GetUserInfoEx": {
                String userNo = a.getOrDefault("UserNo", ""), cardNumber = a.getOrDefault("CardNumber", "");
                // A non-numeric UserNo throws and gives Result=1. An empty one is not used, since
                // the userNo.isEmpty() test short-circuits.
                int want = userNo.isEmpty() ? 0 : Integer.parseInt(userNo);
                return list(cmd, a, select("User", u -> has(u, "FirstName", a) && has(u, "LastName", a)
                        && (userNo.isEmpty() || want == n(u, "UserNo")) && (cardNumber.isEmpty()
                        || cardsOf(n(u, "UserNo")).stream().anyMatch(c -> cardNumber.equals(c.get("CardNumber"))))));
            }
            case "GetUserInfo": return ok(cmd, line(view("User", need("User", req(a, "UserNo")))));
            case "AddUserInfo": case "SetUserInfo": case "AddCardInfo": case "SetCardInfo": return save(cmd, a);
            case "DelUserInfo": {
                // have both checks that the holder exists and returns its number.
                int no = have("User", a, "UserNo");
                // cardsOf returns a list built before the loop, so removing cards from the table
                // while iterating is allowed. deleteCard also drops each card's access levels.
                for (Map<String, String> c : cardsOf(no)) deleteCard(n(c, "CardNo"));
                table("User").remove(no);
                pictures.remove(no);
                return ok(cmd, "");
            }
            case "GetPicture": {
                int no = req(a, "UserNo");
                byte[] p = pictures.get(no);
                // Does not require the holder to exist; it answers from pictures alone. The
                // Reply's data makes serve send the bytes after the header.
                return p == null ? reply(cmd, 1, "UserNo=" + no)
                        : new Reply(cmd + "Response?Result=0&UserNo=" + no + "&FileName=" + no + ".jpg&Size=" + p.length, p);
            }
            case "SetPicture": {
                int no = have("User", a, "UserNo");
                // body is null when serve skipped or did not read it. Because serve reads exactly
                // Size bytes, the length check fails only in those cases.
                if (body == null || body.length == 0 || body.length != req(a, "Size")) return fail(cmd);
                // The read buffer itself is stored; picture() hands out copies.
                pictures.put(no, body); return ok(cmd, "");
            }
            case "GetCardInfoEx": {
                String cardNumber = a.getOrDefault("CardNumber", ""), userNo = a.getOrDefault("UserNo", "");
                int want = userNo.isEmpty() ? 0 : Integer.parseInt(userNo), status = num(a, "Status", -1);
                int type = num(a, "Type", -1);
                // CardNumber matches as an exact string, so "0012" does not find a card stored as
                // "12".
                return list(cmd, a, select("Card", c -> (cardNumber.isEmpty() || cardNumber.equals(c.get("CardNumber")))
                        && (userNo.isEmpty() || want == n(c, "UserNo")) && is(status, -1, c, "CardStatus")
                        && is(type, -1, c, "CardType")));
            }
            case "GetCardInfo": return ok(cmd, line(view("Card", need("Card", req(a, "CardNo")))));
            // DelCardInfo removes the card's access-level record too.
            case "DelCardInfo": deleteCard(have("Card", a, "CardNo")); return ok(cmd, "");
            case "GetCardFormatEx": return list(cmd, a, select("Format", f -> true));
            case "GetAccessLevelEx": {
                // 0, the default, matches both kinds through is(); 1 or 2 keeps only levels whose
                // SelectType equals it.
                int type = num(a, "SelectType", 0);
                if (type < 0 || type > 2) return fail(cmd);
                return list(cmd, a, select("Level", l -> is(type, 0, l, "SelectType")));
            }
            case "GetCardAccessLevel": {
                int no = have("Card", a, "CardNo");
                Map<String, String> cl = table("CardLevel").get(no);
                // A card with no stored record gets the default of individual levels with an empty
                // list. It is built here and not stored.
                return ok(cmd, cl == null ? "CardNo=" + no + "&SelectType=1&Levels=" : line(view("CardLevel", cl)));
            }
            case "SetCardAccessLevel": {
                // The card must exist and SelectType is required; the level kind is not checked
                // against SelectType.
                int no = have("Card", a, "CardNo"), type = req(a, "SelectType");
                if (type != 1 && type != 2) return fail(cmd);
                TreeSet<Integer> levels = new TreeSet<>();
                for (String x : a.getOrDefault("Levels", "").split(",")) {
                    if (x.isBlank()) continue;
                    int level = Integer.parseInt(x.strip());
                    // An unknown level throws before anything is stored, so the old assignment
                    // stays.
                    need("Level", level);
                    // TreeSet sorts and drops repeats. Example: "5, 3,5" is stored as "3,5", and
                    // an empty or absent Levels stores "".
                    levels.add(level);
                }
                String list = levels.stream().map(String::valueOf).collect(Collectors.joining(","));
                table("CardLevel").put(no, Map.of("CardNo", "" + no, "SelectType", "" + type, "Levels", list));
                return ok(cmd, "");
            }
            case "GetThreatInfoEx": return list(cmd, a, select("Threat", t -> true));
            case "GetThreatLevel": return ok(cmd, "Level=" + threatLevel);
            case "SetThreatLevel": {
                int level = req(a, "Level");
                // 0 is always accepted as "disabled", even without a Threat record for it.
                if (level != 0 && !table("Threat").containsKey(level)) return fail(cmd);
                threatLevel = level; return ok(cmd, "");
            }
            default: return fail(cmd);
        }
    }

    /** Add/Set of a holder or a card: fields copied onto a fresh or copied record, checked, then stored. */
    private Reply save(String cmd, Map<String, String> a) {
        // Only the four Add/Set commands reach here; the command name picks add or set, and user
        // or card.
        boolean add = cmd.startsWith("Add"), user = cmd.contains("User");
        String kind = user ? "User" : "Card", key = KEYS.get(kind);
        // Add takes one above the highest number, or 1 on an empty table. Deleted numbers below
        // the highest are not reused, but a deleted highest one is. Example: users 1, 2, 7; delete
        // 7; the next Add gets 3.
        int no = add ? (table(kind).isEmpty() ? 1 : table(kind).lastKey() + 1) : req(a, key);
        // Set works on a copy of the stored record, so a refused change leaves the stored record
        // untouched until the put below.
        Map<String, String> r = new LinkedHashMap<>(add ? Map.of(key, String.valueOf(no)) : need(kind, no));
        for (String f : user ? USER_IN : CARD_IN) {
            String v = a.get(f);
            // A given value is taken, unless it is empty for a numeric field (one in DEFAULTS or
            // ending in "No"). Such a field then falls back: Add uses the default, Set keeps the
            // stored value. Example: Add with ThreatLevel= gets "1", but Set with FirstName=
            // clears the name.
            if (v != null && !(v.isEmpty() && (DEFAULTS.containsKey(f) || f.endsWith("No")))) r.put(f, v);
            else if (add) r.put(f, f.equals("FormatNo") ? defaultFormat() : DEFAULTS.getOrDefault(f, ""));
        }
        if (user) {
            // ThreatLevel must be a Threat record's Level; unlike SetThreatLevel, 0 is refused
            // here.
            if (!in(r, "Ada", 0, 1) || !in(r, "Exempt", 0, 1) || !table("Threat").containsKey(n(r, "ThreatLevel"))) return fail(cmd);
        } else {
            // An unknown holder or format throws NullPointerException, which handle turns into
            // Result=1.
            need("User", n(r, "UserNo"));
            need("Format", n(r, "FormatNo"));
            // CardNumber must be 1 to 20 digits. A KeyNumber outside the int range already fails
            // to parse, so it also gives Result=1.
            if (!r.get("CardNumber").matches("\\d{1,20}") || !in(r, "KeyNumber", 0, Integer.MAX_VALUE)
                    || !in(r, "NeverExpire", 0, 1) || !in(r, "CardStatus", 0, 4) || !in(r, "CardType", 0, 3)) return fail(cmd);
            // The strict parse rejects dates such as 2026-2-30 or 2026-13-1 with a
            // RuntimeException, so Result=1. The text is still stored as sent, not normalised.
            for (String d : List.of("ActDate", "ExpDate")) if (!r.get(d).isEmpty()) LocalDate.parse(r.get(d), DATE);
            // The card being saved is skipped, so Set may keep its own number. This Result=2 comes
            // only after all the Result=1 checks have passed.
            for (Map<String, String> c : table("Card").values())
                if (n(c, "CardNo") != no && c.get("CardNumber").equals(r.get("CardNumber"))) return reply(cmd, 2, "");
        }
        // The record is stored only after every check, so a refused Add takes no number.
        table(kind).put(no, r);
        return ok(cmd, add ? key + "=" + no : "");
    }

    // ---- helpers ----

    private synchronized void relock(int doorNo, Object token) {
        // Runs on the timer thread and shares the lock with handle. The two-argument remove
        // succeeds only if this token is still the pending one for the door.
        if (relocks.remove(doorNo, token) && table("Door").containsKey(doorNo)) table("Door").get(doorNo).put("Status", "0");
    }

    /**
     * The access-level record goes with the card, so a later card given the same number (a reused
     * highest number) does not inherit it.
     */
    private void deleteCard(int cardNo) { table("Card").remove(cardNo); table("CardLevel").remove(cardNo); }

    private List<Map<String, String>> cardsOf(int userNo) {
        // Returns the holder's cards in ascending CardNo order, as a list built now that later
        // table changes do not affect.
        return table("Card").values().stream().filter(c -> n(c, "UserNo") == userNo).toList();
    }

    /** The wire views of the records of a kind that pass the test, by number. */
    private List<Map<String, String>> select(String kind, java.util.function.Predicate<Map<String, String>> test) {
        // The result is copied into an ArrayList because toList is unmodifiable, and GetEventLogEx
        // reverses and sorts it.
        return new ArrayList<>(table(kind).values().stream().filter(test).map(r -> view(kind, r)).toList());
    }

    private String defaultFormat() {
        // Takes the lowest-numbered format marked DefaultFormat=1. With none it gives "0", which
        // save then refuses unless a format 0 exists.
        return table("Format").values().stream().filter(f -> "1".equals(f.get("DefaultFormat")))
                .map(f -> f.get("FormatNo")).findFirst().orElse("0");
    }

    /** The wire fields of a record, derived ones computed now. */
    private Map<String, String> view(String kind, Map<String, String> r) {
        List<String> fields = WIRE.get(kind);
        // A kind without a WIRE entry is sent as a copy of everything stored, in seed order.
        if (fields == null) return new LinkedHashMap<>(r);
        Map<String, String> out = new LinkedHashMap<>();
        for (String f : fields) out.put(f, r.getOrDefault(f, ""));
        if (kind.equals("User")) {
            int no = n(r, "UserNo");
            List<Map<String, String>> cards = cardsOf(no);
            // Derived fields are computed at each call, so they always reflect the current
            // pictures and cards.
            out.put("UserImageName", pictures.containsKey(no) ? no + ".jpg" : "");
            out.put("Cards", cards.stream().map(c -> c.get("CardNumber")).collect(Collectors.joining(",")));
            // FacilityCode comes from the format of the holder's lowest-numbered card, through the
            // card's own view.
            out.put("FacilityCode", cards.isEmpty() ? "0" : view("Card", cards.get(0)).get("FacilityCode"));
        } else if (kind.equals("Card")) {
            // Format fields are looked up now, so changing a format shows on every card that uses
            // it. A missing format gives "" and "0".
            Map<String, String> f = table("Format").get(n(r, "FormatNo"));
            out.put("FormatName", f == null ? "" : f.get("FormatName"));
            out.put("FacilityCode", f == null ? "0" : f.getOrDefault("FacilityCode", "0"));
        }
        return out;
    }

    private String camera(String path) {
        String base = settings.get("CameraUrl").replaceAll("/+$", "");
        return "&UrlRTSP=" + base + (path.startsWith("/") ? path : "/" + path) + "&" + address() + "&UserName=&Password=";
    }

    private String address() {
        URI u = URI.create(settings.get("CameraUrl"));
        return "Address=" + u.getHost() + "&Port=" + (u.getPort() < 0 ? 554 : u.getPort());
    }

    private Reply list(String cmd, Map<String, String> a, List<Map<String, String>> all) {
        int offset = num(a, "Offset", 0), limit = num(a, "Limit", 0);
        if (offset < 0 || limit < 0) return fail(cmd);
        // An Offset past the end clamps to an empty page. The long sum prevents int overflow with
        // a huge Limit.
        int from = Math.min(offset, all.size());
        // Example: 25 matches, Offset=20 and Limit=10 give from 20 and to 25, so the header says
        // Total=25 and Count=5.
        int to = limit == 0 ? all.size() : (int) Math.min((long) from + limit, all.size());
        StringBuilder b = new StringBuilder(cmd + "Response?Result=0&Total=" + all.size() + "&Count=" + (to - from));
        for (Map<String, String> r : all.subList(from, to)) b.append('\n').append(line(r));
        return new Reply(b.toString(), null);
    }

    private TreeMap<Integer, Map<String, String>> table(String kind) {
        // Creates the table on first use, so every kind reads as empty rather than null.
        return data.computeIfAbsent(kind, k -> new TreeMap<>());
    }
    /** The record, or a NullPointerException that the request answers with Result=1. */
    private Map<String, String> need(String kind, int no) { return Objects.requireNonNull(table(kind).get(no), kind); }
    /**
     * Parses the field twice: once for the existence check and once for the result.
     */
    private int have(String kind, Map<String, String> a, String f) { need(kind, req(a, f)); return req(a, f); }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        // split drops trailing empty parts, and empty parts are skipped. A part without '='
        // becomes a name with value "". Only the first '=' splits, and a repeated name keeps its
        // last value.
        for (String part : s.split("&")) {
            int eq = part.indexOf('=');
            if (!part.isEmpty()) m.put(eq < 0 ? part : part.substring(0, eq), eq < 0 ? "" : part.substring(eq + 1));
        }
        return m;
    }

    private static String line(Map<String, String> r) {
        // Fields follow the map's iteration order, which is the WIRE order for views and the seed
        // order otherwise.
        return r.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
    }

    private static Reply reply(String cmd, int result, String rest) {
        // When rest is empty, the reply is just Result with no trailing '&'.
        return new Reply(cmd + "Response?Result=" + result + (rest.isEmpty() ? "" : "&" + rest), null);
    }
    private static Reply ok(String cmd, String rest) { return reply(cmd, 0, rest); }
    private static Reply fail(String cmd) { return reply(cmd, 1, ""); }
    private static int n(Map<String, String> r, String f) { return Integer.parseInt(r.get(f)); }
    /**
     * The field is required: when it is absent, parseInt(null) throws NumberFormatException, and
     * the request gets Result=1.
     */
    private static int req(Map<String, String> a, String f) { return Integer.parseInt(a.get(f)); }
    private static boolean none(String v) { return v == null || v.isEmpty(); }
    /**
     * Absent and empty both give the default; any other text must be an int.
     */
    private static int num(Map<String, String> a, String f, int def) { return none(a.get(f)) ? def : Integer.parseInt(a.get(f)); }
    private static long lnum(Map<String, String> a, String f) { return none(a.get(f)) ? 0 : Long.parseLong(a.get(f)); }
    /**
     * When want equals the "any" sentinel, every record matches. Otherwise the record's field is
     * parsed and compared, so that sentinel value itself can never be searched for.
     */
    private static boolean is(int want, int any, Map<String, String> r, String f) { return want == any || want == n(r, f); }
    /**
     * Both bounds are inclusive.
     */
    private static boolean in(Map<String, String> r, String f, int lo, int hi) { return n(r, f) >= lo && n(r, f) <= hi; }

    private static boolean has(Map<String, String> r, String f, Map<String, String> a) {
        String want = a.getOrDefault(f, "");
        // Locale.ROOT keeps lowercasing independent of the default locale; with a Turkish locale,
        // for example, "I" would not lowercase to "i".
        return want.isEmpty() || r.getOrDefault(f, "").toLowerCase(Locale.ROOT).contains(want.toLowerCase(Locale.ROOT));
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        // Daemon threads do not keep the JVM alive; main's latch does that when run standalone.
        t.setDaemon(true); return t;
    }
}
