/*
 * A GridView that adds nothing beyond the constructor used for layout inflation.
 */
package org.calribex.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {

	
	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
