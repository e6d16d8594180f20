package tvguide;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Loads the guide's next window from the portal into epg.db through epgparser, off the main
 * thread. The screens restart it for each window; its result is epgparser's programme map.
 */
public class programmemanager extends AsyncTaskLoader<LinkedHashMap<String, List<programme>>> {

    public programmemanager(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public LinkedHashMap<String, List<programme>> loadInBackground() {
        try {
            return epgparser.buildEPG(getContext());
        } catch (JSONException e) {
            Log.e("programmemanager", "EPG reply not understood", e);
            return null;
        }
    }
}
