/*
 * Starts the application on port 0 with AWT headless, captures what displayHostAddress prints, and
 * opens the printed URL to check that a server answers there.
 */
package jp.valrora.httpserveranywhere;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Assert;
import org.junit.Test;

public class HttpServerAnywhereTest {
    /**
     * ポート 0 で起動した場合に、表示されたアドレスへ接続できること。
     */
    @Test
    public void testDisplayHostAddress() throws IOException {
        // Without a tray the address goes to standard output.
        System.setProperty("java.awt.headless", "true");
        HttpServerAnywhere application = new HttpServerAnywhere(0);

        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes the printed line reach the buffer before System.out is restored.
        System.setOut(new PrintStream(buffer, true));
        try {
            application.displayHostAddress();
        } finally {
            // Restored in finally so a failing call cannot leave later tests writing into the
            // buffer.
            System.setOut(out);
        }

        // trim drops the trailing line separator, so the text after the prefix is a usable URL.
        String message = buffer.toString().trim();
        Assert.assertTrue(message, message.startsWith("[INFO]http://"));
        HttpURLConnection con = (HttpURLConnection)new URL(message.substring("[INFO]".length()))
            .openConnection();
        // Any positive status code shows that something answered at the printed address, whatever
        // the page was.
        Assert.assertTrue(message, con.getResponseCode() > 0);
    }
}
