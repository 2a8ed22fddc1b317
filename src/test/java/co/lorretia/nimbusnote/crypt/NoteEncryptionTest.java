/*
 * Robolectric tests that drive note encryption end to end. setUp starts the app on an offline
 * account and builds a bare Activity that hosts the dialogs. Helpers make a key on its creation
 * screen, pick that key and type its password into the preview's dialogs, and read back what is on
 * disk. The tests check that a stored note no longer holds the plain text, that the right password
 * opens it and a wrong one does not, and that removing encryption gives the text back. They also
 * check that passwords remembered through NoteCryptManager.Companion.put do not spoil later
 * openings. openFresh clears NoteCryptManager's static maps by reflection, so a result cannot come
 * from memory. The last tests go through the real preview and editor screens, one of them on a
 * signed-up online account.
 */
package co.lorretia.nimbusnote.crypt;

import static co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport.newTextNote;
import static co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ablack13.bulletor.PageWebView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.nimbusnote.crypt.common.SelectKeyObj;
import co.lorretia.nimbusnote.crypt.common.SelectKeyType;
import co.lorretia.nimbusnote.crypt.dialog.DecryptNotePassCheckForOpenDialog;
import co.lorretia.nimbusnote.crypt.dialog.DisableDecryptNotePassCheckDialog;
import co.lorretia.nimbusnote.crypt.dialog.EncryptNotePassCheckDialog;
import co.lorretia.nimbusnote.crypt.exception.CryptKeyNotFoundException;
import co.lorretia.nimbusnote.db.table.KeyObj;
import co.lorretia.nimbusnote.fragment.editor.EditorTestSupport;
import co.lorretia.nimbusnote.fragment.crypt.create.CreateCryptKeyFragment;
import co.lorretia.nimbusnote.fragment.crypt.tip.CryptTipFragment;
import co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.preview.PreviewNoteFragment;
import co.lorretia.note.screens.NotesData;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;

