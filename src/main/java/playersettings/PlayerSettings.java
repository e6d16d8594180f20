/*
 * Gson-mapped top-level settings response: a status code, message, version and timestamp, plus a
 * Data payload that leads to Ui and its Feature trees. Fields are public and also exposed through
 * getters.
 */
package playersettings;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlayerSettings
{
    public PlayerSettings(final int status, final String message, final long version, final long timestamp, final Data data) {
        this.status = status;
        this.message = message;
        this.version = version;
        this.timestamp = timestamp;
        this.data = data;
    }

    @SerializedName("status")
    @Expose
    public int status;

    @SerializedName("message")
    @Expose
    public String message;

    @SerializedName("version")
    @Expose
    public long version;

    @SerializedName("timestamp")
    @Expose
    public long timestamp;

    @SerializedName("data")
    @Expose
    public Data data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getVersion() {
        return version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        // Serializes with the declared type, so nested Data, Ui and Feature objects are written
        // field by field under their SerializedName keys.
        return new Gson().toJson(this, PlayerSettings.class);
    }


}
