/*
 * Builds the calculator keypad fragment and chooses its layout and key fonts from a script name
 * given at creation. newInstance stores the name in the argument bundle under the SCRIPT key, and
 * onCreateView reads it back. "Nko" and "Adlam" inflate the right-to-left layout, and each name
 * then gives a numeric script code to a set of keypad buttons through MyButton.setScript. A long
 * press on button2 clears the calculator state kept on the hosting MainActivity and redraws the
 * equation and both result views through its displayVals method.
 */
package com.zenveto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;

public class CalcFrag extends Fragment{

    private static final String SCRIPT = "";


    private MainActivity main;

    /**
     * Because the script name is kept in the arguments bundle, it is restored along with the
     * fragment when the framework recreates it.
     */
    static CalcFrag newInstance(String script) {
        CalcFrag f = new CalcFrag();

        Bundle args = new Bundle();
        args.putString(SCRIPT, script);
        f.setArguments(args);


        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view;



        // Expects the arguments from newInstance: getString is followed by equals, so a missing
        // bundle or a null name throws here. Any other name uses the left-to-right layout.
        if (getArguments().getString(SCRIPT).equals("Nko") || getArguments().getString(SCRIPT).equals("Adlam")) {
            view = inflater.inflate(R.layout.calc_frag_rtl, container, false);
        } else {
            view = inflater.inflate(R.layout.calc_frag, container, false);
        }

        final MyButton button1 = view.findViewById(R.id.dummy_button1);
        final MyButton button2 = view.findViewById(R.id.dummy_button3);
        final MyButton button3 = view.findViewById(R.id.dummy_button5);
        final MyButton button4 = view.findViewById(R.id.dummy_button6);
        final MyButton button5 = view.findViewById(R.id.dummy_button7);
        final MyButton button6 = view.findViewById(R.id.dummy_button9);
        final MyButton button7 = view.findViewById(R.id.dummy_button10);
        final MyButton button8 = view.findViewById(R.id.dummy_button11);
        final MyButton button9 = view.findViewById(R.id.dummy_button13);
        final MyButton button10 = view.findViewById(R.id.dummy_button14);
        final MyButton button11 = view.findViewById(R.id.dummy_button15);
        final MyButton button12 = view.findViewById(R.id.dummy_button18);
        final MyButton button13 = view.findViewById(R.id.dummy_button16a);
        final MyButton button14 = view.findViewById(R.id.dummy_button17);
        final MyButton button15 = view.findViewById(R.id.dummy_button8a);
        final MyButton button16 = view.findViewById(R.id.dummy_button20a);
        final MyButton button17 = view.findViewById(R.id.dummy_button4);
        final MyButton button18 = view.findViewById(R.id.dummy_button4a);

        // The cast requires the host to be MainActivity; any other activity throws
        // ClassCastException.
        main = (MainActivity) getActivity();

        // Code 1 goes to button2 through button13 and button16, while button14 and button15 keep
        // the code read from the layout.
        if (getArguments().getString(SCRIPT).equals("Nko")) {
            button2.setScript(1);
            button3.setScript(1);
            button4.setScript(1);
            button5.setScript(1);
            button6.setScript(1);
            button7.setScript(1);
            button8.setScript(1);
            button9.setScript(1);
            button10.setScript(1);
            button11.setScript(1);
            button12.setScript(1);
            button16.setScript(1);
            button13.setScript(1);
            // parentheses are swapped and mirrored for right-to-left layout
            button17.setText(R.string.buttoncloseparen);
            button17.setScaleX(-1);
            button18.setText(R.string.buttonopenparen);
            button18.setScaleX(-1);
        } else if (getArguments().getString(SCRIPT).equals("Adlam")){
            button2.setScript(2);
            button3.setScript(2);
            button4.setScript(2);
            button5.setScript(2);
            button6.setScript(2);
            button7.setScript(2);
            button8.setScript(2);
            button9.setScript(2);
            button10.setScript(2);
            button11.setScript(2);
            button12.setScript(2);
            button13.setScript(2);
        } else if (getArguments().getString(SCRIPT).equals("Arabic")) {
            button2.setScript(1);
            button3.setScript(3);
            button4.setScript(3);
            button5.setScript(3);
            button6.setScript(3);
            button7.setScript(3);
            button8.setScript(3);
            button9.setScript(3);
            button10.setScript(3);
            button11.setScript(3);
            button12.setScript(3);
            button16.setScript(3);
            button13.setScript(3);
            button15.setScript(3);
            button14.setScript(3);
        } else {
            button2.setScript(1);
            button2.setText("b");
            button3.setScript(0);
            button4.setScript(0);
            button5.setScript(0);
            button6.setScript(0);
            button7.setScript(0);
            button8.setScript(0);
            button9.setScript(0);
            button10.setScript(0);
            button11.setScript(0);
            button12.setScript(0);
            button16.setScript(0);
        }

        // long press clears the input and resets both results
        button2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // getRootView searches the whole window, so the total, equation and transform
                // views are found even outside this fragment's layout.
                Conversion totalTV = v.getRootView().findViewById(R.id.total);
                TextView equationTV = v.getRootView().findViewById(R.id.equation);
                Conversion transformTV = v.getRootView().findViewById(R.id.transform);

                main.inputString = "";
                equationTV.setText(main.inputString);

                main.totalFloat = BigDecimal.ZERO;
                main.displayVals(main.totalFloat, totalTV);

                main.transformFloat = BigDecimal.ZERO;
                main.displayVals(main.transformFloat, transformTV);
                // Returning true consumes the long press, so the button's ordinary click does not
                // also fire.
                return true;
            }
        });

        return view;
    }

}
