package com.weldaza.fma.core.data.remote.exception

/**
 * Carries no message or cause.
 */
class NoNetworkException : Exception()

/** The server refused the request; [message] is its answer. */
class ServiceException(message: String) : Exception(message)
