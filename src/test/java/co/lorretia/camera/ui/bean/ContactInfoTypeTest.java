/*
 * Checks that getByAnnotationKey maps a recognised annotation key to its form type, field id and
 * label. It also checks that an unknown key and a null key both fall back to NAME.
 */
package co.lorretia.camera.ui.bean;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactInfoTypeTest {

    @Test
    public void recognisedFieldFillsItsFormRowAndUnknownFallsBackToName() {
        Application context = RuntimeEnvironment.getApplication();

        ContactInfoType email = ContactInfoType.Companion.getByAnnotationKey("EMAIL");
        assertEquals(ContactInfoType.EMAIL, email);
        assertEquals("email_field", email.getFieldId());
        // The label is read through the app's resources, so this pins the default string.
        assertEquals("Email", context.getString(email.getTextResId()));

        assertEquals(ContactInfoType.NAME, ContactInfoType.Companion.getByAnnotationKey("UNKNOWN"));
        assertEquals(ContactInfoType.NAME, ContactInfoType.Companion.getByAnnotationKey(null));
    }
}
