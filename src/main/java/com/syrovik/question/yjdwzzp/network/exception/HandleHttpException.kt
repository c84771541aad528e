package com.syrovik.question.yjdwzzp.network.exception

/**
 * The app's request errors.
 */
class HandleHttpException {

    /**
     * A failed request, wrapping its cause.
     */
    class ResponseException(cause: Throwable) : Exception(cause.message, cause)
}
