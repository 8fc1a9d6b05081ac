/*
 * Shows modal input dialogs under a fixed title, asking again until a Validator accepts the text
 * or the user cancels, after switching Swing to the platform look and feel.
 */
package jp.valrora.common.dialog;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * 汎用的なダイアログを提供する。
 */
public class Dialog {
    /** ダイアログのタイトル */
    private final String title;

    /**
     * 引数で指定されたキャプションを持つダイアログを生成する。
     * 
     * @param title キャプション
     */
    public Dialog(String title) {
        this.title = title;
        try {
            // Applied per instance before any dialog appears; any failure is ignored, so dialogs
            // keep the default look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // 無視
        }
    }

    /**
     * 入力処理
     * 
     * バリデーションに適合するまで、ダイアログを連続して表示し続ける。 該当の入力が無い場合はnullを返す。
     * 
     * @param message 初回に表示するメッセージ
     * @param retryMessage バリデーションエラー発生時に表示するメッセージ
     * @param validator
     *            バリデータ
     * @return 妥当な値
     */
    public String input(String message, String retryMessage, Validator validator) {
        String input = JOptionPane.showInputDialog(null, message, title,
            JOptionPane.QUESTION_MESSAGE);

        // showInputDialog returns null on cancel or close, which ends the loop and is returned as
        // is; the validator is only ever given non-null text.
        while (input != null && !validator.isValid(input)) {
            input = JOptionPane.showInputDialog(null, retryMessage, title,
                JOptionPane.QUESTION_MESSAGE);
        }
        return input;
    }
}
