/*
 * Unchecked exception used by the SDK. The no-argument constructor carries a fixed message, and
 * the other lets callers supply their own.
 */
package com.weldeno.api;

import android.support.annotation.Keep;

@Keep
public class WeldeNoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_MESSAGE = "weldeno_exception";

    public WeldeNoException() {
        // Fixed message used when WeldeNo's private constructor throws.
        super(DEFAULT_MESSAGE);
    }

    public WeldeNoException(String detailMessage) {
        super(detailMessage);
    }

}
