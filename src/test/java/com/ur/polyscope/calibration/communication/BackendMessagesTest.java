package com.ur.polyscope.calibration.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.ur.polyscope.calibration.HostFixture;
import com.ur.polyscope.calibration.MainCalibration;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A loopback server in the backend's place writes packets in CalibCommProtocol's framing to the module's socket. */
public class BackendMessagesTest {
    private Injector injector;
    private ServerSocket server;
    private Socket connection;
    private DataOutputStream out;
    private DataInputStream in;

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket();
        // Reuse lets the fixed port be bound again right after the previous test closed it, while
        // the old socket may still linger in TIME_WAIT.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 29998));
        // accept gives up after ten seconds instead of blocking forever if the module never
        // connects.
        server.setSoTimeout(10000);
        injector = HostFixture.start();
        injector.getInstance(MainCalibration.class).getSocket().start();
        connection = server.accept();
        connection.setSoTimeout(10000);
        out = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
        in = new DataInputStream(connection.getInputStream());
        // The log is cleared once the connection is up, so the assertions see only lines caused by
        // the packets the tests send.
        HostFixture.clearLog();
    }

    @After
    public void tearDown() throws IOException {
        HostFixture.stop(injector);
        connection.close();
        server.close();
    }

    @Test
    public void textMessagesAreLoggedAndUnknownPacketIsDrained() throws Exception {
        send(3, "backend status", "discarded");
        send(1, "backend error");
        send(2, "backend warning");

        assertTrue(HostFixture.waitFor(() -> HostFixture.log().contains("receiveWarningMessage: backend warning")));
        assertTrue(HostFixture.log().contains("INFO receiveStatusMessage: backend status"));
        assertTrue(HostFixture.log().contains("ERROR ReceiveErrorMessage: backend error"));

        // Type 4711 carries a string and an int field that nothing reads; the later warning is
        // logged only if those trailing bytes were dropped rather than taken as the start of the
        // next packet.
        send(4711, "payload nobody knows", 99);
        assertTrue(HostFixture.waitFor(() -> HostFixture.log().contains("unexpected packet type: 4711")));
        Thread.sleep(300); // the module drains what has arrived; the next packet comes after that
        send(2, "after the unknown one");

        assertTrue(HostFixture.waitFor(() -> HostFixture.log().contains("receiveWarningMessage: after the unknown one")));
    }

    @Test
    public void messagePopupShowsDialogAndConfirmationAnswersGoBackWithTheirId() throws Exception {
        // The first int picks the dialog: 1 gives one with an OK button, 2 one with Proceed and
        // Abort; then come the id, the title and the text.
        send(1283, 1, 5, "Backend note", "Robots are ready");
        HostFixture.press(HostFixture.dialog("Backend note"), "OK");

        send(1283, 2, 41, "Close chain", "Proceed to close the chain?");
        HostFixture.press(HostFixture.dialog("Close chain"), "Proceed");
        // Proceed must answer 1 and Abort 2, each paired with the id its packet carried (41 and
        // 42).
        assertAnswer(41, 1);

        send(1283, 2, 42, "Close chain again", "Proceed?");
        HostFixture.press(HostFixture.dialog("Close chain again"), "Abort");
        assertAnswer(42, 2);
    }

    /** A packet: its type, then ints as (4, value) and strings as (length, bytes). */
    private void send(int type, Object... fields) throws IOException {
        // The type gets the same length-4 frame as an int field, so for example send(2, "hi")
        // writes 4, 2, then 2 followed by the two bytes of "hi".
        out.writeInt(4);
        out.writeInt(type);
        for (Object field : fields) {
            if (field instanceof Integer) {
                out.writeInt(4);
                out.writeInt((Integer) field);
            } else {
                // With US-ASCII one byte stands for each character, so the length prefix equals
                // the string's length; characters outside ASCII would be replaced.
                byte[] bytes = ((String) field).getBytes(StandardCharsets.US_ASCII);
                out.writeInt(bytes.length);
                out.write(bytes);
            }
        }
        // The stream is buffered, so without the flush the packet could stay in memory and never
        // reach the module.
        out.flush();
    }

    private void assertAnswer(int id, int answer) throws IOException {
        // The reply frames type 1299, the id and the answer as ints, each after a length of 4,
        // read back in that order.
        int[] expected = {4, 1299, 4, id, 4, answer};
        for (int value : expected) {
            assertEquals(value, in.readInt());
        }
    }
}
