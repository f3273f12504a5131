// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry): stand-in plumbing that carries
// the SDK's Parcelable objects through a Parcel in their JSON wire form.
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.IntFunction;

public final class JsonParcel {
    private JsonParcel() {
    }

    /** Gives an object's JSON wire form. */
    public interface Writer {
        JSONObject toJson() throws JSONException;
    }

    /** Builds an object from its JSON wire form. */
    public interface Reader<T> {
        T fromJson(JSONObject o) throws JSONException;
    }

    public static void write(Parcel dest, Writer writer) {
        try {
            dest.writeString(writer.toJson().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> Parcelable.Creator<T> creator(final Reader<T> reader, final IntFunction<T[]> arrays) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                try {
                    return reader.fromJson(new JSONObject(in.readString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public T[] newArray(int size) {
                return arrays.apply(size);
            }
        };
    }
}
