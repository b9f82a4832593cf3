/*
 * Stores a list of reminder bodies as a JSON array string built from each body's toJson, and
 * parses it back into a list sorted by REMIND_BODY_ORDER. Sorting happens only on read, so the
 * stored order is whatever order the caller wrote.
 */
package com.kwai.imsdk.internal.db;

import android.text.TextUtils;

import com.kwai.imsdk.internal.dataobj.KwaiRemindBody;
import com.kwai.imsdk.internal.util.SessionSyncHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemindBodyListConverter implements PropertyConverter<List<KwaiRemindBody>, String> {

  /**
   * @对象的比较器：先按@类型比较，相同@类型按照msgId从大到小排序
   */
  public static final Comparator<KwaiRemindBody> REMIND_BODY_ORDER = (body_0, body_1) -> compareRemindBodies(body_0, body_1);

  /**
   * When types are equal, msgId decides in descending order: msgIds 5 and 9 compare as 1, so the
   * body with 9 sorts first.
   */
  private static int compareRemindBodies(KwaiRemindBody body_0, KwaiRemindBody body_1) {
    int compareRet;
    compareRet = SessionSyncHelper.compareTypes(body_0.type, body_1.type);
    if (compareRet != 0) {
      return compareRet;
    }
    if (body_0.msgId == body_1.msgId) {
      return 0;
    } else {
      return body_0.msgId < body_1.msgId ? 1 : -1;
    }
  }

  /**
   * 将数据库中的@列表字符串转为对应的@对象列表
   *
   * @param dbReminderBodies 字符串
   * @return 排序后的@对象列表，解析失败时返回空列表
   */
  public static List<KwaiRemindBody> parseRemindBodies(String dbReminderBodies) {
    // Null or empty text gives Collections.emptyList, which cannot be modified, whereas any parsed
    // array, even "[]", gives a modifiable ArrayList.
    if (TextUtils.isEmpty(dbReminderBodies)) {
      return Collections.emptyList();
    }
    try {
      JSONArray dbBodyArray = new JSONArray(dbReminderBodies);
      if (dbBodyArray != null) {
        List<KwaiRemindBody> remindBodies = new ArrayList<>();
        for (int position = 0; position < dbBodyArray.length(); ++position) {
          JSONObject bodyObject = dbBodyArray.getJSONObject(position);
          KwaiRemindBody remindBody = new KwaiRemindBody(bodyObject);
          remindBodies.add(remindBody);
        }
        Collections.sort(remindBodies, REMIND_BODY_ORDER);
        return remindBodies;
      }
    } catch (JSONException e) {
      // Malformed text, or any element that is not a JSON object, discards all bodies parsed so
      // far and yields an empty list.
      return Collections.emptyList();
    }
    return Collections.emptyList();
  }

  @Override
  public List<KwaiRemindBody> convertToEntityProperty(String databaseValue) {
    return parseRemindBodies(databaseValue);
  }

  @Override
  public String convertToDatabaseValue(List<KwaiRemindBody> entityProperty) {
    if (entityProperty != null && entityProperty.size() > 0) {
      JSONArray jsonArray = new JSONArray();
      for (KwaiRemindBody remindBody : entityProperty) {
        jsonArray.put(remindBody.toJson());
      }
      return jsonArray.toString();
    }
    // A null or empty list is stored as "[]", which reads back as an empty modifiable list.
    return "[]";
  }
}
