/* Stand-in for the cloud directory server and its relay, which the app reaches at the address and port of its
 * Options screen (OPTION_ADDRESS / OPTION_PORT; client side: the app's cloud/ServerManager). It knows one device,
 * the access-control stand-in (AcsServer), by the device number, device id, MAC address and model it is given;
 * the device's private and public (upnp) address are both 127.0.0.1 and the AcsServer's port.
 *
 * ---- Protocol ----
 * One request per TCP connection: one text line "Command?Name=Value&..." ending in "\n" (the app sends an extra
 * empty line after it: dropped here, or on a relay link passed on to the device, which ignores it), answered by one
 * line ending in "\n". The app reads that "\n" as "\0" into the last value, so every reply here ends in a number.
 *   GetDeviceInfo?DeviceNo=n, ?DeviceId=s or ?MacAddr=s (id and MAC without regard to case)
 *     -> GetDeviceInfoResponse?Result=0&DeviceId=s&ModelName=s&MacAddr=s&PrivateAddr=a&PrivatePort=p&UpnpAddr=a
 *        &UpnpPort=p&DeviceNo=n ; Result=1 when no device matches
 *   LinkDevice?DeviceNo=n&LinkType=t  (t: 2 relay, 3 public, 4 private)
 *     -> LinkDeviceResponse?Result=0&DeviceNo=n&LinkType=t&LinkAddr=a&LinkPort=p&RelayKey=k ; for t=2 the address is
 *        this server's (the relay) and k a new key, else the device's own and k=0; Result=1 for an unknown device
 *   RelayDevice?RelayType=1&RelayKey=k  (type 1: the app's side of a relay link, with a key LinkDevice gave)
 *     -> RelayDeviceResponse?Result=0, after which this connection is joined byte for byte to a new connection to
 *        the device until either side closes; Result=1 for another type or an unknown or used key
 *   anything else -> <Command>Response?Result=1
 *
 * Run: java stubs.CloudServer [port=9500] [device port=9001] ; prints "ready <port>".
 */
package stubs;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CountDownLatch;

public class CloudServer {
    private final int devicePort, deviceNo;
    private final String deviceId, mac, model;
    private final Set<Integer> relayKeys = new HashSet<>();
    private final List<String> requests = new ArrayList<>();
    private final Random random = new Random();
    private ServerSocket listener;

    public CloudServer(int devicePort, int deviceNo, String deviceId, String mac, String model) {
        this.devicePort = devicePort;
        this.deviceNo = deviceNo;
        this.deviceId = deviceId;
        this.mac = mac;
        this.model = model;
    }

    public CloudServer start(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket s = listener.accept();
                    daemon(() -> serve(s));
                } catch (IOException e) { /* closed by stop() */ }
            }
        });
        return this;
    }

    public int getPort() { return listener.getLocalPort(); }

    public void stop() {
        try { listener.close(); } catch (IOException ignored) { }
    }

    /** The commands answered so far, in order. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    public static void main(String[] args) throws Exception {
        CloudServer server = new CloudServer(args.length > 1 ? Integer.parseInt(args[1]) : 9001, 1001,
                "00112233-44556677-8899AABB-CCDDEEFF", "00:1A:2B:3C:4D:5E", "ACS-1000");
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 9500);
        System.out.println("ready " + server.getPort());
        new CountDownLatch(1).await();
    }

    private void serve(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c; (c = in.read()) != -1 && c != '\n'; ) line.write(c);
            String request = line.toString(StandardCharsets.UTF_8);
            int q = request.indexOf('?');
            String cmd = q < 0 ? request : request.substring(0, q);
            Map<String, String> a = new HashMap<>();
            for (String pair : (q < 0 ? "" : request.substring(q + 1)).split("&")) {
                int e = pair.indexOf('=');
                if (e > 0) a.put(pair.substring(0, e), pair.substring(e + 1));
            }
            String reply = cmd + "Response?Result=" + answer(cmd, a);
            s.getOutputStream().write((reply + "\n").getBytes(StandardCharsets.UTF_8));
            if (cmd.equals("RelayDevice") && reply.endsWith("Result=0")) {
                try (Socket device = new Socket(InetAddress.getLoopbackAddress(), devicePort)) {
                    daemon(() -> pipe(device, s));
                    pipe(s, device);
                }
            } else {  // read what is left (the empty line) until the app closes, so closing sends no reset
                s.shutdownOutput();
                in.transferTo(OutputStream.nullOutputStream());
            }
        } catch (IOException e) { /* app gone or server stopped */ }
    }

    /** The reply's fields from Result on: "0&..." when done, "1" when refused. */
    private synchronized String answer(String cmd, Map<String, String> a) {
        requests.add(cmd);
        boolean known = String.valueOf(deviceNo).equals(a.get("DeviceNo"));
        switch (cmd) {
            case "GetDeviceInfo":
                if (!known && !deviceId.equalsIgnoreCase(a.get("DeviceId")) && !mac.equalsIgnoreCase(a.get("MacAddr")))
                    return "1";
                return "0&DeviceId=" + deviceId + "&ModelName=" + model + "&MacAddr=" + mac + "&PrivateAddr=127.0.0.1&PrivatePort="
                        + devicePort + "&UpnpAddr=127.0.0.1&UpnpPort=" + devicePort + "&DeviceNo=" + deviceNo;
            case "LinkDevice":
                if (!known)
                    return "1";
                boolean relay = "2".equals(a.get("LinkType"));
                int key = relay ? 1 + random.nextInt(Integer.MAX_VALUE - 1) : 0;
                if (relay) relayKeys.add(key);
                return "0&DeviceNo=" + deviceNo + "&LinkType=" + a.get("LinkType") + "&LinkAddr=127.0.0.1&LinkPort="
                        + (relay ? getPort() : devicePort) + "&RelayKey=" + key;
            case "RelayDevice":
                try {
                    return "1".equals(a.get("RelayType")) && relayKeys.remove(Integer.parseInt(a.get("RelayKey"))) ? "0" : "1";
                } catch (NumberFormatException e) {
                    return "1";
                }
            default:
                return "1";
        }
    }

    /** Copies until either side closes, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) { /* one side closed */ }
        try { from.close(); to.close(); } catch (IOException ignored) { }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "cloud");
        t.setDaemon(true);
        t.start();
    }
}
