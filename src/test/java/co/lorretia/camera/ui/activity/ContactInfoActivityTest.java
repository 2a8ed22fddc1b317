package co.lorretia.camera.ui.activity;

import static co.lorretia.note.fragment.attachments.AttachTestSupport.picture;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.start;
import static co.lorretia.note.fragment.attachments.AttachTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.camera.ui.CameraExtractHelper;
import co.lorretia.camera.ui.fragment.ContactInfoFragment;
import co.lorretia.camera.ui.utils.generator.CardResult;
import co.lorretia.camera.ui.utils.generator.Field;
import co.lorretia.camera.ui.view.SaveLabelToolbarView;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.utils.FileProviderCompat;
import co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport;

import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A business card picture read by the notes service (the stand-in recognises no text, so its
 * annotation has no fields), the form filled in by hand, and the card that saving hands back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactInfoActivityTest {

    @BeforeClass
    public static void startService() throws Exception {
        WorkSpaceTestSupport.startService();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position);
    }

    @Test
    public void cardPictureFillsTheFormAndSavingMakesTheCard() {
        Application app = RuntimeEnvironment.getApplication();
        NimbusSDK.getApi().signUp("card" + System.nanoTime() + "@example.com", "secret-pass").blockingAwait();
        Uri card = FileProviderCompat.fromFile(app, picture("card.jpg", 350, 200));

        Intent intent = ContactInfoActivity.getStartIntent(app);
        ContactInfoFragment.addExtrasToBaseIntent(intent, 2, new ArrayList<>(Collections.singletonList(card)), true);
        ContactInfoActivity activity = start(ContactInfoActivity.class, intent);
        RecyclerView form = activity.findViewById(R.id.recyclerView);
        waitFor("the recognised fields", () -> form.getAdapter() != null && form.getAdapter().getItemCount() == 3);

        // Nothing was recognised, so the form offers an empty name, phone and address.
        assertEquals(app.getString(R.string.ci_name), ((TextView) row(form, 0).findViewById(R.id.tvEntityType)).getText().toString());
        assertEquals(app.getString(R.string.ci_phone), ((TextView) row(form, 1).findViewById(R.id.tvEntityType)).getText().toString());
        assertEquals(app.getString(R.string.ci_address), ((TextView) row(form, 2).findViewById(R.id.tvEntityType)).getText().toString());
        ((EditText) row(form, 0).findViewById(R.id.etText)).setText("Ada Lovelace");
        ((EditText) row(form, 1).findViewById(R.id.etText)).setText("+44 20 7946 0000");

        SaveLabelToolbarView save = (SaveLabelToolbarView) activity.getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0].getMenu().findItem(R.id.menu_action_save).getActionView();
        save.findViewById(R.id.llSave).performClick();
        waitFor("the card", activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CardResult result = CameraExtractHelper.Companion.handleOutputFromPhotoCardModeCamera(shadowOf(activity).getResultIntent());
        assertEquals(app.getString(R.string.business_card_note_title, "Ada Lovelace"), result.getName());
        assertEquals(2, result.getFields().size());
        Field phone = result.getFields().get(1);
        assertEquals("phone_field", phone.getId());
        assertEquals("+44 20 7946 0000", phone.getValue());
        assertTrue(result.getHtml().contains("Ada Lovelace"));
        assertTrue(result.getHtml().contains("+44 20 7946 0000"));
        assertEquals(1, result.getImages().size());
    }
}
