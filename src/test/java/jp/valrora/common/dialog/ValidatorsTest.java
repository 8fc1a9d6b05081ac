/*
 * Checks the range validator used by the port dialog. The bounds -1 and 1 are inclusive, values
 * one past either bound fail, and empty, non-numeric or beyond-int text is rejected rather than
 * throwing.
 */
package jp.valrora.common.dialog;

import org.junit.Assert;
import org.junit.Test;

public class ValidatorsTest {
    @Test
    public void testCreateRangeValidator() {
        Validator validator = Validators.createRangeValidator(-1, 1);

        // 正常な値
        Assert.assertTrue(validator.isValid("1"));
        Assert.assertTrue(validator.isValid("-1"));

        // 範囲外の値
        Assert.assertFalse(validator.isValid("2"));
        Assert.assertFalse(validator.isValid("-2"));

        // 無効な値
        Assert.assertFalse(validator.isValid(""));
        Assert.assertFalse(validator.isValid("a"));

        // int の範囲外の値
        Assert.assertFalse(validator.isValid(Long.toString((long)Integer.MAX_VALUE + 1)));
        Assert.assertFalse(validator.isValid(Long.toString((long)Integer.MIN_VALUE - 1)));
    }
}
