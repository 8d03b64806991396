package com.valmevo.listener;

/**
 * Receives a server reply: status tags the request ("BIO", "UPDATE", ... or "ERROR" for a network
 * error), and message is the reply's body or the error's text.
 */
public interface RequestListener {
    void onStatus(String status, String message);
}
