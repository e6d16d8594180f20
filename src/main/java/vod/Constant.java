/*
 * Static helper that reads the path of the first image in a JSON array and keeps the initial empty
 * path when that read throws JSONException. An instance method wraps each id string into a
 * CategoryIds, in input order.
 */
package vod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Constant
{

    public static String getImage(JSONArray images)
    {
        String path = "";
        try {
            path = images.getJSONObject(0).getString("path");
        } catch (JSONException e) {
        }
        return path;
    }


    public   ArrayList<CategoryIds> categories(String[] categroy){
        ArrayList<CategoryIds> ids = new ArrayList<CategoryIds>();

        for (int i =0;i<categroy.length;i++){
            CategoryIds categoryId= new CategoryIds();
            categoryId.setId(categroy[i]);
            ids.add(categoryId);
        }
        return  ids;
    }





}
