/*
 * Plain stand-in for an Exchange ActiveSync server, which this machine lacks; the start and the tests
 * run it on the loopback address. It answers OPTIONS with the protocol versions it is given and
 * FolderSync in WBXML with the folders added since the request's sync key, under a new sync key; a wrong
 * login or password gets 401. The socket factory given decides between plain HTTP and TLS.
 */
package activesync;

import android.util.Base64;

import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.Tags;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ServerSocketFactory;

public class ActiveSyncServer implements Closeable {
    private final ServerSocket serverSocket;
    private final String credentials;
    private final String versions;
    private final String[] folders;
    private final Set<String> syncKeys = new HashSet<>();

    public ActiveSyncServer(ServerSocketFactory factory, String login, String password, String versions, String... folders) throws IOException {
        serverSocket = factory.createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        credentials = "Basic " + Base64.encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        this.versions = versions;
        this.folders = folders;
        Thread thread = new Thread(this::serve, "ActiveSyncServer");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The server's host and port, as an account's server address.
     */
    public String address() {
        return serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                answer(new BufferedInputStream(socket.getInputStream()), socket.getOutputStream());
            } catch (IOException e) {
                // the connection is dropped; the server goes on until it is closed
            }
        }
    }

    private void answer(InputStream in, OutputStream out) throws IOException {
        String request = readLine(in);
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        String length = headers.get("content-length");
        byte[] body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));

        if (!credentials.equals(headers.get("authorization"))) {
            respond(out, "401 Unauthorized", "", new byte[0]);
        } else if (request.startsWith("OPTIONS ")) {
            respond(out, "200 OK", "MS-ASProtocolVersions: " + versions + "\r\nMS-ASProtocolCommands: FolderSync\r\n", new byte[0]);
        } else if (request.startsWith("POST ") && request.contains("Cmd=FolderSync")) {
            respond(out, "200 OK", "Content-Type: application/vnd.ms-sync.wbxml\r\n", folderSync(syncKey(body)));
        } else {
            respond(out, "404 Not Found", "", new byte[0]);
        }
    }

    /**
     * The folders added since the request's sync key, under a new sync key: every folder for a key that
     * it did not hand out, such as the initial 0, and none for one that it did, as its folders stay.
     */
    private synchronized byte[] folderSync(String requestKey) throws IOException {
        boolean initial = !syncKeys.contains(requestKey);
        String newKey = String.valueOf(syncKeys.size() + 1);
        syncKeys.add(newKey);
        Serializer s = new Serializer();
        s.start(Tags.FOLDER_FOLDER_SYNC)
                .start(Tags.FOLDER_STATUS).text("1").end()
                .start(Tags.FOLDER_SYNC_KEY).text(newKey).end()
                .start(Tags.FOLDER_CHANGES);
        for (int i = 0; initial && i < folders.length; i++) {
            s.start(Tags.FOLDER_ADD)
                    .start(Tags.FOLDER_SERVER_ID).text(String.valueOf(i + 1)).end()
                    .start(Tags.FOLDER_PARENT_ID).text("0").end()
                    .start(Tags.FOLDER_DISPLAY_NAME).text(folders[i]).end()
                    .start(Tags.FOLDER_TYPE).text("12").end()
                    .end();
        }
        s.end().end().done();
        return s.toByteArray();
    }

    /**
     * The inline string of the request's SyncKey tag, which follows the WBXML header and the FolderSync tag.
     */
    private static String syncKey(byte[] body) {
        for (int i = 4; i + 1 < body.length; i++) {
            if (body[i] == (0x40 | (Tags.FOLDER_SYNC_KEY & 0x3f)) && body[i + 1] == 0x03) {
                int end = i + 2;
                while (body[end] != 0) {
                    end++;
                }
                return new String(body, i + 2, end - i - 2, StandardCharsets.UTF_8);
            }
        }
        return "0";
    }

    private static void respond(OutputStream out, String status, String headers, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n" + headers + "\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.US_ASCII);
    }
}
