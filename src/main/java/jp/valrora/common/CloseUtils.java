/*
 * Closes any Closeable and swallows its IOException, so cleanup code can pass a resource that may
 * be null without writing its own try block.
 */
package jp.valrora.common;

import java.io.Closeable;
import java.io.IOException;

/**
 * クローズ処理に関するユーティリティ。
 */
public class CloseUtils {
    private CloseUtils() {
    }

    /**
     * 例外を発行せずにクローズする。
     * 
     * nullの場合はなにもしない。
     * 
     * @param closeable クローズ対象
     */
    public static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // 無視
        }
    }
}
