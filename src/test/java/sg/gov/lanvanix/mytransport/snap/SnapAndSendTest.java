/*
 * Walks through the Snap & Send report flow: SnapActivity is started, a photo comes from the
 * gallery or the camera, and then a report form and a contact form are filled in. The device is
 * placed at one location in setUp, while each photo carries its own coordinates through
 * driver.photo, so the two can be told apart in what is sent. Submissions recorded by SnapOps show
 * exactly which fields reached the server. Other tests check that validation toasts keep the user
 * on the form with nothing uploaded, and that each photo source asks for permissions before its
 * outside intent is launched.
 */
package sg.gov.lanvanix.mytransport.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import sg.gov.lanvanix.mytransport.AppDriver;
import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.ui.snap.SnapActivity;
import standin.server.SnapOps;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SnapAndSendTest {
    private AppDriver driver;

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        driver = new AppDriver();
        driver.grantRequestedPermissions();
        // Kept apart from the photo's coordinates so the submission's deviceLatitude (1.2966) can
        // be told from its photoLatitude (about 1.341667).
        driver.setLocation(1.2966, 103.8520);
    }

    /** Starts Snap & Send as the home tile does, picks a gallery photo tagged at 1°20'30"N 103°50'0"E. */
    private void pickPhoto() throws Exception {
        driver.start(new Intent(driver.app(), SnapActivity.class));
        driver.settle();
        driver.tap("@id/snap_fromLib");
        // The driver records intents that leave the app; the last one must be the gallery pick.
        assertEquals(Intent.ACTION_PICK, driver.outsideIntents.get(driver.outsideIntents.size() - 1).getAction());
        // 1 + 20/60 + 30/3600 = 1 + 0.333333 + 0.008333 = 1.341667 degrees north, and 103 + 50/60
        // = 103.833333 degrees east.
        driver.photo(1 + 20 / 60.0 + 30 / 3600.0, 103 + 50 / 60.0);
    }

    /** On the report form: picks a category, types a description, goes on. */
    private void fillReport(int category) throws Exception {
        driver.tap("@id/snapProfileSpinnerCategory");
        // Picks the category by its index in categoryList; index 0 counts as no category, as the
        // test for a report without one shows.
        driver.tap(driver.app().getResources().getStringArray(R.array.categoryList)[category]);
        driver.type("@id/snapProfileDesc", "Pothole near the crossing");
        // The same bottom button moves on from the report form and from the contact form.
        driver.tap("@id/bottomSSBtnFront");
    }

    private void fillContact(String email, String confirm) throws Exception {
        driver.type("@id/snapContactMeEtxtName", "Tan Ah Kow");
        driver.type("@id/snapContactMeEtxtMobileNo", "91234567");
        driver.type("@id/snapContactMeEtxtEmail", email);
        driver.type("@id/snapContactMeEtxtConfirmEmail", confirm);
        driver.tap("@id/bottomSSBtnFront");
    }

    @Test
    public void reportGoesThroughChooseReportContactAndSend() throws Exception {
        pickPhoto();
        String address = ((android.widget.TextView) driver.find("@id/snapProfileLocation")).getText().toString();
        // The reverse-geocoded address must not be empty, and it is compared later with the
        // address that was submitted.
        assertTrue("address from the reverse geocoder: " + address, address.length() > 0);
        fillReport(1);
        fillContact("ahkow@mail.example", "ahkow@mail.example");

        List<Map<String, Object>> got = SnapOps.submissions();
        // Exactly one upload is expected from a single pass through the forms.
        assertEquals(1, got.size());
        Map<String, Object> s = got.get(0);
        assertEquals(driver.app().getResources().getStringArray(R.array.categoryList)[1], s.get("category"));
        assertEquals("Pothole near the crossing", s.get("description"));
        assertEquals("ahkow@mail.example", s.get("email"));
        assertEquals("91234567", s.get("mobile"));
        assertEquals(address, s.get("address"));
        assertEquals(1.341667, Double.parseDouble((String) s.get("photoLatitude")), 1e-4);
        assertEquals(1.2966, Double.parseDouble((String) s.get("deviceLatitude")), 1e-6);
        // photoWidth is 64 for the image driver.photo supplies.
        assertEquals(64, s.get("photoWidth"));
        assertNotNull(driver.find(driver.app().getString(R.string.str_success)));
    }

    @Test
    public void reportWithoutCategoryStaysOnTheForm() throws Exception {
        pickPhoto();
        fillReport(0);
        assertEquals(driver.app().getString(R.string.I_SNPSND_NO_CAT), ShadowToast.getTextOfLatestToast());
        assertNotNull(driver.find("@id/snapProfileDesc"));
    }

    @Test
    public void badOrUnmatchedEmailIsRefusedAndNothingSent() throws Exception {
        pickPhoto();
        fillReport(2);
        fillContact("ahkow@", "ahkow@");
        // A malformed address is refused with email_error before the confirmation is compared.
        assertEquals(driver.app().getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
        fillContact("ahkow@mail.example", "ahkow@mail.example.sg");
        // A well-formed address that differs from its confirmation gives mail_id_not_equal, and
        // neither attempt may reach setSnapNSendUploadInfo.
        assertEquals(driver.app().getString(R.string.mail_id_not_equal), ShadowToast.getTextOfLatestToast());
        assertEquals(0, StandInServer.soapCalls().stream().filter(c -> c.operation.equals("setSnapNSendUploadInfo")).count());
    }

    @Test
    public void aCameraShotIsSentAsOne() throws Exception {
        driver.start(new Intent(driver.app(), SnapActivity.class));
        driver.settle();
        driver.tap("@id/snap_fromCamera");
        driver.photo(1.3417, 103.8333);
        fillReport(1);
        fillContact("ahkow@mail.example", "ahkow@mail.example");

        Map<String, Object> s = SnapOps.submissions().get(0);
        // The camera path marks the upload with fromCamera sent as the string "true".
        assertEquals("true", s.get("fromCamera"));
        assertEquals(64, s.get("photoWidth"));
        assertNotNull(driver.find(driver.app().getString(R.string.str_success)));
    }

    /** The user grants what the app asks for, as the phone's permission dialog does. */
    private void grantWhatIsAsked() throws Exception {
        ShadowActivity.PermissionsRequest asked = shadowOf(driver.top()).getLastRequestedPermission();
        shadowOf(driver.app()).grantPermissions(asked.requestedPermissions);
        // The result array is zero-filled, and 0 equals PackageManager.PERMISSION_GRANTED, so
        // every requested permission is reported as granted.
        driver.top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        driver.settle();
    }

    @Test
    public void thePhotoFolderIsWritableOnceTheUserGrantsWhatEachSourceAsksFor() throws Exception {
        // both sources write the photo to the app's folder on the external storage
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Storage is denied first so the gallery tap has to ask before it can launch the pick
        // intent.
        shadowOf(driver.app()).denyPermissions(storage);
        driver.start(new Intent(driver.app(), SnapActivity.class));
        driver.settle();
        driver.tap("@id/snap_fromLib");
        grantWhatIsAsked();
        assertEquals(Intent.ACTION_PICK, driver.outsideIntents.get(driver.outsideIntents.size() - 1).getAction());
        assertEquals(PackageManager.PERMISSION_GRANTED, driver.app().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        shadowOf(driver.app()).denyPermissions(storage);
        shadowOf(driver.app()).denyPermissions(Manifest.permission.CAMERA);
        driver.tap("@id/snap_fromCamera");
        grantWhatIsAsked();
        // The camera tap raises two separate requests, answered in turn; only after both does the
        // capture intent leave the app.
        grantWhatIsAsked();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, driver.outsideIntents.get(driver.outsideIntents.size() - 1).getAction());
        assertEquals(PackageManager.PERMISSION_GRANTED, driver.app().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
