package com.nordetor.mjxqyy.utilitis;

/**
 * What one request brought back: the reply text and, for file replies or failures, a message.
 */
public final class ApiResponse {
    public String body = "";
    public String message = "";
}
