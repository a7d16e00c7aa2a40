/*
 * One-method callback taking an int refundPos and an EvaluateSourceType value.
 */
package com.valdavex.interfaces;

import com.valdavex.enums.EvaluateSourceType;

public interface RefundInterface {
    public void select(int refundPos, EvaluateSourceType type);
}
