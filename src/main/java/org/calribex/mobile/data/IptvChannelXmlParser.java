package org.calribex.mobile.data;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// XML PARSER CLASS (DATA [IPTV CHANNELS])
public abstract class IptvChannelXmlParser {
    // Namespace (Set to null)
    private static final String NAMESPACE = null;

    // PARSE IPTV CHANNEL XML LIST (RESPONSE STREAM [STRING]):
    public static ArrayList<IptvChannel> parse(InputStream response_iptv_channel_xml_is) throws XmlPullParserException, IOException {
        // Initialize iptvChannelArrayList
        ArrayList<IptvChannel> iptvChannelArrayList = null;

        // Skip lines until a start tag is found
        try {
            // Create new parser
            XmlPullParser parser = Xml.newPullParser();
            // Disable namespace aware
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // parser.setInput(InputStream)
            parser.setInput(response_iptv_channel_xml_is, null);
            // nextTag()
            parser.nextTag();

            // Save iptvChannelArrayList
            iptvChannelArrayList = sortByNum(getIptvChannelHashMap(parser).values());
        }
        catch(Exception ex) {
            // Any failure during parsing, whether malformed XML, a non-numeric id or number, or a
            // missing "id" attribute, is swallowed here, so callers get null rather than an
            // exception even though the signature declares both. The finally block still closes
            // the stream first.
            return null;
        }
        finally {
            // Close InputStream
            response_iptv_channel_xml_is.close();
        }

        // Return iptvChannelArrayList
        return iptvChannelArrayList;
    }

    // GET IPTV CHANNEL HASHMAP (PARSER):
    private static Map<Integer, IptvChannel> getIptvChannelHashMap(XmlPullParser parser) throws XmlPullParserException, IOException {
        // require()
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "iptvChannels");

        // Initialize iptvChannelHashMap
        Map<Integer, IptvChannel> iptvChannelHashMap = new HashMap<Integer, IptvChannel>();

        // Parse iptvChannels XML Data
        while (parser.next() != XmlPullParser.END_TAG) {
            // Whitespace between the elements comes as text, which has no name
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Search for "channel" TAG:
            if(parser.getName().equals("channel")) {
                // Save this channel
                     // Get IPTV Channel ID
                int id = Integer.parseInt(parser.getAttributeValue(NAMESPACE, "id"));
                // Get IPTV Channel
                iptvChannelHashMap.put(id, getIptvChannel(parser, id));
            }
            else {
                // Skip non "channel" TAGs:
                skipTag(parser);
            }
        }

