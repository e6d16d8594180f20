/*
 * Gson-mapped node of a feature tree. Each node has a name, an enabled flag and child nodes of the
 * same type, so the payload can nest features to any depth. toString serializes the node and its
 * children with Gson.
 */
package playersettings;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Feature
{
    @SerializedName("feature")
    @Expose
    public String feature;

    @SerializedName("enabled")
    @Expose
    public boolean enabled;

    @SerializedName("features")
    @Expose
    public List<Feature> features = new ArrayList<>();

    public Feature(final String feature, final boolean enabled,final List<Feature> features) {
        this.feature = feature;
        this.enabled = enabled;
        // Replaces the default empty list, so a null argument leaves features null.
        this.features=features;
    }

    public String getFeature() {
        return feature;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this, Feature.class);
    }
}
