package com.lantevik.chemistry;

/**
 * One formula row of a substance, as stored in substances_formulas.
 */
public class SubstanceFormula {
    private long mId;
    private String mFormula;

    public SubstanceFormula(long id, String formula) {
        mId = id;
        mFormula = formula;
    }
}
