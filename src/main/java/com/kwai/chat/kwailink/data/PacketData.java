/*
 * Carries a link packet between processes as an Android Parcelable. The Parcel constructor and
 * writeToParcel read and write the same ten fields in the same order, and CREATOR is how Android
 * rebuilds instances. All other members are plain getters and setters with no checks.
 */
package com.kwai.chat.kwailink.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One packet on the link: a command with its subBiz and protobuf data, the seqNo that pairs an
 * answer with its request, and an error code (0 = success) with message and data. A large
 * answer may come in fragments, numbered by fragmentSeq, the last one flagged.
 */
public class PacketData implements Parcelable {
    private String command;
    private byte[] data;
    private String subBiz;
    private long seqNo;
    private int errorCode;
    private String errorMsg;
    private byte[] errorData;
    private boolean fragment;
    private boolean lastFragment;
    private int fragmentSeq;

    public PacketData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on one
     * side only shifts every later read. A null byte array written by writeByteArray comes back as
     * null.
     */
    protected PacketData(Parcel in) {
        command = in.readString();
        data = in.createByteArray();
        subBiz = in.readString();
        seqNo = in.readLong();
        errorCode = in.readInt();
        errorMsg = in.readString();
        errorData = in.createByteArray();
        // Booleans travel as ints, 1 for true and 0 for false; any non-zero value reads back as
        // true.
        fragment = in.readInt() != 0;
        lastFragment = in.readInt() != 0;
        fragmentSeq = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(command);
        dest.writeByteArray(data);
        dest.writeString(subBiz);
        dest.writeLong(seqNo);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeByteArray(errorData);
        dest.writeInt(fragment ? 1 : 0);
        dest.writeInt(lastFragment ? 1 : 0);
        dest.writeInt(fragmentSeq);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable: createFromParcel delegates to the Parcel constructor, and newArray
     * builds an empty array of the given size.
     */
    public static final Creator<PacketData> CREATOR = new Creator<PacketData>() {
        @Override
        public PacketData createFromParcel(Parcel in) {
            return new PacketData(in);
        }

        @Override
        public PacketData[] newArray(int size) {
            return new PacketData[size];
        }
    };

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getSubBiz() {
        return subBiz;
    }

    public void setSubBiz(String subBiz) {
        this.subBiz = subBiz;
    }

    public long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public byte[] getErrorData() {
        return errorData;
    }

    public void setErrorData(byte[] errorData) {
        this.errorData = errorData;
    }

    public boolean isFragment() {
        return fragment;
    }

    public boolean isLastFragment() {
        return lastFragment;
    }

    public int getFragmentSeq() {
        return fragmentSeq;
    }

    /**
     * This is the only setter for the fragment fields, so callers pass all three at once, e.g.
     * (true, true, 3) for a final fragment numbered 3.
     */
    public void setFragment(boolean fragment, boolean lastFragment, int fragmentSeq) {
        this.fragment = fragment;
        this.lastFragment = lastFragment;
        this.fragmentSeq = fragmentSeq;
    }

    @Override
    public String toString() {
        // Leaves out data, error message, error data and fragment fields, so a logged packet shows
        // only command, subBiz, seqNo and error code.
        return "PacketData{" + command + ", subBiz=" + subBiz + ", seqNo=" + seqNo + ", errorCode=" + errorCode + "}";
    }
}
