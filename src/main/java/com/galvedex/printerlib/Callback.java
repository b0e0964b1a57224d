package com.galvedex.printerlib;

/**
 * Result of a transaction print: 0 printed; 1 overheating; 2 out of paper or cover open; 3 other
 * printer error; -1 not sent.
 */
public interface Callback {
    /**
     * IminPrintUtils keeps these in callbackList.
     */
    void printResult(int result);
}
