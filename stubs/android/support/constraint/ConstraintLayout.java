/*
 * Stand-in for the support library's android.support.constraint.ConstraintLayout. The payment
 * layout only uses it as a frame around one child, so a FrameLayout does that job here.
 */
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
