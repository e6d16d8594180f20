/*
 * Callback that receives a clicked advertisement's position and its JSON data.
 */
package iptv;

import org.json.JSONObject;

public interface onAdvertisementClick {
    void onClickAd(int position, JSONObject jsonObject);
}
