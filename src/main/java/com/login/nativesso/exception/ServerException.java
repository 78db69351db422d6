package com.login.nativesso.exception;

/** A request that the sign-in side refuses; unchecked. */
public class ServerException extends RuntimeException {

    public ServerException(String message) {
        super(message);
    }
}
