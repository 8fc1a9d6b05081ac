/*
 * Builds Validator instances; the range validator accepts only text that parses as a decimal int
 * inside inclusive bounds.
 */
package jp.valrora.common.dialog;

/**
 * バリデータの生成。
 */
public class Validators {
    private Validators() {
    }

    /**
     * 範囲内の整数のみを受け付けるバリデータを生成する。
     * 
     * @param min 最小値 (この値を含む)
     * @param max 最大値 (この値を含む)
     * @return バリデータ
     */
    public static Validator createRangeValidator(final int min, final int max) {
        return new Validator() {
            @Override
            public boolean isValid(String input) {
                int value;
                try {
                    // Null, blank, "1.5" or out-of-int-range text all throw here and are rejected;
                    // with min 1 and max 10, "10" passes and "11" fails.
                    value = Integer.parseInt(input);
                } catch (NumberFormatException e) {
                    return false;
                }
                return min <= value && value <= max;
            }
        };
    }
}
