/*
 * Writes a complete HTTP response onto one exchange. One method sends a file with status 200, a
 * MIME type looked up from the default FileTypeMap and a fixed Content-Length. The other sends a
 * 404 page read from a classpath resource, with the escaped request path filled in. Each method
 * sends the headers first and closes the response body after writing, so only one of them can be
 * used per exchange.
 */
package jp.valrora.httpserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.activation.FileTypeMap;

import jp.valrora.common.CloseUtils;
import jp.valrora.common.ResourceInputStream;

/**
 * レスポンスの送信を行う。
 */
public class Response {

    private static final int HTTP_OK = 200;

    private static final int HTTP_NOT_FOUND = 404;

    private static final String HTTP_RESPONSE_NOT_FOUND = "META-INF/not_found.html";

    /** レスポンスで使用するexchange */
    private final HttpExchange exchange;

    /**
     * コンストラクタ。
     * 
     * @param exchange 交換
     */
    public Response(HttpExchange exchange) {
        if (exchange == null) {
            throw new NullPointerException("exchange");
        }
        this.exchange = exchange;
    }

    /**
     * ファイルを {@link HttpExchange#getResponseBody()} に対し出力する。
     * 
     * @param file ファイル
     * @throws IOException 入出力に関する例外が発生した場合
     * @throws FileNotFoundException ファイルの読み込みに失敗した場合
     */
    public void send(File file) throws IOException, FileNotFoundException {
        Headers headers = exchange.getResponseHeaders();
        // The default map is the one HttpServerAnywhere.init installs from mime.types, if init ran
        // first.
        headers.set("Content-Type", FileTypeMap.getDefaultFileTypeMap().getContentType(file));
        // Passing file.length() fixes the Content-Length, so the copy loop below must write
        // exactly that many bytes.
        exchange.sendResponseHeaders(HTTP_OK, file.length());

        byte[] buf = new byte[8192];

        BufferedInputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(file));
            BufferedOutputStream responseBody = new BufferedOutputStream(exchange.getResponseBody());
            int len;
            while ((len = input.read(buf)) != -1) {
                responseBody.write(buf, 0, len);
            }
            // Closing the buffered wrapper flushes the last partial buffer into the response body
            // and then closes it.
            responseBody.close();
        } finally {
            CloseUtils.safeClose(input);
        }
    }

    /**
     * エラーを {@link HttpExchange#getResponseBody()} に対し出力する。
     * 
     * @throws IOException 入出力に関する例外が発生した場合
     */
    public void sendNotFound() throws IOException {
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", "text/html");
        // A length of 0 tells HttpServer to use chunked encoding, because the page size is unknown
        // until the template is filled in.
        exchange.sendResponseHeaders(HTTP_NOT_FOUND, 0);

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new ResourceInputStream(
                HTTP_RESPONSE_NOT_FOUND)));

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                exchange.getResponseBody()));

            String line;
            while ((line = reader.readLine()) != null) {
                // Every <url /> placeholder on the line gets the escaped path; readLine drops line
                // terminators and none are written back, so the page is sent without line breaks.
                String replaced = line.replace("<url />", escapeHtml(exchange.getRequestURI().getPath()));
                writer.write(replaced);
            }
            writer.close();
        } finally {
            CloseUtils.safeClose(reader);
        }
    }

    /**
     * HTMLに埋め込むため特殊文字をエスケープする。
     * 
     * @param text 文字列
     * @return エスケープ済みの文字列
     */
    private static String escapeHtml(String text) {
        // Example: "<a href='x'>" becomes "&lt;a href=&#39;x&#39;&gt;".
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                // A single left-to-right pass means the entities it emits are never escaped again;
                // for example "a&b" becomes "a&amp;b" exactly once.
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                default:
                    escaped.append(c);
                    break;
            }
        }
        return escaped.toString();
    }
}
