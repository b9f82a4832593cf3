/*
 * Holds one monitoring record and converts it to and from the ContentValues and Cursor forms the
 * DAO uses. Every field starts at a sentinel. toContentValues writes only the fields that have
 * left their sentinel, and updateByContentValues assigns only the keys that are present, so a
 * partial set of values can be applied without erasing the rest. The no-arg constructor draws a
 * fresh id from LinkMonitorBiz.getNewId, while the other two constructors take the id from stored
 * data. Two records are equal exactly when their ids match.
 */
package com.kwai.chat.kwailink.monitor;

import android.content.ContentValues;
import android.database.Cursor;

import com.kwai.chat.components.mydao.ContentValuesable;

class LinkMonitorDataObj implements ContentValuesable {
    // -2147389650 and INVALID_STRING mark fields that are not set
    protected long id = -2147389650L;
    protected long userId = -2147389650L;
    protected String appVersion = INVALID_STRING;
    protected String sysVersion = INVALID_STRING;
    protected String linkVersion = INVALID_STRING;
    protected String clientIp = INVALID_STRING;
    protected String serverIp = INVALID_STRING;
    protected int serverPort = -2147389650;
    protected String command = INVALID_STRING;
    protected int errorCode = -2147389650;
    protected int cost = -2147389650;
    protected long seqId = -2147389650L;
    protected int apnType = -2147389650;
    protected String apnName = INVALID_STRING;
    protected long timeStamp = -2147389650L;
    protected String extend = INVALID_STRING;

    /**
     * Each call advances the shared id counter, so creating a record uses up an id even if the
     * record is never inserted.
     */
    public LinkMonitorDataObj() {
        id = LinkMonitorBiz.getNewId();
    }

    public LinkMonitorDataObj(ContentValues contentValues) {
        // Fields whose keys are missing keep their sentinels; a null argument leaves every field
        // unset, id included.
        updateByContentValues(contentValues);
    }

