package com.nordetor.mjxqyy.utilitis;

/**
 * What one HttpRequestTask brought back: the reply text, empty when the request failed.
 */
public final class ExampleResult {
    public final int kind;
    public String responseText = "";

    public ExampleResult(int kind) {
        this.kind = kind;
    }
}
