package com.valralio.service.error;

public class OneStoreException extends RuntimeException {
    public OneStoreException(String message) {
        super(message);
    }
}
