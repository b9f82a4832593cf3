/*
 * Sends analytics for the pick screens through KwaiEvent's legacy builders, and sends a custom
 * stat package through Kanas for video imports. Each show/hide pair differs only in its action (1
 * on show, 2 on hide), with status 1 and the same page value on both. Click events add an element
 * type and an action name, and the photo-area click also carries a JSON string of its source and
 * id in the URL params. The import log nests JSON objects as strings inside one another, and it
 * catches and prints any exception it meets.
 */
package xyz.fenverio.lolita.business.main.pick.logging;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.Kanas;
import com.kwai.video.editorsdk2.ExportTask;

public final class PickStatsLogger {

    /**
     * Page 30226 with action 1; logPageHide sends the same page with action 2.
     */
    public static void logPageShow() {
        KwaiEvent.getIns().legacy().showEvent()
                .action(1).status(1).
                urlPackagePage(30226)
                .log();
    }

    public static void logPageHide() {
        KwaiEvent.getIns().legacy().showEvent()
                .action(2).status(1).
                urlPackagePage(30226).log();
    }

    /**
     * Names the page by the string "VIDEO_PICKER" through urlPackagePage2 instead of by a number.
     */
    public static void logVideoPickerShow() {
        KwaiEvent.getIns().legacy().showEvent()
                .action(1).status(1).
                urlPackagePage2("VIDEO_PICKER")
                .log();
    }

    public static void logVideoPickerHide() {
        KwaiEvent.getIns().legacy().showEvent()
                .action(2).status(1).
                urlPackagePage2("VIDEO_PICKER")
                .log();
    }

    public static void logLibraryPageShow() {
        KwaiEvent.getIns().legacy().showEvent()
                .action(1).status(1).urlPackagePage(30227)
                .log();
    }

    public static void logLibraryPageHide() {
        KwaiEvent.getIns().legacy().showEvent()
                .action(2).status(1).urlPackagePage(30227).log();
    }

    /**
     * A click on page 30227 with element type 1, named "ENTER_LIBRARY_LIST".
     */
    public static void logLibraryListEnter() {
        KwaiEvent.getIns().legacy().clickEvent()
                .type(1).urlPackagePage(30227)
                .elementPackageType(1)
                .elementPackageAction2("ENTER_LIBRARY_LIST").log();
    }

    /**
     * Turns the source and id into a JSON string with Gson and sends it as URL params with the
     * click, so both values travel with the event.
     */
    public static void logPhotoAreaClick(String itemName, String id) {
        JsonObject extraMessage = new JsonObject();
        extraMessage.addProperty("source", itemName);
        extraMessage.addProperty("id", id);
        ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                .type(1)
                .urlPackageParams(new Gson().toJson(extraMessage))
                .urlPackagePage(30226)
                .elementPackageType(1)
                .elementPackageAction2("CLICK_PHOTO_AREA")).log();
    }

    /**
     * Builds a JSON value with the keys assets, stats, qos (only with an export task), channel and
     * code. The values of assets and stats are JSON strings, and assetInfo inside assets is a
     * string as well. A reader must parse up to three times: for example, a width of 1280 lies in
     * value → assets → assetInfo → width.
     */
    public static void logVideoImport(
            String channel,
            int importCode,
            int width,
            int height,
            long duration,
            long assetSize,
            long costTime,
            ExportTask exportTask,
            boolean hwDecode) {
        try {
            JsonObject assetInfo = new JsonObject();

            assetInfo.addProperty("width", width);
            assetInfo.addProperty("height", height);
            assetInfo.addProperty("duration", duration);
            assetInfo.addProperty("assetSize", assetSize);
            // Records the decoder as one of two fixed strings, chosen by hwDecode.
            assetInfo.addProperty("decoderType", hwDecode ? "HARDWARE_DECODING" : "SOFTWARE_DECODING");

            JsonObject statInfo = new JsonObject();

            statInfo.addProperty("timeCost", costTime);
            // Error fields come only from a given export task; without one, stats holds timeCost
            // alone.
            if (exportTask != null) {
                statInfo.addProperty("error_code", exportTask.getError().code);
                statInfo.addProperty("error_message", exportTask.getError().message);
                statInfo.addProperty("error_type", exportTask.getError().type);
            }

            JsonObject assets = new JsonObject();
            assets.addProperty("assetType", "video");
            // Stored with toString(), so assets holds escaped JSON, not a nested object.
            assets.addProperty("assetInfo", assetInfo.toString());

            JsonObject extMessage = new JsonObject();
            extMessage.addProperty("assets", assets.toString());
            extMessage.addProperty("stats", statInfo.toString());
            // qos is the task's stats map, serialized by Gson.
            if (exportTask != null) {
                extMessage
                        .addProperty("qos", new Gson().toJson(exportTask.getExportTaskStats().serializeToMap()));

            }

            // A custom stat holds a key and a value: channel and code go in the value.
            extMessage.addProperty("channel", channel);
            extMessage.addProperty("code", importCode);
            ClientStat.CustomStatEvent statEvent = new ClientStat.CustomStatEvent();
            // The key names the event, and the whole extMessage string is its value.
            statEvent.key = "VP_EDITIMPORT";
            statEvent.value = extMessage.toString();
            ClientStat.StatPackage statPackage = new ClientStat.StatPackage();
            statPackage.customStatEvent = statEvent;
            Kanas.Holder.INSTANCE.addStatPackage(statPackage);
        } catch (Exception e2) {
            // If any step throws, for example while reading the task's error, the exception is
            // printed, dropped, and no stat is sent for this import.
            e2.printStackTrace();
        }
    }
}
