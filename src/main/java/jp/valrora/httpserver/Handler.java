/*
 * Serves files from the process working directory for each HTTP request. The request path is
 * resolved against that directory and kept inside it by comparing canonical paths. A file is sent
 * whole, a directory is answered by its index file, and anything else gets the 404 page. Request
 * bodies are read and thrown away, and all output goes through Response.
 */
package jp.valrora.httpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * ハンドラ。
 */
public class Handler implements HttpHandler {
    private static final List<String> INDEX_FILE_LIST = Arrays.asList(
        "index.html", "index.htm");

    /** カレントパス */
    private final File currentPath;

    /** カレントパスのcanonicalPath */
    private final String currentCanonicalPath;

    /**
     * コンストラクタ。
     */
    public Handler() throws IOException {
        // The root is fixed at construction from user.dir; its canonical form is computed once and
        // reused by valid for every request.
        currentPath = new File(System.getProperty("user.dir"));
        currentCanonicalPath = currentPath.getCanonicalPath();
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println(path);

        // オブジェクト取得
        File file = new File(currentPath, path);

        // リクエストの読み飛ばし
        InputStream requestBody = exchange.getRequestBody();
        // The body is drained before responding, so the exchange's input is fully consumed.
        while (requestBody.read() != -1) {
            // 読み取った内容は捨てる
        }
        requestBody.close();

        // レスポンスクラスを生成
        Response response = new Response(exchange);
        // valid runs last, only for existing non-hidden files; a path like /../secret resolves
        // outside the root and gets a 404.
        if (!file.exists() || file.isHidden() || !valid(file)) {
            // 存在しない場合は404
            response.sendNotFound();
        } else if (file.isFile()) {
            // ファイルはそのまま送信
            response.send(file);
        } else if (file.isDirectory()) {
            // 最初に見つかったindexsファイルを送信
            File[] index = getIndexFile(file);
            if (index.length > 0) {
                // File.listFiles gives no guaranteed order, so when both index.html and index.htm
                // exist, either may be sent.
                response.send(index[0]);
            } else {
                response.sendNotFound();
            }
        }

        // リソースの解放
        exchange.getResponseBody().close();
    }

    /**
     * 引数で指定されたディレクトリ内からindexs候補となるファイルを取得する。
     * 
     * @param dir ディレクトリ
     * @return ファイル
     */
    private File[] getIndexFile(File dir) {
        assert dir.isDirectory();

        return dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return INDEX_FILE_LIST.contains(name);
            }
        });
    }

    /**
     * 引数で指定されたファイルがサーバ内のファイルかどうかを調べる。
     * 
     * @param file ファイル
     * @return 有効な場合true
     */
    private boolean valid(File file) throws IOException {
        String canonicalPath = file.getCanonicalPath();
        // 名前の先頭が一致するだけの隣接ディレクトリを除外するため、区切り文字まで比較する
        String prefix = currentCanonicalPath.endsWith(File.separator)
            ? currentCanonicalPath : currentCanonicalPath + File.separator;
        // Example: with root /srv/www, /srv/www and /srv/www/a.html are accepted, but
        // /srv/wwwx/a.html is rejected because it lacks the /srv/www/ prefix.
        return canonicalPath.equals(currentCanonicalPath) || canonicalPath.startsWith(prefix);
    }
}
