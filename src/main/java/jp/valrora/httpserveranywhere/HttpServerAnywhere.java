/*
 * Runs the file server as a desktop program. main installs the MIME types; the constructor then
 * starts the server on the given port, asking for another port through a dialog for as long as
 * binding fails. It also adds a tray icon whose menu switches between local-only and all-interface
 * access, or exits. host and port are shared state: the menu listener changes host and restarts,
 * and displayHostAddress builds the URLs to show from host and the running server. Messages go to
 * a tray balloon, or to standard output when there is no icon.
 */
package jp.valrora.httpserveranywhere;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.Inet6Address;
import java.net.InetAddress;

import javax.activation.FileTypeMap;
import javax.activation.MimetypesFileTypeMap;
import javax.imageio.ImageIO;

import jp.valrora.common.CloseUtils;
import jp.valrora.common.ResourceInputStream;
import jp.valrora.common.dialog.Dialog;
import jp.valrora.common.dialog.Validator;
import jp.valrora.common.dialog.Validators;
import jp.valrora.httpserver.Server;

/**
 * HTTPサーバ起動アプリケーション。
 */
public class HttpServerAnywhere {
    /** プログラム名 */
    private static final String PROGRAM_NAME = "HTTP Server Anywhere";

    /** トレイアイコンファイルのパス */
    private static final String ICON_PATH = "META-INF/trayicon.png";

    /** ホスト */
    private Host host = Host.LOOPBACK;

    /** ポート番号 */
    private int port;

    /** サーバ */
    private Server server;

    /** トレイアイコン */
    private TrayIcon icon;

    /**
     * アプリケーションの開始処理。
     * 
     * @param args 引数
     */
    public static void main(String[] args) throws IOException {
        // 引数にポートの指定がある場合は指定されたポートで起動
        int port = args.length < 1 ? 80 : Integer.parseInt(args[0]);

        // MIMEタイプの定義を設定
        init();

        // Construction blocks until a server is bound, and exits instead if the port dialog is
        // cancelled.
        HttpServerAnywhere application = new HttpServerAnywhere(port);

        // アドレスを表示
        application.displayHostAddress();
    }

    /**
     * MIMEタイプの定義を既定のFileTypeMapとして設定する。
     */
    private static void init() throws FileNotFoundException {
        InputStream input = new ResourceInputStream("META-INF/mime.types");
        try {
            FileTypeMap fileTypeMap = new MimetypesFileTypeMap(input);
            // Replaces the process-wide default map, which Response.send reads for every file's
            // Content-Type.
            FileTypeMap.setDefaultFileTypeMap(fileTypeMap);
        } finally {
            CloseUtils.safeClose(input);
        }
    }

    /**
     * コンストラクタ
     * 
     * @param defaultPort ポート番号
     */
    public HttpServerAnywhere(int defaultPort) throws IOException {
        port = defaultPort;
        start();

        if (SystemTray.isSupported()) {
            InputStream input = null;
            try {
                input = new ResourceInputStream(ICON_PATH);
                Image image = ImageIO.read(input);
                TrayIcon icon = new TrayIcon(image, PROGRAM_NAME);
                icon.setPopupMenu(createMenu());
                SystemTray.getSystemTray().add(icon);
                // The field is set only after the icon is added to the tray; if SystemTray is
                // unsupported or add throws AWTException, it stays null and displayMessage falls
                // back to the console.
                this.icon = icon;
            } catch (AWTException e) {
                // 失敗した場合はなにもしない
            } finally {
                CloseUtils.safeClose(input);
            }
        }
    }

    /**
     * HTTPサーバを起動する。
     * 
     * サーバのポートが使用済みの場合は、ポート番号の入力を求める。
     */
    private void start() throws IOException {
        while (true) {
            try {
                // BindException comes from the Server constructor when the port is taken; any
                // other IOException leaves this loop and propagates to the caller.
                server = new Server(host.createAddress(port));
                break;
            } catch (BindException e) {
                Dialog dialog = new Dialog(PROGRAM_NAME);
                String message = String.format(
                    "すでに%s番ポートは使用されています。\nほかのポート番号を指定してください。",
                    port);
                String retryMessage = "ポート番号を指定してください。\n\n有効なポート番号は 0 から 65535 の範囲です。\nポート番号が 0 の場合は、適当なポートが選択されます。";
                // ValidatorsTest expects inclusive bounds, and expects empty, non-numeric and
                // beyond-int text to be rejected; the parseInt below relies on that.
                Validator validator = Validators.createRangeValidator(0, 65535);

                String input = dialog.input(message, retryMessage, validator);

                // ダイアログ上のキャンセル時は処理終了
                if (input == null) {
                    // Cancelling the dialog ends the whole JVM instead of returning to the caller.
                    System.exit(0);
                }

                port = Integer.parseInt(input);
            }
        }

        // Reached only after a successful bind; starting also registers the server's shutdown
        // hook.
        server.start();
    }

