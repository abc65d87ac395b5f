/* Stand-in for XHttp2's com.xuexiang.xhttp2.exception.ApiException (no registry serves it): why a request failed. */
package com.xuexiang.xhttp2.exception;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    public String getDetailMessage() {
        return getMessage();
    }
}
