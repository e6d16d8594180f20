/*
 * Picasso transformation that copies each loaded bitmap into a mutable ARGB_8888 bitmap, draws the
 * guide_play_bt drawable centred on it, and recycles the source. The context given to the
 * constructor must be an Activity, because transform casts it to read display metrics.
 */
package tvguide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import androidx.palette.graphics.Palette;

import com.squareup.picasso.Transformation;

import org.calribex.mobile.R;

public  class watermarktransformation   implements Transformation
    {

private Context curcontext;

        private String waterMark;
        public watermarktransformation(Context c) {
            curcontext = c;
        }
        private static final int PADDING = 8;

        @Override
        public Bitmap transform(Bitmap source)
        {
            Palette palette = Palette.generate(source);
            // Drawing through a Canvas needs a mutable bitmap, hence the mutable ARGB_8888 copy.
            Bitmap output = Bitmap.createBitmap(source).copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)curcontext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Bitmap playButton = BitmapFactory.decodeResource(curcontext.getResources(), R.drawable.guide_play_bt);

            // draw the play button centred over the image
            canvas.drawBitmap(playButton, (canvas.getWidth() -playButton.getWidth())/2, (canvas.getHeight() - playButton.getHeight())/2, paint);
            // Picasso expects the input bitmap to be recycled when a different bitmap is returned.
            source.recycle();
            return output;
        }

        /**
         * The key is the same for every instance, so Picasso treats any two of them as the same
         * transformation when it builds cache keys.
         */
        @Override
        public String key() { return "watermarktransformation"; }
    }
