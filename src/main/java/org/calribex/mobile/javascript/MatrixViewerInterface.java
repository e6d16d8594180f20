/*
 * Bridge called from WebView JavaScript to start playback. loadVideo checks its arguments and maps
 * the type string with parsePlayerType. It stores the media id and type in static Global fields,
 * and setPlayerPropertiesFromJson copies display details from the JSON into Global. It then asks
 * the MobileActivity to open the video screen. A JSON parse error is swallowed, so playback still
 * starts with only the fields set before the error.
 */
package org.calribex.mobile.javascript;

import android.webkit.JavascriptInterface;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;

public class MatrixViewerInterface
{

    @JavascriptInterface
    public static boolean loadVideo(String url, String mediaId, String mediaPlayerType,String playerProperties)
    {
        boolean rc=false;
        if(url==null) return rc;
        if(mediaId==null) return rc;
        if(mediaPlayerType==null) return rc;
        // The type is stored before the NONE check, so an unknown type still overwrites the
        // previous Global value even though false is returned.
        Global.mediaPlayerType=parsePlayerType(mediaPlayerType);
        if(Global.mediaPlayerType==Global.MediaPlayerType.MEDIA_PLAYER_TYPE_NONE) return rc;
        Global.mediaId=mediaId;
        try
        {
            // Null properties give a null object and a false result, so hasData is not changed;
            // this call never resets it to false.
            JSONObject js = playerProperties == null ? null : new JSONObject(playerProperties);
            if(setPlayerPropertiesFromJson(js))Global.hasData=true;
        }catch(JSONException jex) {}
        ((MobileActivity) MobileActivity.ctx).loadVideoActivity(url, Global.mediaPlayerType);
        rc=true;

        return rc;
    }

    private static Global.MediaPlayerType parsePlayerType(String t)
    {
        Global.MediaPlayerType rc=Global.MediaPlayerType.MEDIA_PLAYER_TYPE_NONE;
        if(t==null) return rc;
        // Locale.ENGLISH keeps matching independent of the device locale, so "IPTV" always lowers
        // to "iptv".
        String lowerCase=t.toLowerCase(Locale.ENGLISH);
        if(lowerCase.equals("iptv")) rc=Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
        else if(lowerCase.equals("vod")) rc= Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD;
        else if(lowerCase.equals("trailer")) rc= Global.MediaPlayerType.MEDIA_PLAYER_TYPE_TRAILER;
        else if(lowerCase.equals("dvr")) rc= Global.MediaPlayerType.MEDIA_PLAYER_TYPE_DVR;
        return rc;
    }

    private static boolean setPlayerPropertiesFromJson(JSONObject js) throws JSONException
    {
        boolean rc=false;
        if(js==null) return rc;
        // Absent keys get defaults so earlier values don't linger, except LogoUrl and waterMark,
        // which keep their previous values.
        if(js.has("name")) Global.channelName=js.getString("name");
        else Global.channelName="Channel Unknown";
        if(js.has("title"))
        {
            Global.hasDataShow=true;
            Global.showTitle=js.getString("title");
        }else
        {
            Global.hasDataShow=false;
            Global.showTitle="";
        }
        if(js.has("description"))
        {
            Global.showDescription=js.getString("description");
        }else
        {
            Global.showDescription="No Description Available";
        }
        if(js.has("logo"))
        {
            Global.LogoUrl=js.getString("logo");
            Global.hasDataLogo=true;
        }else
        {
            Global.hasDataLogo=false;
        }
        if(js.has("watermark"))
        {
            Global.waterMark=js.getString("watermark");
        }
        if(js.has("format"))
        {
        }
        rc=true;
        return rc;
    }

}
