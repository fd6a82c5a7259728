/*
 * Checks the conversion panel: it is opened from the stub view, a unit kind or currency is chosen,
 * and the two spinners pick the from and to units, whose names show in the from and to views. pick
 * sets both spinners and then idles, so the posted selection callbacks run before any view is
 * read. The last test reads the unit, pair and rate arrays straight from resources and checks each
 * rate against factors to one base unit per kind.
 */
package com.zenveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.widget.Spinner;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** Unit conversion and currency. */
public class ConversionTest extends AppTest {

    private void pick(int from, int to) {
        ((Spinner) activity.findViewById(R.id.currencyin)).setSelection(from);
        ((Spinner) activity.findViewById(R.id.currencyout)).setSelection(to);
        idle();
    }

    @Test
    public void panelConvertsTheTotalAndSlidesAwayOnAKey() {
        type("2");
        assertTrue(activity.findViewById(R.id.stub).isShown());
        click(R.id.stub);
        assertTrue(activity.findViewById(R.id.butt).isShown());
        // Clicking the stub slides the panel in until its x is 0.
        assertEquals(0f, activity.findViewById(R.id.butt).getX(), 0f);
        click(R.id.weight);
        pick(0, 2);
        assertEquals("kilogram", text(R.id.from));
        assertEquals("pound", text(R.id.to));
        // 2 kg is 2 / 0.45359237 = 4.4092452… lb, shown rounded to 4.409245.
        assertEquals(activity.switchNko("4.409245"), text(R.id.transform));

        type("+");
        // An operator key slides the panel out to the left, so its x becomes minus its width.
        assertEquals(-activity.findViewById(R.id.butt).getWidth(), activity.findViewById(R.id.butt).getX(), 0f);
    }

    @Test
    public void currencyShowsNamesCodesAndTwoDecimals() {
        click(R.id.stub);
        click(R.id.currency);
        Spinner in = activity.findViewById(R.id.currencyin);
        // The spinner shows names, while the from and to views show codes: index 3 is USD and
        // index 4 is EUR.
        assertEquals("US dollar", in.getAdapter().getItem(3));
        pick(3, 4);
        assertEquals("USD", text(R.id.from));
        assertEquals("EUR", text(R.id.to));
        type("2 . 3 4 5");
        // With currency chosen, the total is rounded to two decimals, so 2.345 shows as 2.35.
        // After =, the equation takes that rounded value too.
        assertEquals(activity.switchNko("2.35"), text(R.id.total));
        type("=");
        assertEquals(activity.switchNko("2.35"), text(R.id.equation));
    }

    @Test
    public void everyUnitPairHasItsTrueRate() {
        Map<String, Double> base = new HashMap<>();
        // Each unit's size in its kind's base unit (meter, square meter, liter, kilogram), e.g. a
        // mile is 1609.344 m and an ounce is 0.028349523125 kg.
        String[] units = {"meter", "kilometer", "mile", "foot", "square meter", "hectare", "acre", "square foot",
                "liter", "milliliter", "cubic meter", "US gallon", "kilogram", "gram", "pound", "ounce"};
        double[] factors = {1, 1000, 1609.344, 0.3048, 1, 10000, 4046.8564224, 0.09290304,
                1, 0.001, 1000, 3.785411784, 1, 0.001, 0.45359237, 0.028349523125};
        for (int i = 0; i < units.length; i++) {
            base.put(units[i], factors[i]);
        }
        Resources res = activity.getResources();
        int[][] kinds = {{R.array.distanceunits, R.array.distancepairs, R.array.distancerates},
                {R.array.areaunits, R.array.areapairs, R.array.arearates},
                {R.array.volumeunits, R.array.volumepairs, R.array.volumerates},
                {R.array.weightunits, R.array.weightpairs, R.array.weightrates}};
        for (int[] kind : kinds) {
            String[] names = res.getStringArray(kind[0]);
            String[] pairs = res.getStringArray(kind[1]);
            String[] rates = res.getStringArray(kind[2]);
            // Every ordered pair is listed, a unit with itself included, so 4 units need 16 pairs
            // and 16 rates.
            assertEquals(names.length * names.length, pairs.length);
            assertEquals(pairs.length, rates.length);
            int k = 0;
            for (String from : names) {
                for (String to : names) {
                    // Pairs run with the from unit outer and the to unit inner, named from_to.
                    // This is the same order the rates array must follow.
                    assertEquals(from + "_" + to, pairs[k]);
                    // kilometer_mile should be 1000 / 1609.344 ≈ 0.621371.
                    double expected = base.get(from) / base.get(to);
                    // A relative error under 1e-9 lets rounded decimal strings pass but fails a
                    // wrong factor. The pair name is the failure message.
                    assertTrue(pairs[k], Math.abs(Double.parseDouble(rates[k]) / expected - 1) < 1e-9);
                    k++;
                }
            }
        }
    }
}
