/*
 * Unchecked error raised from service code; it carries only a message.
 */
package com.valralio.service.error;

public class ServiceException extends RuntimeException {
    public ServiceException(String message) {
        super(message);
    }
}
