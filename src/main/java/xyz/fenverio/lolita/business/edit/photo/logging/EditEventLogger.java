/*
 * Sends click events for photo editing choices through the KwaiEvent legacy click logger. Each
 * method packs its values into a JsonObject and serialises it with Gson as the URL package
 * parameters. It then logs with type 1, element type 1, a fixed action name and the page chosen by
 * pageId.
 */
package xyz.fenverio.lolita.business.edit.photo.logging;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.bean.CanvasEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.drawable.RoundRectColorDrawable;

/**
 * 图片编辑事件日志
 *
 */
public final class EditEventLogger {

    /**
     * ClickEvent : 裁剪比例
     */
    public static void logCropRatio(String ratio) {
        // Unlike the other methods, this one takes no share flag and always reports the non-share
        // page.
        JsonObject msg = new JsonObject();
        msg.addProperty("ratio", ratio);
        ClickEventLogger logger = (ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                .type(1)
                .urlPackagePage(pageId(false))
                .elementPackageType(1)
                .urlPackageParams(new Gson().toJson(msg))
                .elementPackageAction2("CROP_RATIO");
        logger.log();
    }

    /**
     * ClickEvent: 文字字体
     */
    public static void logWordFont(boolean fromShare, String fontId, boolean newResource) {
        JsonObject msg = new JsonObject();
        msg.addProperty("id", fontId);
        // newResource is sent as the JSON boolean isDownload.
        msg.addProperty("isDownload", newResource);
        ClickEventLogger logger = (ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                .type(1)
                .urlPackagePage(pageId(fromShare))
                .elementPackageType(1)
                .urlPackageParams(new Gson().toJson(msg))
                .elementPackageAction2("WORD_FONT");
        logger.log();
    }

    /**
     * ClickEvent : 背景色
     */
    public static void logBackgroundColor(boolean fromShare, String colorId) {
        JsonObject msg = new JsonObject();
        msg.addProperty("color", colorId);
        ClickEventLogger logger = (ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                .type(1)
                .urlPackagePage(pageId(fromShare))
                .elementPackageType(1)
                .urlPackageParams(new Gson().toJson(msg))
                .elementPackageAction2("BACKGROUND_COLOR");
        logger.log();
    }

    /**
     * ClickEvent : 画布比例
     */
    public static void logCanvasRatio(boolean fromShare, String ratio) {
        JsonObject msg = new JsonObject();
        msg.addProperty("ratio", ratio);
        ClickEventLogger logger = (ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                .type(1)
                .urlPackagePage(pageId(fromShare))
                .elementPackageType(1)
                .urlPackageParams(new Gson().toJson(msg))
                .elementPackageAction2("CANVAS_RATIO");
        logger.log();
    }

    /**
     * ClickEvent: 完成编辑
     */
    public static void logFinishEdit(boolean fromShare,
            CanvasEditModel model,
            int[] cropSize,
            List<String> textList,
            int stickerCount) {
        // A null model logs nothing. cropSize must hold at least a width and a height, because
        // indexes 0 and 1 are read below without a check.
        if (model == null) {
            return;
        }
        String ratio = model.ratioLabel;
        // 1.背景颜色
        ColorPickerBean colorPickerBean = model.backgroundColor;
        // The background stays unselected when no colour bean is set or its type matches none of
        // the three branches. A COLOR bean logs its drawable's color as text, with the icon cast
        // to RoundRectColorDrawable. An IMAGE bean logs blur.
        String background = "unselected";
        if (colorPickerBean != null) {
            if (colorPickerBean.type == ColorPickerBean.Type.COLOR) {
                background = ((RoundRectColorDrawable) colorPickerBean.icon).color + "";
            } else if (colorPickerBean.type == ColorPickerBean.Type.UNSELECTED) {
                background = "unselected";
            } else if (colorPickerBean.type == ColorPickerBean.Type.IMAGE) {
                background = "blur";
            }
        }
        // 2. 排列方式
        String arrange = model.arrangeType.name();
        // 3. 图片裁剪宽度
        String cropWidth = cropSize[0] + "";
        // 4. 图片裁剪高度
        String cropHeight = cropSize[1] + "";
        JsonObject msg = new JsonObject();
        msg.addProperty("ratio", ratio);
        msg.addProperty("background", background);
        msg.addProperty("arrange", arrange);
        // The key is spelled cropWith, so changing the spelling changes the logged field name.
        msg.addProperty("cropWith", cropWidth);
        msg.addProperty("cropHeight", cropHeight);
        msg.addProperty("sticker_count", stickerCount);
        // The text array is added only when the list has entries, so a null or empty list omits
        // the key instead of sending an empty array.
        if (textList != null && textList.size() > 0) {
            JsonArray jlb = new JsonArray();
            for (int i = 0; i < textList.size(); i++) {
                jlb.add(textList.get(i));
            }
            msg.add("text", jlb);
        }
        // ClickEvent Logger
        ClickEventLogger logger = (ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                .type(1)
                .urlPackagePage(pageId(fromShare))
                .elementPackageType(1)
                .urlPackageParams(new Gson().toJson(msg))
                .elementPackageAction2("FINISH_EDIT_BUTTON");
        logger.log();
    }

    public static int pageId(boolean fromShare) {
        // Two fixed page ids: 259 for the share flow and 30228 for the normal editor; for example,
        // pageId(true) gives 259.
        return fromShare ? 259 : 30228;
    }

}
