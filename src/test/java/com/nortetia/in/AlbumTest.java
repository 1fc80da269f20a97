/*
 * Robolectric tests drive Login and CurlActivity against a local HTTP server that serves a
 * temporary folder of eleven 1x1 PNG files under key "k1". Each test gets a fresh server and
 * Login, and the server is stopped afterwards. A shown page is identified by the colour of its
 * single pixel, so colour(i) ties it back to its index. Background work is awaited with waitFor,
 * which also drains the main looper so posted results arrive.
 */
package com.nortetia.in;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    HttpServer service;
    Login login;

    @Before
    public void setUp() throws Exception {
        // The folder name is the key; no "k2" folder exists, so that key is unknown.
        File root = Files.createTempDirectory("albums").toFile(), album = new File(root, "k1");
        album.mkdir();
        for (int i = 0; i < 11; i++) {
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour(i));
            // Zero-padded names "00.png" to "10.png" keep name order equal to index order.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(album, String.format("%02d.png", i))));
        }
        service = AlbumService.start(root);
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    @After
    public void tearDown() {
        service.stop(0);
    }

    static int colour(int i) {
        // For example, colour(1) is 0xFF170B05 and colour(10) is 0xFFE66E32. The largest step,
        // 0xE66E32, stays below 0x1000000, so alpha stays fully opaque and pixels compare exactly.
        return 0xFF000000 + i * 0x170B05;
    }

    void enter(String key) {
        login.edtkey.setText(key);
        login.btnLogin.performClick();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times at 20 ms, about 10 s, idling the main looper so callbacks such
        // as onPostExecute run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Reaching the limit without success fails the test here.
        assertTrue(done.getAsBoolean());
    }

    Intent openAlbum() throws InterruptedException {
        enter("k1");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the Intent, so a later openAlbum sees only its own.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void goodKeyCachesTheFirstTenImagesAndOpensTheAlbum() throws Exception {
        Intent album = openAlbum();
        assertEquals(CurlActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("k1", album.getStringExtra("key"));
        assertEquals("k1", login.pref.getString("key", null));
        for (int i = 0; i < 11; i++) {
            String name = String.format("%02d.png", i);
            assertEquals(name, album.getStringArrayListExtra("array").get(i));
            // Only the first ten images are expected in the cache after login; "10.png" is not.
            assertEquals(name, i < 10, login.dh.getImage(name) != null);
        }
        // A second login still lists all eleven names.
        assertEquals(11, openAlbum().getStringArrayListExtra("array").size());
    }

    @Test
    public void unknownKeyIsRefused() throws Exception {
        enter("k2");
        // The error appears only after the server's reply is handled, hence the wait.
        waitFor(() -> login.edtkey.getError() != null);
        assertEquals("Please Enter correct key", login.edtkey.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void albumShowsCachedPagesAndFetchesTheRest() throws Exception {
        CurlActivity curl = Robolectric.buildActivity(CurlActivity.class, openAlbum()).setup().get();
        // Three quarters of the width lies right of centre, and right/3 (a quarter) lies left of
        // it.
        int right = curl.imgpage.getWidth() * 3 / 4;
        // Page 0 comes from the cache, so it is shown at once.
        assertEquals(colour(0), page(curl));
        tap(curl, right);
        assertEquals(colour(1), page(curl));
        tap(curl, right / 3);
        assertEquals(colour(0), page(curl));
        // Ten forward taps from index 0 reach index 10, the one uncached page, which must be
        // downloaded before it can be shown.
        for (int i = 0; i < 10; i++) {
            tap(curl, right);
        }
        waitFor(() -> page(curl) == colour(10));
    }

    static int page(CurlActivity curl) {
        // The bitmap is 1x1, so pixel (0,0) is the whole image.
        return ((BitmapDrawable) curl.imgpage.getDrawable()).getBitmap().getPixel(0, 0);
    }

    static void tap(CurlActivity curl, int x) {
        // Only ACTION_UP is sent, since it is the one action that navigates; y is 0.
        curl.imgpage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 0, 0));
    }
}
