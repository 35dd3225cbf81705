package solrorix.fsrk.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The member editor's round photo: a CircularImage under the name its layout uses.
 */
public class CircleImageView extends CircularImage {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
