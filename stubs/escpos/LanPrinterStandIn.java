package escpos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Stand-in for a LAN receipt printer (not the maker's code): a TCP listener on this machine that keeps
 * every byte a client sends it, as an ESC/POS printer on port 9100 would print them. Tests point a
 * printer slot's IP at 127.0.0.1 and read back what was "printed".
 */
public class LanPrinterStandIn implements AutoCloseable {
    private final ServerSocket mServer;
    private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();
    private int mConnections;

    public LanPrinterStandIn(int port) throws IOException {
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this::acceptLoop, "lan-printer-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        while (!mServer.isClosed()) {
            try (Socket client = mServer.accept(); InputStream in = client.getInputStream()) {
                synchronized (this) {
                    mConnections++;
                }
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    synchronized (this) {
                        mReceived.write(buffer, 0, n);
                        notifyAll();
                    }
                }
            } catch (IOException e) {
                // closed or reset by the client: wait for the next connection
            }
        }
    }

    /** Everything received so far. */
    public synchronized byte[] received() {
        return mReceived.toByteArray();
    }

    /** Everything received so far, decoded with the given charset (control bytes left in). */
    public String receivedText(Charset charset) {
        return new String(received(), charset);
    }

    public synchronized int connections() {
        return mConnections;
    }

    /** Waits until at least count bytes have arrived or the time is up; returns what has arrived. */
    public synchronized byte[] awaitBytes(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (mReceived.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return mReceived.toByteArray();
    }

    @Override
    public void close() throws IOException {
        mServer.close();
    }
}
