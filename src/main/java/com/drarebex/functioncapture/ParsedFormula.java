package com.drarebex.functioncapture;

import java.util.ArrayList;

// stores the expression of a formula parsed by simplify() together with its constants
final class ParsedFormula {

    private String expression;
    private ArrayList constants;

    ParsedFormula(String expression, ArrayList constants) {

        this.expression = expression;
        this.constants = constants;


    }

    //getters
    public final String getExpression() { return expression; }

    public final ArrayList getConstants() { return constants; }
}
