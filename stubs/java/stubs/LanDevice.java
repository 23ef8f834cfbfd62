/* Stand-in for a door controller on the local network as the app's LAN search (ScannerLocalDevice)
 * finds it: it listens on UDP port 9701 of 127.0.0.1 and answers a scan that carries its key.
 *
 *   --->  Scan?Key=<key> and a line end (the app writes it as the two characters '\' 'n')
 *   <---  Scan?Result=0&Key=<key>&ModelName=<model>&MacAddr=<mac>&PrivateAddr=<its address>&PrivatePort=<its
 *         access-control port> and "\n", sent to UDP port 9702 of the scanner's address
 * A scan with another key, or anything else, gets no answer.
 */
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

public class LanDevice {
    private final String key, model, mac;
    private final int acsPort;
    private DatagramSocket socket;

    public LanDevice(String key, String model, String mac, int acsPort) {
        this.key = key;
        this.model = model;
        this.mac = mac;
        this.acsPort = acsPort;
    }

    public LanDevice start() throws IOException {
        socket = new DatagramSocket(9701, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "lan-device");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() { socket.close(); }

    private void serve() {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket scan = new DatagramPacket(buf, buf.length);
                socket.receive(scan);
                String line = new String(buf, 0, scan.getLength(), StandardCharsets.US_ASCII).replace("\\n", "\n").strip();
                if (!line.equals("Scan?Key=" + key)) continue;
                byte[] reply = ("Scan?Result=0&Key=" + key + "&ModelName=" + model + "&MacAddr=" + mac + "&PrivateAddr="
                        + socket.getLocalAddress().getHostAddress() + "&PrivatePort=" + acsPort + "\n").getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(reply, reply.length, scan.getAddress(), 9702));
            } catch (IOException e) { /* closed by stop(): the loop condition decides */ }
        }
    }

    /** java stubs.LanDevice [access-control port] [key] */
    public static void main(String[] args) throws Exception {
        new LanDevice(args.length > 1 ? args[1] : "1134567877", "ACS", "00:11:22:33:44:55",
                args.length > 0 ? Integer.parseInt(args[0]) : 9001).start();
        System.out.println("ready 9701");
        new CountDownLatch(1).await();
    }
}
