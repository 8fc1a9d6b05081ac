package jp.valrora.common.dialog;

/**
 * バリデータ。
 */
public interface Validator {
    /**
     * 入力値のバリデーションを行う。
     * 
     * @param input 入力
     * @return 適合する場合true
     */
    boolean isValid(String input);
}
