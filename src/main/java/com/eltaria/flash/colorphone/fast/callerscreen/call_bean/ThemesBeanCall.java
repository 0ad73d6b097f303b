/*
 * One theme entry that can travel between components either as Serializable or as Parcelable.
 * fromJson builds it from a fastjson object where the name, image and video URLs, outside flag and
 * description sit under a nested "material" object, while index, flags and like count sit at the
 * top level. Absent keys leave defaults: 0 for ints except is_free, which stays 1, and null for
 * strings. writeToParcel and the Parcel constructor must keep the same field order, and type and
 * uriPath travel through parcels though fromJson never sets them.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ThemesBeanCall implements Serializable, Parcelable {
    private String item_name;
    private int index;
    private int is_hot;
    private int is_new;
    private int like;
    /**
     * Defaults to 1, so an entry whose JSON lacks is_free keeps the value 1.
     */
    private int is_free = 1;
    private int type;
    private String small_image_url;
    private String big_image_url;
    private String video_url;
    /**
     * Assigned only by the Parcel constructor and written back by writeToParcel; with no getter or
     * setter it otherwise stays null.
     */
    private String uriPath;
    private int is_voice;
    private int is_outside;
    private String big_out_img;
    private String desc;

    public ThemesBeanCall() {
    }

    public String getBig_image_url() {
        return big_image_url;
    }

    public String getBig_out_img() {
        return big_out_img;
    }

    public String getDesc() {
        return desc;
    }

    public int getIndex() {
        return index;
    }

    public int getIs_free() {
        return is_free;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public int getIs_new() {
        return is_new;
    }

    public int getIs_outside() {
        return is_outside;
    }

    public int getIs_voice() {
        return is_voice;
    }

    public String getItem_name() {
        return item_name;
    }

    public int getLike() {
        return like;
    }

    public String getSmall_image_url() {
        return small_image_url;
    }

    public int getType() {
        return type;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setBig_image_url(String big_image_url) {
        this.big_image_url = big_image_url;
    }

    public void setBig_out_img(String big_out_img) {
        this.big_out_img = big_out_img;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIs_free(int is_free) {
        this.is_free = is_free;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public void setIs_outside(int is_outside) {
        this.is_outside = is_outside;
    }

    public void setIs_voice(int is_voice) {
        this.is_voice = is_voice;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public void setSmall_image_url(String small_image_url) {
        this.small_image_url = small_image_url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    /**
     * Returns null for null input or when fastjson throws JSONException; otherwise every present
     * key is copied and absent ones keep their defaults.
     */
    public static ThemesBeanCall fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            ThemesBeanCall themesBeanCall = new ThemesBeanCall();
            // Without "material", the name, URLs, outside flag and description all stay at their
            // defaults.
            if (jsonObject.containsKey("material")) {
                JSONObject materialObject = jsonObject.getJSONObject("material");
                if (materialObject.containsKey("item_name")) {
                    themesBeanCall.setItem_name(materialObject.getString("item_name"));
                }
                if (materialObject.containsKey("small_image_url")) {
                    themesBeanCall.setSmall_image_url(materialObject.getString("small_image_url"));
                }
                if (materialObject.containsKey("big_image_url")) {
                    themesBeanCall.setBig_image_url(materialObject.getString("big_image_url"));
                }
                if (materialObject.containsKey("video_url")) {
                    themesBeanCall.setVideo_url(materialObject.getString("video_url"));
                }
                if (materialObject.containsKey("is_outside")) {
                    // For fastjson, getIntValue yields 0 when the key holds a null value.
                    themesBeanCall.setIs_outside(materialObject.getIntValue("is_outside"));
                }
                if (materialObject.containsKey("out_big_image")) {
                    // The JSON key is "out_big_image" but the value is stored in big_out_img.
                    themesBeanCall.setBig_out_img(materialObject.getString("out_big_image"));
                }
                if (materialObject.containsKey("desc")) {
                    themesBeanCall.setDesc(materialObject.getString("desc"));
                }
            }
            // Example: {"material":{"item_name":"A"},"is_hot":1} gives item_name "A", is_hot 1,
            // is_free 1 and every other int 0.
            if (jsonObject.containsKey("index")) {
                themesBeanCall.setIndex(jsonObject.getIntValue("index"));
            }

            if (jsonObject.containsKey("is_hot")) {
                themesBeanCall.setIs_hot(jsonObject.getIntValue("is_hot"));
            }

            if (jsonObject.containsKey("is_new")) {
                themesBeanCall.setIs_new(jsonObject.getIntValue("is_new"));
            }

            if (jsonObject.containsKey("is_free")) {
                themesBeanCall.setIs_free(jsonObject.getIntValue("is_free"));
            }
            if (jsonObject.containsKey("is_voice")) {
                themesBeanCall.setIs_voice(jsonObject.getIntValue("is_voice"));
            }
            if (jsonObject.containsKey("like")) {
                themesBeanCall.setLike(jsonObject.getIntValue("like"));
            }

            return themesBeanCall;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fifteen values are written in a fixed order that the Parcel constructor reads back one
        // for one; a new field must be added at the same position in both. Null strings survive,
        // since readString returns null for them.
        dest.writeString(this.item_name);
        dest.writeInt(this.index);
        dest.writeInt(this.is_hot);
        dest.writeInt(this.is_new);
        dest.writeInt(this.like);
        dest.writeInt(this.is_free);
        dest.writeInt(this.type);
        dest.writeString(this.small_image_url);
        dest.writeString(this.big_image_url);
        dest.writeString(this.video_url);
        dest.writeString(this.uriPath);
        dest.writeInt(this.is_voice);
        dest.writeInt(this.is_outside);
        dest.writeString(this.big_out_img);
        dest.writeString(this.desc);
    }

    protected ThemesBeanCall(Parcel in) {
        // Reads follow writeToParcel exactly; any mismatch would shift every later value into the
        // wrong field.
        this.item_name = in.readString();
        this.index = in.readInt();
        this.is_hot = in.readInt();
        this.is_new = in.readInt();
        this.like = in.readInt();
        this.is_free = in.readInt();
        this.type = in.readInt();
        this.small_image_url = in.readString();
        this.big_image_url = in.readString();
        this.video_url = in.readString();
        this.uriPath = in.readString();
        this.is_voice = in.readInt();
        this.is_outside = in.readInt();
        this.big_out_img = in.readString();
        this.desc = in.readString();
    }

    /**
     * Android looks up this public static field named CREATOR when rebuilding the object from a
     * Parcel.
     */
    public static final Parcelable.Creator<ThemesBeanCall> CREATOR = new Parcelable.Creator<ThemesBeanCall>() {
        @Override
        public ThemesBeanCall createFromParcel(Parcel source) {
            return new ThemesBeanCall(source);
        }

        @Override
        public ThemesBeanCall[] newArray(int size) {
            // Returns an array of nulls of the given size for the framework to fill.
            return new ThemesBeanCall[size];
        }
    };
}