    /**
     * 再起動処理。
     * 
     * 現在のサーバを停止し再起動する。
     */
    private void restart() throws IOException {
        if (server != null) {
            server.stop();
        }
        // Cleared before start, so if start throws, no reference to the stopped server is left.
        server = null;
        start();
    }

    /**
     * ホストのアドレスを表示する。
     */
    public void displayHostAddress() {
        try {
            // ポート 0 の場合は選択されたポートを表示する
            int port = server.getPort();
            StringBuilder url = new StringBuilder();
            for (InetAddress address : host.getAddress()) {
                // IPv6アドレスは角括弧で囲み、ゾーンIDの%はエスケープする
                String hostAddress = address.getHostAddress();
                if (address instanceof Inet6Address) {
                    // Example: fe80::1%eth0 becomes [fe80::1%25eth0], which forms a valid URL
                    // host.
                    hostAddress = "[" + hostAddress.replace("%", "%25") + "]";
                }
                url.append("http://").append(hostAddress).append(port == 80 ? "" : ":" + port)
                    .append("/");
                url.append("\r\n");
            }

            // 末尾の改行を削除
            if (url.length() != 0) {
                // Removes the two characters of the final \r\n; this is why the guard skips an
                // empty list.
                url.deleteCharAt(url.length() - 1).deleteCharAt(url.length() - 1);
            }
            displayMessage(url.toString(), TrayIcon.MessageType.INFO);
        } catch (IOException e) {
            displayMessage("IPアドレスを取得できませんでした。", TrayIcon.MessageType.ERROR);
        }
    }

    /**
     * メッセージの出力。
     * 
     * 環境によりトレイアイコンを含んでいない場合も存在する。
     * 
     * @param message メッセージ
     * @param messageType メッセージ種類
     */
    private void displayMessage(String message, TrayIcon.MessageType messageType) {
        if (icon != null) {
            // The balloon caption is the tooltip, which is the program name set when the icon was
            // created.
            icon.displayMessage(icon.getToolTip(), message, messageType);
        } else {
            System.out.println(String.format("[%s]%s", messageType, message));
        }
    }

    /**
     * メニューの生成。
     */
    private PopupMenu createMenu() {
        // 自分以外からのアクセス許可
        CheckboxMenuItem onGlobal = new CheckboxMenuItem("他のPCからのアクセスを許可する。", false);

        onGlobal.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // The state change selects the Host to bind to; the new host takes effect only
                // through the restart below.
                switch (event.getStateChange()) {
                    case ItemEvent.SELECTED:
                        host = Host.WILD;
                        break;
                    case ItemEvent.DESELECTED:
                        host = Host.LOOPBACK;
                        break;
                    default:
                        throw new Error(new StringBuilder("Unknown state. [param=").append(
                            event.paramString()).append("]").toString());
                }

                try {
                    restart();
                    displayHostAddress();
                } catch (IOException e) {
                    // 失敗した場合は状態を元に戻す
                    CheckboxMenuItem item = (CheckboxMenuItem)event.getSource();
                    // On failure the checkbox is flipped back and host is derived again from it,
                    // so the menu state and host agree once more.
                    item.setState(!item.getState());
                    host = item.getState() ? Host.WILD : Host.LOOPBACK;
                }
            }
        });

        // セパレータ
        MenuItem separator = new MenuItem("-");

        // 終了
        MenuItem exitItem = new MenuItem("終了");
        exitItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Exiting runs the registered shutdown hook, which stops the HTTP server.
                System.exit(0);
            }
        });

        PopupMenu menu = new PopupMenu();
        menu.add(onGlobal);
        menu.add(separator);
        menu.add(exitItem);

        return menu;
    }
}
