/*
 * Wraps a JDK HttpServer that is bound at construction to one address, with a single Handler at
 * the root context. start serves requests and registers a shutdown hook that stops the server when
 * the JVM exits. stop removes that hook before stopping, so the hook does not run a second time.
 */
package jp.valrora.httpserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;

/**
 * HTTPサーバ。
 */
public class Server {
    private final Thread shutdownHook = new Thread() {
        @Override
        public void run() {
            httpServer.stop(0);
        }
    };

    private final HttpServer httpServer;

    /**
     * コンストラクタ。
     * 
     * @param address 接続アドレス
     * @throws BindException ポートのバインドに失敗した場合
     */
    public Server(InetSocketAddress address) throws BindException, IOException {
        if (address == null) {
            throw new NullPointerException("address");
        }

        HttpServer httpServer = HttpServer.create();
        // Binding here rather than in start makes a busy port show up as a BindException from the
        // constructor; a backlog of -1 selects the system default.
        httpServer.bind(address, -1);
        httpServer.createContext("/", new Handler());

        this.httpServer = httpServer;
    }

    /**
     * HTTPサーバを起動する。
     */
    public void start() {
        // 現在のアドレスを表示
        InetSocketAddress address = httpServer.getAddress();
        System.out.println(String.format(
            "Server start. [host=%s, port=%s]",
            address.getHostName(),
            address.getPort()));

        // サーバを起動
        httpServer.start();
        // 強制終了時の処理
        Runtime.getRuntime().addShutdownHook(shutdownHook);
    }

    /**
     * バインドされたポート番号を取得する。
     * 
     * @return ポート番号 (0 を指定した場合は選択されたポート)
     */
    public int getPort() {
        // After binding to port 0, this returns the port the system chose.
        return httpServer.getAddress().getPort();
    }

    /**
     * HTTPサーバを停止する。
     */
    public void stop() {
        Runtime.getRuntime().removeShutdownHook(shutdownHook);
        httpServer.stop(0);
        System.out.println("Server stop.");
    }
}