    /**
     * Reads all sixteen columns. Each position is looked up by column name through
     * LinkMonitorBiz.getColumnIndex, which asks the database helper rather than this cursor.
     */
    public LinkMonitorDataObj(Cursor cursor) {
        id = cursor.getLong(LinkMonitorBiz.getColumnIndex("_id"));
        userId = cursor.getLong(LinkMonitorBiz.getColumnIndex("userId"));
        appVersion = cursor.getString(LinkMonitorBiz.getColumnIndex("appVersion"));
        sysVersion = cursor.getString(LinkMonitorBiz.getColumnIndex("sysVersion"));
        linkVersion = cursor.getString(LinkMonitorBiz.getColumnIndex("linkVersion"));
        clientIp = cursor.getString(LinkMonitorBiz.getColumnIndex("clientIp"));
        serverIp = cursor.getString(LinkMonitorBiz.getColumnIndex("serverIp"));
        serverPort = cursor.getInt(LinkMonitorBiz.getColumnIndex("serverPort"));
        command = cursor.getString(LinkMonitorBiz.getColumnIndex("command"));
        errorCode = cursor.getInt(LinkMonitorBiz.getColumnIndex("errorCode"));
        cost = cursor.getInt(LinkMonitorBiz.getColumnIndex("cost"));
        seqId = cursor.getLong(LinkMonitorBiz.getColumnIndex("seqId"));
        apnType = cursor.getInt(LinkMonitorBiz.getColumnIndex("apnType"));
        apnName = cursor.getString(LinkMonitorBiz.getColumnIndex("apnName"));
        timeStamp = cursor.getLong(LinkMonitorBiz.getColumnIndex("timeStamp"));
        extend = cursor.getString(LinkMonitorBiz.getColumnIndex("extend"));
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getLinkVersion() {
        return linkVersion;
    }

    public void setLinkVersion(String linkVersion) {
        this.linkVersion = linkVersion;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    public int getApnType() {
        return apnType;
    }

    public void setApnType(int apnType) {
        this.apnType = apnType;
    }

    public String getApnName() {
        return apnName;
    }

    public void setApnName(String apnName) {
        this.apnName = apnName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        if (id != -2147389650L) {
            contentValues.put("_id", id);
        }
        if (userId != -2147389650L) {
            contentValues.put("userId", userId);
        }
        // Strings are compared by reference, so a field counts as unset only while it still holds
        // the INVALID_STRING object itself; any other value, including null, is written.
        if (appVersion != INVALID_STRING) {
            contentValues.put("appVersion", appVersion);
        }
        if (sysVersion != INVALID_STRING) {
            contentValues.put("sysVersion", sysVersion);
        }
        if (linkVersion != INVALID_STRING) {
            contentValues.put("linkVersion", linkVersion);
        }
        if (clientIp != INVALID_STRING) {
            contentValues.put("clientIp", clientIp);
        }
        if (serverIp != INVALID_STRING) {
            contentValues.put("serverIp", serverIp);
        }
        if (serverPort != -2147389650) {
            contentValues.put("serverPort", serverPort);
        }
        if (command != INVALID_STRING) {
            contentValues.put("command", command);
        }
        if (errorCode != -2147389650) {
            contentValues.put("errorCode", errorCode);
        }
        if (cost != -2147389650) {
            contentValues.put("cost", cost);
        }
        if (seqId != -2147389650L) {
            contentValues.put("seqId", seqId);
        }
        if (apnType != -2147389650) {
            contentValues.put("apnType", apnType);
        }
        if (apnName != INVALID_STRING) {
            contentValues.put("apnName", apnName);
        }
        if (timeStamp != -2147389650L) {
            contentValues.put("timeStamp", timeStamp);
        }
        if (extend != INVALID_STRING) {
            contentValues.put("extend", extend);
        }
        return contentValues;
    }

    @Override
    public void updateByContentValues(ContentValues contentValues) {
        // Null input changes nothing. Because only the keys present are applied, feeding in
        // another record's toContentValues copies exactly that record's set fields.
        if (contentValues == null) {
            return;
        }
        if (contentValues.containsKey("_id")) {
            // _id is applied like any other key, so incoming values can change the record's
            // identity and with it the results of equals and hashCode.
            id = contentValues.getAsLong("_id");
        }
        if (contentValues.containsKey("userId")) {
            userId = contentValues.getAsLong("userId");
        }
        if (contentValues.containsKey("appVersion")) {
            appVersion = contentValues.getAsString("appVersion");
        }
        if (contentValues.containsKey("sysVersion")) {
            sysVersion = contentValues.getAsString("sysVersion");
        }
        if (contentValues.containsKey("linkVersion")) {
            linkVersion = contentValues.getAsString("linkVersion");
        }
        if (contentValues.containsKey("clientIp")) {
            clientIp = contentValues.getAsString("clientIp");
        }
        if (contentValues.containsKey("serverIp")) {
            serverIp = contentValues.getAsString("serverIp");
        }
        if (contentValues.containsKey("serverPort")) {
            serverPort = contentValues.getAsInteger("serverPort");
        }
        if (contentValues.containsKey("command")) {
            command = contentValues.getAsString("command");
        }
        if (contentValues.containsKey("errorCode")) {
            errorCode = contentValues.getAsInteger("errorCode");
        }
        if (contentValues.containsKey("cost")) {
            cost = contentValues.getAsInteger("cost");
        }
        if (contentValues.containsKey("seqId")) {
            seqId = contentValues.getAsLong("seqId");
        }
        if (contentValues.containsKey("apnType")) {
            apnType = contentValues.getAsInteger("apnType");
        }
        if (contentValues.containsKey("apnName")) {
            apnName = contentValues.getAsString("apnName");
        }
        if (contentValues.containsKey("timeStamp")) {
            timeStamp = contentValues.getAsLong("timeStamp");
        }
        if (contentValues.containsKey("extend")) {
            extend = contentValues.getAsString("extend");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means an instance of any other runtime class is never equal to this
        // one.
        if (o == null || getClass() != o.getClass()) return false;

        LinkMonitorDataObj that = (LinkMonitorDataObj) o;

        // Only the id is compared, so two records with the same id but different fields are equal.
        return getId() == that.getId();

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its two halves, then adds 17 * 31 = 527; id 5
        // gives 5 ^ 0 + 527 = 532. This agrees with equals because both use only the id.
        return (int) (this.id ^ (this.id >>> 32)) + 17 * 31;
    }
}
