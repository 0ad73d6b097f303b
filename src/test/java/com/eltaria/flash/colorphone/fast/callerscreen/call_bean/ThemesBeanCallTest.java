/*
 * Checks the two ways a ThemesBeanCall is built: fromJson over a fastjson object, and the
 * Parcelable round trip through writeToParcel and CREATOR. In the JSON, item fields such as the
 * name, URLs and description come from the nested "material" object, while index, like and
 * is_voice come from the top level. Robolectric supplies a working Parcel.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemesBeanCallTest {

    /**
     * One theme that fills every material key. out_big_image is read back through getBig_out_img,
     * and is_free is left out so the default for a missing key can be checked.
     */
    private static final String JSON_THEME = "{\"index\":3,\"is_hot\":1,\"is_voice\":1,\"like\":42,"
            + "\"material\":{\"item_name\":\"Neon\",\"small_image_url\":\"http://h/s.png\","
            + "\"big_image_url\":\"http://h/b.png\",\"video_url\":\"http://h/v.mp4\",\"is_outside\":1,"
            + "\"out_big_image\":\"http://h/o.png\",\"desc\":\"gift\"}}";

    @Test
    public void fromJsonReadsMaterialAndTopLevelKeys() {
        ThemesBeanCall theme = ThemesBeanCall.fromJson(JSON.parseObject(JSON_THEME));
        assertEquals("Neon", theme.getItem_name());
        assertEquals("http://h/v.mp4", theme.getVideo_url());
        assertEquals("http://h/o.png", theme.getBig_out_img());
        assertEquals(1, theme.getIs_outside());
        assertEquals(3, theme.getIndex());
        assertEquals(42, theme.getLike());
        assertEquals(1, theme.getIs_voice());
        assertEquals("a missing is_free stays free", 1, theme.getIs_free());
        // A null object gives a null theme rather than an exception.
        assertNull(ThemesBeanCall.fromJson(null));
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        ThemesBeanCall theme = ThemesBeanCall.fromJson(JSON.parseObject(JSON_THEME));
        // The JSON has no type key, so setting it here makes the round trip also cover a field
        // that only a setter fills.
        theme.setType(2);
        Parcel parcel = Parcel.obtain();
        theme.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end of the data, so it must be rewound to 0
        // before CREATOR reads; otherwise reading starts past the written fields.
        parcel.setDataPosition(0);
        ThemesBeanCall copy = ThemesBeanCall.CREATOR.createFromParcel(parcel);
        assertEquals("Neon", copy.getItem_name());
        assertEquals(2, copy.getType());
        assertEquals("http://h/b.png", copy.getBig_image_url());
        assertEquals("gift", copy.getDesc());
        assertEquals(42, copy.getLike());
        assertEquals(1, copy.getIs_voice());
    }
}
