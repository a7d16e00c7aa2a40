/*
 * Plain holder for four id strings, with no parsing or logic.
 */
package com.valdavex.module.evaluate.models;

public class PayIdsModel
{
    public String uid;
    public String wid;
    public String tid;
    public String rid;
}
