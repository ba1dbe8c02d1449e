package com.lee.news.api;

import java.util.List;

/**
 * Thrown when an API call answers with errors; carries the server's error messages.
 */
public class ApiException extends Exception {

    private final List<String> errors;

    public ApiException(String message, List<String> errors) {
        super(message);
        this.errors = errors;
    }

    public List<String> getErrors() {
        return errors;
    }
}
