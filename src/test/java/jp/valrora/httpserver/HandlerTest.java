/*
 * Starts a real Server on a free local port over a temporary root folder, then checks what it
 * returns over HTTP. before() installs the MIME map, points user.dir at the folder and starts the
 * server, and after() stops it and restores user.dir. The tests check the status code, content
 * type and body for files and folder index pages, HTML escaping on 404 pages, and that a request
 * cannot reach a sibling folder.
 */
package jp.valrora.httpserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;

import javax.activation.FileTypeMap;
import javax.activation.MimetypesFileTypeMap;

import jp.valrora.common.ResourceInputStream;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HandlerTest {
    /**
     * JUnit creates a fresh temporary folder for each test and deletes it afterwards, so files
     * written by one test never reach another.
     */
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    /** 公開するフォルダ */
    private File root;

    /**
     * Holds the original user.dir so after() can restore it and later tests in the same JVM see
     * the real value.
     */
    private String userDir;

    private Server server;

    @Before
    public void before() throws IOException {
        // The program sets the project's MIME table as the default map before serving.
        FileTypeMap.setDefaultFileTypeMap(new MimetypesFileTypeMap(new ResourceInputStream(
            "META-INF/mime.types")));
        root = temporaryFolder.newFolder("root");
        // Handler serves user.dir as read when the server is constructed.
        userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", root.getPath());
        // Port 0 lets the system pick a free port; get() reads the real one back through
        // getPort().
        server = new Server(new InetSocketAddress("localhost", 0));
        server.start();
    }

    @After
    public void after() {
        server.stop();
        // Restored after stop so the process-wide property never keeps pointing at the deleted
        // temporary folder.
        System.setProperty("user.dir", userDir);
    }

    /**
     * ファイルとフォルダのindex.htmlが送信されること。
     */
    @Test
    public void testSend() throws IOException {
        write(new File(root, "a.json"), "{\"a\": 1}");
        new File(root, "dir").mkdir();
        write(new File(root, "dir/index.html"), "<p>index</p>");

        HttpURLConnection con = get("/a.json");
        Assert.assertEquals(200, con.getResponseCode());
        Assert.assertEquals("application/json", con.getContentType());
        Assert.assertEquals("{\"a\": 1}", read(con.getInputStream()));

        con = get("/dir/");
        Assert.assertEquals(200, con.getResponseCode());
        Assert.assertEquals("text/html", con.getContentType());
        Assert.assertEquals("<p>index</p>", read(con.getInputStream()));
    }

    /**
     * 存在しないファイルは404となり、エスケープされたパスがページに含まれること。
     */
    @Test
    public void testNotFound() throws IOException {
        // %3C and %3E encode < and >, so the requested name is <b>.txt, and the page must show it
        // only in escaped form.
        HttpURLConnection con = get("/%3Cb%3E.txt");
        Assert.assertEquals(404, con.getResponseCode());
        String page = read(con.getErrorStream());
        Assert.assertTrue(page, page.contains("&lt;b&gt;.txt"));
        Assert.assertFalse(page, page.contains("<b>"));
    }

    /**
     * 名前の先頭だけが一致する隣のフォルダへは抜けられないこと。
     */
    @Test
    public void testOutside() throws IOException {
        // "rootx" starts with the same characters as "root", so a path check that only compares
        // string prefixes would treat it as inside the served folder.
        File sibling = temporaryFolder.newFolder("rootx");
        write(new File(sibling, "a.txt"), "secret");

        // The path climbs out of root into the sibling folder, and the test expects a 404 whose
        // page does not include the file's contents.
        HttpURLConnection con = get("/../rootx/a.txt");
        Assert.assertEquals(404, con.getResponseCode());
        Assert.assertFalse(read(con.getErrorStream()).contains("secret"));
    }

    private HttpURLConnection get(String path) throws IOException {
        // openConnection does not send anything; the request is made when the test first reads the
        // response code or a stream.
        return (HttpURLConnection)new URL("http://localhost:" + server.getPort() + path)
            .openConnection();
    }

    private static void write(File file, String text) throws IOException {
        Writer writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    private static String read(InputStream input) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream;
        // an empty body gives "".
        Scanner scanner = new Scanner(input, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
