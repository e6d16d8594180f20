/*
 * Follow-up actions that ApiErrorHandler hands its listener along with each error message.
 */
package com.midatia.calribex.player.launcher;

public enum PortalApiActionOnError {
    DEFAULT_DO_NOTHING,
    EXIT_APP,
    CLEAR_CACHE_EXIT_APP,
    RETURN_TO_LOGIN
}
