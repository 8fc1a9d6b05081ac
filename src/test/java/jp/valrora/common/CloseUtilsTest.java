/*
 * Checks CloseUtils.safeClose with two closeables: one that records the call, proving close ran,
 * and one whose close throws IOException, which must not propagate.
 */
package jp.valrora.common;

import java.io.Closeable;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class CloseUtilsTest {

    @Test
    public void testSafeClose() {
        // 正常にクローズできること
        CloseableTest closeable = new CloseableTest();

        CloseUtils.safeClose(closeable);

        Assert.assertTrue(closeable.isClosed());

        // クローズ時に例外が発生した場合でも例外が発行されないこと
        Closeable failingCloseable = new Closeable() {
            @Override
            public void close() throws IOException {
                throw new IOException("CLOSE FAILED.");
            }
        };

        // Catching Exception means any checked or unchecked exception escaping safeClose fails the
        // test, with its text in the message; an Error would still propagate uncaught.
        try {
            CloseUtils.safeClose(failingCloseable);
        } catch (Exception e) {
            Assert.fail(new StringBuilder("Exception. [e=").append(
                e.toString()).append("]").toString());
        }
    }

    /**
     * Records whether close was called, so the test can check it without real I/O.
     */
    private class CloseableTest implements Closeable {
        /**
         * Starts false, so a true result can only come from close having run.
         */
        private boolean closed = false;

        @Override
        public void close() throws IOException {
            closed = true;
        }

        public boolean isClosed() {
            return closed;
        }
    }
}
