/*
 * Holds shared integer constants: entry types, -1 as the marker for an id not yet assigned, and 1
 * and 0 for flags stored in integer columns.
 */
package com.fenbevik.obvito.db;

@SuppressWarnings("unused")
public class DataBase {


    protected final static int TYPE_EXP = 0; // 支出
    protected final static int TYPE_INC = 1; // 収入
    protected final static int TYPE_NONE = -1; // その他

    public final static int INIT_ID = -1; // 無効値
    public final static int INT_TRUE = 1; // 有効
    public final static int INT_FALSE = 0; // 無効
}
