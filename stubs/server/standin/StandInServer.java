/*
 * Stand-in for the server that commands the devices, and for a device's HTTP API.
 * It is not the real server: a small local program for the README's start command and the tests.
 * TLS socket with a self-signed certificate made at start (keytool), the app's 7-byte frames,
 * status and body replies, zlib for 24/58/60/63. State (users, profile, pin values, devices, reports,
 * tags, graph points) comes from data.json beside this file and from what the app sends.
 * HTTP: GET /board_info.json and GET /config (the device's access point), PUT {token}/update/{pin}.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class StandInServer implements Closeable {

    public static final String DEFAULT_DATA = "stubs/server/data.json";
    /**
     * Separates the fields of a frame body and the target from the pin in pin keys; handle splits
     * bodies on it with limit -1, so trailing empty fields are kept.
     */
    private static final char SEP = '\0';
    /** ms of the unit of a graph period's tag: "6h", "3d", "1w", "1m" (30 days), "1y" */
    private static final Map<Character, Long> PERIOD_UNITS = Map.of('h', 3_600_000L, 'd', 86_400_000L,
            'w', 7 * 86_400_000L, 'm', 30 * 86_400_000L, 'y', 365 * 86_400_000L);

    /**
     * The whole parsed data.json, changed in place by the socket handlers, the HTTP handler and
     * the push methods, and used as the lock for every read and write of it; nothing here writes
     * it back to the file.
     */
    private final JsonObject data;
    /** pin values: "pid-did\0<pt>" + pin -> value, as HardwareMessage writes them */
    public final Map<String, String> pins = new ConcurrentHashMap<>();
    /** every command the app sent, in order: "cmd|body" */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** Every HTTP request the app made: "METHOD path". */
    public final List<String> httpReceived = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write, so the push loops and close iterate over a snapshot while a Client's close
     * removes itself from the list.
     */
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    /**
     * Reset code to email; a code stays here after "verify" and is removed only by the "reset"
     * step that uses it.
     */
    private final Map<String, String> resetTokens = new ConcurrentHashMap<>();
    /** devices waiting to be added by QR: token -> name */
    private final Map<String, String> offeredDevices = new ConcurrentHashMap<>();
    /**
     * Set by start and startHttp; close checks both for null, so it also works when only one side
     * or neither was started.
     */
    private ServerSocket serverSocket;
    private HttpServer httpServer;
    /**
     * First id given out by newId for devices, cloned projects and tags; ids already used in
     * data.json are not checked against it.
     */
    private int nextId = 1000;
    /** False: pings (6) stay unanswered, as from a server that stopped responding. */
    public volatile boolean answerPings = true;

    /**
     * The file must be a JSON object with a "users" array whose entries each have a "profile"
     * object; a profile's "pinsStorage" is optional.
     */
    public StandInServer(File dataFile) throws IOException {
        try (InputStream in = new FileInputStream(dataFile)) {
            data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            // Returns null when the profile has no "pinsStorage", which the check below skips.
            JsonObject storage = user.getAsJsonObject().getAsJsonObject("profile").getAsJsonObject("pinsStorage");
            if (storage != null) {
                for (Map.Entry<String, JsonElement> e : storage.entrySet()) {
                    String[] key = e.getKey().split("-");
                    // A stored key "1-2-v5" becomes "1-2\0v5", the form push, pinValue and
                    // HardwareMessage writes use; only the first three dash-separated parts are
                    // read.
                    pins.put(key[0] + "-" + key[1] + SEP + key[2], e.getValue().getAsString());
                }
            }
        }
    }

    /**
     * Arguments in order: TLS port, HTTP port, data file; missing ones fall back to 9443, 8080 and
     * DEFAULT_DATA, which is resolved against the working directory.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 2 ? args[2] : DEFAULT_DATA));
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 9443);
        int httpPort = server.startHttp(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("stand-in server: TLS port " + port + ", HTTP port " + httpPort);
    }

    /** Starts the TLS socket on the port (0: a free one) and returns the port. */
    public int start(int port) throws Exception {
        // A new key pair and certificate are made on every start, so a client cannot pin one
        // across runs.
        SSLContext context = selfSignedContext();
        // Bound to the loopback address only, with a backlog of 50; port 0 lets the system pick a
        // free port, which getLocalPort returns below.
        SSLServerSocket socket = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(port, 50, java.net.InetAddress.getLoopbackAddress());
        serverSocket = socket;
        // One thread per connection; an IOException from accept, including the one thrown when
        // close shuts the socket, ends the loop.
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Client client = new Client(socket.accept());
                    clients.add(client);
                    new Thread(client, "stand-in client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in accept");
        // A daemon thread, so the accept loop alone does not keep the JVM running.
        accept.setDaemon(true);
        accept.start();
        return socket.getLocalPort();
    }

    private static SSLContext selfSignedContext() throws Exception {
        // The temporary directory and keystore are left on disk after the server stops.
        Path dir = Files.createTempDirectory("standin");
        File store = dir.resolve("server.p12").toFile();
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        // Runs the keytool of the JDK that runs this code (from java.home), so a runtime without
        // bin/keytool fails here; the certificate is valid for 30 days and named CN=localhost.
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        // The output is drained before waitFor so that a full pipe cannot block keytool.
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are set; null trust managers and random source take the defaults, and
        // no client certificate is requested.
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Starts the device side and the HTTP pin API on the port (0: a free one); returns the port. */
    public int startHttp(int port) throws IOException {
        // Binds to the loopback address's text form, usually 127.0.0.1.
        return startHttp(java.net.InetAddress.getLoopbackAddress().getHostAddress(), port);
    }

    /** As startHttp(port), on the given local address (e.g. another loopback address than 127.0.0.1). */
    public int startHttp(String address, int port) throws IOException {
        // A backlog of 0 lets the system choose its default; port 0 picks a free port.
        httpServer = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getByName(address), port), 0);
        // One handler for every path; with no executor set, HttpServer runs requests on its own
        // dispatcher thread, one at a time.
        httpServer.createContext("/", this::http);
        httpServer.start();
        return httpServer.getAddress().getPort();
    }

    @Override
    public void close() {
        // Closing the server socket makes accept throw, which ends the accept thread.
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        // Each close also removes the client from the list; the copy-on-write list keeps this loop
        // on its snapshot.
        for (Client client : clients) {
            client.close();
        }
        if (httpServer != null) {
            // Stops at once, without waiting for exchanges in progress.
            httpServer.stop(0);
        }
    }

    /** Drops every app connection, as a server restart would. */
    public void dropConnections() {
        // The listening sockets stay open, so the app can connect again.
        for (Client client : clients) {
            client.close();
        }
    }

    /** Stores a pin value and pushes it to every connected app as a hardware message (20). */
    public void push(int projectId, int deviceId, char pinType, int pin, String value) {
        // The target is "projectId-deviceId", the first field of hardware bodies.
        String target = projectId + "-" + deviceId;
        // under the state lock, so a sync being answered sends either the old value before this
        // push or the new one, never the old one after it
        synchronized (data) {
            // push(1, 2, 'v', 5, "42") stores key "1-2\0v5" and sends body "1-2\0vw\05\042".
            pins.put(target + SEP + pinType + pin, value);
            pushCommand(20, target + SEP + pinType + "w" + SEP + pin + SEP + value);
        }
    }

    /** Marks a device online or offline and pushes the change (4 or 71) to the app. */
    public void pushStatus(int projectId, int deviceId, boolean online) {
        synchronized (data) {
            // The status is written into the stored device JSON, so later device replies (42, 45,
            // 50) show it; an unknown device still gets the push below.
            JsonObject device = storedDevice(projectId, deviceId);
            if (device != null) {
                device.addProperty("status", online ? "ONLINE" : "OFFLINE");
            }
        }
        // Sent outside the lock; the frame body is just "projectId-deviceId".
        pushCommand(online ? 4 : 71, projectId + "-" + deviceId);
    }

    /** Sends a body frame with message id 0 to every connected app. */
    public void pushCommand(int command, String body) {
        for (Client client : clients) {
            // Message id 0 marks a frame no request asked for; send compresses the body itself
            // when the command is 24, 58, 60 or 63.
            client.send(command, 0, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Sends a status frame (command 0, message id 0) with the code and any extra ints, e.g. 18 and a project id. */
    public void pushStatusCode(int code, int... extra) {
        for (Client client : clients) {
            client.status(0, code, extra);
        }
    }

    /** The board the device side describes in /board_info.json (a test may change it). */
    public JsonObject board() {
        // Returns the live object, so a caller's changes show in later /board_info.json answers.
        return data.getAsJsonObject("board");
    }

    public String pinValue(int projectId, int deviceId, char pinType, int pin) {
        // Read without the data lock, which the concurrent map allows; null when the pin was never
        // set.
        return pins.get(projectId + "-" + deviceId + SEP + pinType + pin);
    }

    /** The device as the stand-in stores it (JSON), or null. */
    public String device(int projectId, int deviceId) {
        // Serialized under the lock so the returned text is one consistent state of the device.
        synchronized (data) {
            JsonObject device = storedDevice(projectId, deviceId);
            return device == null ? null : device.toString();
        }
    }

    /**
     * Searches every user's projects; the first device with the ids wins; callers hold the data
     * lock.
     */
    private JsonObject storedDevice(int projectId, int deviceId) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject project = byId(projects(u.getAsJsonObject()), projectId);
            JsonObject device = project == null ? null : byId(list(project, "devices"), deviceId);
            if (device != null) {
                return device;
            }
        }
        return null;
    }

    // ---- state -------------------------------------------------------------------------------

    private JsonObject user(String email) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            // Emails match without regard to case; every user entry needs an "email"; the first
            // match wins and null means none.
            if (user.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray projects(JsonObject user) {
        // A user's projects are the "dashBoards" array of the profile; the returned array is live,
        // so changes to it land in data.
        return user.getAsJsonObject("profile").getAsJsonArray("dashBoards");
    }

    private static JsonObject byId(JsonArray array, int id) {
        // Linear search; every element must have an integer "id"; the first match wins.
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray list(JsonObject owner, String name) {
        // A missing array is created and attached to its owner, so callers can add to the result
        // and the change lands in data.
        if (!owner.has(name)) {
            owner.add(name, new JsonArray());
        }
        return owner.getAsJsonArray(name);
    }

    /**
     * The item ends up last: replacing id 3 in [3, 4] gives [4, 3]; an item with a new id is
     * simply appended.
     */
    private static void replace(JsonArray array, JsonObject item) {
        JsonObject old = byId(array, item.get("id").getAsInt());
        if (old != null) {
            array.remove(old);
        }
        array.add(item);
    }

    /**
     * Locks the server object, not data, so it can be called both inside and outside the data
     * lock.
     */
    private synchronized int newId() {
        return nextId++;
    }

    private JsonObject deviceByToken(String token) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            for (JsonElement p : projects(u.getAsJsonObject())) {
                for (JsonElement d : list(p.getAsJsonObject(), "devices")) {
                    // Devices with no token or a JSON null token are skipped.
                    JsonElement t = d.getAsJsonObject().get("token");
                    if (t != null && !t.isJsonNull() && t.getAsString().equals(token)) {
                        JsonObject device = d.getAsJsonObject();
                        // Writes the project id into the stored device, so it stays there and
                        // appears in later device replies; the HTTP pin API reads it to build the
                        // push target.
                        device.addProperty("projectId", p.getAsJsonObject().get("id").getAsInt());
                        return device;
                    }
                }
            }
        }
        return null;
    }

    private static String passwordHash(JsonObject user) {
        // A stored hash (from registration or a reset) wins; otherwise it is computed from the
        // plain password and email, which must then both be present.
        if (user.has("passwordHash")) {
            return user.get("passwordHash").getAsString();
        }
        return PasswordHash.hash(user.get("password").getAsString(), user.get("email").getAsString());
    }

    /** A new device whose token is printed as a QR code; scanning it (39) adds it to the project. */
    public void offerDevice(String token, String name) {
        // Each offer can be taken once: command 39 removes it whether or not the device is added.
        offeredDevices.put(token, name);
    }

    /** The clone code of a project, as the share screen (62) would make it. */
    public String cloneCode(int projectId) {
        // Sets the code on the project in every profile that holds it; the code is returned even
        // when no project has the id.
        synchronized (data) {
            for (JsonElement u : data.getAsJsonArray("users")) {
                JsonObject project = byId(projects(u.getAsJsonObject()), projectId);
                if (project != null) {
                    project.addProperty("cloneCode", "clone" + projectId);
                }
            }
        }
        return "clone" + projectId;
    }

    /** Moves the project to the front of every profile it is in, so the app opens it first. */
    public void putProjectFirst(int projectId) {
        // JsonArray only appends, so a new array is built with the project first and the others in
        // their old order, then put back into the profile.
        synchronized (data) {
            for (JsonElement u : data.getAsJsonArray("users")) {
                JsonArray projects = projects(u.getAsJsonObject());
                JsonObject project = byId(projects, projectId);
                if (project != null) {
                    projects.remove(project);
                    JsonArray reordered = new JsonArray();
                    reordered.add(project);
                    reordered.addAll(projects);
                    u.getAsJsonObject().getAsJsonObject("profile").add("dashBoards", reordered);
                }
            }
        }
    }

    /** The code that a password reset mailed to the user (the stand-in's mail box). */
    public String resetCode(String email) {
        synchronized (data) {
            // The user must exist; the answer is null until a reset was started for them.
            JsonElement code = user(email).get("resetCode");
            return code == null ? null : code.getAsString();
        }
    }

    // ---- socket protocol ------------------------------------------------------------------------

    private final class Client implements Runnable {
        /**
         * One app connection; frames from the handler thread and from push calls on other threads
         * share its output stream.
         */
        private final Socket socket;
        /**
         * Set when run starts.
         */
        private DataOutputStream out;
        /**
         * The logged-in user, null until command 2 or 32 succeeds; most commands are refused with
         * 5 until then.
         */
        private JsonObject user;

        Client(Socket socket) {
            this.socket = socket;
        }

        /**
         * Called on any read or write error and by the server's close; it also takes the client
         * out of the server's list.
         */
        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            clients.remove(this);
        }

        /**
         * Synchronized so frames from several threads never interleave; a frame is a 1-byte
         * command, 2-byte id, 4-byte length and the body, all big-endian.
         */
        synchronized void send(int command, int id, byte[] body) {
            try {
                // These four bodies go out zlib-compressed, and the length written below is the
                // compressed one.
                if (command == 24 || command == 58 || command == 60 || command == 63) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    // Closing the deflater finishes the stream, so zipped holds the complete data
                    // before it is read.
                    try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
                        z.write(body);
                    }
                    body = zipped.toByteArray();
                }
                out.writeByte(command);
                out.writeShort(id);
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        /**
         * A status frame has command 0 and no length field: after the id come the 4-byte code and
         * any extra ints, each 4 bytes.
         */
        synchronized void status(int id, int code, int... extra) {
            try {
                out.writeByte(0);
                out.writeShort(id);
                out.writeInt(code);
                for (int value : extra) {
                    out.writeInt(value);
                }
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void reply(int command, int id, String body) {
            send(command, id, body.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void run() {
            try {
                // Frames are read one after another on this thread; end of stream or any
                // IOException closes the client.
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                while (true) {
                    int command = in.readUnsignedByte();
                    int id = in.readUnsignedShort();
                    int length = in.readInt();
                    // The buffer is as large as the length the frame declares.
                    byte[] body = new byte[length];
                    in.readFully(body);
                    String text = new String(body, StandardCharsets.UTF_8);
                    // Logged before handling, so unanswered pings and refused commands also appear
                    // in received.
                    received.add(command + "|" + text);
                    handle(command, id, text);
                }
            } catch (IOException e) {
                close();
            }
        }

        private void handle(int command, int id, String body) {
            // With limit -1, "a\0" gives ["a", ""]; a body with no separator gives one field.
            String[] f = body.split(String.valueOf(SEP), -1);
            // Checked before the lock, so an unanswered ping neither waits for nor holds it.
            if (command == 6 && !answerPings) {
                return;
            }
            synchronized (data) {
                if (command == 2 || command == 32) {
                    // The first field is the email; 2 also compares the password hash in the
                    // second field, while 32 logs in with the email alone.
                    JsonObject found = user(f[0]);
                    if (found == null) {
                        status(id, 3);
                    } else if (command == 2 && !passwordHash(found).equals(f[1])) {
                        status(id, 5);
                    } else {
                        user = found;
                        status(id, 200);
                    }
                    return;
                }
                if (command == 1) {
                    if (user(f[0]) != null) {
                        // An email already registered, in any case, is refused with 4.
                        status(id, 4);
                        return;
                    }
                    JsonObject created = new JsonObject();
                    created.addProperty("email", f[0]);
                    // The hash is stored as sent; later logins compare it through passwordHash.
                    created.addProperty("passwordHash", f[1]);
                    JsonObject profile = new JsonObject();
                    profile.add("dashBoards", new JsonArray());
                    created.add("profile", profile);
                    data.getAsJsonArray("users").add(created);
                    status(id, 200);
                    return;
                }
                if (command == 81) {
                    resetPassword(id, f);
                    return;
                }
                // Before login only a ping is answered with 200; every other command gets 5.
                if (user == null) {
                    status(id, command == 6 ? 200 : 5);
                    return;
                }
                handleUser(command, id, f);
            }
        }

        private void resetPassword(int id, String[] f) {
            if ("start".equals(f[0])) {
                if (user(f[1]) == null) {
                    status(id, 3);
                } else {
                    String code = UUID.randomUUID().toString().substring(0, 8);
                    resetTokens.put(code, f[1]);
                    user(f[1]).addProperty("resetCode", code);
                    status(id, 200);
                }
            } else if ("verify".equals(f[0])) {
                status(id, resetTokens.containsKey(f[1]) ? 200 : 9);
            } else if ("reset".equals(f[0])) {
                String email = resetTokens.remove(f[1]);
                if (email == null) {
                    status(id, 9);
                } else {
                    user(email).addProperty("passwordHash", f[2]);
                    status(id, 200);
                }
            } else {
                status(id, 11);
            }
        }

        private void handleUser(int command, int id, String[] f) {
            JsonArray projects = projects(user);
            // The project id is the digits before the first dash of the first field: "12-3" gives
            // 12; a first field that is empty or starts with something other than a digit gives
            // -1, so project is null.
            int pid = f[0].isEmpty() || !Character.isDigit(f[0].charAt(0)) ? -1 : Integer.parseInt(f[0].split("-")[0]);
            // Only the logged-in user's own projects are searched.
            JsonObject project = pid < 0 ? null : byId(projects, pid);
            switch (command) {
                case 24:
                    // With a project, its JSON alone; otherwise a deep copy of the whole profile,
                    // so adding pinsStorage leaves the stored profile unchanged. The pins of every
                    // device on the server are included, with the separator turned back into '-'.
                    if (project != null) {
                        reply(24, id, project.toString());
                    } else {
                        JsonObject profile = user.getAsJsonObject("profile").deepCopy();
                        JsonObject storage = new JsonObject();
                        for (Map.Entry<String, String> e : pins.entrySet()) {
                            storage.addProperty(e.getKey().replace(SEP, '-'), e.getValue());
                        }
                        profile.add("pinsStorage", storage);
                        reply(24, id, profile.toString());
                    }
                    return;
                case 20:
                    // pid-did \0 <pt>w \0 pin \0 value
                    if (f.length >= 4 && f[1].length() >= 2 && f[1].charAt(1) == 'w') {
                        // a merged write (RGB, joystick) keeps every value, as the HTTP API does
                        pins.put(f[0] + SEP + f[1].charAt(0) + f[2],
                                String.join(String.valueOf(SEP), java.util.Arrays.copyOfRange(f, 3, f.length)));
                    }
                    // Writes that are not of the "w" form are not stored but still get 200.
                    status(id, 200);
                    return;
                case 25:
                    if (project == null) {
                        status(id, 8);
                        return;
                    }
                    // The entries are copied before the loop; a key matches when its target equals
                    // the first field, or when the first field is a bare project id and the key's
                    // target starts with "pid-".
                    for (Map.Entry<String, String> e : new ArrayList<>(pins.entrySet())) {
                        String[] key = e.getKey().split(String.valueOf(SEP));
                        if (key[0].equals(f[0]) || key[0].startsWith(pid + "-") && !f[0].contains("-")) {
                            // One reply per pin, all with the request's id, then the status 200
                            // below ends the answer; key "1-2\0v5" with value "42" gives
                            // "1-2\0vw\05\042".
                            reply(25, id, key[0] + SEP + key[1].charAt(0) + "w" + SEP + key[1].substring(1) + SEP + e.getValue());
                        }
                    }
                    status(id, 200);
                    return;
                case 7:
                case 8:
                    if (project == null) {
                        status(id, 11);
                    } else {
                        // 7 marks the project active, 8 inactive.
                        project.addProperty("isActive", command == 7);
                        status(id, 200);
                    }
                    return;
                case 45:
                    if (project == null) {
                        status(id, 11);
                    } else {
                        reply(45, id, list(project, "devices").toString());
                    }
                    return;
                case 36:
                    // A user without "energy" counts as 0.
                    reply(36, id, String.valueOf(user.has("energy") ? user.get("energy").getAsInt() : 0));
                    return;
                case 37:
                    // Adds the amount in the first field, which may be negative, to the stored
                    // energy.
                    user.addProperty("energy", (user.has("energy") ? user.get("energy").getAsInt() : 0) + Integer.parseInt(f[0]));
                    status(id, 200);
                    return;
                case 21: {
                    // The project is taken from the last field as sent and appended without
                    // checking its id.
                    JsonObject created = JsonParser.parseString(f[f.length - 1]).getAsJsonObject();
                    projects.add(created);
                    reply(21, id, created.toString());
                    return;
                }
                case 22:
                    // Runs when the first field's number names an existing project, or when the
                    // body has one field; the saved JSON replaces the project with its own id and
                    // moves to the end.
                    if (project != null || f.length == 1) {
                        JsonObject saved = JsonParser.parseString(f[0]).getAsJsonObject();
                        replace(projects, saved);
                    }
                    status(id, 200);
                    return;
                case 23:
                    if (project != null) {
                        projects.remove(project);
                    }
                    status(id, 200);
                    return;
                case 38:
                    if (project != null) {
                        // Merges the top-level keys of the second field into the project,
                        // overwriting those already there.
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(f[1]).getAsJsonObject().entrySet()) {
                            project.add(e.getKey(), e.getValue());
                        }
                    }
                    status(id, 200);
                    return;
                case 33:
                case 34:
                    if (project != null) {
                        JsonObject sent = JsonParser.parseString(f[f.length - 1]).getAsJsonObject();
                        JsonObject stored = byId(list(project, "widgets"), sent.get("id").getAsInt());
                        // device tiles come without their templates and tiles (67-69 change those): the stored ones stay
                        for (String kept : new String[]{"templates", "tiles"}) {
                            if (stored != null && stored.has(kept) && !sent.has(kept)) {
                                sent.add(kept, stored.get(kept));
                            }
                        }
                        // Replaces the widget with the same id, or appends it, at the end of the
                        // list.
                        replace(list(project, "widgets"), sent);
                    }
                    status(id, 200);
                    return;
                case 35:
                    if (project != null) {
                        // An unknown widget id finds null, and removing null leaves the list
                        // unchanged.
                        JsonObject widget = byId(list(project, "widgets"), Integer.parseInt(f[1]));
                        list(project, "widgets").remove(widget);
                    }
                    status(id, 200);
                    return;
                case 70: {
                    JsonObject widget = project == null ? null : byId(list(project, "widgets"), Integer.parseInt(f[1]));
                    if (widget == null) {
                        status(id, 11);
                    } else {
                        reply(70, id, widget.toString());
                    }
                    return;
                }
                case 5:
                case 9: {
                    // Both commands give the device a new 32-hex-digit token (a random UUID
                    // without dashes), replacing the old one, and reply with it.
                    JsonObject device = project == null ? null : byId(list(project, "devices"), Integer.parseInt(f[1]));
                    if (device == null) {
                        status(id, 11);
                    } else {
                        device.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                        reply(command, id, device.get("token").getAsString());
                    }
                    return;
                }
                case 74: {
                    // pid \0 the device the app is about to provision (name, board, ...)
                    JsonObject device = f.length > 1 ? JsonParser.parseString(f[1]).getAsJsonObject() : new JsonObject();
                    // The server always sets id, token and status itself; the device is stored
                    // only when the project exists but is returned either way.
                    device.addProperty("id", newId());
                    if (!device.has("name")) {
                        device.addProperty("name", "New device");
                    }
                    device.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                    device.addProperty("status", "OFFLINE");
                    if (project != null) {
                        list(project, "devices").add(device);
                    }
                    reply(74, id, device.toString());
                    return;
                }
                case 43: {
                    // pid \0 device JSON: the app's edits; token and status stay the server's
                    JsonObject sent = JsonParser.parseString(f[1]).getAsJsonObject();
                    JsonObject device = project == null ? null : byId(list(project, "devices"), sent.get("id").getAsInt());
                    if (device == null) {
                        status(id, 11);
                    } else {
                        // Keys the app sends overwrite the stored ones, and keys it leaves out
                        // keep their stored values.
                        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
                            if (!e.getKey().equals("token") && !e.getKey().equals("status")) {
                                device.add(e.getKey(), e.getValue());
                            }
                        }
                        reply(43, id, device.toString());
                    }
                    return;
                }
                case 42:
                case 50: {
                    // The device id is the second field, or the first when there is only one; the
                    // last of the user's projects holding that id wins.
                    int did = Integer.parseInt(f[f.length > 1 ? 1 : 0]);
                    JsonObject device = null;
                    for (JsonElement p : projects) {
                        JsonObject d = byId(list(p.getAsJsonObject(), "devices"), did);
                        device = d == null ? device : d;
                    }
                    if (device == null) {
                        status(id, 11);
                    } else {
                        reply(command, id, device.toString());
                    }
                    return;
                }
                case 44:
                    if (project != null) {
                        list(project, "devices").remove(byId(list(project, "devices"), Integer.parseInt(f[1])));
                    }
                    status(id, 200);
                    return;
                case 11: {
                    // did \0 one meta field or an array of them
                    JsonElement sent = JsonParser.parseString(f[1]);
                    // A single field is wrapped into an array; each field needs an "id", by which
                    // it replaces or joins the device's metaFields.
                    JsonArray fields = sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray();
                    if (!sent.isJsonArray()) {
                        fields.add(sent);
                    }
                    boolean found = false;
                    // Every device with that id in the user's projects gets the fields; 11 only
                    // when none is found.
                    for (JsonElement p : projects) {
                        JsonObject device = byId(list(p.getAsJsonObject(), "devices"), Integer.parseInt(f[0]));
                        if (device != null) {
                            found = true;
                            fields.forEach(field -> replace(list(device, "metaFields"), field.getAsJsonObject()));
                        }
                    }
                    status(id, found ? 200 : 11);
                    return;
                }
                case 130: {
                    // devices the meta field may refer to: every device of the user
                    JsonArray devices = new JsonArray();
                    for (JsonElement p : projects) {
                        list(p.getAsJsonObject(), "devices").forEach(devices::add);
                    }
                    reply(130, id, devices.toString());
                    return;
                }
                case 30:
                case 31:
                    if (project == null) {
                        status(id, 11);
                    } else {
                        // 30 keeps an existing token and makes one only when there is none; 31
                        // always makes a new one.
                        if (command == 31 || !project.has("sharedToken")) {
                            project.addProperty("sharedToken", UUID.randomUUID().toString().replace("-", ""));
                        }
                        reply(command, id, project.get("sharedToken").getAsString());
                    }
                    return;
                case 62:
                    if (project == null) {
                        status(id, 11);
                    } else {
                        // The same code cloneCode makes: project 7 gets "clone7".
                        String code = "clone" + pid;
                        project.addProperty("cloneCode", code);
                        reply(62, id, code);
                    }
                    return;
                case 58:
                case 63: {
                    JsonObject found = null;
                    // Searches every user's projects; the last project whose sharedToken (58) or
                    // cloneCode (63) equals the first field wins.
                    for (JsonElement u : data.getAsJsonArray("users")) {
                        for (JsonElement p : projects(u.getAsJsonObject())) {
                            JsonElement code = p.getAsJsonObject().get(command == 58 ? "sharedToken" : "cloneCode");
                            if (code != null && code.getAsString().equals(f[0])) {
                                found = p.getAsJsonObject();
                            }
                        }
                    }
                    if (found == null) {
                        status(id, 9);
                    } else {
                        JsonObject copy = found.deepCopy();
                        // 58 returns the copy as it is; 63 gives the copy a new id, makes it
                        // inactive and adds it to the logged-in user's projects.
                        if (command == 63) {
                            copy.addProperty("id", newId());
                            copy.addProperty("isActive", false);
                            projects.add(copy);
                        }
                        reply(command, id, copy.toString());
                    }
                    return;
                }
                case 46:
                case 47: {
                    JsonObject tag = JsonParser.parseString(f[1]).getAsJsonObject();
                    // 46 gives the tag a new id; 47 keeps the id the app sent, so it replaces the
                    // stored tag.
                    if (command == 46) {
                        tag.addProperty("id", newId());
                    }
                    if (project != null) {
                        replace(list(project, "tags"), tag);
                    }
                    reply(command, id, tag.toString());
                    return;
                }
                case 48:
                    if (project != null) {
                        list(project, "tags").remove(byId(list(project, "tags"), Integer.parseInt(f[1])));
                    }
                    status(id, 200);
                    return;
                case 49:
                    reply(49, id, project == null ? "[]" : list(project, "tags").toString());
                    return;
                case 39: {
                    // The offer is taken before the project check, so a request with an unknown
                    // project still uses it up.
                    String name = offeredDevices.remove(f[1]);
                    if (project == null || name == null) {
                        status(id, 9);
                    } else {
                        JsonObject device = new JsonObject();
                        device.addProperty("id", newId());
                        device.addProperty("name", name);
                        // The scanned token becomes the device's token, so the HTTP pin API can
                        // find the device by it.
                        device.addProperty("token", f[1]);
                        device.addProperty("status", "ONLINE");
                        list(project, "devices").add(device);
                        status(id, 200);
                    }
                    return;
                }
                case 77:
                case 78:
                    report(command, id, project, f);
                    return;
                case 79:
                    reports(project).remove(byId(reports(project), Integer.parseInt(f[1])));
                    status(id, 200);
                    return;
                case 80: {
                    // Running a report stamps the time and records OK or NO_DATA from hasPoints,
                    // then returns the report.
                    JsonObject report = byId(reports(project), Integer.parseInt(f[1]));
                    if (report == null) {
                        status(id, 11);
                    } else {
                        report.addProperty("lastReportAt", System.currentTimeMillis());
                        report.addProperty("lastRunResult", hasPoints(project, report) ? "OK" : "NO_DATA");
                        reply(80, id, report.toString());
                    }
                    return;
                }
                case 60:
                    graph(id, project, f);
                    return;
                case 68: {
                    // pid \0 widgetId \0 template without its widgets: the stored template takes the rest
                    JsonObject sent = JsonParser.parseString(f[2]).getAsJsonObject();
                    JsonObject tiles = project == null ? null : byId(list(project, "widgets"), Integer.parseInt(f[1]));
                    JsonObject template = tiles == null ? null : byId(list(tiles, "templates"), sent.get("id").getAsInt());
                    if (template == null) {
                        status(id, 11);
                    } else {
                        sent.entrySet().forEach(e -> template.add(e.getKey(), e.getValue()));
                        status(id, 200);
                    }
                    return;
                }
                case 61:
                    if (project != null) {
                        // Graph points are keyed by the widget id in the second field, compared as
                        // text.
                        list(project, "graphPoints").remove(byKey(list(project, "graphPoints"), f[1]));
                    }
                    status(id, 200);
                    return;
                default:
                    // 6 ping, 26 sharing, 27 push token, 28 export, 66 logout,
                    // 67 and 69 templates, 76 erase: accepted as they come
                    status(id, 200);
            }
        }

        private JsonArray reports(JsonObject project) {
            // The last REPORT widget wins; every widget needs a "type"; with none, a new
            // unattached array is returned, so reports written to it are not kept.
            JsonObject widget = null;
            for (JsonElement w : list(project, "widgets")) {
                if ("REPORT".equals(w.getAsJsonObject().get("type").getAsString())) {
                    widget = w.getAsJsonObject();
                }
            }
            return widget == null ? new JsonArray() : list(widget, "reports");
        }

        private void report(int command, int id, JsonObject project, String[] f) {
            if (project == null) {
                status(id, 11);
                return;
            }
            // The report comes from the last field and replaces the one with its id, or is added.
            JsonObject report = JsonParser.parseString(f[f.length - 1]).getAsJsonObject();
            replace(reports(project), report);
            reply(command, id, report.toString());
        }

        /** Whether a chart's stored stream on a device and pin of the report's sources has points. */
        private boolean hasPoints(JsonObject project, JsonObject report) {
            // Each entry holds "widgetId" and "streams", an array of point arrays whose i-th item
            // belongs to the chart's i-th data stream; empty streams are skipped and point times
            // are not checked.
            for (JsonElement stored : list(project, "graphPoints")) {
                JsonObject chart = byId(list(project, "widgets"), stored.getAsJsonObject().get("widgetId").getAsInt());
                JsonArray streams = stored.getAsJsonObject().getAsJsonArray("streams");
                for (int i = 0; chart != null && i < streams.size(); i++) {
                    if (streams.get(i).getAsJsonArray().size() == 0) {
                        continue;
                    }
                    JsonObject stream = list(chart, "dataStreams").get(i).getAsJsonObject();
                    JsonObject pin = stream.getAsJsonObject("pin");
                    for (JsonElement source : list(report, "reportSources")) {
                        // A stream counts only when its targetId is among the source's deviceIds
                        // and its pin and pin type equal one of the source's asked streams.
                        if (!list(source.getAsJsonObject(), "deviceIds").contains(stream.get("targetId"))) {
                            continue;
                        }
                        for (JsonElement asked : list(source.getAsJsonObject(), "reportDataStreams")) {
                            JsonObject p = asked.getAsJsonObject();
                            if (p.get("pin").equals(pin.get("pin")) && p.get("pinType").equals(pin.get("pinType"))) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        private JsonObject byKey(JsonArray array, String widgetId) {
            for (JsonElement e : array) {
                // Compares as text, so a stored number 5 matches "5".
                if (e.getAsJsonObject().get("widgetId").getAsString().equals(widgetId)) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }

        /**
         * Graph data of the asked period ("1h", "3d_hourly", "live": 60 s) and page (page 1 is the
         * period before): int skip, then per stream int n and n x (double value, long time).
         */
        private void graph(int id, JsonObject project, String[] f) {
            // Fields: project, widget id, period and an optional page, which defaults to 0.
            JsonObject points = project == null ? null : byKey(list(project, "graphPoints"), f[1]);
            long now = System.currentTimeMillis();
            // Only the first two characters are read, a one-digit count and a unit: "3d_hourly"
            // gives 3 x 86,400,000 = 259,200,000 ms.
            long length = f[2].equals("live") ? 60_000 : (f[2].charAt(0) - '0') * PERIOD_UNITS.get(f[2].charAt(1));
            // Page 1 of "1h" sets to = now - 3,600,000, so the window is the hour before the last
            // one.
            long to = now - (f.length > 3 ? Integer.parseInt(f[3]) : 0) * length;
            int found = 0;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream d = new DataOutputStream(bytes)) {
                // The skip count is always 0.
                d.writeInt(0);
                for (JsonElement stream : points == null ? new JsonArray() : points.getAsJsonArray("streams")) {
                    List<double[]> asked = new ArrayList<>();
                    for (JsonElement v : stream.getAsJsonArray()) {
                        long time = v.getAsJsonArray().get(1).getAsLong();
                        // a time below 0 is that many ms before now
                        time = time < 0 ? now + time : time;
                        // The window excludes its start and includes its end: (to - length, to].
                        if (time > to - length && time <= to) {
                            asked.add(new double[]{v.getAsJsonArray().get(0).getAsDouble(), time});
                        }
                    }
                    d.writeInt(asked.size());
                    for (double[] point : asked) {
                        d.writeDouble(point[0]);
                        d.writeLong((long) point[1]);
                    }
                    found += asked.size();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // With no point in any stream, status 17 is sent instead of a frame; send compresses
            // the body of 60.
            if (found == 0) {
                status(id, 17);
            } else {
                send(60, id, bytes.toByteArray());
            }
        }
    }

    // ---- HTTP: the device's access point and the pin API -----------------------------------------

    private void http(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        // Logged before handling; every request, known or not, appears.
        httpReceived.add(exchange.getRequestMethod() + " " + path);
        int code = 200;
        String answer;
        // State is read and changed under the data lock, and the answer is written only after it
        // is released.
        synchronized (data) {
            JsonObject board = data.getAsJsonObject("board");
            if (path.equals("/board_info.json")) {
                answer = board.toString();
            } else if (path.equals("/config")) {
                Map<String, String> params = new ConcurrentHashMap<>();
                // Only values are URL-decoded, not keys; a pair without "=" gets an empty value.
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    params.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
                // An SSID missing from the data's "wifi" list gives 404 with "{}".
                if (!data.getAsJsonArray("wifi").contains(new com.google.gson.JsonPrimitive(params.getOrDefault("ssid", "")))) {
                    code = 404;
                    answer = "{}";
                } else {
                    JsonObject device = deviceByToken(params.getOrDefault("zenbefen", ""));
                    if (device != null) {
                        // The device whose token the query names is marked ONLINE in the stored
                        // JSON; no push tells the app.
                        device.addProperty("status", "ONLINE");
                    }
                    answer = "{}";
                }
            } else if (exchange.getRequestMethod().equals("PUT") && path.matches("/[^/]+/update/[a-zA-Z][0-9]+")) {
                String[] parts = path.split("/");
                JsonObject device = deviceByToken(parts[1]);
                if (device == null) {
                    code = 400;
                    answer = "Invalid token.";
                } else {
                    // The body must be a JSON array; each element is read as text.
                    JsonArray values = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                            StandardCharsets.UTF_8)).getAsJsonArray();
                    List<String> joined = new ArrayList<>();
                    values.forEach(v -> joined.add(v.getAsString()));
                    // push takes the data lock again, which this thread already holds, and stores
                    // the value and sends command 20 to every app: ["1","2"] on v5 stores "1\02".
                    push(device.get("projectId").getAsInt(), device.get("id").getAsInt(),
                            parts[3].charAt(0), Integer.parseInt(parts[3].substring(1)), String.join(String.valueOf(SEP), joined));
                    answer = "";
                }
            } else {
                code = 404;
                answer = "";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // A length of -1 tells HttpExchange there is no body; otherwise the exact length is sent.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        // Closing the body stream ends the exchange.
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
