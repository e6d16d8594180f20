/*
 * Maps a portal API return code to a title, a message and a follow-up action, and hands them to
 * the caller's listener; for two codes it can start a token refresh instead. onErrorOccured first
 * treats any code from 400 to 599 as an HTTP failure, then switches on the portal's own numbered
 * codes. Each branch reads its strings from the given Context and passes them to showErrorDialog.
 * showErrorDialog draws nothing itself and only forwards to ApiErrorHandlerListener.onError, so
 * what the user sees and what each action leads to is decided by the listener.
 */
package com.midatia.calribex.player.launcher;

import android.content.Context;

import org.calribex.mobile.MobileActivity;

public class ApiErrorHandler {
    /**
     * Receives every error outcome from this class. The handler shows nothing itself, so the
     * implementer decides how the title and message are displayed and how the action is carried
     * out.
     */
    interface ApiErrorHandlerListener {
        /**
         * Called once per reported error with strings already resolved. The action is one of the
         * PortalApiActionOnError values, though this class only ever passes RETURN_TO_LOGIN,
         * CLEAR_CACHE_EXIT_APP or EXIT_APP.
         */
        public void onError(String title, String message, PortalApiActionOnError action);
    }

    /**
     * Handles one return code per call and produces at most one outcome: a single onError call, or
     * a token refresh for codes 11 and 19 when a refresh callback is given. The callback is read
     * only by those two codes, so for every other code it may be null. The listener is called
     * directly on the calling thread, because nothing here switches threads.
     */
    public static void onErrorOccured(Context context, int api_return_code, RefreshTokenApi.RefreshTokenApiListener callback, ApiErrorHandlerListener api_error_handler_listener) {
        // Both bounds are inclusive, so 400 and 599 match here, while 399 and 600 go on to the
        // switch and end in its default branch. The switch has no case this high, so every HTTP
        // failure gets the same message and RETURN_TO_LOGIN.
        if (api_return_code >= 400 && api_return_code <= 599){
            // Strings are resolved before the listener is reached, so a missing resource throws
            // here, outside the try in showErrorDialog.
            showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                    context.getString(R.string.error_midatia_portal_http_400_599),
                    PortalApiActionOnError.RETURN_TO_LOGIN,
                    api_error_handler_listener);
            // Returning here keeps the switch from reaching default and reporting a second error
            // for the same code.
            return;
        }

        // Codes 1 to 39 and 50 to 56 have their own messages. Any other value, including 0,
        // negatives, 40 to 49 and 57 to 399, reaches default.
        switch (api_return_code) {
            // Codes 1 to 10 share the failure title and RETURN_TO_LOGIN and differ only in the
            // message resource.
            case 1:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_1),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                // Every branch ends in break; without it the next case would report a second error
                // for the same code.
                break;

