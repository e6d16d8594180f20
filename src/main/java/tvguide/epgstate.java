/*
 * Wraps the parent View's saved state and keeps the currently selected epgevent in memory
 * alongside it.
 */
package tvguide;

import android.os.Parcelable;
import android.view.View;

public class epgstate  extends View.BaseSavedState {

        private epgevent currentEvent = null;

        public epgstate(Parcelable superState) {
            super(superState);
        }

        public epgevent getCurrentEvent() {
            return currentEvent;
        }

        public void setCurrentEvent(epgevent currentEvent) {
            this.currentEvent = currentEvent;
        }
}
