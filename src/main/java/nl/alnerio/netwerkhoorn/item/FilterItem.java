/*
 * Represents one selectable filter option: a name, description, id and checked flag. It can be
 * built from a JSON object or from plain values, and is passed between Android components as a
 * Parcelable. When built from JSON, it keeps that object and writes each checked change back into
 * it, so toString yields the JSON with the current checked state. The parcel constructor must read
 * the values in the same order that writeToParcel writes them.
 */
package nl.alnerio.netwerkhoorn.item;

import android.os.Parcel;
import android.os.Parcelable;

import nl.alnerio.netwerkhoorn.helper.Logger;

import org.json.JSONObject;

public class FilterItem implements Parcelable {
    /**
     * Android uses this to rebuild items and arrays from a Parcel.
     */
    public static final Parcelable.Creator<FilterItem> CREATOR = new Parcelable.Creator<FilterItem>() {
        public FilterItem createFromParcel(Parcel in) {
            return new FilterItem(in);
        }

        public FilterItem[] newArray(int size) {
            return new FilterItem[size];
        }
    };
    private String name;
    private String id;
    private String description;
    private boolean checked;
    private JSONObject jsonObject;

    /**
     * Leaves jsonObject null, so setChecked here only changes the field.
     */
    public FilterItem(String name, String description, String id) {
        this.name = name;
        this.description = description;
        this.id = id;
    }

    /**
     * Keeps a reference to the given object rather than a copy, so later setChecked calls and the
     * default "checked" entry change the caller's object.
     */
    public FilterItem(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        try {
            this.name = jsonObject.getString("name");
        } catch (Exception e) {
            Logger.printError(e);
        }
        try {
            this.description = jsonObject.getString("description");
        } catch (Exception e) {
            Logger.printError(e);
        }
        try {
            this.id = jsonObject.getString("id");
        } catch (Exception e) {
            Logger.printError(e);
        }

        // A missing "checked" key is added as false, so the JSON and the field agree from the
        // start.
        try {
            if (jsonObject.has("checked"))
                this.checked = jsonObject.getBoolean("checked");
            else {
                jsonObject.put("checked", false);
                this.checked = false;
            }
        } catch (Exception e) {
            Logger.printError(e);
        }

    }

    public void setChecked(boolean checked) {
        this.checked = checked;

        // Keeps the stored JSON in step with the field, which toString and writeToParcel depend
        // on.
        if (jsonObject != null) {
            try {
                jsonObject.put("checked", checked);
            } catch (Exception e) {
                Logger.printError(e);
            }
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    /**
     * Integer.valueOf throws NumberFormatException when id is null or not numeric.
     */
    public int getIdInt() {
        return Integer.valueOf(id);
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }

    /**
     * Reads the fields in writeToParcel's order. The byte after checked is a marker: 0 means no
     * JSON follows. A JSON string that fails to parse leaves jsonObject null.
     */
    protected FilterItem(Parcel in) {
        name = in.readString();
        id = in.readString();
        description = in.readString();
        checked = in.readByte() != 0;
        try {
            jsonObject = in.readByte() == 0 ? null : new JSONObject(in.readString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(description);
        dest.writeByte((byte) (checked ? 1 : 0));
        // Writes a marker byte so the reader knows whether a JSON string follows.
        if (jsonObject == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(jsonObject.toString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
