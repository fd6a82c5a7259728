/*
 * Checks the memory keys, the result popups opened from the total and from the conversion line,
 * and the switch between the N'Ko and Latin pages. The memory keys dummy_button21 to
 * dummy_button24 sit on the extra panel, which a click on tab slides in to x 0. The tests click
 * tab again before memory keys that follow typing or another memory key. nko turns expected Latin
 * text into what the N'Ko page shows, using the activity's own switchNko.
 */
package com.zenveto;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Memory, the result popup and the script switch. */
public class MemoryAndScriptTest extends AppTest {

    private String nko(String latin) {
        return activity.switchNko(latin);
    }

    @Test
    public void memoryKeysAddSubtractRecallAndClear() {
        type("1 2");
        click(R.id.tab);
        assertEquals(0f, activity.findViewById(R.id.extra).getX(), 0f);
        click(R.id.dummy_button21);
        click(R.id.dummy_button21);
        // Button 21 adds the total to memory: 12 twice gives 24. Button 22 then subtracts it:
        // 24-12 = 12.
        assertEquals(nko("24"), text(R.id.memory));
        click(R.id.dummy_button22);
        assertEquals(nko("12"), text(R.id.memory));

        type("+");
        click(R.id.tab);
        click(R.id.dummy_button24);
        // Button 24 recalls memory into the expression, so 12+ becomes 12+12. On a second recall
        // the test expects the equation to read 12.
        assertEquals(nko("12+12"), text(R.id.equation));
        click(R.id.tab);
        click(R.id.dummy_button24);
        assertEquals(nko("12"), text(R.id.equation));
        click(R.id.tab);
        click(R.id.dummy_button23);
        // Button 23 resets memory to 0.
        assertEquals(nko("0"), text(R.id.memory));
    }

    @Test
    public void resultPopupCopiesTheTotalAndChangesMemory() {
        type("1 2 × 3");
        click(R.id.total2);
        popupRow(R.id.resultMemPlus);
        // Memory plus from the total's popup stores 12×3 = 36. Memory minus then takes 36 -
        // (12×3+4) = 36-40 = -4.
        assertEquals(nko("36"), text(R.id.memory));
        type("+ 4");
        click(R.id.total2);
        popupRow(R.id.resultMemMinus);
        assertEquals(nko("-4"), text(R.id.memory));
        click(R.id.total2);
        popupRow(R.id.resultEqual);
        // The equal row replaces the input with the total, 40, in both views.
        assertEquals(nko("40"), text(R.id.equation));
        assertEquals(nko("40"), text(R.id.total));
    }

    @Test
    public void copiesOfLargeAndCurrencyResultsKeepTheirValue() {
        type("1 2 3 4 5 6 7 8 9 0 1 2 3 4 5");
        String total = text(R.id.total);
        click(R.id.total2);
        popupRow(R.id.resultEqual);
        // A 15-digit total, copied back through the equal row, must show the same text as before.
        assertEquals(total, text(R.id.total));

        activity.findViewById(R.id.dummy_button3).performLongClick();
        type("1 0 0");
        click(R.id.stub);
        click(R.id.currency);
        total = text(R.id.total);
        // transform2 opens the popup for the converted currency value. Copying it must neither
        // change the total's text nor raise a toast.
        click(R.id.transform2);
        popupRow(R.id.resultEqual);
        assertEquals(total, text(R.id.total));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void chooserSwitchesTheScriptAndDirection() {
        type("1 2 + 3");
        click(R.id.tab);
        click(R.id.dummy_button21);
        click(R.id.chooser);
        popupRow(R.id.latin_row);
        assertEquals(1, activity.mViewPager.getCurrentItem());
        assertEquals("12+3", text(R.id.equation));
        assertEquals("15", text(R.id.total));
        // Memory holds 15 from the earlier M+. Switching to Latin moves the pager to page 1 and
        // rewrites the equation, total and memory in Latin digits.
        assertEquals("15", text(R.id.memory));
        assertEquals("M+", text(R.id.dummy_button21));
        assertEquals(View.LAYOUT_DIRECTION_LTR, activity.findViewById(R.id.equation).getLayoutDirection());

        click(R.id.chooser);
        popupRow(R.id.nko_row);
        assertEquals(0, activity.mViewPager.getCurrentItem());
        assertEquals(nko("12+3"), text(R.id.equation));
        assertEquals(nko("15"), text(R.id.memory));
        assertEquals("ߡ+", text(R.id.dummy_button21));
        // Switching back returns to page 0 with N'Ko digits, the N'Ko memory label and
        // right-to-left layout.
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.findViewById(R.id.equation).getLayoutDirection());
    }

    @Test
    public void scriptViewsBuiltInCodeTakeTheirScriptAndKeepTheirText() {
        // Setting the script attribute to 1 marks a view as N'Ko. Views built without attributes
        // report 0.
        AttributeSet nko = Robolectric.buildAttributeSet().addAttribute(R.attr.script, "1").build();
        assertEquals(0, new Equation(activity).getScript());
        assertEquals(0, new Conversion(activity).getScript());
        assertEquals(0, new MyButton(activity).getScript());
        assertEquals(1, new Equation(activity, nko, 0).getScript());
        assertEquals(1, new Conversion(activity, nko, 0).getScript());
        assertEquals(1, new MyButton(activity, nko, 0).getScript());

        Equation equation = activity.findViewById(R.id.equation);
        Conversion total = activity.findViewById(R.id.total);
        type("1 2");
        equation.setScript(0);
        total.setScript(0);
        // setScript alone does not rewrite shown text, so after setting 0 the views still show the
        // N'Ko digits typed on the N'Ko page.
        assertEquals(nko("12"), text(R.id.equation));
        assertEquals(nko("12"), text(R.id.total));
    }
}
