/*
 * Relays the app's lifecycle states as broadcasts: sendState wraps an int state in an intent with
 * the shared action, and onReceive passes that int to the one listener currently set. The receiver
 * must be registered for ACTION before anything arrives; with no listener set, states are dropped.
 */
package splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the app's lifecycle states, sent as "org.calribex.LIFECYCLE_ACTION", to one listener.
 */
public class LifeCycleReceiver extends BroadcastReceiver {

    public static final String ACTION = "org.calribex.LIFECYCLE_ACTION";
    public static final String STATE = "state";
    public static final int FOREGROUND = 1;
    public static final int BACKGROUND = 2;
    public static final int START_SCHEDULE = 4;

    private StateChangeListener stateChangeListener;

    public interface StateChangeListener {
        void onStateChange(int state);
    }

    public static void sendState(Context context, int state) {
        context.sendBroadcast(new Intent(ACTION).putExtra(STATE, state));
    }

    public void setStateChangeListener(StateChangeListener listener) {
        stateChangeListener = listener;
    }

    public void unsetStateChangeListener() {
        stateChangeListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (stateChangeListener != null) {
            // An intent without the extra yields 0, which matches none of the state constants.
            stateChangeListener.onStateChange(intent.getIntExtra(STATE, 0));
        }
    }
}
