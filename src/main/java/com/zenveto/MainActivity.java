/*
 * A calculator screen with unit and currency conversion, a memory register and two script pages.
 * Each key press edits inputString, an ASCII expression, shows it in the equation view in the
 * active script and evaluates it again at once. parseStream trims any trailing operator, marks
 * whether the expression is complete and passes the tokens to getCalc. getCalc keeps one operator
 * stack and one operand stack per bracket depth, applies ×, ÷, ^ and roots as it reads them, folds
 * the remaining additions with getComp and stores the result in totalFloat. displayVals formats
 * totalFloat, transformFloat and memoryFloat for their views, with fewer digits while the
 * conversion panel is open, and convertTotal multiplies the total by the rate for the chosen unit
 * pair. The fields totalFloat, equaltoggle, completeexpression, toggle and toggle2 carry state
 * between handlers, so handlers that change inputString redraw it and call parseStream afterwards.
 */
package com.zenveto;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class MainActivity extends AppCompatActivity {

    public String transformString = "";
    /**
     * unit_conversion fills unit_type, rates and unit together. unit lists the names shown in both
     * spinners, and unit_type[i] names a "from_to" pair whose multiplier is the text in rates[i],
     * so the two pair arrays must keep the same length and order.
     */
    public String[] unit_type = {};
    public String[] rates = {};
    public String[] unit = {};
    /**
     * Unit names, or currency codes, picked in the spinners; convertTotal joins them as from_id +
     * "_" + to_id to find the rate.
     */
    public String from_id;
    public String to_id;
    /**
     * Value of the expression being typed, rewritten by every getCalc run; transformFloat holds it
     * converted to the target unit and memoryFloat the memory register, and displayVals formats
     * each for its own view.
     */
    public BigDecimal totalFloat = BigDecimal.ZERO;
    public BigDecimal transformFloat = BigDecimal.ZERO;
    public BigDecimal memoryFloat = BigDecimal.ZERO;
    public ImageButton area_button, weight_button, volume_button, currency_button, distance_button;
    public Equation place;
    public ScrollView sv;
    public Conversion total, transform, memory;
    public View result;
    public TextView to_field, from_field;
    public View transform2, total2, butt, buttons, selectors, extra, stub;
    public extraButton mplus, mminus, mclear, mrecall;
    public Spinner spinnerin, spinnerout;
    public Toolbar toolbar;
    /**
     * True while the equation holds a committed result, after "=", an answer copy, MR or a spinner
     * change: the next digit key then starts a new input instead of appending. parseStream clears
     * it whenever it has to trim a trailing operator.
     */
    public boolean equaltoggle;
    /**
     * toggle records whether the extra panel is slid in; toggle2 records the same for the
     * conversion panel.
     */
    public Boolean toggle = false;
    public Boolean toggle2 = false;
    public int to, from;
    public FrameLayout mask;
    public int getScale;
    public TextView eula;
    /**
     * False when parseStream had to trim trailing characters or the bracket counts differ;
     * displayVals then greys total and transform, and equal refuses to commit.
     */
    public boolean completeexpression = true;
    private AdView mAdView;
    /**
     * The expression in ASCII digits, the only form that is parsed. The view place shows it run
     * through switchNko or switchArabic, which keep one character per character, so place.length()
     * can be used to index inputString.
     */
    public String inputString = "";
    public Typeface tf, tf2;
    public ViewPager mViewPager;
    ConsentForm consentForm;

    SectionsPagerAdapter pagerAdapter;

    /**
     * Folds what is left at one depth into a single operand. Multiplication, division, powers and
     * roots are applied while getCalc reads the tokens, so the entries folded here are "+"
     * operators; each pops the top two operands and pushes their sum, so a depth holding [5, -3,
     * 2] under two "+" ends as [4]. Subtraction arrives as a negative operand, so 5-3 folds as 5 +
     * -3. The count is taken before the loop because ops shrinks as it runs. Each sum is also
     * written to totalFloat, which getCalc then overwrites with the popped result.
     */
    private void getComp(Stack<String> ops, Stack<BigDecimal> operate) {
        BigDecimal lastval, sol;
        int OPS2 = ops.size();
        Log.d("OPS", Integer.toString(OPS2));
        for (int i = 0; i < OPS2; i++) {
            String operation = ops.pop();
            lastval = operate.pop();
            Log.d("LASTVAL", lastval.toString());
            if (operation.equals("+")) {
                sol = operate.pop().add(lastval);
                operate.push(sol);
                totalFloat = sol;
                Log.d("SOL", totalFloat.toString());
                Log.d("OPSP5", Integer.toString(ops.size()));
                Log.d("OPS2", Integer.toString(i));
            }
        }
    }

    /**
     * Applies the operator on top of ops to the top operands and pushes the result in their place.
     * ×, ÷ and ^ consume two operands, with the top one as the right-hand side, so operands [2, 3]
     * under ÷ give 2/3, rounded HALF_UP to 14 decimals as 0.66666666666667; √ consumes one.
     * Dividing by zero throws ArithmeticException, which parseStream catches.
     */
    private static void getPrecedence(Stack<String> ops, Stack<BigDecimal> operate) {
        BigDecimal lastval, sol;
        int OPSP = ops.size();
        Log.d("OPS", Integer.toString(OPSP));
        String OPER = ops.pop();
        lastval = operate.pop();
        if (OPER.equals("×")) {
            sol = operate.pop().multiply(lastval);
            operate.push(sol);
        } else if (OPER.equals("÷")) {
            // The fixed scale keeps non-terminating quotients such as 1/3 from throwing, as an
            // unscaled BigDecimal divide would.
            sol = operate.pop().divide(lastval, 14, BigDecimal.ROUND_HALF_UP);
            operate.push(sol);
        } else if (OPER.equals("^")) {
            BigDecimal base = operate.pop();
            // The power is computed in double, so large or fractional results lose precision. An
            // overflow gives infinity, for which new BigDecimal throws NumberFormatException.
            // ^ binds before the sign: the power is taken of the base's magnitude and a negative
            // base's sign is put back, so -2^3 gives -8 and -2^2 gives -4.
            double exp = Math.pow(base.abs().doubleValue(), lastval.doubleValue());
            BigDecimal posResult = new BigDecimal(exp);
            if (base.signum() < 0) {
                sol = posResult.negate();
                operate.push(sol);
            } else {
                operate.push(posResult);
            }
        } else if (OPER.equals("√")) {
            double sqroot = Math.sqrt(lastval.doubleValue());
            // The root goes through double, so the result is the exact value of the nearest
            // double, not a rounded decimal. A negative radicand gives NaN, for which new
            // BigDecimal throws NumberFormatException.
            sol = new BigDecimal(sqroot);
            operate.push(sol);
        }
    }

    /**
     * Evaluates the bracketed exponent that starts at array[start] with "(", "-(" or "-√(" as
     * parseStream would evaluate it alone, leaves its value in totalFloat and returns the index of
     * its closing ")". An exponent that is still open runs to the end.
     */
    private int getBracket(String[] array, int start) {
        // For "-(" and "-√(" the first token is a sign, not a bracket, so counting starts one
        // place later at the "(".
        int close = array[start].equals("(") ? start : start + 1;
        int open = 0;
        // The do-while counts the first "(" before testing, so open is 1 after it and the scan
        // stops just past the matching ")". Example: from "(" in [(, 2, +, 1, ), ×, 3], close ends
        // at 5 and the method returns 4.
        do {
            open += array[close].equals("(") ? 1 : array[close].equals(")") ? -1 : 0;
            close++;
        } while (open > 0 && close < array.length);
        // The slice gets "0" in front, and "0+" for a plain "(", so getCalc's "(" case always has
        // a token before it: (2+1) is evaluated as 0+(2+1) and -(2) as 0-(2).
        List<String> bracket = new ArrayList<>(Arrays.asList(array).subList(start, close));
        bracket.add(0, "0");
        if (array[start].equals("(")) {
            bracket.add(1, "+");
        }
        // Like any getCalc run, the nested one also shows its value in total and may convert it;
        // the outer run's final display replaces both.
        getCalc(bracket.toArray(new String[0]));
        return close - 1;
    }

    /**
     * Evaluates a token array from parseStream's split and shows the result. Numbers are pushed as
     * they come, "+" pushes an operator, and a minus stays joined to its number, so 5-3 arrives as
     * [5, -3] and is added as a negative. ×, ÷ and ^ read their right operand at once and apply it
     * through getPrecedence, which puts them ahead of the additions folded at the end. A "(" moves
     * to the next stack pair and leaves a placeholder operand behind. Only the depth-0 stacks are
     * folded at the end, so the contents of an unclosed bracket don't reach the result.
     */
    public void getCalc(String[] array) {
        BigDecimal ans, sol;
        int depth;
        boolean unary = false, sqrt = false;
        Stack<String> baseOperators = new Stack<>();
        Stack<BigDecimal> baseOperands = new Stack<>();
        // One operator/operand stack pair per bracket depth
        List<Stack<String>> parops = new ArrayList<>();
        List<Stack<BigDecimal>> paroperate = new ArrayList<>();
        // Index 0 plus nine more stack pairs gives depths 0 to 9; a tenth nested bracket makes
        // parops.get throw IndexOutOfBoundsException, which parseStream catches.
        parops.add(0, baseOperators);
        paroperate.add(0, baseOperands);
        parops.add(new Stack<String>());
        paroperate.add(new Stack<BigDecimal>());
        parops.add(new Stack<String>());
        paroperate.add(new Stack<BigDecimal>());
        parops.add(new Stack<String>());
        paroperate.add(new Stack<BigDecimal>());
        parops.add(new Stack<String>());
        paroperate.add(new Stack<BigDecimal>());
        parops.add(new Stack<String>());
        paroperate.add(new Stack<BigDecimal>());
        parops.add(new Stack<String>());
        paroperate.add(new Stack<BigDecimal>());
        parops.add(new Stack<String>());
        paroperate.add(new Stack<BigDecimal>());
        parops.add(new Stack<String>());
        paroperate.add(new Stack<BigDecimal>());
        parops.add(new Stack<String>());
        paroperate.add(new Stack<BigDecimal>());
        int calclength = array.length;
        depth = 0;
        Log.d("ENTER0", array[0]);
        Log.d("LENGTH", Integer.toString(calclength));
        // operators and operands always point at the pair for the current depth, and every depth
        // change below reassigns both.
        Stack<String> operators = parops.get(depth);
        Stack<BigDecimal> operands = paroperate.get(depth);
        Log.d("LENGTH2", Integer.toString(array.length));
        // An empty first token, which split can leave, is skipped.
        int i = array.length > 1 && array[0].isEmpty() ? 1 : 0;
        String this_item;
        String next_item;
        // Cases that read an operand ahead advance i themselves; the i++ at the end of each pass
        // then steps past it.
        while (i < calclength) {
            this_item = array[i];
            Log.d("FUCK", this_item);
            switch (this_item) {
                // Every bracket leaves a placeholder operand at the outer depth. ")" pops it and
                // pushes the bracket's value instead, so the placeholder's own value never reaches
                // the result. parseStream puts "0+" or "0" in front of an expression that starts
                // with a bracket or a root of one, so "(" and "√" never sit at index 0 and
                // array[i - 1] exists.
                case "(":
                    // With a sign pending, the token checked for the bracket's context is the one
                    // before the sign.
                    int INDEXEDSTACK = i;
                    if (unary) {
                        INDEXEDSTACK = i - 1;
                    }
                    // For "-(" the outer depth gets "+" and a ZERO placeholder, and unary makes
                    // ")" negate the bracket's value, so 5-(2) is evaluated as 5 + -2 = 3.
                    if (array[i - 1].equals("-")) {
                        operators.push("+");
                        operands.push(BigDecimal.ZERO);
                        depth += 1;
                        operators = parops.get(depth);
                        operands = paroperate.get(depth);
                        Log.d("STACKS1", Integer.toString(paroperate.size()));
                        Log.d("STACKS2", Integer.toString(parops.size()));
                        break;
                    }
                    String checkPar = array[INDEXEDSTACK - 1];
                    // After "+", the "+" case has already pushed the operator, so only the
                    // placeholder is needed.
                    if (checkPar.equals("+")) {
                        operands.push(BigDecimal.ZERO);
                        depth += 1;
                        operators = parops.get(depth);
                        operands = paroperate.get(depth);
                        Log.d("STACKS1", Integer.toString(paroperate.size()));
                        Log.d("STACKS2", Integer.toString(parops.size()));
                        break;
                    } else if ((checkPar.equals("("))) {
                        // For "((" this depth gets its own "+" and a ZERO to add to, as
                        // parseStream's "0+" does for depth 0, plus the placeholder that the inner
                        // ")" replaces; ((2)) folds as 0+2 at each level.
                        operators.push("+");
                        operands.push(BigDecimal.ZERO);
                        operands.push(BigDecimal.ZERO);
                        depth += 1;
                        operators = parops.get(depth);
                        operands = paroperate.get(depth);
                        break;
                    }
                    // Any other predecessor, such as "√" or "-√", has already opened the depth, so
                    // this "(" does nothing.
                    break;
                case ")":
                    // Fold the bracket's additions into one value and carry it back to the outer
                    // depth.
                    getComp(operators, operands);
                    ans = operands.pop();
                    depth -= 1;
                    operators = parops.get(depth);
                    operands = paroperate.get(depth);
                    operands.pop();
                    operands.push(ans);
                    // A power right after a bracket is applied at once, with the next token as the
                    // exponent. That token must parse as a number, and both tokens are consumed; a
                    // bracketed exponent is evaluated first and consumed up to its own ")". The
                    // bracket's value is the base, sign included, so (-2)^2 gives 4.
                    if (array.length > i + 2 && array[i + 1].equals("^")) {
                        String exp = array[i + 2];
                        i += 2;
                        if (exp.matches("\\(|-|-√")) {
                            i = getBracket(array, i);
                            exp = totalFloat.toString();
                        }
                        operands.push(new BigDecimal(Math.pow(operands.pop().doubleValue(), new BigDecimal(exp).doubleValue())));
                    }
                    // Set when the bracket was opened by √ or -√. The root is taken of the
                    // bracket's value, after any power of it, so √(4)^3 gives 8.
                    if (sqrt) {
                        sol = new BigDecimal(Math.sqrt(operands.pop().doubleValue()));
                        operands.push(sol);
                        sqrt = false;
                        Log.d("SQROOT", sol.toString());
                    }
                    if (unary) {
                        sol = operands.pop().negate();
                        operands.push(sol);
                        unary = false;
                    }
                    // An operator pushed when the bracket opened, as in "2×(", "2÷(" or "(√(", is
                    // now applied to the real value. A depth with no operator left makes peek
                    // throw EmptyStackException, which parseStream catches.
                    if (operators.peek().equals("×") || operators.peek().equals("÷") || operators.peek().equals("^") || operators.peek().equals("√")) {
                        getPrecedence(operators, operands);
                    }
                    break;
                case "-":
                    // A minus before a digit or root is joined to that token by split, so a lone
                    // "-" stands before a bracket; the "(" case and ")" act on unary.
                    unary = true;
                    break;
                case "+":
                    // Only records the addition; the operands are paired up in getComp.
                    operators.push("+");
                    break;
                case "×":
                case "÷":
                case "^":
                    // parseStream trims trailing operators, so next_item exists; array[i + 2] is
                    // read only once next_item is a sign or root, which parseStream also never
                    // leaves last.
                    next_item = array[i + 1];
                    // For "×-(" the operator waits at this depth over a ONE placeholder, the
                    // bracket opens one deeper, and ")" negates its value before applying the
                    // operator, so 2×-(3) gives -6. i += 2 lands on "(", which the loop's i++ then
                    // skips.
                    if (next_item.equals("-") && (array[i + 2].equals("("))) {
                        operators.push(this_item);
                        operands.push(BigDecimal.ONE);
                        depth += 1;
                        operators = parops.get(depth);
                        operands = paroperate.get(depth);
                        unary = true;
                        i += 2;
                        break;
                    } else if (next_item.equals("√") && (array[i + 2].equals("("))) {
                        // For "×√(" the root is taken at ")" before the operator is applied, so
                        // 2×√(9) gives 6.
                        operators.push(this_item);
                        operands.push(BigDecimal.ZERO);
                        depth += 1;
                        operators = parops.get(depth);
                        operands = paroperate.get(depth);
                        sqrt = true;
                        i += 2;
                        break;
                    } else if (next_item.equals("-√") && (array[i + 2].equals("("))) {
                        // For "×-√(" the root comes first, then the sign, then the operator:
                        // 2×-√(9) gives -6.
                        operators.push(this_item);
                        operands.push(BigDecimal.ZERO);
                        depth += 1;
                        operators = parops.get(depth);
                        operands = paroperate.get(depth);
                        unary = true;
                        sqrt = true;
                        i += 2;
                        break;
                    } else if ((array[i + 1].equals("("))) {
                        // For "×(" the operator waits over a ONE placeholder and is applied at
                        // ")", so 2×(1+2) gives 6.
                        operators.push(this_item);
                        operands.push(BigDecimal.ONE);
                        depth += 1;
                        operators = parops.get(depth);
                        operands = paroperate.get(depth);
                        i += 1;
                        break;
                    } else if ((array.length > i + 3 && array[i + 2].equals("^"))) {
                        // Here the power binds first. The base and exponent are pushed with "^"
                        // above the pending operator, and two getPrecedence calls apply "^" and
                        // then that operator, so 2×3^2 gives 2×9 = 18 and 2^3^2 gives 2^9 = 512.
                        // Both tokens go straight to new BigDecimal, so the base must be a plain
                        // number; a bracketed exponent is evaluated by getBracket and i resumes at
                        // its ")".
                        Log.d("WORKS", "Yay");
                        operators.push(this_item);
                        String num1 = array[i + 1];
                        String num2 = array[i + 3];
                        int last = i + 3;
                        if (num2.matches("\\(|-|-√")) {
                            last = getBracket(array, last);
                            num2 = totalFloat.toString();
                        }
                        operands.push(new BigDecimal(num1));
                        operands.push(new BigDecimal(num2));
                        operators.push("^");
                        getPrecedence(operators, operands);
                        getPrecedence(operators, operands);
                        i = last;
                        break;
                    } else {
                        // A plain right operand: a root or percent token is reduced to its value
                        // first, then the operator is applied straight away. Examples: 8÷√4 gives
                        // 4, 50×10% gives 5 and 2×-√9 gives -6.
                        operators.push(this_item);
                        String last = array[i + 1];
                        Log.d("NEXT", last);
                        if (last.contains("√") && last.contains("-")) {
                            int aftersign = last.length();
                            // Index 2 skips both the minus and the root sign.
                            String squaresub = last.substring(2, aftersign);
                            BigDecimal trialsub = new BigDecimal(squaresub);
                            sol = new BigDecimal(Math.sqrt(trialsub.doubleValue()));
                            sol = sol.negate();
                            operands.push(sol);
                        } else if (last.contains("√")) {
                            int aftersign = last.length();
                            String squaresub = last.substring(1, aftersign);
                            BigDecimal trialsub = new BigDecimal(squaresub);
                            sol = new BigDecimal(Math.sqrt(trialsub.doubleValue()));
                            operands.push(sol);
                        } else if (last.contains("%")) {
                            int aftersign = last.length();
                            String squaresub = last.substring(0, aftersign - 1);
                            BigDecimal trialsub = new BigDecimal(squaresub);
                            // Dividing by 100 always terminates, so divide without a scale cannot
                            // throw here.
                            trialsub = trialsub.divide(BigDecimal.valueOf(100));
                            operands.push(trialsub);
                        } else {
                            operands.push(new BigDecimal(last));
                        }
                        getPrecedence(operators, operands);
                        i += 1;
                        break;
                    }
                case "√":
                    // For "(√(" the root is pushed as an operator over a ONE placeholder and i
                    // skips the "("; at the matching ")" the operator check applies getPrecedence,
                    // which takes the root, so (√(16)) gives 4.
                    String squareroot = array[i - 1];
                    if (squareroot.equals("(")) {
                        operators.push(this_item);
                        operands.push(BigDecimal.ONE);
                        depth += 1;
                        operators = parops.get(depth);
                        operands = paroperate.get(depth);
                        i += 1;
                        break;
                    } else if (array[i + 1].equals("(")) {
                        // For "√(" after anything else there is a ZERO placeholder and sqrt is
                        // set; the following "(" is left to the "(" case, which does nothing after
                        // a root.
                        Log.d("SQUAREPAREN", "success");
                        operands.push(BigDecimal.ZERO);
                        depth += 1;
                        operators = parops.get(depth);
                        operands = paroperate.get(depth);
                        sqrt = true;
                        break;
                    } else {
                        // A "√" with no "(" beside it changes nothing.
                        break;
                    }
                // Like "-(", with sqrt as well, so 5-√(9) gives 5 + -3 = 2.
                case "-√":
                    String surds = array[i + 1];
                    if (surds.equals("(")) {
                        Log.d("SQUAREPAREN", "success");
                        operators.push("+");
                        operands.push(BigDecimal.ZERO);
                        depth += 1;
                        operators = parops.get(depth);
                        operands = paroperate.get(depth);
                        unary = true;
                        sqrt = true;
                        break;
                    }
                    break;
                case "%":
                    // A separate "%" token follows ")", as in (50)%: the bracket's value, already
                    // combined with any pending ×, ÷ or ^, is divided by 100, giving 0.5.
                    String percent_operator = array[i - 1];
                    if (percent_operator.equals(")")) {
                        BigDecimal percentpar_solution = operands.pop();
                        BigDecimal top = percentpar_solution.divide(BigDecimal.valueOf(100));
                        operands.push(top);
                    }
                    break;
                default:
                    // A number token: plain, signed, a root as √x or -√x, or a percentage as x%.
                    String curr_double;
                    // A "-√x" after an operand is a subtraction: "+" is pushed so the negative
                    // root is added, as in 10-√4 = 10 + -2 = 8.
                    if (this_item.contains("√") && this_item.contains("-")) {
                        if (!operands.isEmpty()) {
                            operators.push("+");
                        }
                        int aftersign = this_item.length();
                        String squaresub = this_item.substring(2, aftersign);
                        BigDecimal base = new BigDecimal(squaresub);
                        double exp = Math.sqrt(base.doubleValue());
                        BigDecimal root_NegPos = new BigDecimal(exp);
                        BigDecimal root_Neg = root_NegPos.negate();
                        operands.push(root_Neg);
                    } else if (this_item.contains("√")) {
                        int aftersign = this_item.length();
                        String squaresub = this_item.substring(1, aftersign);
                        BigDecimal base = new BigDecimal(squaresub);
                        Log.d("LAST2", squaresub);
                        double exp = Math.sqrt(base.doubleValue());
                        operands.push(new BigDecimal(exp));
                    } else if (this_item.contains("%")) {
                        // A percentage of the value before it: with an operator pending at this
                        // depth, x% becomes top operand × x/100, so 200+10% gives 200 + 20 = 220.
                        int aftersign = this_item.length();
                        String squaresub = this_item.substring(0, aftersign - 1);
                        BigDecimal base = new BigDecimal(squaresub);
                        Log.d("LAST2", squaresub);
                        BigDecimal solvedpercent = base.divide(BigDecimal.valueOf(100));
                        if (!operators.isEmpty()) {
                            curr_double = operands.peek().toString();
                            BigDecimal curr_nums = new BigDecimal(curr_double);
                            curr_nums = curr_nums.multiply(solvedpercent);
                            operands.push(curr_nums);
                        } else if (this_item.contains("-") && !operands.isEmpty()) {
                            // A "-x%" follows a number directly, with no "+" pushed yet, so the
                            // negative share is pushed and then "+": 200-10% gives 200 + -20 =
                            // 180.
                            curr_double = operands.peek().toString();
                            BigDecimal curr_nums = new BigDecimal(curr_double);
                            curr_nums = curr_nums.multiply(solvedpercent);
                            operands.push(curr_nums);
                            operators.push("+");
                        } else {
                            // A percentage on its own is just x/100: 10% gives 0.1.
                            operands.push(solvedpercent);
                        }
                    } else if (this_item.contains("-")) {
                        // A negative number after an operand means subtraction; the "+" turns 5-3
                        // into 5 + -3.
                        if (!operands.isEmpty()) {
                            operators.push("+");
                        }
                        operands.push(new BigDecimal(this_item));
                    } else {
                        operands.push(new BigDecimal(this_item));
                        Log.d("HERE", operands.peek().toString());
                    }
                    break;
            }
            i++;
        }
        // Only depth 0 is folded; the result is the single operand left there.
        getComp(baseOperators, baseOperands);
        ans = baseOperands.pop();
        totalFloat = ans;
        displayVals(totalFloat, total);
        // The conversion follows every evaluation while the panel is open, except while currency
        // is selected.
        if (transform2.getVisibility() == View.VISIBLE && !currency_button.isSelected()) {
            convertTotal();
        }
    }

    /**
     * Formats val for the view v and recolours total and transform by completeexpression. The
     * digits kept depend on mode: two decimals for currency, seven significant digits while the
     * conversion panel shows units, eleven otherwise. Values of at least 1 that print without an
     * exponent get comma grouping through a US-locale DecimalFormat; smaller values and exponent
     * forms keep BigDecimal's own text. The result is then transliterated for v's script.
     */
    public void displayVals(BigDecimal val, Conversion v) {
        String ansVal;
        BigDecimal trunc_val;
        DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = nf.getDecimalFormatSymbols();
        nf.setParseBigDecimal(true);
        nf.setMaximumFractionDigits(10);
        symbols.setGroupingSeparator(',');
        nf.setDecimalFormatSymbols(symbols);
        // compareTo, not equals, so 0.00 and 0, which differ in scale, both print as "0".
        if (val.compareTo(BigDecimal.ZERO) == 0) {
            ansVal = "0";
        } else {
            // Example: 1234.5 becomes "1,234.50", while 0.5 stays "0.50" because it is below 1.
            if (transform2.getVisibility() == View.VISIBLE && currency_button.isSelected()) {
                trunc_val = val.setScale(2, RoundingMode.HALF_UP);
                BigDecimal tVabs = trunc_val.abs();
                nf.setMinimumFractionDigits(2);
                nf.setMaximumFractionDigits(2);
                ansVal = trunc_val.toString();
                if (!ansVal.contains("E") && (tVabs.compareTo(BigDecimal.ONE) >= 0)) {
                    ansVal = nf.format(trunc_val);
                }
            } else if (transform2.getVisibility() == View.VISIBLE) {
                // Keeps 7 significant digits: the new scale is scale + 7 - precision. For
                // 3.14159265 (precision 9, scale 8) that is scale 6, giving 3.141593; for 12345678
                // it is scale -1, giving 1.234568E+7.
                trunc_val = val.setScale(val.scale() + 7 - val.precision(), RoundingMode.HALF_UP);
                BigDecimal tVabs = trunc_val.abs();
                // x/10 has a fractional part exactly when x is not a multiple of ten. Those
                // values, and any of ten million or more, use toString, which turns very large or
                // very small values into exponent form; multiples of ten below that use
                // toPlainString, so 100 prints as "100" and not as stripTrailingZeros' "1E+2".
                if (trunc_val.divide(BigDecimal.TEN).stripTrailingZeros().scale() > 0 || (trunc_val.abs().compareTo(BigDecimal.valueOf(10000000)) >= 0)) {
                    ansVal = trunc_val.stripTrailingZeros().toString();
                    // 1234567 prints as "1,234,567"; a result like 1.234568E+7 keeps its exponent
                    // text.
                    if (!ansVal.contains("E") && (tVabs.compareTo(BigDecimal.ONE) >= 0)) {
                        Log.d("KNOW", "please");
                        ansVal = nf.format(trunc_val);
                    }
                } else {
                    ansVal = trunc_val.stripTrailingZeros().toPlainString();
                    if (!ansVal.contains("E") && (tVabs.compareTo(BigDecimal.ONE) >= 0)) {
                        ansVal = nf.format(trunc_val);
                    }
                }
            } else {
                // The same scheme with 11 significant digits and a threshold of 10^11 when the
                // conversion panel is hidden.
                trunc_val = val.setScale(val.scale() + 11 - val.precision(), RoundingMode.HALF_UP);
                if (trunc_val.divide(BigDecimal.TEN).stripTrailingZeros().scale() > 0 || (trunc_val.abs().compareTo(BigDecimal.valueOf(100000000000L)) >= 0)) {
                    ansVal = trunc_val.stripTrailingZeros().toString();
                    if (!ansVal.contains("E") && (trunc_val.abs().compareTo(BigDecimal.ONE) >= 0)) {
                        ansVal = nf.format(trunc_val);
                    }

                } else {
                    ansVal = trunc_val.stripTrailingZeros().toPlainString();
                    Log.d("TRIP", "trip");
                    if (!ansVal.contains("E") && (trunc_val.abs().compareTo(BigDecimal.ONE) >= 0)) {
                        ansVal = nf.format(trunc_val);
                    }
                }
                Log.d("SCALE", Integer.toString(val.scale()));
                Log.d("PRECISION", Integer.toString(val.precision()));
                Log.d("CALCSCALE", Integer.toString(val.scale() + 10 - val.precision()));
                Log.d("TRUNCDSCALE", Integer.toString(trunc_val.scale()));
            }
        }
        Log.d("DISPLAY", ansVal);
        // Scripts 1 and 2 go through switchNko and any other non-zero script through switchArabic,
        // and both change the exponent letter; script 0 keeps Latin digits with a lower-case e.
        if (v.getScript() == 1 || v.getScript() == 2) {
            String nko = switchNko(ansVal);
            v.setText(nko.replace("E", "ا"));
        } else if (v.getScript() == 0) {
            v.setText(ansVal.replace("E", "e"));
        } else {
            String arabic = switchArabic(ansVal);
            v.setText(arabic.replace("E", "ا"));
        }
        Log.d("TOTALFLOAT", totalFloat.toString());
        // Both result views are recoloured on every call, whichever view v is.
        if (completeexpression) {
            total.setTextColor(getResources().getColor(R.color.text));
            transform.setTextColor(getResources().getColor(R.color.text));
        } else {
            total.setTextColor(getResources().getColor(R.color.text_light));
            transform.setTextColor(getResources().getColor(R.color.text_light));
        }
        v.invalidate();
    }

    /**
     * Handles a tap on a unit category button: marks it selected and raised, tints its icon, loads
     * that category's unit names, pair names and rates from resources, and lowers the other four
     * category buttons. Both spinners share one adapter and get spinSet_unit listeners for the
     * from and to side. A tag other than the four unit categories leaves a null adapter and keeps
     * the previous arrays. onCreate calls it with the distance button, so distance is the starting
     * category.
     */
    public void unit_conversion(View v) {
        v.setSelected(true);
        v.setElevation(8);
        ImageButton this_button = (ImageButton) v;
        ColorStateList this_color = this_button.getResources().getColorStateList(R.color.panel_buttons);
        Drawable wrappedDrawable = DrawableCompat.wrap(this_button.getDrawable());
        DrawableCompat.setTintList(wrappedDrawable, this_color);
        MyArrayAdapter adapter;
        if (v.getTag().equals("distance")) {
            adapter = new MyArrayAdapter<>(this, R.layout.spinner_dropdown_item, getResources().getStringArray(R.array.distanceunits));
            unit_type = getResources().getStringArray(R.array.distancepairs);
            rates = getResources().getStringArray(R.array.distancerates);
            unit = getResources().getStringArray(R.array.distanceunits);
            v.getRootView().findViewWithTag("area").setSelected(false);
            v.getRootView().findViewWithTag("area").setElevation(0);
            v.getRootView().findViewWithTag("volume").setSelected(false);
            v.getRootView().findViewWithTag("volume").setElevation(0);
            v.getRootView().findViewWithTag("currency").setSelected(false);
            v.getRootView().findViewWithTag("currency").setElevation(0);
            v.getRootView().findViewWithTag("weight").setSelected(false);
            v.getRootView().findViewWithTag("weight").setElevation(0);
        } else if (v.getTag().equals("area")) {
            adapter = new MyArrayAdapter<>(this, R.layout.spinner_dropdown_item, getResources().getStringArray(R.array.areaunits));
            unit_type = getResources().getStringArray(R.array.areapairs);
            rates = getResources().getStringArray(R.array.arearates);
            unit = getResources().getStringArray(R.array.areaunits);
            v.getRootView().findViewWithTag("distance").setSelected(false);
            v.getRootView().findViewWithTag("distance").setElevation(0);
            v.getRootView().findViewWithTag("volume").setSelected(false);
            v.getRootView().findViewWithTag("volume").setElevation(0);
            v.getRootView().findViewWithTag("currency").setSelected(false);
            v.getRootView().findViewWithTag("currency").setElevation(0);
            v.getRootView().findViewWithTag("weight").setSelected(false);
            v.getRootView().findViewWithTag("weight").setElevation(0);
        } else if (v.getTag().equals("volume")) {
            adapter = new MyArrayAdapter<>(this, R.layout.spinner_dropdown_item, getResources().getStringArray(R.array.volumeunits));
            unit_type = getResources().getStringArray(R.array.volumepairs);
            rates = getResources().getStringArray(R.array.volumerates);
            unit = getResources().getStringArray(R.array.volumeunits);
            v.getRootView().findViewWithTag("area").setSelected(false);
            v.getRootView().findViewWithTag("area").setElevation(0);
            v.getRootView().findViewWithTag("distance").setSelected(false);
            v.getRootView().findViewWithTag("distance").setElevation(0);
            v.getRootView().findViewWithTag("currency").setSelected(false);
            v.getRootView().findViewWithTag("currency").setElevation(0);
            v.getRootView().findViewWithTag("weight").setSelected(false);
            v.getRootView().findViewWithTag("weight").setElevation(0);
        } else if (v.getTag().equals("weight")) {
            adapter = new MyArrayAdapter<>(this, R.layout.spinner_dropdown_item, getResources().getStringArray(R.array.weightunits));
            unit_type = getResources().getStringArray(R.array.weightpairs);
            rates = getResources().getStringArray(R.array.weightrates);
            unit = getResources().getStringArray(R.array.weightunits);
            v.getRootView().findViewWithTag("area").setSelected(false);
            v.getRootView().findViewWithTag("area").setElevation(0);
            v.getRootView().findViewWithTag("distance").setSelected(false);
            v.getRootView().findViewWithTag("distance").setElevation(0);
            v.getRootView().findViewWithTag("currency").setSelected(false);
            v.getRootView().findViewWithTag("currency").setElevation(0);
            v.getRootView().findViewWithTag("volume").setSelected(false);
            v.getRootView().findViewWithTag("volume").setElevation(0);
        } else {
            adapter = null;
        }
        spinnerin.setAdapter(adapter);
        spinnerout.setAdapter(adapter);
        spinnerin.setOnItemSelectedListener(new spinSet_unit(1));
        spinnerout.setOnItemSelectedListener(new spinSet_unit(2));
        // Redisplay, because deselecting currency changes which branch displayVals takes for both
        // values.
        displayVals(totalFloat, total);
        displayVals(transformFloat, transform);
    }

    /**
     * Removes the last character and evaluates again. switchNko and switchArabic keep one output
     * character per input character, so place.length() equals inputString.length() and trims it by
     * exactly one. With one character or none left, the input is cleared and the total shown as 0
     * without calling parseStream.
     */
    public void delete(View v) {
        if (place.length() > 1) {
            inputString = inputString.substring(0, place.length() - 1);
            Log.d("STRING", inputString);
            Log.d("LENGTH", String.valueOf(inputString.length()));
            if (place.getScript() == 1 || place.getScript() == 2) {
                String nko = switchNko(inputString);
                place.setText(nko);
                parseStream();
            } else if (place.getScript() == 0) {
                place.setText(inputString);
                parseStream();
            } else {
                String arabic = switchArabic(inputString);
                place.setText(arabic);
                parseStream();
            }
        } else if (place.length() <= 1) {
            inputString = "";
            place.setText(inputString);
            totalFloat = BigDecimal.ZERO;
            displayVals(totalFloat, total);
        }
        // Refresh the conversion now that the total has changed.
        if (transform2.getVisibility() == View.VISIBLE && !currency_button.isSelected()) {
            convertTotal();
        }
        // Keeps the end of the equation in view.
        sv.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Flips the sign of the last number in inputString, or turns a trailing operator into its
     * signed form. inputString must not be empty, as press ensures before calling it. After an
     * operator it appends or swaps a sign: "5×" becomes "5×-", "5+" becomes "5-" and "5-" becomes
     * "5+"; a trailing "(", ")" or "√" leaves the input unchanged.
     */
    private void negateLast() {
        String last = inputString.substring(inputString.length() - 1);
        if (last.equals("×") || last.equals("÷") || last.equals("^")) {
            inputString = inputString.concat("-");
        } else if ((last.equals("(")) || (last.equals(")")) || last.equals("√")) {
            return;
        } else if (last.equals("+")) {
            inputString = inputString.substring(0, place.length() - 1).concat("-");
        } else if (last.equals("-")) {
            inputString = inputString.substring(0, place.length() - 1).concat("+");
        } else {
            // The same split as parseStream, so the last token is the last number with its minus
            // and stringtemp is the token before it.
            String[] array = inputString.split("((?<=\\()|(?=\\()|(?<=\\+)|(?=\\+)|(?<=×)|(?=×)|(?<=÷)|(?=÷)|(?<=\\^)|(?=\\^)|(?<=\\))|(?=\\))|(?<=\\d%)|(?=\\d√)|(?=\\-))");
            String stringtemp;
            String lastnum;
            if (array.length >= 2) {
                stringtemp = array[array.length - 2];
            } else {
                stringtemp = "";
            }
            lastnum = array[array.length - 1];
            Log.d("LASTNUM", lastnum);
            // "5+3" becomes "5-3": the "+" and the number are replaced by the number with a minus.
            if (stringtemp.equals("+")) {
                inputString = inputString.substring(0, inputString.length() - (lastnum.length() + stringtemp.length())).concat("-").concat(lastnum);
            } else if (!stringtemp.isEmpty() && !stringtemp.matches("\\+|\\×|\\÷|\\-|\\(") && lastnum.startsWith("-")) {
                // "5-3" becomes "5+3": a minus joined to a number after another operand is a
                // subtraction, so it turns into a plus.
                inputString = inputString.substring(0, inputString.length() - lastnum.length()).concat("+").concat(lastnum.substring(1, lastnum.length()));
            } else if (stringtemp.matches("\\×|\\÷|\\^|\\(") && lastnum.startsWith("-")) {
                // "5×-3" becomes "5×3": after ×, ÷, ^ or "(" the minus is only a sign and is
                // dropped.
                inputString = inputString.substring(0, inputString.length() - lastnum.length()).concat(lastnum.substring(1, lastnum.length()));
            } else if (stringtemp.matches("\\×|\\÷|\\^|\\(")) {
                // "5×3" becomes "5×-3".
                inputString = inputString.substring(0, inputString.length() - lastnum.length()).concat("-").concat(lastnum);
            } else if (stringtemp.equals("")) {
                // A single token flips alone: "3" becomes "-3" and "-3" becomes "3".
                inputString = lastnum.contains("-") ? (lastnum.substring(1, lastnum.length())) : "-" + lastnum;
            } else {
                // Any other pairing leaves inputString empty.
                inputString = "";
            }
        }
    }

    /**
     * Slides the extra panel in from the left and moves its tab to the panel's right edge, or
     * slides both back; toggle records which state it is in. onCreate's post places the panel off
     * screen by its own width, so animating x to 0 brings it fully in.
     */
    public void extra(View v) {
        if (toggle == false) {

            View extra_panel = v.getRootView().findViewById(R.id.extra);
            View extra_tab = v.getRootView().findViewById(R.id.tab);
            extra_panel.setVisibility(View.VISIBLE);
            extra_panel.animate().x(0);
            extra_tab.animate().x(extra_panel.getWidth());

            toggle = true;

        } else if (toggle == true) {
            View extra_panel = v.getRootView().findViewById(R.id.extra);
            View extra_tab = v.getRootView().findViewById(R.id.tab);
            extra_panel.animate().x(-extra_panel.getWidth());
            extra_tab.animate().x(0f);

            toggle = false;

        }

    }

    /**
     * Slides the extra panel off the left edge by its width; toggle is not changed here.
     */
    public void retract(View v) {

        View extra_panel = v.getRootView().findViewById(R.id.extra);
        extra_panel.animate().x(-extra_panel.getWidth());


    }

    /**
     * Converts totalFloat into transformFloat and shows it. The pair "from_to" is looked up in
     * unit_type and its index picks the rate; if no entry matches, index stays 0 and rates[0] is
     * used. A zero total skips the lookup and shows 0.
     */
    void convertTotal() {
        String convType, ratesD;
        double doubleratesD;
        int index = 0;
        if (totalFloat.compareTo(BigDecimal.ZERO) != 0) {
            String pair = String.format("%s_%s", from_id, to_id);
            Log.d("PAIR", pair);
            for (int i = 0; i < unit_type.length; i++) {
                convType = unit_type[i];
                if (convType.equals(pair)) {
                    index = i;
                    break;
                }
            }
            ratesD = rates[index];
            doubleratesD = Double.parseDouble(ratesD);
            // new BigDecimal(double) keeps the double's binary value exactly, so a rate of 0.1
            // multiplies as 0.1000000000000000055511151231257827...; displayVals' rounding hides
            // the tail.
            BigDecimal fx = new BigDecimal(doubleratesD);
            transformFloat = totalFloat.multiply(fx);

            Log.d("CONVERTB", transformFloat.toString());
            displayVals(transformFloat, transform);
        } else {
            transformFloat = BigDecimal.ZERO;
            displayVals(transformFloat, transform);
        }

    }

    /**
     * Copies a shown result back into the equation as a new input. Tag "1" takes totalFloat and
     * tag "2" transformFloat; any other tag, or a zero total whichever tag is given, returns
     * without change. The value is rounded to 11 significant digits, or two decimals for currency,
     * without grouping; the conversion panel is closed through lock, and exponent text is
     * rewritten as "×10^" so parseStream can read it back. equaltoggle then makes the next digit
     * start afresh.
     */
    public void answer(View v) {
        BigDecimal trunc_vals;
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        if (totalFloat.compareTo(BigDecimal.ZERO) == 0) {
            return;
        } else if (v.getTag().equals("1")) {
            // Example: 123456789012345 rounds to 1.2345678901E+14 and enters the input as
            // "1.2345678901×10^14".
            trunc_vals = totalFloat.setScale(totalFloat.scale() + 11 - totalFloat.precision(), RoundingMode.HALF_UP);
            if (trunc_vals.divide(BigDecimal.TEN).stripTrailingZeros().scale() > 0 || (trunc_vals.compareTo(BigDecimal.valueOf(100000000000L)) >= 0)) {
                inputString = trunc_vals.stripTrailingZeros().toString();
            } else {
                inputString = trunc_vals.stripTrailingZeros().toPlainString();
            }
            lock(butt);
        } else if (v.getTag().equals("2") && currency_button.isSelected()) {
            // Currency values enter with at most two decimals. stripTrailingZeros turns 12.50 into
            // 12.5 and 100.00 into 1E+2, which enters as "1×10^2".
            inputString = transformFloat.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toString();
            lock(butt);
        } else if (v.getTag().equals("2")) {
            trunc_vals = transformFloat.setScale(transformFloat.scale() + 11 - transformFloat.precision(), RoundingMode.HALF_UP);
            if (trunc_vals.divide(BigDecimal.TEN).stripTrailingZeros().scale() > 0 || (trunc_vals.compareTo(BigDecimal.valueOf(100000000000L)) >= 0)) {
                inputString = trunc_vals.stripTrailingZeros().toString();
            } else {
                inputString = trunc_vals.stripTrailingZeros().toPlainString();
            }
            lock(butt);
        } else {
            return;
        }

        equaltoggle = true;
        // "E+" is replaced before the lone "E", so a positive exponent loses its plus and "E-7"
        // becomes "×10^-7".
        inputString = inputString.replace("E+", "×10^");
        inputString = inputString.replace("E", "×10^");
        if ((place.getScript() == 1) || (place.getScript() == 2)) {
            String nko = switchNko(inputString);
            place.setText(nko);
            parseStream();
        } else if (place.getScript() == 0) {
            place.setText(inputString);
            parseStream();
        } else {
            String arabic = switchArabic(inputString);
            place.setText(arabic);
            parseStream();
        }

    }

    /**
     * Commits the current result as the new input text, as "=". An incomplete expression shows an
     * error toast and closes the conversion panel instead. The total was computed by the last
     * parseStream, so the text is only set here, not parsed again; equaltoggle makes the next
     * digit replace it.
     */
    public void equal(View v) {

        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        if (!completeexpression) {
            Toast error = Toast.makeText(getApplicationContext(), "\u07df\u07ca\u07de\u07e2\u07ca\u07ec\u07df\u07cc\u07eb \u07d8\u07dd\u07ca\u07d3\u07ca\u07df\u07cc", Toast.LENGTH_SHORT);
            error.setGravity(Gravity.TOP, 0, 50);
            error.show();
            lock(butt);
            return;
        } else if (transform2.getVisibility() == View.VISIBLE && currency_button.isSelected() && (totalFloat.compareTo(BigDecimal.ZERO) != 0)) {
            // HALF_UP, as displayVals shows it: 2.345 becomes 2.35.
            inputString = totalFloat.setScale(2, RoundingMode.HALF_UP).toString();

        } else if (totalFloat.compareTo(BigDecimal.ZERO) == 0) {
            inputString = BigDecimal.ZERO.toString();

        } else {

            // 11 significant digits, as displayVals shows the total with the panel hidden; 2÷3
            // becomes 0.66666666667.
            BigDecimal trunc = totalFloat.setScale(totalFloat.scale() + 11 - totalFloat.precision(), RoundingMode.HALF_UP);
            if (trunc.divide(BigDecimal.TEN).stripTrailingZeros().scale() > 0 || (trunc.compareTo(BigDecimal.valueOf(100000000000L)) >= 0)) {
                inputString = trunc.stripTrailingZeros().toString();
            } else {
                inputString = trunc.stripTrailingZeros().toPlainString();
            }

        }
        inputString = inputString.replace("E+", "×10^");
        inputString = inputString.replace("E", "×10^");
        if ((place.getScript() == 1) || (place.getScript() == 2)) {
            String nko = switchNko(inputString);
            place.setText(nko);

        } else if (place.getScript() == 0) {
            place.setText(inputString);

        } else {
            String arabic = switchArabic(inputString);
            place.setText(arabic);

        }
        equaltoggle = true;
        Log.d("EQUAL", Boolean.toString(equaltoggle));
        if ((transform2.getVisibility() == View.VISIBLE) && !currency_button.isSelected()) {
            convertTotal();
        }
    }

    /**
     * Handles every calculator key whose text is its symbol. It first rejects combinations the
     * parser can't read, showing one error toast and leaving the input unchanged: an operator, "%"
     * or ")" at the start or after another operator, a root or "(" right after a digit, a digit,
     * root or "(" after ")", and similar cases. Accepted keys append their text, with special
     * handling for ".", "(", "+/-" and memory recall, and a digit after a committed result starts
     * a new input. The input is then normalised, shown in the current script and evaluated.
     */
    public void press(View v) {
        Button b = (Button) v;
        BigDecimal trunc;
        b.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        String last_input_key;
        if (inputString.length() > 0) {
            last_input_key = inputString.substring(inputString.length() - 1);
        } else {
            last_input_key = "";
            // An empty input holds no result, so a sign, bracket or root typed first stays when
            // the next digit comes.
            equaltoggle = false;
        }

        // With an empty input these keys have no left operand.
        if ((inputString.length() == 0) && (b.getText().toString().matches("\\+|\\×|\\÷|\\^|\\%|\\)"))) {
            inputString = "";
            Toast error = Toast.makeText(getApplicationContext(), "\u07dd\u07cc\u07ec\u07df\u07cc", Toast.LENGTH_SHORT);
            error.setGravity(Gravity.TOP, 0, 50);
            error.show();
            return;
        } else if ((inputString.length() > 0) && last_input_key.equals("+") && (b.getText().toString().matches("\\+|\\×|\\÷|\\^|\\%|\\)"))) {
            Toast error = Toast.makeText(getApplicationContext(), "\u07dd\u07cc\u07ec\u07df\u07cc", Toast.LENGTH_SHORT);
            error.setGravity(Gravity.TOP, 0, 50);
            error.show();
            return;
        } else if ((inputString.length() > 0) && last_input_key.equals("×") && (b.getText().toString().matches("\\+|\\×|\\÷|\\^|\\%|\\)"))) {
            Toast error = Toast.makeText(getApplicationContext(), "\u07dd\u07cc\u07ec\u07df\u07cc", Toast.LENGTH_SHORT);
            error.setGravity(Gravity.TOP, 0, 50);
            error.show();
            return;
        } else if ((inputString.length() > 0) && last_input_key.equals("÷") && (b.getText().toString().matches("\\+|\\×|\\÷|\\^|\\%|\\)"))) {
            Toast error = Toast.makeText(getApplicationContext(), "\u07dd\u07cc\u07ec\u07df\u07cc", Toast.LENGTH_SHORT);
            error.setGravity(Gravity.TOP, 0, 50);
            error.show();
            return;
        } else if ((inputString.length() > 0) && last_input_key.equals("^") && (b.getText().toString().matches("\\+|\\×|\\÷|\\^|\\%|\\)|\\√"))) {
            // After "^" a root is refused too, so an exponent starts with a digit, a minus or a
            // bracket.
            Toast error = Toast.makeText(getApplicationContext(), "\u07dd\u07cc\u07ec\u07df\u07cc", Toast.LENGTH_SHORT);
            error.setGravity(Gravity.TOP, 0, 50);
            error.show();
            return;
        } else if ((inputString.length() > 0) && last_input_key.equals("-") && (b.getText().toString().matches("\\+|\\×|\\÷|\\^|\\%|\\)"))) {
            Toast error = Toast.makeText(getApplicationContext(), "\u07dd\u07cc\u07ec\u07df\u07cc", Toast.LENGTH_SHORT);
            error.setGravity(Gravity.TOP, 0, 50);
            error.show();
            return;
        } else if ((inputString.length() > 0) && last_input_key.equals("√") && (b.getText().toString().matches("\\+|\\×|\\÷|\\^|\\%|\\-|\\)|\\√"))) {
            // A root needs its radicand next, so even "-" and a second "√" are refused.
            Toast error = Toast.makeText(getApplicationContext(), "\u07dd\u07cc\u07ec\u07df\u07cc", Toast.LENGTH_SHORT);
            error.setGravity(Gravity.TOP, 0, 50);
            error.show();
            return;
        } else if ((inputString.length() > 0) && last_input_key.equals(".") && (b.getText().toString().matches("\\+|\\×|\\÷|\\^|\\%|\\-|\\)|\\√"))) {
            Toast error = Toast.makeText(getApplicationContext(), "\u07dd\u07cc\u07ec\u07df\u07cc", Toast.LENGTH_SHORT);
            error.setGravity(Gravity.TOP, 0, 50);
            error.show();
            return;
        } else if ((inputString.length() > 0) && last_input_key.equals("%") && (b.getText().toString().matches("\\%|\\^|\\(|\\√|[0-9]"))) {
            // A percentage ends its number: no digit, "(", root, "^" or second "%" may follow it.
            Toast error = Toast.makeText(getApplicationContext(), "\u07dd\u07cc\u07ec\u07df\u07cc", Toast.LENGTH_SHORT);
            error.setGravity(Gravity.TOP, 0, 50);
            error.show();
            return;
        } else if ((inputString.length() > 0) && last_input_key.matches("[0-9]") && (b.getText().toString().matches("\\√|\\("))) {
            // No implied multiplication: "2(" and "2√" are refused.
            Toast error = Toast.makeText(getApplicationContext(), "\u07dd\u07cc\u07ec\u07df\u07cc", Toast.LENGTH_SHORT);
            error.setGravity(Gravity.TOP, 0, 50);
            error.show();
            return;
        } else if ((inputString.length() > 0) && last_input_key.matches("\\)") && (b.getText().toString().matches("\\√|\\(|[0-9]"))) {
            Toast error = Toast.makeText(getApplicationContext(), "\u07dd\u07cc\u07ec\u07df\u07cc", Toast.LENGTH_SHORT);
            error.setGravity(Gravity.TOP, 0, 50);
            error.show();
            return;
        } else if ((inputString.length() > 0) && last_input_key.matches("\\(") && (b.getText().toString().matches("\\+|\\×|\\÷|\\^|\\%|\\)"))) {
            Toast error = Toast.makeText(getApplicationContext(), "\u07dd\u07cc\u07ec\u07df\u07cc", Toast.LENGTH_SHORT);
            error.setGravity(Gravity.TOP, 0, 50);
            error.show();
            return;
        } else if ((inputString.length() == 0) && b.getText().toString().equals("+/-")) {
            inputString = "-";
        } else if ((inputString.length() == 0) && b.getText().equals(".")) {
            // A leading "." becomes "0." so the token parses as a number; the same happens after
            // an operator, root, "(" or minus.
            inputString = "0.";
        } else if ((inputString.length() > 0) && b.getText().equals(".")) {


            if (last_input_key.equals("+") || last_input_key.equals("×") || last_input_key.equals("÷") || last_input_key.equals("^") || last_input_key.equals("√") || last_input_key.equals("(") || last_input_key.equals("-")) {
                inputString = inputString.concat("0.");

            } else {
                inputString = inputString.concat(b.getText().toString());

            }
        } else if ((inputString.length() > 0) && b.getText().equals("(")) {
            // "(" is accepted after an operator, a minus, a root or another "("; anything else
            // reaching here returns without a toast.
            if (last_input_key.equals("+") || last_input_key.equals("×") || last_input_key.equals("÷") || last_input_key.equals("^") || last_input_key.equals("-") || last_input_key.equals("√") || last_input_key.equals("(")) {
                inputString = inputString.concat(b.getText().toString());

            } else {
                return;
            }
        } else if (b.getText().equals(")") && (!inputString.contains("("))) {
            // ")" with no "(" anywhere in the input is ignored; the count is not compared.
            return;
        } else if ((b.getText().equals("+/-"))) {
            negateLast();

        } else if (b.getText().equals("MR") || b.getText().equals("ߡߦ")) {


            // Memory recall, matched by its Latin or other-script label; a zero memory does
            // nothing.
            Log.d("MEMFTEXT", memory.getText().toString());
            if (memoryFloat.compareTo(BigDecimal.ZERO) == 0) {
                return;
            } else if ((inputString.length() > 0) && last_input_key.matches("\\+|\\×|\\÷|\\-")) {
                // After +, ×, ÷ or a minus the recalled value is appended; otherwise it replaces
                // the input.
                Log.d("MEMFLOAT1", memoryFloat.toString());
                String memoryFloat_temp = memory.getText().toString();
                Log.d("MEMFTEXT2", memoryFloat_temp);
                String[] memF_TEMP = memoryFloat_temp.split("\\.");
                // A "." followed by exactly two characters and no "e" in the memory view recalls
                // the value at two decimals, matching the currency display. Only script 0 keeps
                // ".", so in the other scripts the 11-digit form is used.
                if (memory.getText().toString().contains(".") && (memF_TEMP[1].length() == 2) && (!memF_TEMP[1].contains("e"))) {
                    trunc = memoryFloat.setScale(2, RoundingMode.HALF_UP);
                    inputString = inputString.concat(trunc.toString());
                } else {
                    // Example: a memory of 100000000 becomes "1E+8", then "1×10^+8", and the "^+"
                    // clean-up below turns it into "1×10^8".
                    trunc = memoryFloat.setScale(memoryFloat.scale() + 11 - memoryFloat.precision(), RoundingMode.HALF_UP);
                    if (trunc.divide(BigDecimal.TEN).stripTrailingZeros().scale() > 0 || (trunc.abs().compareTo(BigDecimal.valueOf(10000000)) >= 0)) {
                        inputString = inputString.concat(trunc.stripTrailingZeros().toString());
                    } else {
                        inputString = inputString.concat(trunc.stripTrailingZeros().toPlainString());
                    }
                    inputString = inputString.replace("E", "×10^");
                    inputString = inputString.replace("E-", "×10^-");
                }
                extra(extra);
                lock(butt);

            } else {
                String memoryFloat_temp = memory.getText().toString();
                Log.d("MEMFTEXT2", memoryFloat_temp);
                String[] memF_temp = memoryFloat_temp.split("\\.");
                if (memory.getText().toString().contains(".") && (memF_temp[1].length() == 2) && (!memF_temp[1].contains("e"))) {
                    trunc = memoryFloat.setScale(2, RoundingMode.HALF_UP);
                    inputString = trunc.toString();
                } else {
                    trunc = memoryFloat.setScale(memoryFloat.scale() + 11 - memoryFloat.precision(), RoundingMode.HALF_UP);
                    if (trunc.divide(BigDecimal.TEN).stripTrailingZeros().scale() > 0 || (trunc.abs().compareTo(BigDecimal.valueOf(10000000)) >= 0)) {
                        inputString = trunc.stripTrailingZeros().toString();
                    } else {
                        inputString = trunc.stripTrailingZeros().toPlainString();
                    }
                    inputString = inputString.replace("E", "×10^");
                    inputString = inputString.replace("E-", "×10^-");
                }
                extra(extra);
                lock(butt);
            }
        } else if (equaltoggle && (!inputString.startsWith("0.")) && b.getText().toString().matches("[0-9]")) {
            // A digit right after a committed result starts a new input, unless the input begins
            // with "0.".
            equaltoggle = false;
            inputString = b.getText().toString();
        } else {

            Log.d("INPUT", inputString.concat(b.getText().toString()));
            inputString = inputString.concat(b.getText().toString());
        }


        // Any key press closes the extra panel if it is open.
        if (toggle) {
            extra(extra);
        }

        // Sign clean-up, in this order: "5+-" becomes "5-", "5--" becomes "5+", and "5×--" goes
        // through "5×+" to "5×".
        inputString = inputString.replace("+-", "-");
        inputString = inputString.replace("--", "+");
        inputString = inputString.replace("×+", "×");
        inputString = inputString.replace("÷+", "÷");
        inputString = inputString.replace("^+", "^");
        if ((place.getScript() == 1) || (place.getScript() == 2)) {
            String nko = switchNko(inputString);
            place.setText(nko);
            parseStream();
        } else if (place.getScript() == 0) {
            place.setText(inputString);
            parseStream();
        } else {
            String arabic = switchArabic(inputString);
            place.setText(arabic);
            parseStream();

        }
        Log.d("SCRIPT", String.valueOf(place.getScript()));
        sv.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Prepares inputString for getCalc and runs it. Trailing characters that the parser can't end
     * on are trimmed from a copy, then a leading bracket, or root of a bracket, gets a "0+" or "0"
     * prefix. The copy is split into tokens at brackets, +, ×, ÷ and ^ and before each minus,
     * keeping a minus or root joined to the number it applies to: "2×-3+√4" splits into [2, ×, -3,
     * +, √4]. Any exception from the evaluation shows an error toast and does not leave the
     * method.
     */
    private void parseStream() {
        String finalchar;
        int length = inputString.length();
        boolean brackets = false;
        String CalcString = inputString;
        String bracketString = inputString;
        // Drop trailing operators so the remaining expression can be evaluated
        for (int i = length - 1; i > 0; i--) {
            // Only trailing characters are removed, and the first one always stays, so "5×(" is
            // evaluated as "5". Each trim also closes the conversion panel and clears equaltoggle.
            if (CalcString.length() > 1) {
                finalchar = CalcString.substring(CalcString.length() - 1);
            } else {
                finalchar = "";
            }
            Log.d("FINALCHAR", finalchar);
            if (finalchar.matches("\\^|√|\\(|\\+|\\-|×|÷")) {

                CalcString = CalcString.substring(0, CalcString.length() - 1);

                lock(butt);
                equaltoggle = false;
            }
        }

        // A lone "-" or "√" left after trimming evaluates as 0.
        if (CalcString.equals("-") || (CalcString.equals("√"))) {
            brackets = false;
            CalcString = "0";
        } else if (CalcString.startsWith("(") || CalcString.startsWith("√(")) {
            // "(2)" is evaluated as "0+(2)" and "-(2)" as "0-(2)", so the first "(" has a token
            // before it.
            brackets = true;
            bracketString = "0+".concat(CalcString);
        } else if (CalcString.startsWith("-(") || CalcString.startsWith("-√(")) {
            brackets = true;
            bracketString = "0".concat(CalcString);
        } else {
            brackets = false;
        }

        Log.d("CALCSTRING", CalcString);
        String[] CalcArray = brackets ? (bracketString.split("((?<=\\()|(?=\\()|(?<=\\+)|(?=\\+)|(?<=×)|(?=×)|(?<=÷)|(?=÷)|(?<=\\^)|(?=\\^)|(?<=\\))|(?=\\))|(?<=\\d%)|(?=\\d√)|(?=\\-))")) : CalcString.split("((?<=\\()|(?=\\()|(?<=\\+)|(?=\\+)|(?<=×)|(?=×)|(?<=÷)|(?=÷)|(?<=\\^)|(?=\\^)|(?<=\\))|(?=\\))|(?<=\\d%)|(?=\\d√)|(?=\\-))");
        // With limit -1 the trailing empty pieces are kept, so the piece count minus one is the
        // number of brackets: "((2)" gives 2 and 1.
        int countLeft = CalcString.split("\\(", -1).length - 1;
        int countRight = CalcString.split("\\)", -1).length - 1;
        // Complete only if nothing was trimmed and the brackets balance.
        if ((inputString.length() == CalcString.length()) && (countLeft == countRight)) {
            completeexpression = true;
        } else {
            completeexpression = false;
        }

        // Catching Throwable covers the NumberFormatException, ArithmeticException,
        // EmptyStackException and IndexOutOfBoundsException that malformed input can raise in
        // getCalc.
        try {
            Log.d("GONECALC", "gone calcing");
            getCalc(CalcArray);
        } catch (Throwable e) {
            Toast error = Toast.makeText(getApplicationContext(), "\u07dd\u07cc\u07ec\u07df\u07cc", Toast.LENGTH_SHORT);
            error.setGravity(Gravity.TOP, 0, 50);
            error.show();
        }
    }


    public void open(View view) {
        toggleConvertPanel(view);
    }

    /**
     * Opens or closes the conversion panel by toggle2. Opening shows the transform row and from
     * field, slides the panel in over its tab and commits the current total; closing hides the row
     * and slides the panel back. Both branches redisplay, because displayVals formats differently
     * while transform2 is visible.
     */
    void toggleConvertPanel(View view) {

        if (toggle2 == false) {

            transform2.setVisibility(View.VISIBLE);
            from_field.setVisibility(View.VISIBLE);
            butt.animate().x(0f);
            stub.animate().x(butt.getWidth());
            total.setPadding(20, 0, 20, 0);
            // transform2 is already visible, so equal also converts the total; toggle2 is still
            // false, so equal's lock call does nothing here.
            equal(total);
            displayVals(totalFloat, total);
            displayVals(transformFloat, transform);
            toggle2 = true;

        } else if (toggle2 == true) {
            transform2.setVisibility(View.GONE);
            from_field.setVisibility(View.INVISIBLE);
            butt.animate().x(-butt.getWidth());
            stub.animate().x(0f);
            total.setPadding(40, 0, 20, 0);
            displayVals(totalFloat, total);
            displayVals(transformFloat, transform);

            toggle2 = false;
        }

    }

    /**
     * Memory keys, matched by Latin or other-script label: M+ adds the current total, M- subtracts
     * it, MC clears. The memory view is redisplayed in every case, also for a label that matches
     * none.
     */
    public void memPress(View v) {
        Button b = (Button) v;
        BigDecimal value;
        b.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        value = memoryFloat;
        Log.d("TOTALFLOAT2", totalFloat.toString());


        if (b.getText().equals("M+") || b.getText().equals("\u07e1+")) {
            value = value.add(totalFloat);
            memoryFloat = value;
        } else if (b.getText().equals("M-") || b.getText().equals("\u07e1-")) {
            value = value.subtract(totalFloat);
            memoryFloat = value;
        } else if (b.getText().equals("MC") || b.getText().equals("ߓߖ")) {
            value = BigDecimal.ZERO;
            memoryFloat = value;
        }
        Log.d("MEMFLOAT2", memoryFloat.toString());
        displayVals(memoryFloat, memory);
    }


    public void chooser(View view) {
        displayPopupWindow(view);
    }

    /**
     * Shows the script chooser over a dim mask. The row for the current page is hidden, so the
     * remaining row switches pages: the Latin row selects page 1 and the other script's row page
     * 0, which fires onCreate's page listener to redraw every display. The info row opens the
     * disclaimer, with a GDPR Settings button only when the last consent check stored euzone as
     * true.
     */
    private void displayPopupWindow(View anchorView) {
        PopupWindow popup = new PopupWindow(MainActivity.this);
        View layout = getLayoutInflater().inflate(R.layout.chooser_dialog, null);
        popup.setContentView(layout);
        popup.setElevation(5);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(anchorView.getWidth());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setAnimationStyle(android.R.style.Animation_InputMethod);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup));
        popup.setClippingEnabled(true);
        popup.showAtLocation(anchorView, Gravity.END, 0, anchorView.getHeight() + 100);
        LinearLayout latinrow = layout.findViewById(R.id.latin_row);
        LinearLayout nkorow = layout.findViewById(R.id.nko_row);
        LinearLayout inforow = layout.findViewById(R.id.info_row);

        // The mask stays up until the popup is dismissed, however that happens.
        mask.setVisibility(View.VISIBLE);

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mask.setVisibility(View.GONE);
            }
        });

        // Page 0 hides the other-script row and page 1 the Latin row, so only the row leading to
        // the other page is offered.
        final int currentPageIndex = mViewPager.getCurrentItem();
        switch(currentPageIndex){
            case 0:
                nkorow.setVisibility(View.GONE);
                break;
            case 1:
                latinrow.setVisibility(View.GONE);
                break;
        }


        latinrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                mViewPager.setCurrentItem(1);

                popup.dismiss();
                mask.setVisibility(View.GONE);
            }
        });

        nkorow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mViewPager.setCurrentItem(0);


                popup.dismiss();
                mask.setVisibility(View.GONE);
            }
        });

        inforow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to false, so before any consent check the dialog has only ACCEPT.
                boolean EUZONE = getSharedPreferences("MyAPP", MODE_PRIVATE).getBoolean("euzone", false);
                View eulaWindow = getLayoutInflater().inflate(R.layout.eula, null);
                AlertDialog EULA = new AlertDialog.Builder(MainActivity.this).create();
                EULA.setView(eulaWindow);
                eula = eulaWindow.findViewById(R.id.eula);
                eula.setTypeface(tf2);
                popup.dismiss();
                EULA.setTitle("Disclaimer");
                EULA.setButton(AlertDialog.BUTTON_NEUTRAL, "ACCEPT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                if (EUZONE){
                EULA.setButton(AlertDialog.BUTTON_NEGATIVE, "GDPR Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        requestConsentInfoUpdate();


                    }
                });
                }
                EULA.show();
            }
        });


    }

    /**
     * Replaces ASCII digits with Arabic-Indic digits and "." with the Arabic decimal separator,
     * then reverses each token between operators, brackets, signs, roots, percent signs and E,
     * leaving the tokens in order. Example: "12.5+30" becomes "٥٫٢١+٠٣". Each character maps to
     * one, so the output is as long as the input.
     */
    public String switchNko(String input) {
        StringBuilder builder = new StringBuilder();
        input = input.replace("1", "١");
        input = input.replace("2", "٢");
        input = input.replace("3", "٣");
        input = input.replace("4", "٤");
        input = input.replace("5", "٥");
        input = input.replace("6", "٦");
        input = input.replace("7", "٧");
        input = input.replace("8", "٨");
        input = input.replace("9", "٩");
        input = input.replace("0", "٠");
        input = input.replace(".", "٫");
        String[] input_array = input.split("((?<=\\()|(?=\\()|(?<=\\+)|(?=\\+)|(?<=×)|(?=×)|(?<=÷)|(?=÷)|(?<=\\^)|(?=\\^)|(?<=\\))|(?=\\))|(?<=\\-)|(?=\\-)|(?<=\\%)|(?=\\%)|(?<=\\√)|(?=\\√)|(?<=E)|(?=E))");
        // Each token is reversed for the right-to-left layout
        for (int i = 0; i < input_array.length; i++) {
            String segment = input_array[i];
            Log.d("SEGMENT", segment);

            builder.append(new StringBuilder(segment).reverse().toString());
        }
        input = builder.toString();
        return input;
    }

    /**
     * The same digit and decimal mapping as switchNko without reversal, so "12.5" becomes "١٢٫٥".
     */
    public String switchArabic(String input) {
        input = input.replace("1", "١");
        input = input.replace("2", "٢");
        input = input.replace("3", "٣");
        input = input.replace("4", "٤");
        input = input.replace("5", "٥");
        input = input.replace("6", "٦");
        input = input.replace("7", "٧");
        input = input.replace("8", "٨");
        input = input.replace("9", "٩");
        input = input.replace("0", "٠");
        input = input.replace(".", "٫");
        return input;
    }

    /**
     * Popup opened from a result view, with "=", M+ and M- actions for that result. The anchor's
     * id picks the value: transform2 gives transformFloat, total2 gives totalFloat, and any other
     * id zero. "=" passes the anchor to answer, whose tag then chooses total or conversion.
     * memoryFloat is captured when the popup opens, so M+ and M- act on that value even if memory
     * changes while the popup is up.
     */
    public void displayResultOptions(View view) {

        PopupWindow popup = new PopupWindow(MainActivity.this);
        View layout = getLayoutInflater().inflate(R.layout.results_dialog, null);
        popup.setContentView(layout);
        popup.setElevation(5);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(sv.getWidth() / 2);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup));
        popup.setClippingEnabled(true);
        popup.showAsDropDown(view, 0, 0, Gravity.END);
        mask.setVisibility(View.VISIBLE);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mask.setVisibility(View.GONE);
            }
        });

        BigDecimal memoryFloatDupe = memoryFloat;
        // The font is loaded from assets each time the popup opens.
        Typeface nkoFont_semibold = Typeface.createFromAsset(getAssets(), "fonts/Kigelia-Semibold.otf");


        Conversion memPlusButtonTextView = layout.findViewById(R.id.resultMemPlusButton);
        Conversion memMinusButtonTextView = layout.findViewById(R.id.resultMemMinusButton);
        Conversion equalButtonTextView = layout.findViewById(R.id.resultEqualButton);

        // Only script 1 gets other-script labels and the semibold font; otherwise the layout's own
        // labels stay.
        if (place.getScript() == 1) {
            memPlusButtonTextView.setText("ߡ+");
            memMinusButtonTextView.setText("ߡ-");
            memPlusButtonTextView.setTypeface(nkoFont_semibold);
            memMinusButtonTextView.setTypeface(nkoFont_semibold);
            equalButtonTextView.setTypeface(nkoFont_semibold);
        }


        LinearLayout equalButton = layout.findViewById(R.id.resultEqual);
        equalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                answer(view);
                popup.dismiss();
                mask.setVisibility(View.GONE);
            }
        });

        LinearLayout plusButton = layout.findViewById(R.id.resultMemPlus);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BigDecimal valueDupe = BigDecimal.ZERO;
                if (view.getId() == R.id.transform2) {
                    valueDupe = transformFloat;
                } else if (view.getId() == R.id.total2) {
                    valueDupe = totalFloat;
                }

                memoryFloat = memoryFloatDupe.add(valueDupe);

                displayVals(memoryFloat, memory);
                popup.dismiss();
                mask.setVisibility(View.GONE);
            }
        });

        LinearLayout minusButton = layout.findViewById(R.id.resultMemMinus);
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BigDecimal valueDupe = BigDecimal.ZERO;
                if (view.getId() == R.id.transform2) {
                    valueDupe = transformFloat;
                } else if (view.getId() == R.id.total2) {
                    valueDupe = totalFloat;
                }
                memoryFloat = memoryFloatDupe.subtract(valueDupe);
                displayVals(memoryFloat, memory);
                popup.dismiss();
                mask.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Handles a tap on the currency button: selects and tints it, lowers the four unit buttons and
     * fills both spinners with currency names. The spinSet listeners record codes without calling
     * convertTotal, and the other callers skip it while currency is selected, so transformFloat is
     * not recomputed here.
     */
    public void currency(View view){
        view.setSelected(true);
        view.setElevation(8);
        ImageButton this_button = (ImageButton) view;
        ColorStateList this_color = this_button.getResources().getColorStateList(R.color.panel_buttons);
        Drawable wrappedDrawable = DrawableCompat.wrap(this_button.getDrawable());
        DrawableCompat.setTintList(wrappedDrawable, this_color);

        view.getRootView().findViewWithTag("area").setSelected(false);
        view.getRootView().findViewWithTag("area").setElevation(0);
        view.getRootView().findViewWithTag("volume").setSelected(false);
        view.getRootView().findViewWithTag("volume").setElevation(0);
        view.getRootView().findViewWithTag("distance").setSelected(false);
        view.getRootView().findViewWithTag("distance").setElevation(0);
        view.getRootView().findViewWithTag("weight").setSelected(false);
        view.getRootView().findViewWithTag("weight").setElevation(0);

        final MyArrayAdapter adapter = new MyArrayAdapter<>(this, R.layout.spinner_dropdown_item, getResources().getStringArray(R.array.currencyname));
        spinnerin.setAdapter(adapter);
        spinnerout.setAdapter(adapter);
        // Both ids start equal until a spinner reports a selection.
        from_id = "MGA";
        to_id = "MGA";

        spinnerin.setOnItemSelectedListener(new spinSet(1));
        spinnerout.setOnItemSelectedListener(new spinSet(2));

        displayVals(totalFloat, total);
        displayVals(transformFloat, transform);
    }


    /**
     * Closes the conversion panel if open, sliding it out and showing its tab, then redisplays.
     * Unlike toggleConvertPanel it leaves the visibility of transform2 and from_field as it was.
     */
    public void lock(View view) {
        view.getRootView().findViewById(R.id.butt);
        view.getRootView().findViewById(R.id.convert_buttons);
        view.getRootView().findViewById(R.id.selectors);

        if (toggle2 == true) {

            butt.animate().x(-butt.getWidth());
            stub.animate().x(0f);
            displayVals(totalFloat, total);
            displayVals(transformFloat, transform);
            toggle2 = false;
        }

    }

    /**
     * Builds the screen: the two-page pager, fonts, every view reference, the off-screen start of
     * the slide-in panels, the distance category, the disclaimer on a new build and the first ad
     * request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Page 1 switches every display to script 0, left-to-right, with Latin memory labels;
            // page 0 switches to script 1, right-to-left, with the other labels. Each setScript
            // comes before its displayVals so the text is redrawn in the new script.
            @Override
            public void onPageSelected(int i) {
                if (i==1){
                    place.setScript(0);
                    place.setText(inputString);
                    place.setElegantTextHeight(true);
                    place.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    total.setScript(0);
                    displayVals(totalFloat, total);
                    transform.setScript(0);
                    displayVals(transformFloat, transform);
                    memory.setScript(0);
                    memory.setElegantTextHeight(true);
                    displayVals(memoryFloat, memory);
                    mplus = findViewById(R.id.dummy_button21);
                    mplus.setText("M+");
                    mminus = findViewById(R.id.dummy_button22);
                    mminus.setText("M-");
                    mclear = findViewById(R.id.dummy_button23);
                    mclear.setText("MC");
                    mrecall = findViewById(R.id.dummy_button24);
                    mrecall.setText("MR");

                    total.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    transform.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    result.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    butt.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    buttons.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    memory.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    extra.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                } else if (i==0){
                    place.setScript(1);
                    String nko = switchNko(inputString);
                    place.setText(nko);
                    place.setElegantTextHeight(true);
                    place.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    total.setScript(1);
                    displayVals(totalFloat, total);
                    transform.setScript(1);
                    displayVals(transformFloat, transform);
                    memory.setScript(1);
                    memory.setElegantTextHeight(true);
                    displayVals(memoryFloat, memory);
                    mplus = findViewById(R.id.dummy_button21);
                    mplus.setText("ߡ+");
                    mminus = findViewById(R.id.dummy_button22);
                    mminus.setText("ߡ-");
                    mclear = findViewById(R.id.dummy_button23);
                    mclear.setText("ߓߖ");
                    mrecall = findViewById(R.id.dummy_button24);
                    mrecall.setText("ߡߦ");

                    result.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    total.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    transform.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    butt.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    buttons.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    memory.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    extra.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        tf = Typeface.createFromAsset(getAssets(), "fonts/nkojp_regular.otf");
        tf2 = Typeface.createFromAsset(getAssets(), "fonts/latinjp_regular.otf");


        place = findViewById(R.id.equation);
        sv = findViewById(R.id.spacer);
        total = findViewById(R.id.total);
        result = findViewById(R.id.result);
        transform = findViewById(R.id.transform);
        to_field = findViewById(R.id.to);
        from_field = findViewById(R.id.from);
        from_field.setTypeface(tf2);
        to_field.setTypeface(tf2);
        butt = findViewById((R.id.butt));
        // Runs after layout so the measured width is known. The conversion panel starts fully off
        // the left edge but visible, so toggleConvertPanel can slide it in.
        butt.post(new Runnable() {
            @Override
            public void run() {
                int butt_w = butt.getMeasuredWidth();
                butt.setX(-butt_w);
                butt.setVisibility(View.VISIBLE);
            }
        });
        extra = findViewById(R.id.extra);
        // Same off-screen start for the extra panel, which extra slides in.
        extra.post(new Runnable() {
            @Override
            public void run() {
                int extra_w = extra.getMeasuredWidth();
                extra.setX(-extra_w);
                extra.setVisibility(View.VISIBLE);
            }
        });
        transform2 = findViewById(R.id.transform2);
        total2 = findViewById(R.id.total2);
        buttons = findViewById(R.id.convert_buttons);
        selectors = findViewById(R.id.selectors);
        mask = findViewById(R.id.dimmedmask);
        currency_button = findViewById(R.id.currency);
        distance_button = findViewById(R.id.distance);
        area_button = findViewById(R.id.area);
        volume_button = findViewById(R.id.volume);
        weight_button = findViewById(R.id.weight);
        memory = findViewById(R.id.memory);
        stub = findViewById(R.id.stub);
        // The conversion panel's tab starts at the left edge, visible.
        stub.post(new Runnable() {
            @Override
            public void run() {
                stub.setX(0);
                stub.setVisibility(View.VISIBLE);
            }
        });
        spinnerin = findViewById(R.id.currencyin);
        spinnerout = findViewById(R.id.currencyout);

        // Uses spinnerin, spinnerout, total, transform, transform2 and currency_button, so it must
        // stay after those lookups.
        unit_conversion(distance_button);
        // First run message

        final SharedPreferences prefs = getSharedPreferences("MyAPP", MODE_PRIVATE);

        // 0 when nothing is stored yet, so a first install sees the disclaimer.
        int APPVERSIONPREF = prefs.getInt("app_build", 0);
        int APPVERSIONCURR = BuildConfig.VERSION_CODE;

        Log.d("APPVERSIONCURR", String.valueOf(APPVERSIONCURR));
        Log.d("APPVERSIONLAST", String.valueOf(APPVERSIONPREF));

        // The disclaimer shows on every launch until ACCEPT stores the build number. Closing it any
        // other way stores nothing. Accepting also starts the consent check.
        if (APPVERSIONPREF != APPVERSIONCURR) {

            View eulaWindow = getLayoutInflater().inflate(R.layout.eula, null);
            AlertDialog EULA = new AlertDialog.Builder(MainActivity.this).create();
            EULA.setView(eulaWindow);
            eula = eulaWindow.findViewById(R.id.eula);
            eula.setTypeface(tf);
            EULA.setTitle("Disclaimer");
            EULA.setButton(AlertDialog.BUTTON_POSITIVE, "ACCEPT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    prefs.edit().putInt("app_build", APPVERSIONCURR).apply();

                    requestConsentInfoUpdate();


                }
            });
            EULA.show();
        }

        /* AdProvider switch */
        String adpref = prefs.getString("adPref", "PERSONALIZED");
        Log.d("STOREPREF", adpref);
        // adPref is "PERSONALIZED" until makeConsentForm stores a status name. npa=1 asks the
        // AdMob adapter for non-personalised ads; any other stored value, UNKNOWN included,
        // requests a plain ad.
        if (adpref.equals("NON_PERSONALIZED")) {
            mAdView = findViewById(R.id.adView);
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            mAdView.setBackgroundColor(Color.WHITE);
            mAdView.loadAd(adRequest);
        } else {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.setBackgroundColor(Color.WHITE);
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Asks the consent SDK for the user's status and shows the consent form when the request is
     * located in the EEA or unknown. The location flag is read and stored as euzone before the
     * update finishes, for the info dialog's GDPR button. Inside that area every status leads to
     * the form; outside it nothing more happens, and a failed update is only logged.
     */
    private void requestConsentInfoUpdate() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
        String[] publisherIds = {"pub-0000000000000000"};
        SharedPreferences prefs2 = getSharedPreferences("MyAPP", MODE_PRIVATE);
        final boolean EUZONE = consentInformation.isRequestLocationInEeaOrUnknown();
        prefs2.edit().putBoolean("euzone", EUZONE).apply();
        Log.d("getEEA", Boolean.toString(EUZONE));
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (EUZONE) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                        case NON_PERSONALIZED:
                            Log.e("Log", consentStatus.toString());
                            // consentForm is assigned before load, because the form's loaded
                            // callback shows it through this field.
                            consentForm = makeConsentForm(MainActivity.this);
                            consentForm.load();
                            break;
                        default: {
                            consentForm = makeConsentForm(MainActivity.this);
                            consentForm.load();
                        }
                    }

                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.e("Log", errorDescription);
            }
        });
    }

    /**
     * Spinner listener for currency mode. The picked position is mapped through the currencycode
     * array, so its order must match the currencyname array shown, and stored as from_id for
     * spinner 1 or to_id for spinner 2, with its label. No conversion runs; equaltoggle makes the
     * next digit start a new input.
     */
    private class spinSet implements AdapterView.OnItemSelectedListener {
        int spinnerIndex;

        spinSet(int i) {
            spinnerIndex = i;
        }

        public void onItemSelected(AdapterView<?> adapterView, View v, int i, long l) {
            String conversion_unit[] = getResources().getStringArray(R.array.currencycode);
            if (spinnerIndex == 1) {
                from = i;
                from_id = conversion_unit[from];
                Log.d("CURRF", from_id);
                from_field.setText(from_id);
            } else if (spinnerIndex == 2) {
                to = i;
                to_id = conversion_unit[to];
                Log.d("CURRT", to_id);

                to_field.setText(to_id);
            }
            equaltoggle = true;
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Spinner listener for unit mode: the picked unit name becomes from_id or to_id and its label,
     * and the total is converted at once. Names A and B are looked up as "A_B" in unit_type, so
     * those entries must use the same names as the unit array.
     */
    private class spinSet_unit implements AdapterView.OnItemSelectedListener {
        int spinnerIndex;


        spinSet_unit(int i) {
            spinnerIndex = i;
        }

        public void onItemSelected(AdapterView<?> adapterView, View v, int i, long l) {
            String conversion_unit[] = unit;
            if (spinnerIndex == 1) {
                from = i;
                from_id = conversion_unit[from];
                from_field.setText(from_id);
            } else if (spinnerIndex == 2) {
                to = i;
                to_id = conversion_unit[to];
                to_field.setText(to_id);
            }
            convertTotal();
            equaltoggle = true;
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Pager adapter that creates one CalcFrag per page, passing a script name.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                case 0:
                    return CalcFrag.newInstance("Nko");
                case 1:
                    return CalcFrag.newInstance("Latin");
                case 2:
                    return CalcFrag.newInstance("Adlam");
                case 3:
                    return CalcFrag.newInstance("Arabic");
            }
            // Default to Nko
            return CalcFrag.newInstance("Nko");
        }

        /**
         * POSITION_NONE tells ViewPager that no page keeps its position, so notifyDataSetChanged
         * rebuilds every page.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }

    /**
     * Builds a consent form offering personalised and non-personalised ads, with the privacy link.
     * When it closes, the chosen status name is stored as adPref for the next launch and the
     * banner is reloaded, with npa=1 for NON_PERSONALIZED. onCreate sets mAdView before any
     * consent check can start, which the reload needs.
     */
    private ConsentForm makeConsentForm(Context context){
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://www.calculator-app.example/app-privacy-policy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ConsentForm form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        Log.d("CONSENT", consentStatus.toString());
                        SharedPreferences prefs = getSharedPreferences("MyAPP", MODE_PRIVATE);
                        // Stored as the enum name, which onCreate compares with
                        // "NON_PERSONALIZED".
                        prefs.edit().putString("adPref", consentStatus.toString()).apply();
                        if (consentStatus.toString().equals("NON_PERSONALIZED")) {
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");

                            AdRequest adRequest = new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                    .build();
                            mAdView.loadAd(adRequest);

                        } else {
                            AdRequest adRequest = new AdRequest.Builder()
                                    .build();
                            mAdView.loadAd(adRequest);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.e("Log", errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        return form;
    }
}
