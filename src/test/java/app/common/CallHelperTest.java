/*
 * Checks CallHelper.lookupContact by registering FakeContacts under the contacts authority. A
 * saved number yields its name and photo path, while an unknown number or no provider at all
 * yields a ResourceKey with a null name. Each query builds its own one-row table, so tests share
 * no state through it.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ResourceKey;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallHelperTest {

    /**
     * The phone's contacts: one saved contact, answering PhoneLookup by its number from SQLite, so
     * the caller's selection and its arguments are bound as a contacts provider binds them.
     */
    public static class FakeContacts extends ContentProvider {
        public static final String NUMBER = "+15550100";
        public static final String NAME = "Alice Smith";
        public static final String PHOTO = "/nonexistent/alice.png";

        public static void install() {
            // Registers the provider under ContactsContract.AUTHORITY, so content resolver queries
            // on contacts URIs in this test reach query below.
            Robolectric.buildContentProvider(FakeContacts.class).create(ContactsContract.AUTHORITY);
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A fresh in-memory database per query; nothing persists between calls.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE phone (number TEXT, display_name TEXT, photo_uri TEXT)");
            db.execSQL("INSERT INTO phone VALUES (?, ?, ?)", new Object[] {NUMBER, NAME, PHOTO});
            // The number comes from the URI's last path segment and is bound first, followed by
            // the caller's arguments: with args {"x"} the array is {number, "x"}.
            String[] all = new String[1 + (args == null ? 0 : args.length)];
            all[0] = uri.getLastPathSegment();
            if (args != null) System.arraycopy(args, 0, all, 1, args.length);
            // The caller's selection is ANDed in parentheses after the number filter, so its own
            // ORs can't widen the match beyond that number.
            return db.query("phone", projection, "number = ?" + (selection == null ? "" : " AND (" + selection + ")"),
                    all, null, null, sort);
        }

        /**
         * Type and write operations just return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void lookupContactFindsNameAndPhotoOfSavedNumber() {
        FakeContacts.install();
        ResourceKey contact = CallHelper.lookupContact(RuntimeEnvironment.getApplication(), FakeContacts.NUMBER);
        assertEquals(FakeContacts.NAME, contact.getName());
        assertEquals(FakeContacts.PHOTO, contact.getPath());
        // Two lookups of one number are one key.
        ResourceKey again = CallHelper.lookupContact(RuntimeEnvironment.getApplication(), FakeContacts.NUMBER);
        // A set of both results has size 1 only if ResourceKey treats them as equal and hashes
        // them alike.
        assertEquals(1, new HashSet<>(Arrays.asList(contact, again)).size());
    }

    @Test
    public void lookupContactOfUnknownNumberOrWithoutProviderHasNoName() {
        // Before install no provider answers, yet lookupContact still returns a key, with a null
        // name.
        ResourceKey noProvider = CallHelper.lookupContact(RuntimeEnvironment.getApplication(), FakeContacts.NUMBER);
        assertNull(noProvider.getName());
        FakeContacts.install();
        ResourceKey unknown = CallHelper.lookupContact(RuntimeEnvironment.getApplication(), "5550199");
        assertNull(unknown.getName());
        assertNull(unknown.getPath());
    }
}
