/*
 * Marks a view sticky only when its tag under R.id.stick_view is Boolean true; any other tag or
 * none means not sticky, and the header view type is 0.
 */
package app.widget.sticky;

import android.view.View;

import com.bratera.eiduo.dfkt.R;

public class TagStickyChecker implements StickyChecker {

    @Override
    public boolean isStickyView(View view) {
        Object object = view.getTag(R.id.stick_view);
        if(object instanceof Boolean) {
            return (Boolean) object;
        }
        return false;
    }

    @Override
    public int getStickyOffset() {
        return 0;
    }
}
