/*
 * Callback interfaces for database work: insert results, errors, task start, stop and finish, and
 * deletions.
 */
package iptv;

public interface DatabaseListener {

    interface DataListener{
        void onInserted();
        void onError(String error);
        void startTask();
        void stopTask();

        void taskFinished();
    }

    interface DataDeleteLisener{
        void onDelete();
    }
}
