// Stand-in for Yoda's model.ButtonParams (the maker's hybrid web container library, not served by any
// Maven registry): where a title-bar button goes (PositionId, with the view id the button gets) and the
// built-in icons (Icon, with a drawable id).
package com.kwai.yoda.model;

import android.view.View;

import com.kwai.sdk.R;

public class ButtonParams {

    /**
     * The order is the one YodaWebTitleBar switches on: LEFT1, LEFT2, RIGHT1, RIGHT2, then the title.
     * Each position gets its own view id, generated once per process.
     */
    public enum PositionId {
        LEFT1, LEFT2, RIGHT1, RIGHT2, CENTER;

        public final int mPositionId;

        PositionId() {
            mPositionId = View.generateViewId();
        }
    }

    public enum Icon {
        BACK(R.drawable.yoda_icon_back);

        public final int mIconId;

        Icon(int iconId) {
            mIconId = iconId;
        }
    }
}
