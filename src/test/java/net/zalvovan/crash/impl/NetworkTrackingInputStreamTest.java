package net.zalvovan.crash.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvovan.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class NetworkTrackingInputStreamTest {
    private final long thread = Thread.currentThread().getId();

    @After
    public void tearDown() {
        TransactionManager.getInstance().removeTransaction(thread);
    }

    private NetworkTransaction read(String response) throws Exception {
        NetworkTransaction transaction = TransactionManager.getInstance().startTransaction(thread);
        InputStream in = new NetworkTrackingInputStream(new ByteArrayInputStream(response.getBytes("UTF-8")), true);
        in.read(new byte[1024]);
        return transaction;
    }

    @Test
    public void responseCompletesItsTransactionWithStatusAndBytes() throws Exception {
        SdkTestSupport.launch();
        URL url = new URL(SdkTestSupport.server().getUrl() + "/crash/privacy");
        try (Socket socket = new Socket(url.getHost(), url.getPort())) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(("GET " + url.getPath() + " HTTP/1.1\r\nHost: " + url.getHost() + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            NetworkTransaction transaction = TransactionManager.getInstance().startTransaction(thread);
            InputStream in = new NetworkTrackingInputStream(socket.getInputStream());
            int total = 0;
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) > 0; )
                total += read;

            assertTrue(transaction.isCompleted());
            assertEquals(200, transaction.getStatusCode());
            assertEquals(total, transaction.getBytesReceived());
        }
    }

    @Test
    public void chunkedResponseCompletesOnTheLastChunk() throws Exception {
        assertTrue(read("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n0\r\n\r\n").isCompleted());
    }

    @Test
    public void streamThatIsNotHttpStopsTracking() throws Exception {
        assertFalse(read("SSH-2.0-OpenSSH\r\n").isCompleted());
        assertNull(TransactionManager.getInstance().getTransaction(thread));
    }
}
