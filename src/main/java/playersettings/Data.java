/*
 * Gson-mapped wrapper for the "ui" object of the settings payload; toString turns it back into
 * JSON with Gson.
 */
package playersettings;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("ui")
    @Expose
    public Ui ui;

    public Data(final Ui ui) {
        this.ui = ui;
    }

    public Ui getUi() {
        return ui;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this, Data.class);
    }

}
