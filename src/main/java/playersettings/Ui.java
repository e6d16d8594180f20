/*
 * Gson-mapped "ui" section with a start value and the top-level Feature list; start is the only
 * field with a setter.
 */
package playersettings;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Ui {

    @SerializedName("start")
    @Expose
    public String start;

    @SerializedName("features")
    @Expose
    public List<Feature> features = new ArrayList<>();




    public Ui(final String start, List<Feature> features) {
        this.start = start;
        this.features=features;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStart() {
        return start;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this, Ui.class);
    }

}
