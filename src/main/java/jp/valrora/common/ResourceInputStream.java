/*
 * Opens a named classpath resource as a filtered stream and raises FileNotFoundException when the
 * resource is missing, instead of handing back a null stream.
 */
package jp.valrora.common;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * クラスパス上のリソースを読み込むストリーム。
 */
public class ResourceInputStream extends FilterInputStream {
    /**
     * コンストラクタ。
     * 
     * @param name リソース名 (例: META-INF/mime.types)
     * @throws FileNotFoundException リソースが存在しない場合
     */
    public ResourceInputStream(String name) throws FileNotFoundException {
        // The static open call runs before the superclass is built, so a missing name makes
        // construction fail rather than wrapping null.
        super(open(name));
    }

    /**
     * リソースを開く。
     * 
     * @param name リソース名
     * @return ストリーム
     * @throws FileNotFoundException リソースが存在しない場合
     */
    private static InputStream open(String name) throws FileNotFoundException {
        InputStream input = ResourceInputStream.class.getClassLoader().getResourceAsStream(name);
        if (input == null) {
            throw new FileNotFoundException(name);
        }
        return input;
    }
}