/**
 * Note encryption as the note preview runs it: a key made on its screen, the key picked and its
 * password checked in the preview's dialogs, and NoteCryptManager doing the work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class NoteEncryptionTest {

    /**
     * A marker that the checks look for as a substring. It turns up in stored bytes only if the
     * plain text is written as is, and in opened text only if decryption worked.
     */
    private static final String TEXT = "the safe code is 4711";

    /**
     * A plain Activity, built in setUp, that only hosts the dialogs the tests show directly.
     */
    private Activity screen;

    @Before
    public void setUp() {
        // The app starts first, so the account switches and DAO calls below have a running app to
        // act on.
        WorkSpaceTestSupport.startApp();
        // The offline account is turned on in both the SDK account manager and WorkSpaceManager
        // before any folder or note is made.
        NimbusSDK.getAccountManager().enableOfflineAccount();
        WorkSpaceManager.enableOffLineAccount();
        // Folder setup runs on the offline account before any test creates a note.
        DaoProvider.getFolderObjDao().createImportantForWorkFoldersI();
        // setup() takes the host through its lifecycle, so dialogs shown on it can be found as the
        // latest dialog.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs every task posted to the main looper, such as dialog clicks, dismissals and result
     * callbacks, so assertions see their effects.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** OpenFragmentManager.openCreateCryptKey's screen: name, password twice, hint, create. */
    private static ActivityController<OnePanelActivity> createKeyScreen(String password, String repeated, String hint) {
        // setup() brings the screen up to a state where its views exist, so the fields can be
        // filled by id.
        ActivityController<OnePanelActivity> keyScreen = Robolectric.buildActivity(OnePanelActivity.class,
                OnePanelActivity.getStartIntent(RuntimeEnvironment.getApplication(), CreateCryptKeyFragment.class, true)).setup();
        ((EditText) keyScreen.get().findViewById(R.id.et_password)).setText(password);
        ((EditText) keyScreen.get().findViewById(R.id.et_repeat_password)).setText(repeated);
        ((EditText) keyScreen.get().findViewById(R.id.et_hint)).setText(hint);
        // The screen is returned without waiting. createKey waits for it to finish, and the
        // refusal test checks that it stays open.
        keyScreen.get().findViewById(R.id.btn_create).performClick();
        return keyScreen;
    }

    /** A key made on its screen; returns its uuid as the screen hands it back. */
    private static String createKey(String password, String hint) {
        // The same password goes into both fields, so the equality check on the screen passes.
        ActivityController<OnePanelActivity> keyScreen = createKeyScreen(password, password, hint);
        // Key creation finishes the screen without blocking, so the test polls until isFinishing
        // turns true before reading the result.
        waitUntil("the key to be made", () -> keyScreen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keyScreen.get()).getResultCode());
        Intent result = shadowOf(keyScreen.get()).getResultIntent();
        AtomicReference<String> uuid = new AtomicReference<>();
        // The result intent is decoded by the same method the app uses. The callback also checks
        // that the password handed back is the one typed.
        CreateCryptKeyFragment.handleKeyUuidFromResult(result, (keyUUID, keyPassword) -> {
            assertEquals(password, keyPassword);
            uuid.set(keyUUID);
            return null;
        });
        // Stays null if the result held no key, and the tests then fail where they look the key
        // up.
        return uuid.get();
    }

    /**
     * Works on whichever dialog was shown last, so each call must come right after the dialog that
     * asks for the password. The dialog is returned so callers can check whether it closed (right
     * password) or stayed open (wrong one).
     */
    private static MaterialDialog enterPassword(String password) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.etPassword)).setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive click's handling is posted, so the looper is drained before the caller
        // looks at the outcome.
        idle();
        return dialog;
    }

    /** The preview's encrypt action: the key picked, its password checked, the note encrypted. */
    private void encrypt(String noteId, String password) {
        // The listener stores the item chosen, and the positive click confirms the dialog's
        // current choice.
        AtomicReference<SelectKeyObj> picked = new AtomicReference<>();
        SelectCryptKeyDialog.show(screen, item -> {
            picked.set(item);
            return true;
        }).getActionButton(DialogAction.POSITIVE).performClick();
        // The choice must be a stored key before getKey is used; other entry types would carry no
        // KeyObj to encrypt with.
        assertEquals(SelectKeyType.BASE, picked.get().getType());
        KeyObj key = picked.get().getKey();
        // Encryption happens inside this callback, with the password the dialog passes on after
        // its check.
        EncryptNotePassCheckDialog.show(screen, key, inputPass -> {
            new NoteCryptManager().encryptNote(noteId, key, inputPass);
            return null;
        });
        enterPassword(password);
    }

    /**
     * Joins the note's text column with the raw bytes of its text attachment's encrypted file.
     * ISO-8859-1 maps every byte to exactly one char, so any bytes decode, and a plain-text leak
     * in either place shows up as a substring.
     */
    private static String storedText(String noteId) throws Exception {
        NoteObj note = DaoProvider.getNoteObjDao().getUserModel(noteId);
        AttachmentObj textFile = DaoProvider.getAttachmentObjDao().get(note.getTextAttachmentGlobalId());
        return note.getText() + new String(Files.readAllBytes(new File(textFile.getEncryptedLocalPath()).toPath()), StandardCharsets.ISO_8859_1);
    }

    /** The preview's open action: the note's password asked for, then the note decrypted. */
    private static String open(String noteId) {
        // decryptNoteForOpen appends the opened text to the builder. When the note cannot be
        // opened the builder stays empty, which the tests read as "".
        StringBuilder text = new StringBuilder();
        new NoteCryptManager().decryptNoteForOpen(noteId, text, new ArrayList<>());
        return text.toString();
    }

    @Test
    public void keyIsCreatedWithPasswordAndHint() {
        // No name is typed, so the name asserted below is the one the creation screen picks
        // itself.
        String uuid = createKey("correct horse", "the horse");

        KeyObj key = DaoProvider.getKeyObjDao().getKeyObjByUUID(uuid);
        assertEquals("the horse", key.passwordHint);
        assertEquals("NimbusKey1", key.name);
        AtomicReference<Boolean> opens = new AtomicReference<>();
        // The callback reports whether the password opens the key. If it never runs, the null
        // Boolean fails the assertion when unboxed.
        new NoteCryptManager().checkEnterForEncryptPassword("correct horse", key, ok -> {
            opens.set(ok);
            return null;
        });
        assertTrue(opens.get());
    }

    @Test
    public void keyWithDifferentRepeatedPasswordIsRefused() {
        // The repeated password differs by one letter.
        ActivityController<OnePanelActivity> keyScreen = createKeyScreen("correct horse", "correct hose", "");
        // The error text is set through posted work, so the looper is drained before it is read.
        idle();

        assertFalse(keyScreen.get().isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.create_key_passwords_not_equal_error),
                ((TextView) keyScreen.get().findViewById(R.id.tv_error)).getText().toString());
        // A refused key must not be stored at all, not just left unreported.
        assertEquals(0, DaoProvider.getKeyObjDao().getUserAllKeysCount());
    }

    @Test
    public void encryptedNoteIsStoredUnreadable() throws Exception {
        createKey("correct horse", "the horse");
        String noteId = newTextNote("Safe", TEXT);

        // Encrypts through the key-pick and password dialogs, as the preview's encrypt action
        // does.
        encrypt(noteId, "correct horse");

        NoteObj note = DaoProvider.getNoteObjDao().getUserModel(noteId);
        assertTrue(note.isInEncrypt());
        // Both the text column and the encrypted attachment file are searched for the plain text.
        assertFalse(storedText(noteId).contains(TEXT));
    }

    @Test
    public void encryptedNoteOpensWithItsPassword() throws Exception {
        createKey("correct horse", "the horse");
        String noteId = newTextNote("Safe", TEXT);
        encrypt(noteId, "correct horse");
        AtomicReference<String> opened = new AtomicReference<>();

        // On success the first callback receives the key's uuid.
        DecryptNotePassCheckForOpenDialog.show(screen, noteId, keyUUID -> {
            opened.set(keyUUID);
            return true;
        }, () -> true, null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The hint typed when the key was made is shown above the password field.
        assertEquals("the horse", ((TextView) dialog.getCustomView().findViewById(R.id.tvHint)).getText().toString());
        enterPassword("correct horse");

        assertNotNull(opened.get());
        assertFalse(dialog.isShowing());
        // Reads the note again with the in-memory maps cleared, so the text must come from what
        // encryption stored.
        assertTrue(openFresh(noteId).contains(TEXT));
    }

    @Test
    public void openedNoteLeavesNoCopyOfItsTextOnDisk() throws Exception {
        String uuid = createKey("correct horse", "the horse");
        String noteId = newTextNote("Safe", TEXT);
        encrypt(noteId, "correct horse");
        // The password is remembered for the key's uuid, so open decrypts without asking.
        NoteCryptManager.Companion.put(uuid, "correct horse", 0);
        // Only the number of entries in the cache folder is compared. Opening must add no file
        // there.
        File cache = new File(co.lorretia.core.common.AccountCompat.getCacheFolderPath());
        int filesBefore = cache.list().length;

        assertTrue(open(noteId).contains(TEXT));

        assertEquals(filesBefore, cache.list().length);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        createKey("correct horse", "the horse");
        String noteId = newTextNote("Safe", TEXT);
        encrypt(noteId, "correct horse");
        // Starts non-null, so a null afterwards proves the callback ran and was handed no uuid.
        // Together with the dialog staying open, that is the refusal.
        AtomicReference<String> opened = new AtomicReference<>("not called");

        DecryptNotePassCheckForOpenDialog.show(screen, noteId, keyUUID -> {
            opened.set(keyUUID);
            return true;
        }, () -> true, null);
        MaterialDialog dialog = enterPassword("battery staple");

        assertNull(opened.get());
        assertTrue(dialog.isShowing());
        // With the maps cleared and a wrong password given, nothing opens the note, so the result
        // is empty.
        assertEquals("", openFresh(noteId));
    }

    @Test
    public void removedEncryptionGivesTheTextBack() throws Exception {
        createKey("correct horse", "the horse");
        String noteId = newTextNote("Safe", TEXT);
        encrypt(noteId, "correct horse");

        // Any exception from decryptNote is rethrown as an AssertionError, so it fails the test
        // instead of being lost inside the dialog's callback.
        DisableDecryptNotePassCheckDialog.show(screen, noteId, inputPass -> {
            try {
                new NoteCryptManager().decryptNote(noteId);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return null;
        });
        enterPassword("correct horse");

        NoteObj note = DaoProvider.getNoteObjDao().getUserModel(noteId);
        assertFalse(note.isInEncrypt());
        assertTrue(note.getText().contains(TEXT));
    }

    @Test
    public void aRememberedPasswordThatNoLongerOpensTheKeyDoesNotSpoilTheNextOpening() throws Exception {
        String uuid = createKey("correct horse", "the horse");
        String noteId = newTextNote("Safe", TEXT);
        encrypt(noteId, "correct horse");
        // A wrong password is remembered for the right key.
        NoteCryptManager.Companion.put(uuid, "battery staple", 0);

        // The first opening fails. The next open does not clear noteTextCache, so anything the
        // failure left there would be returned instead of the text.
        assertEquals("", openFresh(noteId));
        NoteCryptManager.Companion.put(uuid, "correct horse", 0);

        assertTrue(open(noteId).contains(TEXT));
    }

    @Test
    public void removingEncryptionWithARememberedPasswordThatNoLongerOpensTheKeyKeepsTheNote() throws Exception {
        String uuid = createKey("correct horse", "the horse");
        String noteId = newTextNote("Safe", TEXT);
        encrypt(noteId, "correct horse");
        NoteCryptManager.Companion.put(uuid, "battery staple", 0);

        // Removal runs with only the wrong remembered password available.
        new NoteCryptManager().decryptNote(noteId);

        // The note must still be encrypted. A removal that went ahead with a wrong password would
        // have lost its content.
        assertTrue(DaoProvider.getNoteObjDao().getUserModel(noteId).isInEncrypt());
        NoteCryptManager.Companion.put(uuid, "correct horse", 0);
        // With the right password remembered again, the content read from disk still opens.
        assertTrue(openFresh(noteId).contains(TEXT));
    }

    @Test
    public void noteEncryptedWithAKeyNotInTheAccountIsNotOpened() throws Exception {
        NoteCryptManager manager = new NoteCryptManager();
        // Made directly through the manager, without the creation screen.
        KeyObj own = manager.createCryptKey("Home", "correct horse", null);
        // A valid key pair that belongs to no key in this account.
        KeyObj foreign = keyOfAnotherAccount("battery staple");
        String noteId = newTextNote("Safe", TEXT);
        manager.encryptNote(noteId, foreign, "battery staple");
        // The account's own key has its password remembered, so the failure can only come from the
        // note naming a different key.
        NoteCryptManager.Companion.put(own.uuid, "correct horse", 0);

        try {
            // Must throw CryptKeyNotFoundException. The AssertionError below is not caught by that
            // catch, so reaching it fails the test.
            manager.getKeyUuidAndTitleAndPassHintForCryptNote(noteId);
            throw new AssertionError("a key that is not the account's was found");
        } catch (CryptKeyNotFoundException expected) {
            // the preview shows crypt_key_not_found
        }
        assertEquals("", openFresh(noteId));
        assertFalse(storedText(noteId).contains(TEXT));
    }

    /** The notes list's tap on a note: its preview as a phone shows it, once its page has loaded. */
    private static PreviewNoteFragment preview(String noteId) {
        // Builds the intent the notes list uses, adds the note id and opens the preview.
        // NotesData.idle waits until its page has loaded.
        Intent intent = NotesData.screen(PreviewNoteFragment.class);
        PreviewNoteFragment.addExtrasToBaseIntent(intent, noteId);
        PreviewNoteFragment preview = NotesData.open(intent);
        NotesData.idle();
        return preview;
    }

    /** A tap on an item that the preview's menu shows. */
    private static void tapMenuItem(PreviewNoteFragment preview, int itemId) {
        // The menu lives on the second toolbar of the pair for the preview's panel mode.
        Menu menu = ((ActualToolbarsInteraction) preview.getActivity())
                .getActualToolbarsByPanelMode(preview.getPanelMode())[1].getToolbar().getMenu();
        // performIdentifierAction would run a hidden item too, so visibility is checked first to
        // match what a user can tap.
        assertTrue(menu.findItem(itemId).isVisible());
        menu.performIdentifierAction(itemId, 0);
        idle();
    }

    /** The preview's encrypt item: the account's key picked and its password entered. */
    private static void encryptFromPreview(String noteId) {
        PreviewNoteFragment preview = preview(noteId);
        tapMenuItem(preview, R.id.menu_action_bar_encrypt_note);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        enterPassword("correct horse");
        // The preview closes itself once encryption is done, and that close is what the test waits
        // for.
        waitUntil("the note to be encrypted", () -> preview.getActivity().isFinishing());
    }

    /** The preview opened again: it asks for the password, and shows the note once it is right. */
    private static PreviewNoteFragment openWithPassword(String noteId) {
        PreviewNoteFragment preview = preview(noteId);
        // The PageWebView shadow gives access to the rendered body of the preview page.
        PageWebView page = Shadow.extract(preview.getView().findViewById(R.id.preview_view));
        waitUntil("the password to be asked", () -> ShadowDialog.getLatestDialog().isShowing());
        // Before the password is entered, the page must not show the text.
        assertFalse(page.body().contains(TEXT));
        enterPassword("correct horse");
        waitUntil("the text to be shown", () -> page.body().contains(TEXT));
        return preview;
    }

    @Test
    public void unpaidAccountWithAKeyIsShownTheTipInsteadOfASecondKey() {
        createKey("correct horse", "the horse");
        PreviewNoteFragment preview = preview(newTextNote("Safe", TEXT));
        tapMenuItem(preview, R.id.menu_action_bar_encrypt_note);
        // The dialog's RecyclerView has no size in tests. Without this measure and layout,
        // findViewHolderForAdapterPosition returns null.
        RecyclerView keys = (RecyclerView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        keys.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        keys.layout(0, 0, 1080, 2000);

        // Taps the container of the last entry in the key list while one key already exists.
        keys.findViewHolderForAdapterPosition(keys.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.llContainer).performClick();

        // Confirms the account is unpaid, which is the case that leads to the tip.
        assertFalse(NimbusSDK.getAccountManager().isPremiumActive());
        // The next screen started names its fragment in this extra, and here it is the tip rather
        // than key creation.
        assertEquals(CryptTipFragment.class.getName(),
                shadowOf(preview.getActivity()).getNextStartedActivity().getStringExtra("fragment_class_name_arg"));
    }

    @Test
    public void noteEncryptedFromThePreviewIsEditedAndSavedEncrypted() throws Exception {
        createKey("correct horse", "the horse");
        String noteId = newTextNote("Safe", TEXT);
        // A second note shows that only the chosen note gets encrypted.
        String otherId = newTextNote("Shopping", "milk");
        encryptFromPreview(noteId);
        assertFalse(DaoProvider.getNoteObjDao().getUserModel(otherId).isInEncrypt());
        PreviewNoteFragment preview = openWithPassword(noteId);

        // A double click on the preview starts the editor. Its intent is taken from the shadow and
        // opened by hand.
        preview.onDoubleClick(null, null);
        NotesData.idle();
        Activity editor = EditorTestSupport.openEditor(shadowOf(preview.getActivity()).getNextStartedActivity()).get();
        waitUntil("the editor to show the note", () -> EditorTestSupport.pageLoads(editor).contains(TEXT));
        assertEquals("Safe", EditorTestSupport.page(editor).run("title.value"));
        EditorTestSupport.types(editor, "Safe", "<div>moved to 0815</div>");
        // Leaving the editor saves the edit.
        editor.onBackPressed();

        waitUntil("the edit to be saved", editor::isFinishing);
        assertTrue(DaoProvider.getNoteObjDao().getUserModel(noteId).isInEncrypt());
        // The new body is not readable on disk, yet the note opens to exactly that body.
        assertFalse(storedText(noteId).contains("moved to 0815"));
        assertEquals("<div>moved to 0815</div>", openFresh(noteId));
    }

    @Test
    public void onlineAccountDecryptsTheNoteFromThePreview() throws Exception {
        // The service starts, then the app starts again and signs up, so this test runs on an
        // online account rather than the offline one from setUp.
        WorkSpaceTestSupport.startService();
        WorkSpaceTestSupport.startApp();
        WorkSpaceTestSupport.signUp();
        NimbusSDK.getAccountManager().disableOfflineAccount(); // as the sign-up screen leaves offline use
        createKey("correct horse", "the horse");
        String noteId = newTextNote("Safe", TEXT);
        newTextNote("Shopping", "milk");
        encryptFromPreview(noteId);
        PreviewNoteFragment preview = openWithPassword(noteId);

        // The decrypt item asks for the key's password, and the preview closes once decryption is
        // done.
        tapMenuItem(preview, R.id.menu_action_bar_decrypt_note);
        enterPassword("correct horse");

        waitUntil("the note to be decrypted", () -> preview.getActivity().isFinishing());
        NoteObj note = DaoProvider.getNoteObjDao().getUserModel(noteId);
        assertFalse(note.isInEncrypt());
        // The note's text comes back exactly as stored before encryption, wrapped in a div.
        assertEquals("<div>" + TEXT + "</div>", note.getText());
    }

    /** Opens the note as a fresh start of the app would, with no key or text kept in memory. */
    private static String openFresh(String noteId) throws Exception {
        // cryptMap and noteTextCache are static fields, so they are read with get(null). Renaming
        // either field makes this throw NoSuchFieldException.
        java.lang.reflect.Field keys = NoteCryptManager.class.getDeclaredField("cryptMap");
        keys.setAccessible(true);
        ((java.util.Map<?, ?>) keys.get(null)).clear();
        java.lang.reflect.Field texts = NoteCryptManager.class.getDeclaredField("noteTextCache");
        texts.setAccessible(true);
        ((java.util.Map<?, ?>) texts.get(null)).clear();
        // With both maps emptied, open must use only stored data, and it returns "" if that is not
        // enough.
        return open(noteId);
    }

    /** A key pair made the way NoteCryptManager.createCryptKey makes one, but never stored here. */
    private static KeyObj keyOfAnotherAccount(String password) {
        // The private key is encrypted with the given password, and both keys are Base64-encoded
        // before the KeyObj is built. This note's key uuid is random, so it matches no key the
        // account has.
        com.vengaard.libcrypt.KeyPairResult pair = com.vengaard.libcrypt.CryptEngine.generateKeys(3072);
        com.vengaard.libcrypt.DataResult privateKey = com.vengaard.libcrypt.CryptEngine.encryptKey(pair.getPrivateKeyAsUTF8Bytes(), password);
        return DaoProvider.getKeyObjDao().createTemp(java.util.UUID.randomUUID().toString(), "Elsewhere", null,
                android.util.Base64.encodeToString(pair.getPublicKey().getBytes(StandardCharsets.UTF_8), android.util.Base64.DEFAULT),
                android.util.Base64.encodeToString(privateKey.getData(), android.util.Base64.DEFAULT), 0, false);
    }
}
