/*
 * Covers the student profile: the fields shown, the picture downloaded and cached, picture uploads
 * from gallery and camera, CV upload, and profile edits, each checked against the test server's
 * users, files and cvs maps. openProfile logs in afresh and opens the profile from the drawer.
 * pick answers the activity-for-result the screen started, after checking its action. pictureShown
 * waits for the progress view to hide before it reads the bitmap. Removing the user from
 * server.users makes the server refuse a request, and one test replaces the pictures folder with a
 * plain file so that saving fails.
 */
package com.evvaza.mano.e_gotjob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

public class ProfileTest extends AppTestBase {

    /**
     * Each call makes a new login, so a second call gives a fresh activity.
     */
    StudentMain openProfile() {
        StudentMain main = login(AHMAD, "rahsia1", StudentMain.class);
        drawer(main, R.id.tabprofile);
        return main;
    }

    /** Answers the picker the profile started, as Android hands its result back. */
    static void pick(StudentMain main, String action, Intent result) {
        // Fails if the screen started a different picker than the one expected, and then hands
        // back RESULT_OK with the given data, the way Android returns a result to the activity.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
    }

    /** The picture the profile shows once its download has come back. */
    static Bitmap pictureShown(StudentMain main) {
        // A hidden progress view is the sign that the download has finished. The shown fragment is
        // a framework Fragment, not a support one.
        waitFor(() -> ((android.app.Fragment) shown(main)).getView().findViewById(R.id.progress).getVisibility() == View.GONE);
        // The cast assumes the image view holds a BitmapDrawable once loading is done.
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.updateimage)).getDrawable()).getBitmap();
    }

    /**
     * Native graphics mode decodes images with real dimensions, which the width checks depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileShowsTheStudentAndDownloadsTheirPicture() throws Exception {
        StudentMain main = openProfile();
        assertEquals("Ahmad bin Ali", text(main, R.id.std_name));
        assertEquals(AHMAD, text(main, R.id.std_ic));
        assertEquals("12 Jalan Mawar, Alor Setar", text(main, R.id.std_address));
        assertEquals("0124455667", text(main, R.id.std_phone));
        assertEquals("ahmad@mail.example", text(main, R.id.std_email));
        assertEquals("2019-05-01", text(main, R.id.std_kadhijau));
        assertEquals("ELEKTRIK", text(main, R.id.std_tred));
        assertEquals("TIDAK BEKERJA", text(main, R.id.std_status));

        // The downloaded picture is written to this path, and the wait holds until the file
        // exists.
        File saved = new File(Configs.DATA_DIR, "ZABMUTARANOTIFICATIONS14/pimage_" + AHMAD + ".jpg");
        waitFor(saved::exists);
        // The width stays 48 after reopening from the drawer and after a fresh login, so every
        // route shows the same picture.
        assertEquals(48, pictureShown(main).getWidth());
        drawer(main, R.id.tabprofile);
        assertEquals(48, pictureShown(main).getWidth());
        assertEquals(48, pictureShown(openProfile()).getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureFromGalleryOrCameraIsUploaded() throws Exception {
        StudentMain main = openProfile();
        main.findViewById(R.id.updateimage).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.chooser).getVisibility());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] png = Files.readAllBytes(new File("stubs/server/user_files/pimage_" + AHMAD + ".png").toPath());
        // The picked content URI is made to return the server stub's PNG bytes, so the gallery
        // pick reads a real image.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        main.findViewById(R.id.fromfile).performClick();
        pick(main, Intent.ACTION_PICK, new Intent().setData(picked));
        waitFor(() -> "Gambar anda telah dikemaskini".equals(dialogMessage()));
        // The server stores the upload under a .png name, while the local copy is a .jpg; the
        // bytes sent must match that local copy.
        String image = server.users.get(AHMAD).image;
        assertEquals("pimage_" + AHMAD + ".png", image);
        File sent = new File(Configs.DATA_DIR, "ZABMUTARA14/pimage_" + AHMAD + ".jpg");
        assertArrayEquals(Files.readAllBytes(sent.toPath()), server.files.get(image));

        dialog().dismiss();
        main.findViewById(R.id.fromcamera).performClick();
        pick(main, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        waitFor(() -> "Gambar anda telah dikemaskini".equals(dialogMessage()));
        drawer(main, R.id.tabprofile);
        assertEquals(20, pictureShown(main).getWidth());
    }

    @Test
    public void aRefusedPictureSaysSo() {
        StudentMain main = openProfile();
        // Once the user is gone from the server map, the server refuses the upload.
        server.users.remove(AHMAD);
        main.findViewById(R.id.fromcamera).performClick();
        pick(main, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        waitFor(() -> "Gambar anda tidak berjaya dikemaskini".equals(dialogMessage()));
    }

    @Test
    public void aPictureThatCannotBeSavedIsNotSent() throws Exception {
        StudentMain main = openProfile();
        // Waits for the first download to finish, so that it cannot write into the folder while
        // the folder is being replaced.
        waitFor(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE);
        // a file where the pictures' folder should be: no picture can be saved there
        File pictures = new File(Configs.DATA_DIR, Configs.STD_NOTIFICATION_FOLDER);
        for (File f : pictures.listFiles()) f.delete();
        pictures.delete();
        // The folder is emptied before it is deleted, because File.delete does not remove a
        // directory that still has entries; then a plain file of the same name is created.
        pictures.createNewFile();

        main.findViewById(R.id.fromcamera).performClick();
        pick(main, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        assertEquals("Image Did not loaded!", ShadowToast.getTextOfLatestToast());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] png = Files.readAllBytes(new File("stubs/server/user_files/pimage_" + AHMAD + ".png").toPath());
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        main.findViewById(R.id.fromfile).performClick();
        // Clearing the toasts makes sure the next assertion can only pass on a toast from the
        // gallery path.
        ShadowToast.reset();
        pick(main, Intent.ACTION_PICK, new Intent().setData(picked));
        assertEquals("Image Did not loaded!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cvIsCopiedAndUploaded() throws Exception {
        StudentMain main = openProfile();
        File cv = new File(Environment.getExternalStorageDirectory(), "Download/resume.pdf");
        cv.getParentFile().mkdirs();
        // Writes a small PDF under external storage's Download folder for the chooser to return.
        Files.write(cv.toPath(), "%PDF-1.4 resume".getBytes());

        main.findViewById(R.id.btn_cv).performClick();
        pick(main, Intent.ACTION_CHOOSER, new Intent().setData(Uri.fromFile(cv)));
        waitFor(() -> "Resume anda telah berjaya upload".equals(dialogMessage()));
        File copy = new File(Configs.DATA_DIR, "ZABMUTARA14/scv_" + AHMAD + ".pdf");
        // Both the copy in the app folder and the bytes the server received must equal the
        // original file.
        assertArrayEquals(Files.readAllBytes(cv.toPath()), Files.readAllBytes(copy.toPath()));
        assertArrayEquals(Files.readAllBytes(cv.toPath()), server.cvs.get(AHMAD));
    }

    @Test
    public void editSavesTheProfileAndBackReturnsToIt() {
        StudentMain main = openProfile();
        main.findViewById(R.id.std_edit).performClick();
        idle();
        StudentsEditProfileFragment edit = (StudentsEditProfileFragment) shown(main);
        assertEquals("12 Jalan Mawar, Alor Setar", edit.stdaddress.getText().toString());
        assertEquals("2019-05-01", edit.std_kad.getText().toString());
        assertEquals("TIDAK BEKERJA", edit.clasification.getSelectedItem());
        // Remembers where the current classification sits, so it can be restored at the end.
        int notWorking = edit.clasification.getSelectedItemPosition();

        edit.stdaddress.setText("7 Jalan Baru, Kangar");
        // Position 0 is shown as working in the field and is stored on the server as "WORKING":
        // the shown text differs from the stored code.
        edit.clasification.setSelection(0);
        // In the editor the same std_edit id acts as the save button.
        main.findViewById(R.id.std_edit).performClick();
        waitFor(() -> "PROFIL ANDA TELAH BERJAYA DI KEMASKINI".equals(dialogMessage()));
        idle();
        assertTrue(shown(main) instanceof StudentsProfileFragment);
        assertEquals("7 Jalan Baru, Kangar", text(main, R.id.std_address));
        assertEquals("BEKERJA DALAM BIDANG", text(main, R.id.std_status));
        assertEquals("WORKING", server.users.get(AHMAD).jstatus);

        main.findViewById(R.id.std_edit).performClick();
        idle();
        // Back from the editor without saving returns to the profile.
        main.onBackPressed();
        idle();
        assertTrue(shown(main) instanceof StudentsProfileFragment);

        main.findViewById(R.id.std_edit).performClick();
        idle();
        ((StudentsEditProfileFragment) shown(main)).clasification.setSelection(notWorking);
        main.findViewById(R.id.std_edit).performClick();
        // Restoring the original selection sends "NOT WORKING" to the server.
        waitFor(() -> "NOT WORKING".equals(server.users.get(AHMAD).jstatus));
    }

    @Test
    public void aRefusedEditSaysSo() {
        StudentMain main = openProfile();
        main.findViewById(R.id.std_edit).performClick();
        idle();
        // The user is removed after the editor is open, so only the save is refused.
        server.users.remove(AHMAD);
        main.findViewById(R.id.std_edit).performClick();
        waitFor(() -> "PROFIL ANDA TIDAK DI KEMASKINI, CUBA LAGI".equals(dialogMessage()));
    }
}
