/*
 * Builds start intents for the app's screens, or swaps fragments into the panels of a multi-panel
 * host, and launches them from a fragment, an activity or a plain Context. A typical launcher
 * picks a host activity (one-panel, dialog, drawer-panel, password or transparent), often by a
 * DeviceUtils check. It then attaches extras through the target fragment's static helper and
 * starts the screen with one of the request-code constants, so the caller's onActivityResult can
 * tell the results apart. Panel openers read the current panel through the fragment's panel
 * interaction and replace it only when it holds a different fragment type. The launchers share no
 * state, and each one catches any exception and hands it to Crashlytics instead of rethrowing.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.manager;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import co.lorretia.nimbusnote.activities.EditNoteActivity;
import co.lorretia.nimbusnote.activities.OnePanelActivity;
import co.lorretia.nimbusnote.activities.PasswordActivity;
import co.lorretia.nimbusnote.activities.PurchaseActivity;
import co.lorretia.nimbusnote.activities.TutorialTransparentActivity;
import co.lorretia.nimbusnote.activities.WidgetsBridgeTransparentActivity;
import co.lorretia.nimbusnote.fragment.notes.NotesFragment;
import co.lorretia.nimbusnote.fragment.painter.PainterFragment;
import co.lorretia.nimbusnote.fragment.tutorial.TutorialFragment;
import co.lorretia.nimbusnote.fragment.viewer.ImageViewerFragment;
import co.lorretia.nimbusnote.fragment.viewer.ImageViewerView;

import com.bvblogic.nimbusnote.R;
import com.crashlytics.android.Crashlytics;
import com.google.maps.android.clustering.Cluster;
import com.taldevo.nimbusnote.account.AccountCompat;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.ReminderObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.taldevo.nimbusnote.material.v4.interactions.MultiPanelInteraction;
import com.taldevo.nimbusnote.material.v4.ui.activities.DrawerPanelActivity;
import com.taldevo.nimbusnote.material.v4.ui.activities.GeneralSettingsActivity;
import com.taldevo.nimbusnote.material.v4.ui.activities.OneDialogActivity;
import com.taldevo.nimbusnote.material.v4.ui.activities.SearchActivity;
import com.taldevo.nimbusnote.material.v4.ui.activities.SplashActivity;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.WhatsNewFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.attachments.AttachmentsFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.audio.AudioRecorderFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.audio.AudioRecorderView;
import com.taldevo.nimbusnote.material.v4.ui.fragments.bottom_sheets.change_place.ChangePlaceBottomSheetFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.bottom_sheets.notes_list_view.ChangeNotesListViewBottomSheetFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.change_tags.ChangeTagsFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.folders.FoldersFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.location.ChangePlaceFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.note_info.NoteInfoFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.place_notes.PlaceNotesFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.places.PlacesFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.preview.PreviewNoteFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.protection.ProtectionFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.protection.enter_passu441ode.EnterPasscodeFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.protection.enter_passu441ode.EnterPasscodeView;
import com.taldevo.nimbusnote.material.v4.ui.fragments.protection.fingerprint.AddFingerprintFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.protection.passcode.PasscodeFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.phone.info.PhoneReminderInfoFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.phone.keyboard.PhoneReminderKeyboardFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.place.PlaceReminderFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.time.TimeReminderFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.search.place.SearchPlaceFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.search.refine_folders.RefineFoldersSearchFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.search.refine_tags.RefineTagsSearchFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.settings.about.AboutUsFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.settings.about.licences.LicencesFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.settings.account_info.offline.AccountInfoOfflineFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.settings.account_info.online.AccountInfoOnlineFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.settings.backup.BackupSettingsFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.settings.editor.EditorSettingsFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.settings.interface_.InterfaceSettingsFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.settings.search.SearchSettingsFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.settings.synchronization.SyncSettingsFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.settings.widget.QuickNoteWidgetSettingsFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.tags.TagsFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.todo.TodoFragment;
import com.taldevo.nimbusnote.material.v4.utils.ChromeCustomTabsUtils;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.material.v4.utils.map.MapClusterItem;
import com.taldevo.nimbusnote.utils.AppProtectionUtilsCompat;
import com.taldevo.nimbusnote.utils.LogoutManager;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static and no instance state exists, so the class serves only as a namespace.
 * Each method body catches Exception, logs it through Crashlytics.logException and returns
 * normally, so a caller cannot tell from the call that navigation failed.
 */
@SuppressWarnings("unused")
public class OpenFragmentManager {

    /**
     * These codes are passed to startActivityForResult and setTargetFragment, and the value
     * returns unchanged to the receiver's onActivityResult. All values are distinct so one handler
     * can dispatch on them. Support-library fragments accept only request codes that fit in the
     * lower 16 bits, so every value must stay below 65536; the largest here, 11144, fits.
     */
    public static final int EDITOR_REQUEST_CODE = 11110;
    public static final int PHONE_REMINDER_REQUEST_CODE = 11111;
    public static final int TIME_REMINDER_REQUEST_CODE = 11112;
    public static final int PLACE_REMINDER_REQUEST_CODE = 11113;
    public static final int PURCHASE_REQUEST_CODE = 11114;
    public static final int ATTACHMENTS_REQUEST_CODE = 11115;
    public static final int TODO_REQUEST_CODE = 11116;
    public static final int SEARCH_REQUEST_CODE = 11117;
    public static final int REFINE_FOLDERS_REQUEST_CODE = 11118;
    public static final int REFINE_TAGS_REQUEST_CODE = 11119;
    public static final int AUDIO_REQUEST_CODE = 11120;
    public static final int CHANGE_TAGS_REQUEST_CODE = 11121;
    public static final int ACCOUNT_INFO_REQUEST_CODE = 11122;
    public static final int NOTE_INFO_CODE = 11123;
    public static final int SEARCH_PLACE_REQUEST_CODE = 11124;
    public static final int PLACES_REQUEST_CODE = 11125;
    public static final int CHANGE_PLACE_REQUEST_CODE = 11126;
    public static final int CHANGE_LIST_VIEW_MODE_BOTTOM_SHEET_REQUEST_CODE = 11127;
    public static final int CHANGE_PLACE_BOTTOM_SHEET_REQUEST_CODE = 11128;
    public static final int PREVIEW_REQUEST_CODE = 11129;
    public static final int PLACE_NOTES_REQUEST_CODE = 11130;
    public static final int GENERAL_SETTINGS_REQUEST_CODE = 11131;
    public static final int MANAGE_SUBSCRIPTION_REQUEST_CODE = 11132;
    public static final int CHANGE_PASSWORD_REQUEST_CODE = 11135;
    public static final int CHANGE_FINGERPRINT_REQUEST_CODE = 11136;
    public static final int ENTER_PASSWORD_REQUEST_CODE = 11137;
    public static final int ADD_FINGERPRINT_REQUEST_CODE = 11138;
    public static final int ENTER_TO_APP_PASSWORD_REQUEST_CODE = 11139;
    public static final int SET_PASSWORD_REQUEST_CODE = 11140;
    public static final int PAINTER_REQUEST_CODE = 11141;
    public static final int IMAGE_VIEWER_REQUEST_CODE = 11142;
    public static final int QUICK_WIDGET_SETTINGS = 11143;
    public static final int TUTORIAL_REQUEST_CODE = 11144;
    /**
     * This constant sits out of numeric order: 11134 falls between
     * MANAGE_SUBSCRIPTION_REQUEST_CODE (11132) and CHANGE_PASSWORD_REQUEST_CODE (11135). A new
     * code must avoid every value listed above, not just the last one.
     */
    public static final int DELETE_PASSWORD_REQUEST_CODE = 11134;

