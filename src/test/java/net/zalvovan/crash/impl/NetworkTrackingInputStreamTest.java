package net.zalvovan.crash.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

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
        String response = "HTTP/1.1 404 Not Found\r\nContent-Length: 5\r\n\r\nhello";
        NetworkTransaction transaction = read(response);

        assertTrue(transaction.isCompleted());
        assertEquals(404, transaction.getStatusCode());
        assertEquals(response.length(), transaction.getBytesReceived());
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
