package com.nordetor.mjxqyy.utilitis;

/**
 * Receives a pronunciation score from AudioScorer: code 0 with the score, its segments and the
 * feedback, or a negative code with an error text.
 */
public interface ExamplesCallback {
    void onResult(int code, String score, int segments, String feedback);
}