        // Return iptvChannelHashMap
        return iptvChannelHashMap;
    }

    // GET IPTV CHANNEL (PARSER):
    private static IptvChannel getIptvChannel(XmlPullParser parser, int id) throws XmlPullParserException, IOException {
        // Initialize iptvChannelData_Number
        int iptvChannelData_Number = 0;
        // Initialize iptvChannelData_Title
        String iptvChannelData_Title = "";
        // Initialize iptvChannelData_Description
        String iptvChannelData_Description = "";
        // Initialize iptvChannelData_ThumbnailUrl
        String iptvChannelData_ThumbnailUrl = "";
        // Initialize iptvChannelData_Locked
        boolean iptvChannelData_Locked = false;

        // While NOT END_TAG:
        while(parser.next() != XmlPullParser.END_TAG) {
            // Whitespace between the elements comes as text, which has no name
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Get name of current TAG
            String data_tag_name = parser.getName();

            // If data TAG is "number":
            if(data_tag_name.equals("number")) {
                // Get iptvChannelData_Number
                iptvChannelData_Number = getIptvChannelData_Number(parser);
            }

            // Else If data TAG is "title":
            else if(data_tag_name.equals("title")) {
                // Get iptvChannelData_Title
                iptvChannelData_Title = getIptvChannelData_Title(parser);
            }

            // Else If data TAG is "description":
            else if(data_tag_name.equals("description")) {
                // Get iptvChannelData_Description
                iptvChannelData_Description = getIptvChannelData_Description(parser);
            }

            // Else If data TAG is "thumbnail":
            else if(data_tag_name.equals("thumbnail")) {
                // Get iptvChannelData_ThumbnailUrl
                iptvChannelData_ThumbnailUrl = getIptvChannelData_Thumbnail(parser);
            }

            // Else If data TAG is "parental":
            else if(data_tag_name.equals("parental")) {
                // Get iptvChannelData_Locked
                iptvChannelData_Locked = getIptvChannelData_Locked(parser);
            }

            else {
                // Skip non-data TAGs:
                skipTag(parser);
            }
        }

        // Return iptvChannel (new IptvChannel)
        return new IptvChannel(id, iptvChannelData_Number, iptvChannelData_Title, iptvChannelData_Description, iptvChannelData_ThumbnailUrl, iptvChannelData_Locked);
    }

    // GET SPECIFIC IPTV CHANNEL DATAs (PARSER):
          // IPTV CHANNEL NUMBER
          private static int getIptvChannelData_Number(XmlPullParser parser) throws XmlPullParserException, IOException {
              // require()
              parser.require(XmlPullParser.START_TAG, NAMESPACE, "number");

              // Get the number's text (as a string)
              String number_text = getElementText(parser);
              // Turn it into an integer
              int result = Integer.parseInt(number_text);

              // require()
              parser.require(XmlPullParser.END_TAG, NAMESPACE, "number");

              // Return the result
              return result;
          }
          // IPTV CHANNEL TITLE
          private static String getIptvChannelData_Title(XmlPullParser parser) throws XmlPullParserException, IOException {
              // require()
              parser.require(XmlPullParser.START_TAG, NAMESPACE, "title");

              // Get the title's text (as a string)
              String title = getElementText(parser);

              // require()
              parser.require(XmlPullParser.END_TAG, NAMESPACE, "title");

              // Return the title
              return title;
          }
          // IPTV CHANNEL DESCRIPTION
          private static String getIptvChannelData_Description(XmlPullParser parser) throws XmlPullParserException, IOException {
              // require()
              parser.require(XmlPullParser.START_TAG, NAMESPACE, "description");

              // Get the iptvChannel's text (as a string)
              String description = getElementText(parser);

              // require()
              parser.require(XmlPullParser.END_TAG, NAMESPACE, "description");

              // Return the description
              return description;
          }
          // IPTV CHANNEL THUMBNAIL URL
          private static String getIptvChannelData_Thumbnail(XmlPullParser parser) throws XmlPullParserException, IOException {
              // require()
              parser.require(XmlPullParser.START_TAG, NAMESPACE, "thumbnail");

              // Get the iptvChannel's text (as a string)
              String thumbnail_url = getElementText(parser);

              // require()
              parser.require(XmlPullParser.END_TAG, NAMESPACE, "thumbnail");

              // Return the thumbnail_url
              return thumbnail_url;
          }
          // IPTV CHANNEL LOCKED
          private static boolean getIptvChannelData_Locked(XmlPullParser parser) throws XmlPullParserException, IOException {
              // require()
              parser.require(XmlPullParser.START_TAG, NAMESPACE, "parental");

              // Get the iptvChannel's text (as a string)
              String rating_parental_status = getElementText(parser);

              // Initialize parental_locked
              boolean parental_locked;

              // If rating_parental_status is NOT equal to "0" (string), set parental_locked to true:
              if(!rating_parental_status.equals("0")) {
                  // Anything other than exactly "0" counts as locked, including an empty or
                  // missing body (getElementText returns "" then), " 0" with whitespace, or
                  // "false".
                  parental_locked = true;
              }

              // Else, set parental_locked to false:
              else {
                  // Only the literal text "0" unlocks the channel.
                  parental_locked = false;
              }

              // require()
              parser.require(XmlPullParser.END_TAG, NAMESPACE, "parental");

              // Return the parental_locked
              return parental_locked;
          }

    // GET ELEMENT TEXT (IPTV CHANNEL LIST PARSING):
    private static String getElementText(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Set result to an empty string
        String result = "";

        // If next == TEXT
        if(parser.next() == XmlPullParser.TEXT) {
            // result = parser.getText()
            result = parser.getText();
            // nextTag()
            parser.nextTag();
        }
        // Else, do nothing

        // Return result
        return result;
    }

    // SKIP TAG (IPTV CHANNEL PARSING):
    private static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        // If event type is NOT START_TAG, throw new IllegalStateException
        if(parser.getEventType() != XmlPullParser.START_TAG) {
            // skipTag must be entered positioned on a START_TAG, because the depth count below
            // assumes exactly one open element; calling it from any other event would miscount.
            throw new IllegalStateException();
        }

        // While NOT finished skipping through tags
        int current_depth = 1;
        // Depth starts at 1 for the tag already open. For example, <a><b/></a> gives the START b
        // event (depth 2), the END b event (depth 1), then the END a event (depth 0), which leaves
        // the parser on the skipped element's own END_TAG.
        while(current_depth != 0) {
            // TEXT and other events fall through the switch untouched; only tag events change the
            // depth.
            switch(parser.next()) {
                // Reaching depth 0 stops right on the matching end tag, so the caller's next()
                // moves on to the following sibling.
                case XmlPullParser.END_TAG:
                    // Decrement current_depth
                    current_depth--;
                    // Break
                    break;
                case XmlPullParser.START_TAG:
                    // Increment current_depth
                    current_depth++;
                    // Break
                    break;
            }
        }
    }

    // SORT IPTV CHANNEL LIST BY NUM (DATA PROCESSING)
    private static ArrayList<IptvChannel> sortByNum(Collection<IptvChannel> oldList) {
        // Create new ArrayList with collection
        ArrayList<IptvChannel> newList = new ArrayList<IptvChannel> (oldList);

        // Sort newList
        Collections.sort(newList, new Comparator<IptvChannel>() {
            // Subtraction is used as the comparison; this is exact as long as the difference
            // between two channel numbers fits in an int. Channels with equal numbers keep the
            // map's iteration order, because Collections.sort is stable.
            @Override
            public int compare(IptvChannel c1, IptvChannel c2) {
                // Integer compare: c1.getNum(), c2.getNum()
                return c1.getNum() - c2.getNum();
            }
        });

        // Return newList
        return newList;
    }
}
