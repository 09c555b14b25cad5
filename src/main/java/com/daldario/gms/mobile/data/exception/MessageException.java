/*
 * Checked exception that carries only a message, which it passes to Exception.
 */
package com.daldario.gms.mobile.data.exception;

public class MessageException extends Exception {

    public MessageException(String message) {
        super(message);
    }
}