    /**
     * Opens the image viewer in a one-panel activity and returns the result to fragment with
     * requestCode. imagePaths is modified in place, so after the call the caller's own list holds
     * null at every oversized position, even if the launch later fails.
     */
    public static void openImageViewer(BaseFragment fragment, ImageViewerView.MODE mode, String currentImageGlobalId,
                                       String currentImagePath, ArrayList<String> imagePaths,
                                       HashMap<String, String> originalOcrImageLocalPaths, int requestCode) {
        try {
            // A current path longer than 10000 characters ends the call silently, with nothing
            // logged and no screen opened. A null currentImagePath throws here, and the catch
            // below logs it.
            if (currentImagePath.length() > 10000) {
                return;
            }

            // Oversized image paths are replaced with null before being passed on
            List<Integer> bigImages = new ArrayList<>();

            // Indexes are collected first and nulled in a second pass. Setting entries to null
            // instead of removing them keeps every other path at its original index, so positions
            // in the viewer still line up. Example: paths of lengths 40, 12000 and 35 give
            // bigImages [1], and the list becomes path0, null, path2. A null list throws on size()
            // and is logged.
            for (int i = 0; i < imagePaths.size(); i++) {
                if (imagePaths.get(i).length() > 10000) {
                    bigImages.add(i);
                }
            }

            if (!bigImages.isEmpty()) {
                for (Integer bigImage : bigImages) {
                    imagePaths.set(bigImage, null);
                }
            }
            Intent intent;
            intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), ImageViewerFragment.class, true, true);
            ImageViewerFragment.Companion.addExtrasForBaseIntent(intent, mode, currentImageGlobalId, currentImagePath, imagePaths, originalOcrImageLocalPaths);
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Both painter overloads build the same intent. They differ only in which component receives
     * onActivityResult with requestCode: this one delivers it to the activity, the next one to the
     * fragment.
     */
    public static void openPainter(Activity activity, int requestCode) {
        try {
            Intent intent;
            intent = OnePanelActivity.Companion.getStartIntent(activity, PainterFragment.class, true);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void openPainter(BaseFragment fragment, int requestCode) {
        try {
            Intent intent;
            intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), PainterFragment.class, true);
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * This method and openChangeAppPassword build identical intents with no extras.
     * PasscodeFragment therefore gets the same intent for both flows, and the caller tells them
     * apart only by the requestCode it passes and later receives.
     */
    public static void openSetAppPassword(BaseFragment fragment, int requestCode) {
        try {
            Intent intent;
            intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), PasscodeFragment.class, false);
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void openChangeAppPassword(BaseFragment fragment, int requestCode) {
        try {
            Intent intent;
            intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), PasscodeFragment.class, false);
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Uses startActivity rather than startActivityForResult, so the caller gets no callback when
     * the screen closes.
     */
    public static void openWhatsNew(BaseFragment fragment) {
        try {
            Intent intent;
            intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), WhatsNewFragment.class);
            fragment.startActivity(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Uses OneDialogActivity as the host instead of the one-panel host used by most other settings
     * screens, and asks for no result.
     */
    public static void openLicences(BaseFragment fragment) {
        try {
            Intent intent;
            intent = OneDialogActivity.getStartIntent(fragment.getContext(), LicencesFragment.class, true);
            fragment.startActivity(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Opens the same passcode screen as openEnterPassword, but in REQUEST_OLD_PASSWORD mode. The
     * mode travels as an intent extra written by EnterPasscodeFragment.addExtrasForBaseIntent, so
     * it is added before the intent is started.
     */
    public static void openEnterOldPassword(BaseFragment fragment, int requestCode) {
        try {
            Intent intent;
            intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), EnterPasscodeFragment.class, false);
            EnterPasscodeFragment.addExtrasForBaseIntent(intent, EnterPasscodeView.MODE.REQUEST_OLD_PASSWORD);
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Accepts a plain support Fragment rather than BaseFragment, so any fragment can ask for the
     * passcode. The screen is hosted in OnePanelActivity in ENTER mode.
     */
    public static void openEnterPassword(Fragment fragment, int requestCode) {
        try {
            Intent intent;
            intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), EnterPasscodeFragment.class, false);
            EnterPasscodeFragment.addExtrasForBaseIntent(intent, EnterPasscodeView.MODE.ENTER);
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The Activity overload differs from the Fragment overload in its host: it uses
     * PasswordActivity rather than OnePanelActivity, with the same fragment class and ENTER mode.
     */
    public static void openEnterPassword(Activity activity, int requestCode) {
        try {
            Intent intent;
            intent = PasswordActivity.Companion.getStartIntent(activity, EnterPasscodeFragment.class, false);
            EnterPasscodeFragment.addExtrasForBaseIntent(intent, EnterPasscodeView.MODE.ENTER);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Adding and changing a fingerprint open the same AddFingerprintFragment with no extras. The
     * two flows differ only by the requestCode the caller supplies.
     */
    public static void openAddFingerprint(BaseFragment fragment, int requestCode) {
        try {
            Intent intent;
            intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), AddFingerprintFragment.class, false);
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void openChangeFingerprint(BaseFragment fragment, int requestCode) {
        try {
            Intent intent;
            intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), AddFingerprintFragment.class, false);
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Puts a new AccountInfoOnlineFragment into panel 1 unless panel 1 already shows
     * AccountInfoOfflineFragment, in which case nothing changes. Any other panel-1 content,
     * including an AccountInfoOnlineFragment already there, is replaced by a fresh instance.
     * setTargetFragment sends the new fragment's results back to fragment under
     * ACCOUNT_INFO_REQUEST_CODE.
     */
    public static void openAccountInfoInPanel1(BasePanelFragment fragment) {
        try {
            Fragment currentFragment = fragment.getPanelInteraction().getPanel1();
            boolean isAccountInfoOfflineFragment = currentFragment != null && currentFragment instanceof AccountInfoOfflineFragment;
            if (!isAccountInfoOfflineFragment) {
                Fragment fragmentToPanel1 = AccountInfoOnlineFragment.newInstance();
                fragmentToPanel1.setTargetFragment(fragment, ACCOUNT_INFO_REQUEST_CODE);
                fragment.getPanelInteraction().setPanel1(fragmentToPanel1);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Chooses the account screen from the authorization state and DeviceUtils.isLargeScreen. On a
     * large screen the online fragment (if authorized) or the offline fragment (if not) goes into
     * panel 2, unless panel 2 already holds that exact class. Otherwise an authorized user gets
     * the online fragment in panel 2 under the same check, and an unauthorized user is routed to
     * openSignIn, which logs out.
     */
    public static void openAccountInfo(BasePanelFragment fragment) {
        try {
            // The authorization state is read once, before the layout branch, so both branches act
            // on the same value.
            boolean isAuthorized = NimbusSDK.getAccountManager().isAuthorized();
            if (DeviceUtils.isLargeScreen(fragment.getContext())) { // tablet
                Fragment fragmentToPanel2 = null;
                if (isAuthorized) {
                    fragmentToPanel2 = AccountInfoOnlineFragment.newInstance();
                } else {
                    fragmentToPanel2 = AccountInfoOfflineFragment.newInstance();
                }
                // The candidate is created before the check so its class name can be compared;
                // when panel 2 already matches, that new instance is simply dropped. Example: if
                // the user is authorized and panel 2 shows AccountInfoOnlineFragment, the names
                // are equal and the panel is left as it is.
                Fragment currentFragment = fragment.getPanelInteraction().getPanel2();
                boolean isCurrentFragmentCorrectInstance = currentFragment != null &&
                        currentFragment.getClass().getName().equals(fragmentToPanel2.getClass().getName());
                if (!isCurrentFragmentCorrectInstance) {
                    fragmentToPanel2.setTargetFragment(fragment, ACCOUNT_INFO_REQUEST_CODE);
                    fragment.getPanelInteraction().setPanel2(fragmentToPanel2);
                }
            } else { // phone
                if (isAuthorized) {
                    Fragment fragmentToPanel2 = null;

                    Fragment currentFragment = fragment.getPanelInteraction().getPanel2();
                    boolean isCurrentFragmentCorrectInstance = currentFragment != null && currentFragment instanceof AccountInfoOnlineFragment;

                    if (!isCurrentFragmentCorrectInstance) {
                        fragmentToPanel2 = AccountInfoOnlineFragment.newInstance();
                        fragmentToPanel2.setTargetFragment(fragment, ACCOUNT_INFO_REQUEST_CODE);
                        fragment.getPanelInteraction().setPanel2(fragmentToPanel2);

                    }
                } else {
                    openSignIn(fragment);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Sends ACTION_VIEW for NIMBUS_NOTE_GP_URL. If no app handles it, the inner catch retries with
     * NIMBUS_CLIPPER_GP_URL. If the retry also finds no handler, its ActivityNotFoundException
     * escapes the inner catch and is only logged by the outer one. Both attempts carry
     * MANAGE_SUBSCRIPTION_REQUEST_CODE, so the fragment is called back when the user returns.
     */
    public static void openManageSubscription(BaseFragment fragment) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                intent.setData(Uri.parse(AccountCompat.NIMBUS_NOTE_GP_URL));
                fragment.startActivityForResult(intent, MANAGE_SUBSCRIPTION_REQUEST_CODE);
            } catch (ActivityNotFoundException ignore) {
                fragment.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(AccountCompat.NIMBUS_CLIPPER_GP_URL)), MANAGE_SUBSCRIPTION_REQUEST_CODE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Starts GeneralSettingsActivity with a plain explicit intent rather than a fragment-host
     * factory. The request code is always GENERAL_SETTINGS_REQUEST_CODE, not one chosen by the
     * caller.
     */
    public static void openGeneralSettingsScreen(Fragment fragment) {
        try {
            Intent intent;
            intent = new Intent(fragment.getContext(), GeneralSettingsActivity.class);
            fragment.startActivityForResult(intent, GENERAL_SETTINGS_REQUEST_CODE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Replaces panel 1 with an all-notes NotesFragment unless it already holds an added
     * NotesFragment whose folder id and tag id are both empty. Example: a NotesFragment showing
     * folder "f1" returns a non-empty getCurrentFolderId, so isFolderOrTagEmptiness becomes true
     * and a fresh all-notes instance is set. One with both ids empty is kept along with its scroll
     * and UI state.
     */
    public static void openAllNotes(BasePanelFragment fragment) {
        try {
            Fragment currentFragment = fragment.getPanelInteraction().getPanel1();
            // A NotesFragment that is not currently added counts as a mismatch, so its ids are
            // never read and it is replaced.
            boolean isCorrectInstance = currentFragment != null && currentFragment.isAdded() && currentFragment instanceof NotesFragment;
            boolean isFolderOrTagEmptiness = false;
            if (isCorrectInstance) {
                NotesFragment notesFragment = (NotesFragment) currentFragment;
                isFolderOrTagEmptiness = StringUtils.isNotEmpty(notesFragment.getCurrentFolderId()) || StringUtils.isNotEmpty(notesFragment.getCurrentTagId());
            }
            boolean needOpenNewFragment = !isCorrectInstance || isFolderOrTagEmptiness;
            if (needOpenNewFragment) {
                fragment.getPanelInteraction().setPanel1(NotesFragment.newAllNotesModeInstance());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Folders, tags and places replace panel 1 only when it holds a different type. Opening the
     * same section again keeps the existing fragment and its state instead of rebuilding it.
     */
    public static void openFolders(BasePanelFragment fragment) {
        try {
            Fragment currentFragment = fragment.getPanelInteraction().getPanel1();
            boolean isCorrectInstance = currentFragment != null && currentFragment instanceof FoldersFragment;
            boolean needOpenNewFragment = !isCorrectInstance;
            if (needOpenNewFragment) {
                fragment.getPanelInteraction().setPanel1(FoldersFragment.newInstance());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void openTags(BasePanelFragment fragment) {
        try {
            Fragment currentFragment = fragment.getPanelInteraction().getPanel1();
            boolean isCorrectInstance = currentFragment != null && currentFragment instanceof TagsFragment;
            boolean needOpenNewFragment = !isCorrectInstance;
            if (needOpenNewFragment) {
                fragment.getPanelInteraction().setPanel1(TagsFragment.newInstance());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Unlike folders and tags, places gets a target fragment with PLACES_REQUEST_CODE, so results
     * from PlacesFragment reach fragment's onActivityResult.
     */
    public static void openPlaces(BasePanelFragment fragment) {
        try {
            Fragment currentFragment = fragment.getPanelInteraction().getPanel1();
            boolean isCorrectInstance = currentFragment != null && currentFragment instanceof PlacesFragment;
            boolean needOpenNewFragment = !isCorrectInstance;
            if (needOpenNewFragment) {
                Fragment fragmentToPanel1 = PlacesFragment.newInstance();
                fragmentToPanel1.setTargetFragment(fragment, PLACES_REQUEST_CODE);
                fragment.getPanelInteraction().setPanel1(fragmentToPanel1);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The panel-2 settings openers follow one pattern: check panel 2's type and set a new instance
     * only on a mismatch. Unlike the account-info panels, they set no target fragment.
     */
    public static void openEditorSettingsInPanel2(BasePanelFragment fragment) {
        try {
            Fragment currentFragment = fragment.getPanelInteraction().getPanel2();
            boolean isCorrectInstance = currentFragment != null && currentFragment instanceof EditorSettingsFragment;
            boolean needOpenNewFragment = !isCorrectInstance;
            if (needOpenNewFragment) {
                fragment.getPanelInteraction().setPanel2(EditorSettingsFragment.newInstance());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The same check and replace is used for interface settings. A repeated request while
     * InterfaceSettingsFragment is already in panel 2 does nothing.
     */
    public static void openInterfaceSettingsInPanel2(BasePanelFragment fragment) {
        try {
            Fragment currentFragment = fragment.getPanelInteraction().getPanel2();
            boolean isCorrectInstance = currentFragment != null && currentFragment instanceof InterfaceSettingsFragment;
            boolean needOpenNewFragment = !isCorrectInstance;
            if (needOpenNewFragment) {
                fragment.getPanelInteraction().setPanel2(InterfaceSettingsFragment.newInstance());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Search settings go into panel 2 only when panel 2 holds something other than
     * SearchSettingsFragment, including when it is empty (null).
     */
    public static void openSearchSettingsInPanel2(BasePanelFragment fragment) {
        try {
            Fragment currentFragment = fragment.getPanelInteraction().getPanel2();
            boolean isCorrectInstance = currentFragment != null && currentFragment instanceof SearchSettingsFragment;
            boolean needOpenNewFragment = !isCorrectInstance;
            if (needOpenNewFragment) {
                fragment.getPanelInteraction().setPanel2(SearchSettingsFragment.newInstance());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Backup settings go into panel 2 with the same type check; an existing BackupSettingsFragment
     * is kept with its state.
     */
    public static void openBackupSettingsInPanel2(BasePanelFragment fragment) {
        try {
            Fragment currentFragment = fragment.getPanelInteraction().getPanel2();
            boolean isCorrectInstance = currentFragment != null && currentFragment instanceof BackupSettingsFragment;
            boolean needOpenNewFragment = !isCorrectInstance;
            if (needOpenNewFragment) {
                fragment.getPanelInteraction().setPanel2(BackupSettingsFragment.newInstance());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * ProtectionFragment is also started on its own from a widget by
     * openPasscodeSettingsFromWidget. Here it goes into panel 2 of the current host instead.
     */
    public static void openProtectionSettingsInPanel2(BasePanelFragment fragment) {
        try {
            Fragment currentFragment = fragment.getPanelInteraction().getPanel2();
            boolean isCorrectInstance = currentFragment != null && currentFragment instanceof ProtectionFragment;
            boolean needOpenNewFragment = !isCorrectInstance;

            if (needOpenNewFragment) {
                fragment.getPanelInteraction().setPanel2(ProtectionFragment.newInstance());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Sign-in is reached by logging out through LogoutManager, built from the fragment's activity.
     * getActivity() returns null once the fragment is detached; any exception that follows from
     * that, or from logout itself, is only logged.
     */
    public static void openSignIn(BaseFragment fragment) {
        try {
            LogoutManager logoutManager = new LogoutManager(fragment.getActivity());
            logoutManager.logout();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The guide address comes from the string resource url_quick_guide, so it can differ by
     * locale. getString throws IllegalStateException when the fragment is not attached, and the
     * catch logs it.
     */
    public static void openQuickGuide(BaseFragment fragment) {
        try {
            String GUIDE_URL = fragment.getString(R.string.url_quick_guide);
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GUIDE_URL)));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }


    }

    /**
     * Tries the market-scheme link first. When no installed app handles that scheme,
     * ActivityNotFoundException selects the http link, which an ordinary browser can open. If even
     * that has no handler, the exception reaches the outer catch and is logged.
     */
    public static void openRateUs(BaseFragment fragment) {
        try {
            String nimbusNoteLink = "market://details?id=com.bvblogic.nimbusnote";
            String nimbusClipperLink = "http://play.google.com/store/apps/details?id=com.selvotro.nimbus";
            try {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nimbusNoteLink)));
            } catch (ActivityNotFoundException anf) {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nimbusClipperLink)));
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void openAboutUsInPanel2(BasePanelFragment fragment) {
        try {
            Fragment currentFragment = fragment.getPanelInteraction().getPanel2();
            boolean isCorrectInstance = currentFragment != null && currentFragment instanceof AboutUsFragment;
            boolean needOpenNewFragment = !isCorrectInstance;
            if (needOpenNewFragment) {
                fragment.getPanelInteraction().setPanel2(AboutUsFragment.newInstance());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits the chooser to apps that send email, and the subject
     * comes from R.string.bugreport_suggerstion. With no such app, the user sees a long toast and
     * the stack trace is printed to the log instead of being sent to Crashlytics.
     */
    public static void openContactUs(BaseFragment fragment) {
        try {
            String email = "support@mail.example";
            String subject = fragment.getString(R.string.bugreport_suggerstion);

            try {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                fragment.startActivity(emailIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(fragment.getContext(),
                        fragment.getString(R.string.text_not_found_application_for_send_email_settings_activity),
                        Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * If no app handles ACTION_VIEW for this web link, the empty catch drops the
     * ActivityNotFoundException: no toast is shown and nothing is logged.
     */
    public static void openNimbusNoteWebClipper(BaseFragment fragment) {
        try {
            String webLink = "https://webapp.example/client/";
            try {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)));
            } catch (android.content.ActivityNotFoundException anfe) {

            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Uses the same store-scheme-then-web fallback as openRateUs. If the web fallback also fails,
     * the exception escapes to the outer catch and is logged.
     */
    public static void openGetNimbusClipper(BaseFragment fragment) {
        try {
            String googlePlayLink = "market://details?id=com.selvotro.nimbus";
            String webLink = "http://play.google.com/store/apps/details?id=com.selvotro.nimbus";

            try {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayLink)));
            } catch (android.content.ActivityNotFoundException anfe) {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)));
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Synchronization settings use the same panel-2 type check; SyncSettingsFragment is set only
     * when panel 2 holds another type or nothing.
     */
    public static void openSynchronizationSettingsInPanel2(BasePanelFragment fragment) {
        try {
            Fragment currentFragment = fragment.getPanelInteraction().getPanel2();
            boolean isCorrectInstance = currentFragment != null && currentFragment instanceof SyncSettingsFragment;
            boolean needOpenNewFragment = !isCorrectInstance;
            if (needOpenNewFragment) {
                fragment.getPanelInteraction().setPanel2(SyncSettingsFragment.newInstance());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Only this editor overload guards against a null fragment or a context that is no longer
     * available; in that case it returns without opening anything. It passes false for both the
     * shared and tasks flags, and the result always returns as EDITOR_REQUEST_CODE.
     */
    public static void openEditor(BaseFragment fragment, String globalId) {
        try {
            if (fragment != null && fragment.getContext() != null) {
                Intent intent = EditNoteActivity.Companion.getStartIntent(fragment.getContext(), globalId, false, false);
                fragment.startActivityForResult(intent, EDITOR_REQUEST_CODE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
    /**
     * In the Activity overload the activity itself receives EDITOR_REQUEST_CODE, and the tasks
     * flag is fixed to false.
     */
    public static void openEditor(Activity activity, String globalId, boolean isShared) {
        try {
            Intent intent = EditNoteActivity.Companion.getStartIntent(activity, globalId, isShared, false);
            activity.startActivityForResult(intent, EDITOR_REQUEST_CODE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * This is the full form of the fragment overloads. It has no null guard, so a detached
     * fragment fails inside the factory or the start call, and the catch logs it.
     */
    public static void openEditor(BaseFragment fragment, String globalId, boolean isShared, boolean isTasks) {
        try {
            Intent intent = EditNoteActivity.Companion.getStartIntent(fragment.getContext(), globalId, isShared, isTasks);
            fragment.startActivityForResult(intent, EDITOR_REQUEST_CODE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * When DeviceUtils.isSmartScreen is false, place notes open in DrawerPanelActivity in PANEL
     * mode; otherwise they open in OnePanelActivity. Both paths attach the single cluster item and
     * return PLACE_NOTES_REQUEST_CODE.
     */
    public static void openPlaceNotes(BaseFragment fragment, MapClusterItem clusterItem) {
        try {
            if (!DeviceUtils.isSmartScreen(fragment.getContext())) {
                Intent intent = DrawerPanelActivity.getStartIntent(fragment.getContext(), PlaceNotesFragment.class, DrawerPanelActivity.MODE.PANEL);
                PlaceNotesFragment.addExtrasToBaseIntent(intent, clusterItem);
                fragment.startActivityForResult(intent, PLACE_NOTES_REQUEST_CODE);
            } else {
                Intent intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), PlaceNotesFragment.class, true);
                PlaceNotesFragment.addExtrasToBaseIntent(intent, clusterItem);
                fragment.startActivityForResult(intent, PLACE_NOTES_REQUEST_CODE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Routes a whole map cluster the same way. The overload of
     * PlaceNotesFragment.addExtrasToBaseIntent used is chosen at compile time by the argument
     * type.
     */
    public static void openPlaceNotes(BaseFragment fragment, Cluster<MapClusterItem> cluster) {
        try {
            if (!DeviceUtils.isSmartScreen(fragment.getContext())) {
                Intent intent = DrawerPanelActivity.getStartIntent(fragment.getContext(), PlaceNotesFragment.class, DrawerPanelActivity.MODE.PANEL);
                PlaceNotesFragment.addExtrasToBaseIntent(intent, cluster);
                fragment.startActivityForResult(intent, PLACE_NOTES_REQUEST_CODE);
            } else {
                Intent intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), PlaceNotesFragment.class, true);
                PlaceNotesFragment.addExtrasToBaseIntent(intent, cluster);
                fragment.startActivityForResult(intent, PLACE_NOTES_REQUEST_CODE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Shows the preview in panel 2 of the current host rather than in a new activity. The
     * fragment's context is cast to MultiPanelInteraction; if the host does not implement it, the
     * ClassCastException is logged and panel 2 stays unchanged. No target fragment is set, so no
     * result comes back.
     */
    public static void openPreviewInPanel2(BaseFragment fragment, String globalId, boolean openTo) {
        try {
            PreviewNoteFragment previewNoteFragment = PreviewNoteFragment.newInstance(globalId, openTo);
            MultiPanelInteraction multiPanelInteraction = (MultiPanelInteraction) fragment.getContext();
            multiPanelInteraction.setPanel2(previewNoteFragment);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The fragment and NimbusActivity standalone overloads build the same intent and differ only
     * in who receives PREVIEW_REQUEST_CODE.
     */
    public static void openPreviewStandalone(BaseFragment fragment, String globalId) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), PreviewNoteFragment.class, true, true);
            PreviewNoteFragment.addExtrasToBaseIntent(intent, globalId, true);
            fragment.startActivityForResult(intent, PREVIEW_REQUEST_CODE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void openPreviewStandalone(NimbusActivity activity, String globalId) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(activity, PreviewNoteFragment.class, true, true);
            PreviewNoteFragment.addExtrasToBaseIntent(intent, globalId, true);
            activity.startActivityForResult(intent, PREVIEW_REQUEST_CODE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Same one-panel preview, but addExtrasToBaseIntent receives a fourth true argument, the only
     * difference from openPreviewStandalone.
     */
    public static void openPreviewStandaloneFromTrash(BaseFragment fragment, String globalId) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), PreviewNoteFragment.class, true, true);
            PreviewNoteFragment.addExtrasToBaseIntent(intent, globalId, true, true);
            fragment.startActivityForResult(intent, PREVIEW_REQUEST_CODE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The intent is built with getActivity() rather than getContext(). For a detached fragment
     * that is null, and any resulting exception is logged.
     */
    public static void openChangePlace(BaseFragment fragment, String globalId) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(fragment.getActivity(), ChangePlaceFragment.class, true);
            ChangePlaceFragment.addExtrasToBaseIntent(intent, globalId);
            fragment.startActivityForResult(intent, CHANGE_PLACE_REQUEST_CODE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The sheet is shown as a dialog fragment tagged "bottom_sheet" and targeted at fragment, so
     * its results arrive in fragment.onActivityResult with
     * CHANGE_LIST_VIEW_MODE_BOTTOM_SHEET_REQUEST_CODE. show() commits a fragment transaction, so
     * calling it after the host has saved its state throws IllegalStateException; that exception
     * is logged and the sheet is not shown.
     */
    public static void openChangeNotesListViewBottomSheet(BaseFragment fragment) {
        try {
            ChangeNotesListViewBottomSheetFragment changeListViewFragment = ChangeNotesListViewBottomSheetFragment.newInstance();
            changeListViewFragment.setTargetFragment(fragment, CHANGE_LIST_VIEW_MODE_BOTTOM_SHEET_REQUEST_CODE);
            changeListViewFragment.show(fragment.getSupportFragmentManager(), "bottom_sheet");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The single-item and list overloads share the tag and request code. Only the argument handed
     * to ChangePlaceBottomSheetFragment.newInstance differs.
     */
    public static void openChangePlaceBottomSheet(BaseFragment fragment, MapClusterItem clusterItem) {
        try {
            ChangePlaceBottomSheetFragment changeListViewFragment = ChangePlaceBottomSheetFragment.newInstance(clusterItem);
            changeListViewFragment.setTargetFragment(fragment, CHANGE_PLACE_BOTTOM_SHEET_REQUEST_CODE);
            changeListViewFragment.show(fragment.getSupportFragmentManager(), "bottom_sheet");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void openChangePlaceBottomSheet(BaseFragment fragment, ArrayList<MapClusterItem> clusterItems) {
        try {
            ChangePlaceBottomSheetFragment changeListViewFragment = ChangePlaceBottomSheetFragment.newInstance(clusterItems);
            changeListViewFragment.setTargetFragment(fragment, CHANGE_PLACE_BOTTOM_SHEET_REQUEST_CODE);
            changeListViewFragment.show(fragment.getSupportFragmentManager(), "bottom_sheet");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Chooses between the keyboard entry screen and the info screen from the reminder stored for
     * the note. When isSmartScreen is false, the keyboard opens if there is no reminder or its
     * phone is empty, hosted in DrawerPanelActivity. Otherwise the keyboard opens only when there
     * is no reminder at all, hosted in OnePanelActivity. Example: a stored reminder with phone ""
     * gives the keyboard in the first branch and the info screen in the second.
     */
    public static void openNotePhoneReminder(Fragment fragment, String notesGlobalId) {
        try {
            // The DAO lookup runs synchronously on the calling thread, before any screen is
            // started.
            ReminderObjDao phoneReminderDao = DaoProvider.getReminderObjDao();
            Intent intent;
            if (!DeviceUtils.isSmartScreen(fragment.getContext())) {
                boolean isKeyboardFragment = false;
                Class fragmentClass;
                ReminderObj reminderObj = phoneReminderDao.get(notesGlobalId);
                if (reminderObj == null || TextUtils.isEmpty(reminderObj.phone)) {
                    fragmentClass = PhoneReminderKeyboardFragment.class;
                    isKeyboardFragment = true;
                } else {
                    fragmentClass = PhoneReminderInfoFragment.class;
                }
                intent = DrawerPanelActivity.getStartIntent(fragment.getActivity(), fragmentClass, DrawerPanelActivity.MODE.PANEL);
                // The extras helper must belong to the chosen class, so isKeyboardFragment is
                // tracked next to fragmentClass to pick the matching addExtrasToBaseIntent.
                if (isKeyboardFragment) {
                    PhoneReminderKeyboardFragment.addExtrasToBaseIntent(intent, notesGlobalId);
                } else {
                    PhoneReminderInfoFragment.addExtrasToBaseIntent(intent, notesGlobalId);
                }
                fragment.startActivityForResult(intent, PHONE_REMINDER_REQUEST_CODE);
            } else {
                Class fragmentClass = null;
                boolean isKeyboardFragment = false;
                ReminderObj reminderObj = phoneReminderDao.get(notesGlobalId);
                if (reminderObj == null) {
                    fragmentClass = PhoneReminderKeyboardFragment.class;
                    isKeyboardFragment = true;
                } else {
                    fragmentClass = PhoneReminderInfoFragment.class;
                }
                intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), fragmentClass);
                if (isKeyboardFragment) {
                    PhoneReminderKeyboardFragment.addExtrasToBaseIntent(intent, notesGlobalId);
                } else {
                    PhoneReminderInfoFragment.addExtrasToBaseIntent(intent, notesGlobalId);
                }
                fragment.startActivityForResult(intent, PHONE_REMINDER_REQUEST_CODE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Note info uses OneDialogActivity when isSmartScreen is false and OnePanelActivity otherwise.
     * Both paths add the same globalId extra and report back under NOTE_INFO_CODE.
     */
    public static void openNoteInfo(BaseFragment fragment, String globalId) {
        try {
            if (!DeviceUtils.isSmartScreen(fragment.getContext())) {
                Intent intent = OneDialogActivity.getStartIntent(fragment.getContext(), NoteInfoFragment.class, false);
                NoteInfoFragment.addExtrasToBaseIntent(intent, globalId);
                fragment.startActivityForResult(intent, NOTE_INFO_CODE);
            } else {
                Intent intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), NoteInfoFragment.class, false);
                NoteInfoFragment.addExtrasToBaseIntent(intent, globalId);
                fragment.startActivityForResult(intent, NOTE_INFO_CODE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * The time reminder uses the same drawer-panel or one-panel split as the phone reminder, with
     * TIME_REMINDER_REQUEST_CODE.
     */
    public static void openNoteTimeReminder(Fragment fragment, String globalId) {
        try {
            Intent intent;
            if (!DeviceUtils.isSmartScreen(fragment.getContext())) {
                intent = DrawerPanelActivity.getStartIntent(fragment.getContext(), TimeReminderFragment.class, DrawerPanelActivity.MODE.PANEL);
                TimeReminderFragment.addExtrasToBaseIntent(intent, globalId);
                fragment.startActivityForResult(intent, TIME_REMINDER_REQUEST_CODE);
            } else {
                intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), TimeReminderFragment.class, true);
                TimeReminderFragment.addExtrasToBaseIntent(intent, globalId);
                fragment.startActivityForResult(intent, TIME_REMINDER_REQUEST_CODE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * The place reminder does not depend on screen type: it always opens in OnePanelActivity,
     * built from getActivity().
     */
    public static void openPlaceReminder(Fragment fragment, String notesGlobalId) {
        try {
            Intent intent;
            intent = OnePanelActivity.Companion.getStartIntent(fragment.getActivity(), PlaceReminderFragment.class, true);
            PlaceReminderFragment.addExtrasToBaseIntent(intent, notesGlobalId);
            fragment.startActivityForResult(intent, PLACE_REMINDER_REQUEST_CODE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Purchase uses PurchaseActivity's own factory instead of a fragment host, and the fragment
     * receives PURCHASE_REQUEST_CODE.
     */
    public static void openPurshase(BaseFragment fragment) {
        try {
            Intent intent = PurchaseActivity.Companion.getStartIntent(fragment.getContext());
            fragment.startActivityForResult(intent, PURCHASE_REQUEST_CODE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * The activity overload builds the purchase intent from PurchaseActivity's factory in either
     * isSmartScreen branch and delivers PURCHASE_REQUEST_CODE to the activity.
     */
    public static void openPurshase(AppCompatActivity activity) {
        try {
            if (!DeviceUtils.isSmartScreen(activity)) {
                Intent intent;
                intent = PurchaseActivity.Companion.getStartIntent(activity);
                activity.startActivityForResult(intent, PURCHASE_REQUEST_CODE);
            } else {
                Intent intent = PurchaseActivity.Companion.getStartIntent(activity);
                activity.startActivityForResult(intent, PURCHASE_REQUEST_CODE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Tag editing opens in DrawerPanelActivity when isSmartScreen is false and in OnePanelActivity
     * otherwise, with the note id attached by ChangeTagsFragment.
     */
    public static void openChangeTags(Fragment fragment, String globalId) {
        try {
            Intent intent;
            if (!DeviceUtils.isSmartScreen(fragment.getContext())) {
                intent = DrawerPanelActivity.getStartIntent(fragment.getContext(), ChangeTagsFragment.class, DrawerPanelActivity.MODE.PANEL);
                ChangeTagsFragment.addExtrasToBaseIntent(intent, globalId);
                fragment.startActivityForResult(intent, CHANGE_TAGS_REQUEST_CODE);
            } else {
                intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), ChangeTagsFragment.class, true);
                ChangeTagsFragment.addExtrasToBaseIntent(intent, globalId);
                fragment.startActivityForResult(intent, CHANGE_TAGS_REQUEST_CODE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Attachments follow the same split. The one-panel branch uses the factory overload without
     * the boolean argument.
     */
    public static void openAttachments(Fragment fragment, String noteGlobalId) {
        try {
            Intent intent;
            if (!DeviceUtils.isSmartScreen(fragment.getContext())) {
                intent = DrawerPanelActivity.getStartIntent(fragment.getContext(), AttachmentsFragment.class, DrawerPanelActivity.MODE.PANEL);
                AttachmentsFragment.addExtrasToBaseIntent(intent, noteGlobalId);
                fragment.startActivityForResult(intent, ATTACHMENTS_REQUEST_CODE);
            } else {
                intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), AttachmentsFragment.class);
                AttachmentsFragment.addExtrasToBaseIntent(intent, noteGlobalId);
                fragment.startActivityForResult(intent, ATTACHMENTS_REQUEST_CODE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Delegates with isOpenTodoAutomatically set to false. The delegate catches its own
     * exceptions, so this try covers only the delegation itself.
     */
    public static void openTodos(BaseFragment fragment, String noteGlobalId) {
        try {
            openTodos(fragment, noteGlobalId, false);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    public static void openTodos(Fragment fragment, String noteGlobalId, boolean isOpenTodoAutomatically) {
        try {
            Intent intent;
            if (!DeviceUtils.isSmartScreen(fragment.getContext())) {
                intent = OneDialogActivity.getStartIntent(fragment.getContext(), TodoFragment.class, true);
                TodoFragment.addExtrasToBaseIntent(intent, noteGlobalId, isOpenTodoAutomatically);
                fragment.startActivityForResult(intent, TODO_REQUEST_CODE);
            } else {
                intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), TodoFragment.class, true);
                TodoFragment.addExtrasToBaseIntent(intent, noteGlobalId, isOpenTodoAutomatically);
                fragment.startActivityForResult(intent, TODO_REQUEST_CODE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Takes a plain Context and an appWidgetId, so it cannot receive results and uses
     * startActivity. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that
     * is not an activity. setFlags replaces any flags the factory put on the intent.
     * AppProtectionUtilsCompat.makeFastPass() runs just before the start in both branches.
     */
    public static void openQuickWidgetSettings(Context context, int appWidgetId) {
        try {
            Intent intent;
            if (!DeviceUtils.isSmartScreen(context)) {
                intent = OneDialogActivity.getStartIntent(context, QuickNoteWidgetSettingsFragment.class, true);
                QuickNoteWidgetSettingsFragment.addExtrasToBaseIntent(intent, appWidgetId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppProtectionUtilsCompat.makeFastPass();
                context.startActivity(intent);
            } else {
                intent = OnePanelActivity.Companion.getStartIntent(context, QuickNoteWidgetSettingsFragment.class, true);
                QuickNoteWidgetSettingsFragment.addExtrasToBaseIntent(intent, appWidgetId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppProtectionUtilsCompat.makeFastPass();
                context.startActivity(intent);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The widget bridge launchers combine NEW_TASK with CLEAR_TASK, so any existing task that
     * would hold the bridge activity is cleared before it starts. The text-size, transparency and
     * theme bridges call makeFastPass before starting; the editor, preview, create-note and
     * download bridges below do not.
     */
    public static void openWidgetBridgeForChangeTextSize(Context context, final int widgetId) {
        try {
            Intent intent = WidgetsBridgeTransparentActivity.Companion.getStartIntentForChangeTextSize(context, widgetId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            AppProtectionUtilsCompat.makeFastPass();
            context.startActivity(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * sourceIntent is passed to the bridge factory together with widgetId; what is taken from it
     * is decided there.
     */
    public static void openWidgetBridgeForChangeTransparency(Context context, final Intent sourceIntent, final int widgetId) {
        try {
            Intent intent = WidgetsBridgeTransparentActivity.Companion.getStartIntentForChangeTransparency(context, sourceIntent, widgetId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            AppProtectionUtilsCompat.makeFastPass();
            context.startActivity(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void openWidgetBridgeForChangeTheme(Context context, int widgetId) {
        try {
            Intent intent = WidgetsBridgeTransparentActivity.Companion.getStartIntentForChangeTheme(context, widgetId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            AppProtectionUtilsCompat.makeFastPass();
            context.startActivity(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The editor and preview bridges identify the note by noteUuid and the widget by widgetId.
     */
    public static void openWidgetBridgeForOpenInEditor(Context context, String noteUuid, int widgetId) {
        try {
            Intent intent = WidgetsBridgeTransparentActivity.Companion.getStartIntentForOpenInEditor(context, noteUuid, widgetId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void openWidgetBridgeForOpenInPreview(Context context, String noteUuid, int widgetId) {
        try {
            Intent intent = WidgetsBridgeTransparentActivity.Companion.getStartIntentForOpenInPreview(context, noteUuid, widgetId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * noteType selects which kind of note the bridge is asked to create.
     */
    public static void openWidgetBridgeForCreateNote(Context context, int widgetId, WidgetsBridgeTransparentActivity.Companion.NOTE_TYPE noteType) {
        try {
            Intent intent = WidgetsBridgeTransparentActivity.Companion.getStartIntentForCreateNote(context, widgetId, noteType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Unlike the bridge launchers, no flags are set here, so any task flags on the splash intent
     * come only from getStartIntentWithDefaultFolder.
     */
    public static void openNimbusNotesListWithDefaultFolderFromWidget(Context context) {
        try {
            Intent intent = SplashActivity.getStartIntentWithDefaultFolder(context);
            context.startActivity(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Opens ProtectionFragment in OnePanelActivity inside a cleared new task. No makeFastPass call
     * comes before it.
     */
    public static void openPasscodeSettingsFromWidget(Context context) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(context, ProtectionFragment.class, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The download bridge receives both widgetId and the note's globalId, with the same NEW_TASK
     * and CLEAR_TASK pair.
     */
    public static void openWidgetBridgeForDownloadNote(Context context, int widgetId, String globalId) {
        try {
            Intent intent = WidgetsBridgeTransparentActivity.Companion.getStartIntentForDownloadNote(context, widgetId, globalId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void openTodos(NimbusActivity activity, String globalId, boolean isOpenTodoAutomatically) {
        try {
            Intent intent;
            if (!DeviceUtils.isSmartScreen(activity)) {
                intent = OneDialogActivity.getStartIntent(activity, TodoFragment.class, true);
                TodoFragment.addExtrasToBaseIntent(intent, globalId, isOpenTodoAutomatically);
                activity.startActivityForResult(intent, TODO_REQUEST_CODE);
            } else {
                intent = OnePanelActivity.Companion.getStartIntent(activity, TodoFragment.class, true);
                TodoFragment.addExtrasToBaseIntent(intent, globalId, isOpenTodoAutomatically);
                activity.startActivityForResult(intent, TODO_REQUEST_CODE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Search has its own activity and does not depend on screen type; results return as
     * SEARCH_REQUEST_CODE.
     */
    public static void openSearch(Fragment fragment) {
        try {
            Intent intent = SearchActivity.getStartIntent(fragment.getContext());
            fragment.startActivityForResult(intent, SEARCH_REQUEST_CODE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * location is optional: when it is null, no coordinates are added and the search screen starts
     * without them. The host follows the usual dialog or one-panel split.
     */
    public static void openSearchPlace(BaseFragment fragment, Location location) {
        try {
            if (!DeviceUtils.isSmartScreen(fragment.getContext())) {
                Intent intent = OneDialogActivity.getStartIntent(fragment.getContext(), SearchPlaceFragment.class, true);
                if (location != null)
                    SearchPlaceFragment.addExtrasToBaseIntent(intent, location.getLatitude(), location.getLongitude());
                fragment.startActivityForResult(intent, SEARCH_PLACE_REQUEST_CODE);
            } else {
                Intent intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), SearchPlaceFragment.class, true);
                if (location != null)
                    SearchPlaceFragment.addExtrasToBaseIntent(intent, location.getLatitude(), location.getLongitude());
                fragment.startActivityForResult(intent, SEARCH_PLACE_REQUEST_CODE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The folder refinement picker opens in DrawerPanelActivity or OnePanelActivity by
     * isSmartScreen and carries no extras.
     */
    public static void openRefineFoldersSearch(BaseFragment fragment) {
        try {
            if (!DeviceUtils.isSmartScreen(fragment.getContext())) {
                Intent intent = DrawerPanelActivity.getStartIntent(fragment.getContext(), RefineFoldersSearchFragment.class, DrawerPanelActivity.MODE.PANEL);
                fragment.startActivityForResult(intent, REFINE_FOLDERS_REQUEST_CODE);
            } else {
                Intent intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), RefineFoldersSearchFragment.class);
                fragment.startActivityForResult(intent, REFINE_FOLDERS_REQUEST_CODE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The tag refinement picker mirrors the folder picker, with REFINE_TAGS_REQUEST_CODE.
     */
    public static void openRefineTagsSearch(BaseFragment fragment) {
        try {
            if (!DeviceUtils.isSmartScreen(fragment.getContext())) {
                Intent intent = DrawerPanelActivity.getStartIntent(fragment.getContext(), RefineTagsSearchFragment.class, DrawerPanelActivity.MODE.PANEL);
                fragment.startActivityForResult(intent, REFINE_TAGS_REQUEST_CODE);
            } else {
                Intent intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), RefineTagsSearchFragment.class);
                fragment.startActivityForResult(intent, REFINE_TAGS_REQUEST_CODE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void openTutorial(NimbusActivity activity) {
        try {
            Intent intent = TutorialTransparentActivity.Companion.getStartIntent(activity, TutorialFragment.class);
            activity.startActivityForResult(intent, TUTORIAL_REQUEST_CODE);
            // overridePendingTransition must come right after the start call, as here, for the
            // fade pair to replace the default animation for this transition.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The standalone recorder always uses OnePanelActivity, whereas openAudioRecorder below
     * applies the isSmartScreen split.
     */
    public static void openAudioRecorderStandalone(Fragment fragment, String noteUuid, AudioRecorderView.ACTION action) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), AudioRecorderFragment.class, true);
            AudioRecorderFragment.addExtrasToBaseIntent(intent, noteUuid, action);
            fragment.startActivityForResult(intent, AUDIO_REQUEST_CODE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * The recorder opens in DrawerPanelActivity when isSmartScreen is false and in
     * OnePanelActivity otherwise. noteUuid and action go into the extras on both paths.
     */
    public static void openAudioRecorder(Fragment fragment, String noteUuid, AudioRecorderView.ACTION action) {
        try {
            Intent intent;
            if (!DeviceUtils.isSmartScreen(fragment.getContext())) {
                intent = DrawerPanelActivity.getStartIntent(fragment.getContext(), AudioRecorderFragment.class, DrawerPanelActivity.MODE.PANEL);
                AudioRecorderFragment.addExtrasToBaseIntent(intent, noteUuid, action);
                fragment.startActivityForResult(intent, AUDIO_REQUEST_CODE);
            } else {
                intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), AudioRecorderFragment.class, true);
                AudioRecorderFragment.addExtrasToBaseIntent(intent, noteUuid, action);
                fragment.startActivityForResult(intent, AUDIO_REQUEST_CODE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void openUrlInWebBrowser(BaseFragment fragment, String url) {
        // A null url returns before the try, so nothing is logged for it.
        if (url == null) return;
        try {
            // Schemes are matched by case-sensitive prefix. "tel:" opens the dialer without
            // placing a call, "mailto:" opens a composer, and http or https opens the page. Any
            // other string, such as one with an uppercase "HTTPS" prefix or an ftp scheme, matches
            // no branch and is silently ignored.
            if (url.startsWith("tel:")) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                fragment.startActivity(callIntent);
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                fragment.startActivity(intent);
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                // When custom tabs are supported, the URL opens through ChromeCustomTabsUtils with
                // the host activity; otherwise a plain ACTION_VIEW intent is started from the
                // fragment.
                if (ChromeCustomTabsUtils.isChromeCustomTabsSupported(fragment.getContext())){
                    ChromeCustomTabsUtils.openUrl(fragment.getActivity(), url);
                }else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    fragment.startActivity(intent);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

}
