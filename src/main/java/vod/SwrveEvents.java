/*
 * Sends named analytics events through the Swrve SDK, with or without a string payload, and
 * swallows any Exception so a failed send does not reach the caller.
 */
package vod;

import com.swrve.sdk.SwrveSDK;

import java.util.HashMap;

public class SwrveEvents
{
    public static void sendSwrveEvent(String event) {
        try
        {
            SwrveSDK.event(event);
        }
        catch (Exception e)
        {
        }
    }

    public static void sendSwrveEventWithPayload(String event, HashMap<String, String> payload) {
        try
        {
            SwrveSDK.event(event, payload);
        }
        catch (Exception e)
        {
        }
    }
}