            case 2:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_2),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 3:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_3),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 4:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_4),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 5:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_5),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 6:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_6),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 7:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_7),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 8:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_8),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 9:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_9),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 10:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_10),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            // Code 11 has two outcomes. With a refresh callback, no error is reported at all and
            // the refresh is started instead. Without one, the user is sent back to login with the
            // code-11 message.
            case 11:
                // Passing a null callback is how a caller turns this branch into a plain error
                // report.
                if (callback != null) {
                    // attempt token refresh
                    RefreshTokenApi.refreshToken(context, MobileActivity.NETWORK, callback);
                } else {
                    showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                            context.getString(R.string.error_midatia_portal_11),
                            PortalApiActionOnError.RETURN_TO_LOGIN,
                            api_error_handler_listener);
                }
                // Nothing is sent to api_error_handler_listener on the refresh path.
                break;

            // Codes 12 to 16 use CLEAR_CACHE_EXIT_APP instead of a return to login; the listener
            // decides what clearing and exiting involve.
            case 12:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_12),
                        PortalApiActionOnError.CLEAR_CACHE_EXIT_APP,
                        api_error_handler_listener);
                break;

            case 13:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_13),
                        PortalApiActionOnError.CLEAR_CACHE_EXIT_APP,
                        api_error_handler_listener);
                break;

            case 14:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_14),
                        PortalApiActionOnError.CLEAR_CACHE_EXIT_APP,
                        api_error_handler_listener);
                break;

            case 15:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_15),
                        PortalApiActionOnError.CLEAR_CACHE_EXIT_APP,
                        api_error_handler_listener);
                break;

            case 16:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_16),
                        PortalApiActionOnError.CLEAR_CACHE_EXIT_APP,
                        api_error_handler_listener);
                break;

            // From 17 onward the action is RETURN_TO_LOGIN again, except for code 19 without a
            // callback and for code 56.
            case 17:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_17),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 18:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_18),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            // Code 19 refreshes the token just like code 11, but its fallback without a callback
            // is CLEAR_CACHE_EXIT_APP rather than RETURN_TO_LOGIN.
            case 19:
                if (callback != null) {
                    // attempt token refresh
                    RefreshTokenApi.refreshToken(context, MobileActivity.NETWORK, callback);
                } else {
                    showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                            context.getString(R.string.error_midatia_portal_19),
                            PortalApiActionOnError.CLEAR_CACHE_EXIT_APP,
                            api_error_handler_listener);
                }
                break;

            // Codes 20 to 39 follow the same pattern as 1 to 10: the failure title, their own
            // message, and RETURN_TO_LOGIN.
            case 20:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_20),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 21:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_21),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 22:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_22),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 23:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_23),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 24:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_24),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 25:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_25),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 26:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_26),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 27:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_27),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 28:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_28),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 29:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_29),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 30:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_30),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 31:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_31),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 32:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_32),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 33:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_33),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 34:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_34),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 35:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_35),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 36:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_36),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 37:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_37),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 38:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_38),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 39:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_39),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;


            // There are no cases for 40 to 49, so those codes get the generic message from
            // default; numbering resumes at 50.
            case 50:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_50),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 51:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_51),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            case 52:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_52),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;

            // Code 53 is the only numbered code with a different title resource; its action is
            // still RETURN_TO_LOGIN.
            case 53:
                showErrorDialog(context.getString(R.string.error_title_midatia_switch_player),
                        context.getString(R.string.error_midatia_portal_53),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;


            case 54:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_54),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;
            // Codes 54 and 55 keep the standard title and RETURN_TO_LOGIN.
            case 55:
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_55),
                        PortalApiActionOnError.RETURN_TO_LOGIN,
                        api_error_handler_listener);
                break;
            // Code 56 alone uses EXIT_APP and the outdated-player title, rather than
            // CLEAR_CACHE_EXIT_APP or RETURN_TO_LOGIN.
            case 56:
                showErrorDialog(context.getString(R.string.error_outdated_player_title),
                        context.getString(R.string.error_midatia_portal_56),
                        PortalApiActionOnError.EXIT_APP,
                        api_error_handler_listener);
                break;

            //Unknown Error
            default:
                // Example: a return code of 45 passes the range check's test as false, matches no
                // case, and arrives here with the generic portal message and RETURN_TO_LOGIN. A
                // code of 0 ends here the same way.
                showErrorDialog(context.getString(R.string.error_midatia_failure_title),
                        context.getString(R.string.error_midatia_portal_other),
                        PortalApiActionOnError.RETURN_TO_LOGIN, api_error_handler_listener);
                break;

        }
    }

    /**
     * Forwards the three values to the listener unchanged. Any exception thrown from onError is
     * caught and dropped, including a NullPointerException when no listener was passed. A failing
     * listener therefore never propagates out of onErrorOccured, but the error then goes
     * unreported.
     */
    private static void showErrorDialog(String title, String message, PortalApiActionOnError action_on_error, ApiErrorHandlerListener callback) {
        try{
            callback.onError(title, message, action_on_error);
        }
        catch (Exception e){
            // do not crash
        }
    }
}
