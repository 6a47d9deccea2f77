/*
 * Runs a four-function calculator on one display string and a double accumulator. Each operator
 * press folds the number on the display into the accumulator with the operator chosen before it,
 * shows the result, and stores the new operator as pending. Pressing equals stores EQU, so the
 * next digit, decimal point or percent entry starts over through reset. Two flags coordinate
 * editing: justCalculated marks a shown result, which digits replace and backspace and sign
 * toggling leave alone, and typing marks new input since the last fold. bindViews must run before
 * reset, because reset writes to the display.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import nl.brasalix.android.brasalix_home.R;
import nl.brasalix.android.brasalix_home.activities.base.BaseChildActivity;

public class CalculatorActivity extends BaseChildActivity {
    private TextView display = null;
    private Button zeroButton = null;
    private Button oneButton = null;
    private Button twoButton = null;
    private Button threeButton = null;
    private Button fourButton = null;
    private Button fiveButton = null;
    private Button sixButton = null;
    private Button sevenButton = null;
    private Button eightButton = null;
    private Button nineButton = null;

    private Button plusButton = null;
    private Button minusButton = null;
    private Button multiplyButton = null;
    private Button divideButton = null;
    private Button equalsButton = null;
    private Button clearButton = null;

    private Button decimalButton = null;
    private Button backspaceButton = null;
    private Button percentButton = null;
    private Button signButton = null;

    /**
     * Running result. It starts at 0 with ADD pending, so the first number typed is added to 0:
     * typing 12 and pressing + gives 0 + 12 = 12.
     */
    private double accumulator = 0;
    /**
     * Operator to apply to the next number typed; EQU means equals was the last operator pressed.
     */
    private int pendingOperator = ADD;
    /**
     * Operator codes. EQU matches no case in applyOperator's switch, so folding with it pending
     * leaves the accumulator unchanged.
     */
    private final static int DIV=4;
    private final static int MUL=3;
    private final static int SUB=2;
    private final static int ADD=1;
    private final static int EQU=0;
    /**
     * True while the display shows a result rather than typed input.
     */
    private boolean justCalculated = false;
    /**
     * True once a number has been entered since the last fold; without it, pressing + then - would
     * fold the shown result in a second time.
     */
    private boolean typing = false;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;


    /**
     * Replaces the whole display with val and counts it as typed input, so the next operator press
     * folds it in.
     */
    private void setDisplay(String val){
        if(pendingOperator == EQU){
            this.reset();
        }
        if(justCalculated){
            justCalculated = false;
        }
        display.setText(val);
        typing = true;
    }

    /**
     * Trace: type 12, press +: 0 + 12 = 12, shown as "12.0", MUL is not yet involved. Type 3,
     * press x: pending ADD gives 12 + 3 = 15, shown as "15.0", and MUL becomes pending. Pressing =
     * then sets EQU.
     */
    private void applyOperator(int newOperator){
        //First of all, calculate pending operation
        if(typing) {
            // With no new input, only the pending operator changes, so a mistaken + followed by -
            // just switches to subtraction.
            switch (this.pendingOperator) {
                case ADD:
                    accumulator += Double.parseDouble(display.getText().toString());
                    break;
                case SUB:
                    accumulator -= Double.parseDouble(display.getText().toString());
                    break;
                case MUL:
                    accumulator *= Double.parseDouble(display.getText().toString());
                    break;
                case DIV:
                    // Double division by zero gives Infinity or NaN rather than throwing, and that
                    // text is shown as the result.
                    accumulator /= Double.parseDouble(display.getText().toString());
                    break;
            }

            // Double.toString gives text like "15.0" or "1.0E10", which Double.parseDouble reads
            // back when this result is folded again.
            String output = Double.toString(accumulator);
            display.setText(output);
            justCalculated = true;
            typing = false;
        }
        pendingOperator = newOperator;

    }


    private void appendDigit(int digit){
        // After equals, a new digit starts a fresh calculation with the accumulator back at 0.
        if(pendingOperator == EQU){
            this.reset();
        }
        String current = display.getText().toString();
        if(justCalculated){
            current = "";
            justCalculated = false;
        }
        else if(current.equals("0")){
            current = "";
        }
        current += Integer.toString(digit);
        display.setText(current);
        typing = true;
    }

    /**
     * Result values cannot be edited. Removing the last character leaves "0" instead of an empty
     * display or a lone minus sign, so later parsing keeps working.
     */
    private void backspace(){
        if(!justCalculated) {
            String current = display.getText().toString();
            if (current.length() > 0) {
                // For example, "12.5" becomes "12.", which still parses as 12.
                current = current.substring(0, current.length() - 1);
                if (current.equals("") || current.equals("-")) {
                    current = "0";
                }
                display.setText(current);
            }
        }
    }


    private void appendDecimal(){
        if(pendingOperator == EQU){
            this.reset();
        }
        // Starts a new number as "0." instead of appending a point to a result.
        if(justCalculated) {
            display.setText("0.");
            justCalculated = false;
        }
        else if(display.getText().toString().contains(".")) {
            return;
        }
        else {
            display.setText(display.getText() + ".");
        }
         typing = true;
    }

    private void toggleSign(){
        if(!justCalculated) {
            String current = display.getText().toString();
            // "0" is never negated, so "-0" does not appear; a shown result is not toggled either.
            if (!current.equals("0")) {
                if (current.charAt(0) == '-') {
                    current = current.substring(1, current.length());
                } else {
                    current = "-" + current;
                }
                display.setText(current);
            }
        }
    }

    /**
     * Looks up every button and attaches one listener each. Digits go to appendDigit, the four
     * operators and equals go to applyOperator, and the rest go to their own helpers.
     */
    private void bindViews() {
        display = findViewById(R.id.txtCalc);
        zeroButton = findViewById(R.id.btnZero);
        oneButton = findViewById(R.id.btnOne);
        twoButton = findViewById(R.id.btnTwo);
        threeButton = findViewById(R.id.btnThree);
        fourButton = findViewById(R.id.btnFour);
        fiveButton = findViewById(R.id.btnFive);
        sixButton = findViewById(R.id.btnSix);
        sevenButton = findViewById(R.id.btnSeven);
        eightButton = findViewById(R.id.btnEight);
        nineButton = findViewById(R.id.btnNine);

        plusButton = findViewById(R.id.btnPlus);
        minusButton = findViewById(R.id.btnMinus);
        multiplyButton = findViewById(R.id.btnMultiply);
        divideButton = findViewById(R.id.btnDivide);
        equalsButton = findViewById(R.id.btnEquals);
        clearButton = findViewById(R.id.btnC);

        decimalButton = findViewById(R.id.btnDecimal);
        backspaceButton = findViewById(R.id.btnBS);
        percentButton = findViewById(R.id.btnPerc);
        signButton = findViewById(R.id.btnPM);

        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(0);
            }
        });

        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(1);
            }
        });

        twoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(2);
            }
        });

        threeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(3);
            }
        });

        fourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(4);
            }
        });

        fiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(5);
            }
        });

        sixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(6);
            }
        });

        sevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(7);
            }
        });

        eightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(8);
            }
        });

        nineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(9);
            }
        });


        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyOperator(ADD);
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyOperator(SUB);
            }
        });

        multiplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyOperator(MUL);
            }
        });

        divideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyOperator(DIV);
            }
        });

        equalsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyOperator(EQU);
            }
        });


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        decimalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDecimal();
            }
        });


        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSign();
            }
        });

        backspaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backspace();
            }
        });

        percentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes a percentage of the accumulator: with 200 accumulated and 10 shown, 200 *
                // (10 * 0.01) = 20.0. The value is computed before setDisplay runs, so a reset
                // after equals does not affect it.
                setDisplay(Double.toString(accumulator * (Double.parseDouble(display.getText().toString())*0.01)));
            }
        });
    }

    /**
     * Restores the start state: display "0", accumulator 0, ADD pending. The editing flags are
     * left as they are.
     */
    private void reset(){
        accumulator = 0;
        display.setText("0");
        pendingOperator = ADD;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind and before the findViewById lookups in
        // bindViews.
        setContentView(R.layout.calculator);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.calculator);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        bindViews();
        reset();
    }
}
