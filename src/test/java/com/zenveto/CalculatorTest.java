/*
 * Checks typing, live totals, equals, delete and clear by tapping keys through AppTest and reading
 * the equation and total views back. Expected text is written in Latin digits and passed through
 * the activity's own switchNko, so it matches what the N'Ko page displays. Each test starts from a
 * fresh launch made in AppTest.start.
 */
package com.zenveto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** Calculating, equals, delete and clear, on the N'Ko page. */
public class CalculatorTest extends AppTest {

    private void assertShown(String equation, String total) {
        assertEquals(activity.switchNko(equation), text(R.id.equation));
        assertEquals(activity.switchNko(total), text(R.id.total));
    }

    private void clear() {
        // A long press on the delete key empties the input, as the last test confirms.
        activity.findViewById(R.id.dummy_button3).performLongClick();
    }

    /** Types each case's keys on a cleared input and checks the total it shows. */
    private void assertTotals(String[][] cases) {
        for (String[] keys : cases) {
            clear();
            type(keys[0]);
            // The typed keys are the failure message, so a failing case names its keystrokes.
            assertEquals(keys[0], activity.switchNko(keys[1]), text(R.id.total));
        }
    }

    @Test
    public void keysShowTheExpressionAndItsLiveValue() {
        type("1 2 + 3 × 2");
        // The total is live and multiplies before it adds: 12+3×2 = 12+6 = 18.
        assertShown("12+3×2", "18");
        type("+/- . 5");
        // +/- before the digits makes the number negative: 3×-2.5 = -7.5, and 12-7.5 = 4.5.
        assertShown("12+3×-2.5", "4.5");
        type("+ ×");
        // A second operator is refused with a toast. The equation keeps its single trailing +, and
        // the total keeps the last complete value.
        assertEquals("ߝߌ߬ߟߌ", ShadowToast.getTextOfLatestToast());
        assertShown("12+3×-2.5+", "4.5");
    }

    @Test
    public void powersBindBeforeTheSignAndBracketsKeepTheirSign() {
        // A leading minus applies after the power, so -2^2 = -(2^2) = -4. Inside brackets it is
        // part of the base, so (-2)^2 = 4. In 2×3^(2), 3^2 = 9 is taken first, giving 18.
        assertTotals(new String[][] {{"- 2 ^ 3", "-8"}, {"- 2 ^ 2", "-4"}, {"( - 2 ) ^ 2", "4"}, {"( - 2 ) ^ 3", "-8"},
                {"( 2 ) ^ ( 3 )", "8"}, {"( - 2 ) ^ ( 2 )", "4"}, {"2 × 3 ^ ( 2 )", "18"}});
    }

    @Test
    public void aRootOfABracketMayStartTheExpressionOrSitInABracket() {
        assertTotals(new String[][] {{"√ ( 9 )", "3"}, {"+/- √ ( 9 )", "-3"}, {"√ ( 9 ) + 1", "4"},
                {"2 + ( √ ( 9 ) )", "5"}, {"√ ( 4 ) ^ 3", "8"}});
        // No toast means none of these sequences was refused.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void equalsReplacesTheInputUnlessTheExpressionIsIncomplete() {
        type("1 2 + 3 =");
        // = puts 15 in both views, and the next digit starts a new input (4, not 154).
        assertShown("15", "15");
        type("4");
        assertShown("4", "4");

        clear();
        type("3 + ( 2 =");
        // An open bracket makes = fail with a toast and keeps the input. The total still shows 3,
        // the value before the bracket.
        assertEquals("ߟߊߞߢߊ߬ߟߌ߫ ߘߝߊߓߊߟߌ", ShadowToast.getTextOfLatestToast());
        assertShown("3+(2", "3");
    }

    @Test
    public void aLargeResultOfEqualsGoesOnIntoTheNextExpression() {
        type("1 2 3 4 5 6 7 8 9 0 1 2 × 1 0 = + 1");
        assertEquals(0, ShadowToast.shownToastCount());
        // compareTo ignores BigDecimal scale, so 1234567890101 and 1234567890101.0 both pass.
        assertEquals(0, new BigDecimal("1234567890101").compareTo(activity.totalFloat));
    }

    @Test
    public void deleteRemovesTheLastKeyAndLongPressClearsAll() {
        type("1 2 3");
        click(R.id.dummy_button3);
        assertShown("12", "12");
        clear();
        assertShown("", "0");
        // Clearing also resets the conversion line to 0.
        assertEquals(activity.switchNko("0"), text(R.id.transform));
    }
}
