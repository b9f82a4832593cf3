/*
 * Appends keyword-tagged stickers to the seed data held by BackendServer's store, so the editor's
 * search tests can find more results than the default seed gives.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Adds stickers to the running backend replacement, for the editor's search tests. */
public final class EditStickerSeed {

    private EditStickerSeed() {
    }

    /** count more stickers of tab 3 that match the keyword, named keyword1, keyword2, ... */
    public static void add(String keyword, int count) {
        // The array is the store's own, so added stickers stay for later requests; add("cat", 2)
        // gives ids cat1 and cat2, both on st_1.gif, and a count of 0 adds none.
        JsonArray stickers = BackendServer.store().seed.getAsJsonArray("stickers");
        for (int i = 1; i <= count; i++) {
            JsonObject sticker = new JsonObject();
            sticker.addProperty("id", keyword + i);
            sticker.addProperty("file", "st_1.gif");
            sticker.addProperty("tab", 3);
            JsonArray keywords = new JsonArray();
            keywords.add(keyword);
            sticker.add("keywords", keywords);
            stickers.add(sticker);
        }
    }
}
