/*
 * Exercises Server against the real localhost port 80. Each test starts a fresh server in before
 * and stops it in after, so the port must be free and bindable when the suite runs.
 */
package jp.valrora.httpserver;

import java.io.IOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerTest {
    /** サーバ */
    private Server server;

    @Before
    public void before() throws IOException {
        Server server = new Server(new InetSocketAddress(Inet4Address.getByName("localhost"), 80));
        server.start();
        this.server = server;
    }

    @After
    public void after() throws IOException {
        server.stop();
    }

    /**
     * 正しくサーバが起動すること。
     */
    @Test
    public void testStart() throws IOException {
        // localhostと通信を行うが、ResponseCodeが取得できるかどうかしか調べない
        HttpURLConnection con = (HttpURLConnection)new URL("http://localhost/").openConnection();
        con.setReadTimeout(100);
        // Any HTTP status passes; the test fails only if connecting or reading within 100 ms
        // throws.
        con.getResponseCode();
    }

    /**
     * 正しくサーバが停止すること。
     */
    @Test(expected = IOException.class)
    public void testStop() throws IOException {
        server.stop();

        HttpURLConnection con = (HttpURLConnection)new URL("http://localhost/").openConnection();
        // Once the server is stopped, nothing listens on port 80, so connect is expected to throw
        // an IOException.
        con.connect();
    }

    /**
     * 使用ポートがすでに使用されている場合に例外がスローされること。
     */
    @Test(expected = BindException.class)
    public void testBindError() throws IOException {
        // The server started in before still holds port 80, so this second bind must fail.
        new Server(new InetSocketAddress(Inet4Address.getByName("localhost"), 80));
    }
}
