/*
 * Opens connections by URL scheme and checks the kind of connection returned for each, then closes
 * it. Socket and file connections go through AppRuntime.display, while resource and url
 * connections go through a freshly made device. Each test first builds and sets up the activity.
 */
package org.briviro.plugin.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbero.g4dmjhcn.AppActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppRuntime;
import unnamed.CloseableResource;
import unnamed.FileConnection;
import unnamed.ResourceConnection;
import unnamed.SocketConnection;
import unnamed.UrlConnection;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    @Before
    public void startApp() {
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void socketConnectionOpensAndCloses() throws Exception {
        // Port 0 picks a free loopback port with a backlog of 1, and the timeout keeps accept from
        // blocking forever if no connection arrives.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        try {
            CloseableResource connection = AppRuntime.display.openConnection(
                    "socket://127.0.0.1:" + server.getLocalPort(), 3, false);
            assertTrue(connection instanceof SocketConnection);
            // Returns the server end of the socket the connection opened.
            Socket accepted = server.accept();
            connection.close();
            // A read of -1 means the server end saw end of stream, showing that close shut the
            // client socket.
            assertEquals(-1, accepted.getInputStream().read());
        } finally {
            server.close();
        }
    }

    @Test
    public void fileResourceAndUrlConnectionsOpenAndClose() throws Exception {
        File file = File.createTempFile("connection", null);
        CloseableResource connection = AppRuntime.display.openConnection("file://" + file.getPath(), 1, false);
        assertTrue(connection instanceof FileConnection);
        connection.close();

        // Resource and url connections are opened on a newly made device rather than on the app's
        // display.
        MIDPDevice softbank = new JSCLMEXADevice();
        connection = softbank.openConnection("resource:/midlet.jad", 1, false);
        assertTrue(connection instanceof ResourceConnection);
        connection.close();
        connection = softbank.openConnection("url://example.com/", 1, false);
        assertTrue(connection instanceof UrlConnection);
        connection.close();
        file.delete();
    }
}
