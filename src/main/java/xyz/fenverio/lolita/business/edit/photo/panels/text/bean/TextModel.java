/*
 * Holds one piece of text placed on a photo: its content, color, font, size, and the scale,
 * rotation and position exposed through the crop-state interface. It is written to a Parcel field
 * by field and read back in the same order. clone gives a copy with its own position array.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.bean;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import xyz.fenverio.lolita.business.edit.photo.panels.cropstate.CropState;
import xyz.fenverio.lolita.framework.data.Font;

public class TextModel implements Parcelable, Cloneable, CropState {
    public long timestamp;
    public int color = Color.WHITE;
    public String text;
    public Typeface typeface;
    public float textSize = 0.f;
    public float scale = 1.f;
    public float rotation = 0.f;
    /**
     * Name of the font file without its extension; the bottom-bar presenter appends .ttf to it to
     * reload the typeface.
     */
    public String fontName = "-1";

    /**
     * Two entries. setPosition stores the caller's array itself, so later writes to that array
     * change this model.
     */
    private int[] position = new int[]{0, 0};

    public TextModel() {
        // New models start with the bold typeface and an empty, non-null text.
        typeface = Font.TYPEFACE_BOLD.getTypeface();
        text = "";
    }

    // The typeface is not parcelled; it stays null until reloaded from the font name.
    private TextModel(Parcel parcel) {
        timestamp = parcel.readLong();
        color = parcel.readInt();
        text = parcel.readString();
        fontName = parcel.readString();
        scale = parcel.readFloat();
        rotation = parcel.readFloat();
        textSize = parcel.readFloat();
        // Reads must follow the exact order of writeToParcel; changing one side alone shifts every
        // later field.
        position = parcel.createIntArray();
    }

    public static final Parcelable.Creator<TextModel> CREATOR =
            new Parcelable.Creator<TextModel>() {

                @Override
                public TextModel createFromParcel(Parcel parcel) {
                    return new TextModel(parcel);
                }

                @Override
                public TextModel[] newArray(int size) {
                    return new TextModel[size];
                }
            };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeLong(timestamp);
        out.writeInt(color);
        out.writeString(text);
        out.writeString(fontName);
        out.writeFloat(scale);
        out.writeFloat(rotation);
        out.writeFloat(textSize);
        out.writeIntArray(position);
    }

    @Override
    public final float getScale() {
        return scale;
    }

    @Override
    public final void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public final float getRotation() {
        return rotation;
    }

    @Override
    public final void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public final int[] getPosition() {
        return position;
    }

    @Override
    public final void setPosition(int[] position) {
        this.position = position;
    }

    @Override
    public Object clone() {
        TextModel textModel = new TextModel();
        textModel.timestamp = timestamp;
        textModel.text = text;
        textModel.color = color;
        // The typeface object is shared, not copied, between the original and the clone.
        textModel.typeface = typeface;
        textModel.fontName = fontName;
        textModel.textSize = textSize;
        textModel.scale = scale;
        textModel.rotation = rotation;
        // A fresh two-entry array, so moving the clone does not move the original, unlike
        // setPosition, which keeps the caller's array.
        textModel.position = new int[]{position[0] , position[1]};
        return textModel;
    }
}
