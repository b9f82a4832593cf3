/*
 * Names the two editing panels, each tied to the layout container id its fragment is placed in.
 */
package xyz.fenverio.lolita.business.edit.video.bean;

import xyz.fenverio.lolita.business.R;

public enum EditVideoTab {
    CROP_TIME_LINE (R.id.edit_video_panel_fragment_container),
    COVER_SELECTOR (R.id.edit_video_panel_full_screen_container);

    EditVideoTab(int containerId) {
        this.mContainerId = containerId;
    }

    int mContainerId;
}
