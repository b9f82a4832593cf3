package xyz.fenverio.lolita.business.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static xyz.fenverio.lolita.business.edit.EditTestSupport.*;

import com.kwai.android.foundation.crop.editor.PreviewController;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;

public class EditPhotoActivityTest extends EditTestBase {

    @Test
    public void opensAPictureWithTheToolPanel() throws Exception {
        File file = picture("open.jpg");
        ActivityController<EditPhotoActivity> c =
                open(EditPhotoActivity.class, () -> EditPhotoActivity.start(app(), file.getAbsolutePath()));
        PreviewController controller = controller();
        assertNotNull(controller);
        assertTrue(controller.prepared);
        assertEquals(400, controller.getProjectWidth());
        assertNotNull(c.get().findViewById(R.id.edit_tools_bar_canvas));
    }
}
