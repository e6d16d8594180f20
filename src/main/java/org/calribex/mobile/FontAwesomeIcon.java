/*
 * A TextView drawn in the font from the raw resource fontawesome, loaded once into a static field
 * shared by every instance. Loading copies the resource to a temporary cache file, builds the
 * Typeface from that file, then deletes it.
 */
package org.calribex.mobile;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FontAwesomeIcon extends TextView
{

    /**
     * Null until the first successful load; a failed load leaves it null, so the next instance
     * tries again.
     */
    static Typeface font;
    public FontAwesomeIcon(Context context)
    {
        super(context);
        // Font loading is skipped in the layout editor preview.
        if (!isInEditMode())
            init(context);
    }

    public FontAwesomeIcon(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (!isInEditMode())
            init(context);
    }

    public FontAwesomeIcon(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            init(context);
    }

    private void init(Context context)
    {
        if (font == null) {
            font = loadFontFromResource(context, R.raw.fontawesome);
        }
        setTypeface(font);
    }

    private Typeface loadFontFromResource(Context context, int rawResource) {
        InputStream input = getResources().openRawResource(rawResource);
        // The millisecond timestamp makes the temporary file name differ between loads.
        String tempFontPath = context.getCacheDir() + "/tmp" + System.currentTimeMillis() + ".raw";

        try {
            byte buffer[] = new byte[input.available()];

            BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(tempFontPath));
            int l;
            while ((l = input.read(buffer)) > 0)
                output.write(buffer, 0, l);

            output.close();

            Typeface typeface = Typeface.createFromFile(tempFontPath);
            // The file is removed once the Typeface has been built from it.
            new File(tempFontPath).delete();

            return typeface;

        } catch (IOException e) {
            // On a read or write failure the method returns null, leaving the shared font unset.
            return null;
        }
    }
}
