/*
 * Checks that MainActivity answers Unity's picture requests with one Base64 PNG while the test
 * plays the camera or gallery app, handing back the 300 x 200 picture from writePicture or
 * cancelling. selectImage goes through PictureSelectActivity, whose result pickInHelper passes
 * back to MainActivity. selectCustomImage asks the apps itself and reports a customHead event.
 * assertPicture's red left edge and blue right edge hold only if the green strip was cut away.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.star.image.PictureSelectActivity;
import com.unity3d.player.UnityPlayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Picking a picture as Unity asks for it: the test plays the camera or gallery app (and, for
 * selectImage, the system handing PictureSelector's helper activity result back to MainActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PictureJobsTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // messages is static and outlives each test, so it must be emptied first.
        UnityPlayer.messages.clear();
        // FileProvider caches each authority's roots statically: they'd point into an earlier test's
        // cache dir.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void selectImageSendsThe150PixelCut() throws Exception {
        // CAMERA is granted up front so that no permission request interrupts the picks.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        for (String type : new String[]{"1", "2"}) {
            UnityPlayer.messages.clear();
            main.selectImage(type);
            pickInHelper(true);
            assertEquals(1, UnityPlayer.messages.size());
            // Messages read "object|method|payload"; with no object name set in this test, the
            // object is "Game".
            String[] m = UnityPlayer.messages.get(0).split("\\|", 3);
            assertEquals("Game|SelectPictureResult", m[0] + "|" + m[1]);
            // The centred 1:1 cut of 300 x 200 spans x 50 to 249, red up to 149 and blue after
            // that, and is then scaled to 150 x 150.
            assertPicture(m[2], 150, 150);
        }
    }

    @Test
    public void selectCustomImageSendsCustomHeadOfTheRequestedSize() throws Exception {
        main.setUnityGameObjectName("GameObj");
        main.selectCustomImage("1", 120, 80);
        // No CAMERA permission yet: the picker asks for it and starts the camera once it is granted.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // The recorded request supplies the code and permissions that the system would hand back
        // after the dialog.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant started the camera, which answer now plays.
        answer(main, true);
        main.selectCustomImage("2", 120, 80);
        answer(main, true);

        // One customHead message per call, each sent straight by MainActivity.
        assertEquals(2, UnityPlayer.messages.size());
        for (String message : UnityPlayer.messages) {
            String[] m = message.split("\\|", 3);
            assertEquals("GameObj|StarNativeBack", m[0] + "|" + m[1]);
            JSONObject json = new JSONObject(m[2]);
            assertEquals("customHead", json.getString("event_name"));
            assertEquals(20000, json.getInt("code"));
            // Cut 1:1 (cropConfig), then scaled to the requested 120 x 80.
            assertPicture(json.getString("data"), 120, 80);
        }
    }

    @Test
    public void cancelledPickOrOtherTypeSendsNothing() throws Exception {
        main.setUnityGameObjectName("GameObj");
        // A helper cancelled by the gallery must finish with RESULT_CANCELED, and MainActivity
        // must then send nothing.
        main.selectImage("2");
        pickInHelper(false);
        main.selectCustomImage("2", 120, 80);
        answer(main, false);
        // Drops leftover starts, so the null below belongs to selectImage("3") alone.
        shadowOf(main).clearNextStartedActivities();
        main.selectImage("3");
        // Type "3" must start no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    /** Runs the helper activity main started with request code 21 and hands its result back. */
    private void pickInHelper(boolean ok) throws IOException {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 21 is the request code the helper must be started with, and the helper is built from the
        // very intent that main started.
        assertEquals(21, started.requestCode);
        Activity helper = Robolectric.buildActivity(PictureSelectActivity.class, started.intent).setup().get();
        answer(helper, ok);
        assertTrue(helper.isFinishing());
        assertEquals(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(helper).getResultCode());
        // Delivers the helper's code and data to main's onActivityResult, as the system does when
        // the helper finishes.
        shadowOf(main).receiveResult(started.intent, shadowOf(helper).getResultCode(),
                shadowOf(helper).getResultIntent());
    }

    /** Plays the camera or gallery app that a started: hands back a 300 x 200 picture, or cancels. */
    private static void answer(Activity a, boolean ok) throws IOException {
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        // Stays null for the camera, which returns its picture through the EXTRA_OUTPUT URI.
        Intent data = null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
            if (ok) {
                // Only the stream is closed: closing Robolectric's ParcelFileDescriptor needs
                // --add-opens java.base/java.io.
                try (OutputStream out = new FileOutputStream(
                        a.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor())) {
                    writePicture(out);
                }
            }
        } else {
            Intent pick = asked.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
            File file = new File(a.getCacheDir(), "gallery.png");
            try (OutputStream out = new FileOutputStream(file)) {
                writePicture(out);
            }
            data = new Intent().setData(Uri.fromFile(file));
        }
        // A cancel hands back no data even though the gallery file was written.
        shadowOf(a).receiveResult(asked, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? data : null);
    }

    /** 300 x 200: a green strip (x < 50) that the centred 1:1 cut drops, red up to x 150, then blue. */
    private static void writePicture(OutputStream out) throws IOException {
        // getRGB reports alpha 0xff for this TYPE_INT_RGB image, which is why assertPicture
        // expects 0xffff0000 and 0xff0000ff.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, x < 50 ? 0x00ff00 : x < 150 ? 0xff0000 : 0x0000ff);
            }
        }
        ImageIO.write(image, "png", out);
    }

    private static void assertPicture(String base64, int width, int height) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
        // x 1 and width - 2 sit one pixel inside the edges, away from any blending at the border;
        // red at x 1 shows that the green strip was cut off.
        assertEquals(0xffff0000, image.getRGB(1, height / 2));
        assertEquals(0xff0000ff, image.getRGB(width - 2, height / 2));
    }
}
