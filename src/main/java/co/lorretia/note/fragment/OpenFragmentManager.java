/*
 * Static launchers that move the app between screens. Each one either builds an Intent for a host
 * activity, naming the fragment class it should show, or swaps a fragment into panel 1 or panel 2
 * of the caller's multi-panel host. The host is mostly chosen by DeviceUtils.isSmartScreen, and
 * screen data goes onto the intent through each fragment's own extras helper before the start
 * call. Results reach the caller's onActivityResult under the request codes below, or reach a
 * target fragment for in-panel screens and bottom sheets. Most launchers catch every Exception and
 * do nothing, so a failed launch leaves the current screen unchanged.
 */
package co.lorretia.note.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import co.lorretia.core.base.ui.fragment.protection.enter_passu441ode.EnterPasscodeFragment;
import co.lorretia.core.base.ui.fragment.protection.enter_passu441ode.EnterPasscodeView;
import co.lorretia.core.bus.Bus;
import co.lorretia.core.common.AccountCompat;
import co.lorretia.core.interaction.MultiPanelInteraction;
import co.lorretia.core.interaction.ReplaceTransactionInteraction;
import co.lorretia.core.ui.base.activity.BaseActivity;
import co.lorretia.core.ui.base.activity.BaseDrawerPanelActivity;
import co.lorretia.core.ui.base.activity.BasePanelsActivity;
import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.nimbusnote.activities.EditNoteActivity;
import co.lorretia.nimbusnote.activities.PurchaseActivity;
import co.lorretia.nimbusnote.activities.TutorialTransparentActivity;
import co.lorretia.nimbusnote.activities.WidgetsBridgeTransparentActivity;
import co.lorretia.nimbusnote.activities.base.DrawerPanelActivity;
import co.lorretia.nimbusnote.activities.base.NimbusActivity;
import co.lorretia.nimbusnote.activities.base.OneDialogActivity;
import co.lorretia.core.base.ui.activity.PasswordActivity;
import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.nimbusnote.activities.base.OnePanelActivityWithBackStack;
import co.lorretia.nimbusnote.fragment.collaborate.CollaborativeEditingNoteFragment;
import co.lorretia.nimbusnote.fragment.crypt.create.CreateCryptKeyFragment;
import co.lorretia.nimbusnote.fragment.crypt.tip.CryptTipFragment;
import co.lorretia.nimbusnote.fragment.folders.ChoiceFolderFragment;
import co.lorretia.nimbusnote.fragment.folders.ChoiceFolderOptions;
import co.lorretia.nimbusnote.fragment.new_image_preview.NewImageViewerFragment;
import co.lorretia.nimbusnote.fragment.notes.NotesFragment;
import co.lorretia.nimbusnote.fragment.painter.PainterFragment;
import co.lorretia.nimbusnote.fragment.tutorial.TutorialFragment;
import co.lorretia.nimbusnote.fragment.viewer.ImageViewerFragment;
import co.lorretia.nimbusnote.fragment.viewer.ImageViewerView;
import co.lorretia.nimbusnote.fragment.workspace.adding.AddWorkSpaceFragment;
import co.lorretia.nimbusnote.fragment.workspace.invite.InviteMembersFragment;
import co.lorretia.nimbusnote.fragment.workspace.manage.ManageWorkSpaceFragment;
import co.lorretia.nimbusnote.fragment.workspace.permission.NewMembersPermissionFragment;
import co.lorretia.nimbusnote.fragment.workspace.transfer.note.TransferObjectFragment;
import co.lorretia.note.activity.GeneralSettingsActivity;
import co.lorretia.note.activity.SearchActivity;
import co.lorretia.note.activity.SplashActivity;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.ReminderObjDao;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.fragment.attachments.AttachmentsFragment;
import co.lorretia.note.fragment.audio.AudioRecorderFragment;
import co.lorretia.note.fragment.audio.AudioRecorderView;
import co.lorretia.note.fragment.bottom_sheets.change_place.ChangePlaceBottomSheetFragment;
import co.lorretia.note.fragment.bottom_sheets.notes_list_view.ChangeNotesListViewBottomSheetFragment;
import co.lorretia.note.fragment.folder_edit.EditFolderFragment;
import co.lorretia.note.fragment.folder_edit.EditFolderOptions;
import co.lorretia.note.fragment.folders.FoldersFragment;
import co.lorretia.note.fragment.location.ChangePlaceFragment;
import co.lorretia.note.fragment.note_info.NoteInfoFragment;
import co.lorretia.note.fragment.place_notes.PlaceNotesFragment;
import co.lorretia.note.fragment.places.PlacesFragment;
import co.lorretia.note.fragment.preview.PreviewNoteFragment;
import co.lorretia.note.fragment.protection.ProtectionFragment;
import co.lorretia.note.fragment.protection.fingerprint.AddFingerprintFragment;
import co.lorretia.note.fragment.protection.passcode.PasscodeFragment;
import co.lorretia.note.fragment.reminder.phone.info.PhoneReminderInfoFragment;
import co.lorretia.note.fragment.reminder.phone.keyboard.PhoneReminderKeyboardFragment;
import co.lorretia.note.fragment.reminder.place.PlaceReminderFragment;
import co.lorretia.note.fragment.reminder.time.ReminderOptions;
import co.lorretia.note.fragment.reminder.time.TimeReminderFragment;
import co.lorretia.note.fragment.search.place.SearchPlaceFragment;
import co.lorretia.note.fragment.search.refine_folders.RefineFoldersSearchFragment;
import co.lorretia.note.fragment.search.refine_tags.RefineTagsSearchFragment;
import co.lorretia.note.fragment.settings.about.AboutUsFragment;
import co.lorretia.note.fragment.settings.about.licences.LicencesFragment;
import co.lorretia.note.fragment.settings.account_info.AccountInfoFragment;
import co.lorretia.note.fragment.settings.backup.BackupSettingsFragment;
import co.lorretia.note.fragment.settings.dev.DevSettingsFragment;
import co.lorretia.note.fragment.settings.editor.EditorSettingsFragment;
import co.lorretia.note.fragment.settings.interface_.InterfaceSettingsFragment;
import co.lorretia.note.fragment.settings.search.SearchSettingsFragment;
import co.lorretia.note.fragment.settings.sounds.SoundsSettingsFragment;
import co.lorretia.note.fragment.settings.synchronization.SyncSettingsFragment;
import co.lorretia.note.fragment.settings.widget.QuickNoteWidgetSettingsFragment;
import co.lorretia.note.fragment.tag_edit.EditTagFragment;
import co.lorretia.note.fragment.tag_edit.EditTagOptions;
import co.lorretia.note.fragment.tags.TagsFragment;
import co.lorretia.note.fragment.tags_change.ChangeTagsFragment;
import co.lorretia.note.fragment.tags_change.ChangeTagsOptions;
import co.lorretia.note.fragment.todo.TodoFragment;
import co.lorretia.note.utils.LogoutManager;
import co.lorretia.note.utils.map.MapClusterItem;

import com.norrero.colabotareeditor.beans.CollaborativeEditorOption;
import com.selvotro.cropper.R;
import com.google.maps.android.clustering.Cluster;
import com.norneno.nimbussdk.net.beans.enums.TransferMode;
import com.norneno.nimbussdk.net.beans.enums.TransferType;
import com.norneno.nimbussdk.net.exception.workspace.BusinessOrganizationLimitError;
import com.norneno.nimbussdk.net.response.entities.interfaces.IMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Has no instance state: every field is a static final constant and every method is static, so any
 * screen can call these launchers without setup.
 */
public class OpenFragmentManager {

    /**
     * Shared by every editor launch in this class, both the plain EditNoteActivity path and the
     * collaborative editor paths, so one onActivityResult branch receives results from all of
     * them.
     */
    public static final int EDITOR_REQUEST_CODE = 11110;
    public static final int PHONE_REMINDER_REQUEST_CODE = 11111;

    /**
     * Each code tells the caller's onActivityResult which launcher a result came from, because the
     * handler compares requestCode against these constants. A newly added launcher therefore needs
     * a value of its own within this range.
     */
    public static final int ACCOUNT_INFO_REQUEST_CODE = 11122;
    /**
     * Used by openNoteInfo on both the dialog host and the one-panel host, so the caller gets the
     * same code whichever host showed the note info.
     */
    public static final int NOTE_INFO_CODE = 11123;
    public static final int CHANGE_TAGS_REQUEST_CODE = 11121;
    /**
     * Used by both intent paths of openNoteTimeReminder: the standalone intent and the
     * drawer-panel intent.
     */
    public static final int TIME_REMINDER_REQUEST_CODE = 11112;
    public static final int PLACE_REMINDER_REQUEST_CODE = 11113;
    /**
     * Used by both openPurshase overloads, whether the fragment or the activity starts
     * PurchaseActivity.
     */
    public static final int PURCHASE_REQUEST_CODE = 11114;
    public static final int ATTACHMENTS_REQUEST_CODE = 11115;
    public static final int TODO_REQUEST_CODE = 11116;
    public static final int SEARCH_REQUEST_CODE = 11117;
    public static final int REFINE_FOLDERS_REQUEST_CODE = 11118;
    public static final int REFINE_TAGS_REQUEST_CODE = 11119;
    public static final int AUDIO_REQUEST_CODE = 11120;
    public static final int SEARCH_PLACE_REQUEST_CODE = 11124;
    /**
     * Never passed to startActivityForResult in this class. It is the target-fragment request code
     * given to a PlacesFragment placed into panel 1 by openPlaces.
     */
    public static final int PLACES_REQUEST_CODE = 11125;
    public static final int CHANGE_PLACE_REQUEST_CODE = 11126;
    /**
     * A target-fragment code for a bottom sheet shown in place, not for an activity start. The
     * sheet addresses its choice back to the caller under this value.
     */
    public static final int CHANGE_LIST_VIEW_MODE_BOTTOM_SHEET_REQUEST_CODE = 11127;
    /**
     * Target-fragment code for both openChangePlaceBottomSheet overloads, whether the sheet is
     * built from one MapClusterItem or from a list.
     */
    public static final int CHANGE_PLACE_BOTTOM_SHEET_REQUEST_CODE = 11128;
    /**
     * Shared by every standalone preview launch: the fragment overloads, the activity overload and
     * the trash variant.
     */
    public static final int PREVIEW_REQUEST_CODE = 11129;
    public static final int PLACE_NOTES_REQUEST_CODE = 11130;

    public static final int GENERAL_SETTINGS_REQUEST_CODE = 11131;
    public static final int MANAGE_SUBSCRIPTION_REQUEST_CODE = 11132;

    public static final int ENTER_PASSWORD_REQUEST_CODE = 11137;
    public static final int TUTORIAL_REQUEST_CODE = 11144;
    public static final int CHALLENGE_REQUEST_CODE = 11146;

    /**
     * Used by both openCreateCryptKey and openCryptTip, so results from either screen arrive under
     * this one code.
     */
    public static final int CREATE_CRYPT_KEY_CODE = 11145;

    public static final int IMAGE_VIEWER_REQUEST_CODE = 11142;
    /**
     * The default request code for the two-argument openChoiceFolder. The three-argument form lets
     * a caller use its own code.
     */
    public static final int CHOICE_FOLDER = 11151;
    public static final int IMAGE_PREVIEW = 11152;

    public static final int EDIT_FOLDER = 11153;
    public static final int EDIT_TAG = 11154;

    public static final int TRANSFER_OBJECT_TO_ANOTHER_WORKSPACE = 11150;

    public static final int NEW_MEMBERS_INVITE_CODE = 11148;
    public static final int MANAGE_WORKSPACE_CODE = 11149;

    public static final int INVITE_MEMBERS_CODE = 11148;
    /**
     * Used by openAddWorkSpace on both hosts, so the caller handles one code regardless of which
     * host showed the screen.
     */
    public static final int ADD_WORKSPACE_CODE = 11147;

    /**
     * Opens the transfer screen in a one-panel host. TransferObjectFragment's helper puts the
     * resource id, transfer mode and transfer type on the intent, and the result returns to the
     * fragment under TRANSFER_OBJECT_TO_ANOTHER_WORKSPACE.
     */
    public static void openTransferObjectFragment(Fragment fragment,
                                                  String resourceId,
                                                  TransferMode transferMode,
                                                  TransferType transferType) {

        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), TransferObjectFragment.class, true);
            TransferObjectFragment.Companion.addExtrasToBaseIntent(intent, resourceId, transferMode, transferType);
            fragment.startActivityForResult(intent, TRANSFER_OBJECT_TO_ANOTHER_WORKSPACE);
        } catch (Exception e) {

        }

    }

    /**
     * Asks WorkSpaceManager for permission first, and the screen is started only inside its
     * callback. If that callback fires after this method returns, the start happens outside this
     * try block.
     */
    public static void openManageWorkSpace(Fragment fragment) {
        try {
            WorkSpaceManager.canManageWorkspace(isCan -> {
                // A refusal is not shown from here. Instead, a BusinessOrganizationLimitError is
                // posted on the Bus, and subscribers to that event react to it.
                if(!isCan) {
                    Bus.post(new BusinessOrganizationLimitError());
                } else {
                    // Uses the back-stack variant of the one-panel host and passes two true flags.
                    // The invitation and permission screens use the plain one-panel host instead.
                    Intent intent = OnePanelActivityWithBackStack.Companion.getStartIntent(fragment.getContext(), ManageWorkSpaceFragment.class, true, true);
                    fragment.startActivityForResult(intent, MANAGE_WORKSPACE_CODE);
                }

                // The callback is a Kotlin function returning Unit, which a Java lambda satisfies
                // by returning null.
                return null;
            });
        } catch (Exception e) {}
    }

    /**
     * Starts AddWorkSpaceFragment with ADD_WORKSPACE_CODE in either case; only the host differs.
     * When isSmartScreen is true it uses a one-panel activity, and otherwise a dialog host given
     * four boolean flags.
     */
    public static void openAddWorkSpace(Activity context) {
        try {
            if(DeviceUtils.isSmartScreen(context) ) {
                Intent intent = OnePanelActivity.Companion.getStartIntent(context, AddWorkSpaceFragment.class, true);
                context.startActivityForResult(intent, ADD_WORKSPACE_CODE);
            } else {
                Intent i = OneDialogActivity.Companion.getStartIntent(context,AddWorkSpaceFragment.class, false, false, true, true);
                context.startActivityForResult(i, ADD_WORKSPACE_CODE);
            }
        } catch (Exception e) {}
    }

    /**
     * Fragment overload: the result goes to this fragment's onActivityResult. The launch sits
     * behind the same canManageWorkspace gate as openManageWorkSpace.
     */
    public static void openInvitationFragment(Fragment fragment) {
        try {
            WorkSpaceManager.canManageWorkspace(isCan -> {
                if(!isCan) {
                    Bus.post(new BusinessOrganizationLimitError());
                } else {
                    Intent intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(), InviteMembersFragment.class, true);
                    fragment.startActivityForResult(intent, INVITE_MEMBERS_CODE);
                }

                return null;
            });
        } catch (Exception e) {}
    }

    /**
     * Activity overload with the same permission gate. Here the activity starts the screen, so the
     * result reaches the activity's onActivityResult and not any fragment's.
     */
    public static void openInvitationFragment(Activity activity) {
        try {
            WorkSpaceManager.canManageWorkspace(isCan -> {
                if(!isCan) {
                    Bus.post(new BusinessOrganizationLimitError());
                } else {
                    Intent intent = OnePanelActivity.Companion.getStartIntent(activity, InviteMembersFragment.class, true);
                    activity.startActivityForResult(intent, INVITE_MEMBERS_CODE);
                }
                return null;
            });
        } catch (Exception e) {}
    }

    /**
     * The selected members are captured by the callback and put on the intent through
     * NewMembersPermissionFragment's helper only after the permission check passes. A refusal
     * posts the limit error instead, and the list is never sent.
     */
    public static void openNewMembersPermissionFragment(Fragment fragment, ArrayList<IMember> selectedUsers) {
        try {
            WorkSpaceManager.canManageWorkspace(isCan -> {
                if(!isCan) {
                    Bus.post(new BusinessOrganizationLimitError());
                } else {
                    Intent intent = OnePanelActivity.Companion.getStartIntent(fragment.getContext(),
                            NewMembersPermissionFragment.class, true);

                    NewMembersPermissionFragment.Companion.addExtrasForBaseIntent(intent,selectedUsers);
                    fragment.startActivityForResult(intent, NEW_MEMBERS_INVITE_CODE);
                }

                return null;
            });
        } catch (Exception e) {}
    }

    /**
     * The caller chooses the request code. The viewer gets its mode, note id, current url, the
     * full url list and the encrypted-image map through ImageViewerFragment's helper.
     */
    public static void openImageViewer(BaseFragment baseFragment,
                                       ImageViewerView.MODE mode,
                                       String noteId,
                                       String url,
                                       List<String> allUrls,
                                       HashMap<String, String> encryptedImages,
                                       int requestCode) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), ImageViewerFragment.class);
            ImageViewerFragment.Companion.addExtrasForBaseIntent(intent, mode, noteId, url, allUrls, encryptedImages);
            baseFragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * Activity overload: the painter result comes back to the activity under the code the caller
     * supplies.
     */
    public static void openPainter(Activity activity, int requestCode) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(activity, PainterFragment.class, true);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * Fragment overload: the same one-panel intent, but the result is delivered to the fragment.
     */
    public static void openPainter(BaseFragment baseFragment, int requestCode) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), PainterFragment.class, true);
            baseFragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike most launchers here, returns without doing anything when the fragment is null or has
     * no context, rather than relying on the catch.
     */
    public static void openSetAppPassword(BaseFragment baseFragment, int requestCode) {
        try {
            if (baseFragment != null && baseFragment.getContext() != null) {
                baseFragment.startActivityForResult(OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), PasscodeFragment.class, false), requestCode);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts the same PasscodeFragment intent as openSetAppPassword. Only the request code the
     * caller passes lets onActivityResult tell the two flows apart.
     */
    public static void openChangeAppPassword(BaseFragment baseFragment, int requestCode) {
        try {
            if (baseFragment != null && baseFragment.getContext() != null) {
                baseFragment.startActivityForResult(OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), PasscodeFragment.class, false), requestCode);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Uses startActivity, so no result comes back. The dialog host is given true as its flag.
     */
    public static void openLicences(BaseFragment baseFragment) {
        try {
            Intent i = OneDialogActivity.Companion.getStartIntent(baseFragment.getContext(),LicencesFragment.class, true);
            baseFragment.startActivity(i);
        } catch (Exception e) {
        }
    }

    /**
     * The REQUEST_OLD_PASSWORD mode extra is the only difference from openEnterPassword, which
     * starts the same fragment in ENTER mode.
     */
    public static void openEnterOldPassword(BaseFragment baseFragment, int requestCode) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), EnterPasscodeFragment.class, false);
            EnterPasscodeFragment.addExtrasForBaseIntent(intent, EnterPasscodeView.MODE.REQUEST_OLD_PASSWORD);
            baseFragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * The older screens ask from an activity; the password screen hosts the fragment.
     */
    public static void openEnterPassword(Activity activity, int requestCode) {
        try {
            Intent intent = PasswordActivity.getStartIntent(activity, EnterPasscodeFragment.class, false);
            EnterPasscodeFragment.addExtrasForBaseIntent(intent, EnterPasscodeView.MODE.ENTER);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * Fragment overload: uses the same ENTER mode as the activity overload, but in the one-panel
     * host, and the result goes to the fragment.
     */
    public static void openEnterPassword(Fragment baseFragment, int requestCode) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), EnterPasscodeFragment.class, false);
            EnterPasscodeFragment.addExtrasForBaseIntent(intent, EnterPasscodeView.MODE.ENTER);
            baseFragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * Opens AddFingerprintFragment in the one-panel host. The result returns to the fragment under
     * the code the caller supplies.
     */
    public static void openAddFingerprint(BaseFragment baseFragment, int requestCode) {
        try {
            baseFragment.startActivityForResult(OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), AddFingerprintFragment.class, false), requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces panel 1 only when it is empty or holds a different fragment. If an
     * AccountInfoFragment is already there, nothing changes.
     */
    public static void openAccountInfoInPanel1(BasePanelFragment basePanelFragment) {
        try {
            Fragment panel1 = basePanelFragment.getPanelInteraction().getPanel1();

            boolean isAccountInfoFragment = false;

            if(panel1 != null) {
                if(panel1 instanceof AccountInfoFragment) {
                    isAccountInfoFragment = true;
                }
            }

            if(!isAccountInfoFragment) {
                AccountInfoFragment fragment = AccountInfoFragment.newInstance();
                // Setting the caller as target fragment with ACCOUNT_INFO_REQUEST_CODE lets the
                // new panel address its result back to the fragment that opened it.
                fragment.setTargetFragment(basePanelFragment, ACCOUNT_INFO_REQUEST_CODE);

                basePanelFragment.getPanelInteraction().setPanel1(fragment);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does the same as the panel 1 version but checks and replaces panel 2. instanceof is false
     * for null, so an empty panel 2 also gets a new AccountInfoFragment.
     */
    public static void openAccountInfoInPanel2(BasePanelFragment basePanelFragment) {
        try {
            Fragment panel2 = basePanelFragment.getPanelInteraction().getPanel2();

            boolean isAccountInfoFragment = false;

            if(panel2 != null) {
                if(panel2 instanceof AccountInfoFragment) {
                    isAccountInfoFragment = true;
                }
            }

            if(!isAccountInfoFragment) {
                AccountInfoFragment fragment = AccountInfoFragment.newInstance();
                fragment.setTargetFragment(basePanelFragment, ACCOUNT_INFO_REQUEST_CODE);

                basePanelFragment.getPanelInteraction().setPanel2(fragment);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tries the first store address from AccountCompat. If no app handles that view intent,
     * ActivityNotFoundException switches the same intent to the second AccountCompat address and
     * tries again.
     */
    public static void openManageSubscription(BaseFragment baseFragment) {
        try {
            final Intent intent = new  Intent(Intent.ACTION_VIEW);
            // The inner try catches only ActivityNotFoundException. If the second attempt also
            // fails, or anything else throws, the outer catch ignores it.
            try {
                intent.setData(Uri.parse(AccountCompat.NIMBUS_NOTE_GP_URL));
                baseFragment.startActivityForResult(intent, MANAGE_SUBSCRIPTION_REQUEST_CODE);
            } catch (ActivityNotFoundException anfe) {
                intent.setData(Uri.parse(AccountCompat.NIMBUS_CLIPPER_GP_URL));
                baseFragment.startActivityForResult(intent, MANAGE_SUBSCRIPTION_REQUEST_CODE);
            }
        } catch (Exception e) {}
    }

    /**
     * Uses an explicit intent to GeneralSettingsActivity instead of a fragment host, and returns
     * its result under GENERAL_SETTINGS_REQUEST_CODE.
     */
    public static void openGeneralSettingsScreen(Fragment fragment) {
        try {
            Intent generalSettings = new Intent(fragment.getContext(), GeneralSettingsActivity.class);
            fragment.startActivityForResult(generalSettings, GENERAL_SETTINGS_REQUEST_CODE);
        } catch (Exception e) {}
    }

    /**
     * Keeps panel 1 only when it already shows an attached NotesFragment with no folder id and no
     * tag id. For example, a NotesFragment opened on a folder has a non-empty folder id, so
     * contains goes back to false and an all-notes instance replaces it.
     */
    public static void openAllNotes(BasePanelFragment baseFragment) {
        try {
            boolean contains = false;

            Fragment fragment = baseFragment.getPanelInteraction().getPanel1();

            // The isAdded check means a NotesFragment that is set but not attached is treated as
            // absent and gets replaced.
            if(fragment != null && fragment.isAdded() && fragment instanceof NotesFragment) {
                contains = true;
            }

            // a notes list filtered by folder or tag is not the "all notes" list
            if(contains && (StringUtils.isNotEmpty(((NotesFragment) fragment).getCurrentFolderId()) || StringUtils.isNotEmpty(((NotesFragment) fragment).getCurrentTagId()))) {
                contains = false;
            }

            if (!contains) {
                baseFragment.getPanelInteraction().setPanel1(NotesFragment.newAllNotesModeInstance());
            }
        } catch (Exception e) {}
    }

    /**
     * instanceof is false for null, so an empty panel 1 gets a new FoldersFragment. A
     * FoldersFragment already in place is kept.
     */
    public static void openFolders(BasePanelFragment baseFragment) {
        try {
            Fragment fragment = baseFragment.getPanelInteraction().getPanel1();
            if(!(fragment!=null && fragment instanceof FoldersFragment)) {
                baseFragment.getPanelInteraction().setPanel1(new FoldersFragment());
            }
        } catch (Exception e) {}
    }

    /**
     * Delegates with CHOICE_FOLDER as the request code.
     */
    public static void openChoiceFolder(BaseFragment baseFragment, ChoiceFolderOptions options) {
        openChoiceFolder(baseFragment, options, CHOICE_FOLDER);
    }

    /**
     * ChoiceFolderFragment builds the whole intent from the options. Unlike most launchers here,
     * this one prints the stack trace of a failure.
     */
    public static void openChoiceFolder(BaseFragment baseFragment, ChoiceFolderOptions options, int requestCode) {
        try {
            Intent intent = ChoiceFolderFragment.Companion.getIntent(baseFragment.getContext(), options);
            baseFragment.startActivityForResult(intent, requestCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EditFolderFragment builds the intent from the options, and the result returns to the
     * fragment under EDIT_FOLDER.
     */
    public static void openEditFolder(BaseFragment baseFragment, EditFolderOptions options) {
        try {
            Intent intent = EditFolderFragment.Companion.getIntent(baseFragment.getContext(), options);
            baseFragment.startActivityForResult(intent, EDIT_FOLDER);
        } catch (Exception e) {}
    }

    /**
     * Uses startActivity, so no result comes back to the activity. The intent comes wholly from
     * NewImageViewerFragment.
     */
    public static void openNewImageViewer(Activity activity, NewImageViewerFragment.Option option) {
        try {
            activity.startActivity(NewImageViewerFragment.Companion.getIntent(activity, option));
        } catch (Exception e) {}
    }

    /**
     * Works like openFolders: a TagsFragment already in panel 1 is kept, and anything else,
     * including an empty panel, is replaced.
     */
    public static void openTags(BasePanelFragment baseFragment) {
        try {
            Fragment fragment = baseFragment.getPanelInteraction().getPanel1();
            if(!(fragment!=null && fragment instanceof TagsFragment)) {
                baseFragment.getPanelInteraction().setPanel1(new TagsFragment());
            }
        } catch (Exception e) {}
    }

    /**
     * Builds the intent from the fragment's activity rather than its context. The result returns
     * under EDIT_TAG.
     */
    public static void openEditTag(BaseFragment baseFragment, EditTagOptions options) {
        try {
            Intent intent = EditTagFragment.Companion.getIntent(baseFragment.getActivity(), options);
            baseFragment.startActivityForResult(intent, EDIT_TAG);
        } catch (Exception e) {}
    }

    /**
     * Creates a PlacesFragment only when panel 1 doesn't already hold one. The caller becomes its
     * target under PLACES_REQUEST_CODE.
     */
    public static void openPlaces(BasePanelFragment baseFragment) {
        try {
            Fragment fragment = baseFragment.getPanelInteraction().getPanel1();
            if(!(fragment!=null && fragment instanceof PlacesFragment)) {
                PlacesFragment placesFragment = PlacesFragment.newInstance();
                placesFragment.setTargetFragment(baseFragment, PLACES_REQUEST_CODE);

                baseFragment.getPanelInteraction().setPanel1(placesFragment);
            }
        } catch (Exception e) {}
    }

    /**
     * Shows EditorSettingsFragment in panel 2 unless one is already there. Unlike the account info
     * panels, it sets no target fragment.
     */
    public static void openEditorSettingsInPanel2(BasePanelFragment basePanelFragment) {
        try {
            Fragment panel2 = basePanelFragment.getPanelInteraction().getPanel2();

            boolean isEditorSettingsFragment = false;

            if(panel2 != null) {
                if(panel2 instanceof EditorSettingsFragment) {
                    isEditorSettingsFragment = true;
                }
            }

            if(!isEditorSettingsFragment) {
                EditorSettingsFragment fragment = EditorSettingsFragment.newInstance();

                basePanelFragment.getPanelInteraction().setPanel2(fragment);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same keep-or-replace check on panel 2, here for SoundsSettingsFragment.
     */
    public static void openSoundsSettingsInPanel2(BasePanelFragment basePanelFragment) {
        try {
            Fragment panel2 = basePanelFragment.getPanelInteraction().getPanel2();

            boolean isEditorSettingsFragment = false;

            if(panel2 != null) {
                if(panel2 instanceof SoundsSettingsFragment) {
                    isEditorSettingsFragment = true;
                }
            }

            if(!isEditorSettingsFragment) {
                SoundsSettingsFragment fragment = SoundsSettingsFragment.newInstance();

                basePanelFragment.getPanelInteraction().setPanel2(fragment);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same panel 2 check for InterfaceSettingsFragment; an existing instance is left
     * untouched.
     */
    public static void openInterfaceSettingsInPanel2(BasePanelFragment basePanelFragment) {
        try {
            Fragment panel2 = basePanelFragment.getPanelInteraction().getPanel2();

            boolean isEditorSettingsFragment = false;

            if(panel2 != null) {
                if(panel2 instanceof InterfaceSettingsFragment) {
                    isEditorSettingsFragment = true;
                }
            }

            if(!isEditorSettingsFragment) {
                InterfaceSettingsFragment fragment = InterfaceSettingsFragment.newInstance();

                basePanelFragment.getPanelInteraction().setPanel2(fragment);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same panel 2 check for SearchSettingsFragment, created through its newInstance
     * factory.
     */
    public static void openSearchSettingsInPanel2(BasePanelFragment basePanelFragment) {
        try {
            Fragment panel2 = basePanelFragment.getPanelInteraction().getPanel2();

            boolean isSearchSettingsFragment = false;

            if(panel2 != null) {
                if(panel2 instanceof SearchSettingsFragment) {
                    isSearchSettingsFragment = true;
                }
            }

            if(!isSearchSettingsFragment) {
                SearchSettingsFragment fragment = SearchSettingsFragment.newInstance();

                basePanelFragment.getPanelInteraction().setPanel2(fragment);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same panel 2 check for BackupSettingsFragment.
     */
    public static void openBackupSettingsInPanel2(BasePanelFragment basePanelFragment) {
        try {
            Fragment panel2 = basePanelFragment.getPanelInteraction().getPanel2();

            boolean isEditorSettingsFragment = false;

            if(panel2 != null) {
                if(panel2 instanceof BackupSettingsFragment) {
                    isEditorSettingsFragment = true;
                }
            }

            if(!isEditorSettingsFragment) {
                BackupSettingsFragment fragment = BackupSettingsFragment.newInstance();

                basePanelFragment.getPanelInteraction().setPanel2(fragment);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same panel 2 check for ProtectionFragment. The widget path opens this fragment in a
     * one-panel host instead.
     */
    public static void openProtectionSettingsInPanel2(BasePanelFragment basePanelFragment) {
        try {
            Fragment panel2 = basePanelFragment.getPanelInteraction().getPanel2();

            boolean isEditorSettingsFragment = false;

            if(panel2 != null) {
                if(panel2 instanceof ProtectionFragment) {
                    isEditorSettingsFragment = true;
                }
            }

            if(!isEditorSettingsFragment) {
                ProtectionFragment fragment = ProtectionFragment.newInstance();

                basePanelFragment.getPanelInteraction().setPanel2(fragment);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens no screen itself. It hands the fragment's activity to LogoutManager and calls logout
     * with the fake flag, and any navigation is left to that class.
     */
    public static void openSignIn(BaseFragment baseFragment, boolean fake) {
        try {
            LogoutManager logoutManager = new LogoutManager(baseFragment.getActivity());
            logoutManager.logout(fake);
        } catch (Exception ex) {}
    }

    /**
     * Reads the guide address from a string resource and opens it with ACTION_VIEW. If no app
     * handles it, the outer catch ignores the failure.
     */
    public static void openQuickGuide(BaseFragment baseFragment) {
        try {
            String url = baseFragment.getString(R.string.url_quick_guide);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            baseFragment.startActivity(i);
        } catch (Exception ex) {}
    }

    /**
     * Tries the market: scheme first. If no app handles it, ActivityNotFoundException falls back
     * to a web store page for the same listing.
     */
    public static void openRateUs(BaseFragment baseFragment) {
        try {
            final Uri uri = Uri.parse("market://details?id=com.bvblogic.nimbusnote");
            final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                baseFragment.startActivity(rateAppIntent);
            } catch (ActivityNotFoundException e) {
                final Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.selvotro.nimbus"));
                baseFragment.startActivity(i);
            }
        } catch (Exception ex) {}
    }

    /**
     * Uses the same panel 2 check for AboutUsFragment.
     */
    public static void openAboutUsInPanel2(BasePanelFragment basePanelFragment) {
        try {
            Fragment panel2 = basePanelFragment.getPanelInteraction().getPanel2();

            boolean isEditorSettingsFragment = false;

            if(panel2 != null) {
                if(panel2 instanceof AboutUsFragment) {
                    isEditorSettingsFragment = true;
                }
            }

            if(!isEditorSettingsFragment) {
                AboutUsFragment fragment = AboutUsFragment.newInstance();

                basePanelFragment.getPanelInteraction().setPanel2(fragment);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same panel 2 check, but constructs DevSettingsFragment directly instead of through
     * a newInstance factory.
     */
    public static void openDevSettingsInPanel2(BasePanelFragment basePanelFragment) {
        try {
            Fragment panel2 = basePanelFragment.getPanelInteraction().getPanel2();

            boolean isEditorSettingsFragment = false;

            if(panel2 != null) {
                if(panel2 instanceof DevSettingsFragment) {
                    isEditorSettingsFragment = true;
                }
            }

            if(!isEditorSettingsFragment) {
                DevSettingsFragment fragment = new DevSettingsFragment();

                basePanelFragment.getPanelInteraction().setPanel2(fragment);
            }
        } catch (Exception e) {
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI matches only mail apps. When none is installed, the user
     * sees a long toast and the stack trace is printed; other failures are dropped.
     */
    public static void openContactUs(BaseFragment baseFragment) {
        try {
            // The subject is read from resources before the inner try. A failure here goes
            // straight to the outer catch, and no toast is shown.
            String subject = baseFragment.getString(R.string.bugreport_suggerstion);
            try {
                Uri uri = Uri.parse("mailto:" + "support@mail.example");
                Intent msg = new Intent(Intent.ACTION_SENDTO, uri);

                msg.putExtra(Intent.EXTRA_SUBJECT, subject);
                baseFragment.startActivity(msg);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(baseFragment.getContext(), baseFragment.getString(R.string.text_not_found_application_for_send_email_settings_activity), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } catch (Exception ex) {}
    }

    /**
     * Activity overload of the same mail launch. The activity serves as the toast's context.
     */
    public static void openContactUs(Activity activity) {
        try {
            String subject = activity.getString(R.string.bugreport_suggerstion);
            try {
                Uri uri = Uri.parse("mailto:" + "support@mail.example");
                Intent msg = new Intent(Intent.ACTION_SENDTO, uri);

                msg.putExtra(Intent.EXTRA_SUBJECT, subject);
                activity.startActivity(msg);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, activity.getString(R.string.text_not_found_application_for_send_email_settings_activity), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } catch (Exception ex) {}
    }

    /**
     * Opens the store page of the system WebView package with the market: scheme, falling back to
     * the https page when no app handles it.
     */
    public static void openUpdateWebViewPage(Activity activity) {
        try {
            final Uri uri = Uri.parse("market://details?id=com.google.android.webview");
            final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(rateAppIntent);
            } catch (ActivityNotFoundException e) {
                final Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview"));
                activity.startActivity(i);
            }
        } catch (Exception e) {}
    }

    /**
     * Opens a fixed web address with ACTION_VIEW. There is no fallback, so a device without a
     * browser just hits the outer catch.
     */
    public static void openNimbusNoteWebClipper(BaseFragment baseFragment) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/client/" ));
            baseFragment.startActivity(browserIntent);
        } catch (Exception e) {}
    }

    /**
     * Uses the same market-then-web fallback as openRateUs, here for a different app's listing.
     */
    public static void openGetNimbusClipper(BaseFragment baseFragment) {
        try {
            final Uri uri = Uri.parse("market://details?id=com.selvotro.nimbus");
            final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                baseFragment.startActivity(rateAppIntent);
            } catch (ActivityNotFoundException e) {
                final Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.selvotro.nimbus"));
                baseFragment.startActivity(i);
            }
        } catch (Exception  e) {}
    }

    /**
     * Uses the same panel 2 keep-or-replace check for SyncSettingsFragment.
     */
    public static void openSynchronizationSettingsInPanel2(BasePanelFragment basePanelFragment) {
        try {
            Fragment panel2 = basePanelFragment.getPanelInteraction().getPanel2();

            boolean isSynchronizedFragment = false;

            if (panel2 != null) {
                if (panel2 instanceof SyncSettingsFragment) {
                    isSynchronizedFragment = true;
                }
            }

            if (!isSynchronizedFragment) {
                SyncSettingsFragment fragment = SyncSettingsFragment.newInstance();
                basePanelFragment.getPanelInteraction().setPanel2(fragment);
            }
        } catch (Exception ex) {}
    }

    /**
     * Delegates with a null external url and a null share mode.
     */
    public static void openEditor(BaseFragment baseFragment, String noteId) {
        openEditor(baseFragment, noteId, null, null);
    }

    /**
     * Starts nothing when the fragment is null or detached from its context. Passes false for both
     * booleans of EditNoteActivity.getStartIntent.
     */
    public static void openEditor(BaseFragment baseFragment, String noteId, String externalUrl, Integer shareMode) {
        try {
            if (baseFragment != null && baseFragment.getContext() != null) {
                Intent intent = EditNoteActivity.getStartIntent(baseFragment.getContext(), noteId, false, false, externalUrl, shareMode);
                baseFragment.startActivityForResult(intent, EDITOR_REQUEST_CODE);
            }
        } catch (Exception e) {}
    }

    /**
     * Delegates with a null folderId.
     */
    public static void openEditor(Activity activity, String noteId, boolean isMyNote) {
        openEditor(activity, noteId, isMyNote, null);
    }

    public static void openEditor(Activity activity, String noteId, boolean isMyNote, String folderId) {
        try {
            // Activity overload: the last argument reaches the editor as the note's temporary
            // title, and the result returns to the Activity under EDITOR_REQUEST_CODE.
            Intent intent = EditNoteActivity.getStartIntent(
                activity, noteId, isMyNote, false, null, null, folderId
            );

            activity.startActivityForResult(intent, EDITOR_REQUEST_CODE);
        } catch (Exception e) {}
    }

    /**
     * Asks CollaborativeEditingNoteFragment for an intent carrying FLAG_ACTIVITY_NEW_TASK, and
     * uses the same editor request code as the other editor launches.
     */
    public static void openCollaborativeEditingNoteStandAloneActivity(Activity activity,
                                                                      CollaborativeEditorOption collaborativeEditorOption) {
        try {
            Intent intent = CollaborativeEditingNoteFragment.getIntent(activity,
                collaborativeEditorOption,
                new int[] {Intent.FLAG_ACTIVITY_NEW_TASK}
            );
            activity.startActivityForResult(intent, EDITOR_REQUEST_CODE);
        } catch (Exception e) {}
    }

    /**
     * When the host is a BasePanelsActivity whose panel 2 implements
     * ReplaceTransactionInteraction, the start waits until panel 2 runs the
     * onBeforeReplaceTransaction callback. Every other host starts the editor at once.
     */
    public static void openCollaborativeEditingNoteActivity(Fragment fragment,
                                                            CollaborativeEditorOption option) {
        try {
            Intent intent = CollaborativeEditingNoteFragment.getIntent(fragment.getActivity(), option);
            if(fragment.getActivity() instanceof BasePanelsActivity) {
                if(((BasePanelsActivity) fragment.getActivity()).getPanel2() instanceof ReplaceTransactionInteraction) {
                    ((ReplaceTransactionInteraction) ((BasePanelsActivity) fragment.getActivity()).getPanel2()).onBeforeReplaceTransaction(() -> {
                        // Inside the callback, the editor starts before panel 2 is hidden. Both
                        // steps run whenever panel 2 invokes the callback, which may be after this
                        // method has returned.
                        fragment.startActivityForResult(intent, EDITOR_REQUEST_CODE);
                        ((BasePanelsActivity) fragment.getActivity()).hidePanel2();
                    });
                } else {
                    fragment.startActivityForResult(intent, EDITOR_REQUEST_CODE);
                }
            } else {
                fragment.startActivityForResult(intent, EDITOR_REQUEST_CODE);
            }
        } catch (Exception e) {}
    }

    /**
     * Activity overload with the same deferral through panel 2; the activity starts the editor and
     * receives its result.
     */
    public static void openCollaborativeEditingNoteActivity(Activity activity,
                                                            CollaborativeEditorOption option) {
        try {
            Intent intent = CollaborativeEditingNoteFragment.getIntent(activity, option);
            if(activity instanceof BasePanelsActivity) {
                if(((BasePanelsActivity) activity).getPanel2() instanceof ReplaceTransactionInteraction) {
                    ((ReplaceTransactionInteraction) ((BasePanelsActivity) activity).getPanel2()).onBeforeReplaceTransaction(() -> {
                        activity.startActivityForResult(intent, EDITOR_REQUEST_CODE);
                        ((BasePanelsActivity) activity).hidePanel2();
                    });
                } else {
                    activity.startActivityForResult(intent, EDITOR_REQUEST_CODE);
                }
            } else {
                activity.startActivityForResult(intent, EDITOR_REQUEST_CODE);
            }
        } catch (Exception e) {}
    }

    /**
     * Uses a drawer host in PANEL mode when isSmartScreen is false and a one-panel host otherwise.
     * The cluster item is added as extras in both branches.
     */
    public static void openPlaceNotes(BaseFragment baseFragment, MapClusterItem mapClusterItem) {
        try {
            Intent intent;

            if(!DeviceUtils.isSmartScreen(baseFragment.getContext())) {
                intent = DrawerPanelActivity.Companion.getStartIntent(baseFragment.getContext(), PlaceNotesFragment.class, BaseDrawerPanelActivity.MODE.PANEL);
                PlaceNotesFragment.addExtrasToBaseIntent(intent, mapClusterItem);
                baseFragment.startActivityForResult(intent, PLACE_NOTES_REQUEST_CODE);

            } else {
                intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), PlaceNotesFragment.class, true);
                PlaceNotesFragment.addExtrasToBaseIntent(intent, mapClusterItem);
                baseFragment.startActivityForResult(intent, PLACE_NOTES_REQUEST_CODE);
            }
        } catch (Exception e) {}
    }

    /**
     * Cluster overload: the same host choice, with the whole cluster passed to
     * PlaceNotesFragment's extras helper.
     */
    public static void openPlaceNotes(BaseFragment baseFragment, Cluster<MapClusterItem> cluster) {
        try {
            Intent intent;

            if(!DeviceUtils.isSmartScreen(baseFragment.getContext())) {
                intent = DrawerPanelActivity.Companion.getStartIntent(baseFragment.getContext(), PlaceNotesFragment.class, BaseDrawerPanelActivity.MODE.PANEL);
                PlaceNotesFragment.addExtrasToBaseIntent(intent, cluster);
                baseFragment.startActivityForResult(intent, PLACE_NOTES_REQUEST_CODE);

            } else {
                intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), PlaceNotesFragment.class, true);
                PlaceNotesFragment.addExtrasToBaseIntent(intent, cluster);
                baseFragment.startActivityForResult(intent, PLACE_NOTES_REQUEST_CODE);
            }

        } catch (Exception e) {}
    }


    /**
     * Casts the fragment's context to MultiPanelInteraction. If the context is not one, the
     * ClassCastException is caught and no preview appears.
     */
    public static void openPreviewInPanel2(BaseFragment baseFragment, String noteId, boolean isMyNote) {
        try {
            PreviewNoteFragment previewNoteFragment = PreviewNoteFragment.newInstance(noteId, isMyNote);
            ((MultiPanelInteraction) baseFragment.getContext()).setPanel2(previewNoteFragment);
        } catch (Exception e) {}
    }

    /**
     * Passes the note id and true to PreviewNoteFragment's two-flag helper. The other standalone
     * overloads pass different flag sets to its longer forms.
     */
    public static void openPreviewStandalone(BaseFragment baseFragment, String noteId) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), PreviewNoteFragment.class);
            PreviewNoteFragment.addExtrasToBaseIntent(intent, noteId, true);

            baseFragment.startActivityForResult(intent, PREVIEW_REQUEST_CODE);
        } catch (Exception e) {}
    }

    /**
     * Passes false, false and the caller's isMyNote to the four-value form of the preview extras
     * helper.
     */
    public static void openPreviewStandalone(BaseFragment baseFragment, String noteId, boolean isMyNote) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), PreviewNoteFragment.class);
            PreviewNoteFragment.addExtrasToBaseIntent(intent, noteId, false, false, isMyNote);
            baseFragment.startActivityForResult(intent, PREVIEW_REQUEST_CODE);
        } catch (Exception e) {
        }
    }

    /**
     * Activity overload: passes true and isMyNote, and the result returns to the activity under
     * PREVIEW_REQUEST_CODE.
     */
    public static void openPreviewStandalone(BaseActivity baseActivity, String noteId, boolean isMyNote) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(baseActivity, PreviewNoteFragment.class);
            PreviewNoteFragment.addExtrasToBaseIntent(intent, noteId, true, isMyNote);
            baseActivity.startActivityForResult(intent, PREVIEW_REQUEST_CODE);
        } catch (Exception e) {
        }
    }

    /**
     * Passes true for both flags of the three-value helper. The request code is the same as for
     * the other previews.
     */
    public static void openPreviewStandaloneFromTrash(BaseFragment baseFragment, String noteId) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), PreviewNoteFragment.class);
            PreviewNoteFragment.addExtrasToBaseIntent(intent, noteId, true, true);
            baseFragment.startActivityForResult(intent, PREVIEW_REQUEST_CODE);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the intent from the fragment's activity. The note id is added through
     * ChangePlaceFragment's helper before the start.
     */
    public static void openChangePlace(BaseFragment baseFragment, String noteId) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getActivity(), ChangePlaceFragment.class, true);
            ChangePlaceFragment.addExtrasToBaseIntent(intent, noteId);
            baseFragment.startActivityForResult(intent, CHANGE_PLACE_REQUEST_CODE);
        } catch (Exception e) {}
    }

    /**
     * Starts no activity. The bottom sheet is shown on the caller's fragment manager under the tag
     * bottom_sheet, with the caller as its target.
     */
    public static void openChangeNotesListViewBottomSheet(BaseFragment baseFragment) {
        try {
            ChangeNotesListViewBottomSheetFragment fragment = ChangeNotesListViewBottomSheetFragment.newInstance();
            fragment.setTargetFragment(baseFragment, CHANGE_LIST_VIEW_MODE_BOTTOM_SHEET_REQUEST_CODE);
            fragment.show(baseFragment.getSupportFragmentManager(), "bottom_sheet");
        } catch (Exception e) {}
    }

    /**
     * Shows a sheet for a single cluster item. The target code is the same as for the list
     * overload below.
     */
    public static void openChangePlaceBottomSheet(BaseFragment baseFragment, MapClusterItem item) {
        try {
            ChangePlaceBottomSheetFragment fragment = ChangePlaceBottomSheetFragment.newInstance(item);
            fragment.setTargetFragment(baseFragment, CHANGE_PLACE_BOTTOM_SHEET_REQUEST_CODE);
            fragment.show(baseFragment.getSupportFragmentManager(), "bottom_sheet");
        } catch (Exception e) {}
    }

    /**
     * List overload: the sheet is built from several items, and results use the same target code.
     */
    public static void openChangePlaceBottomSheet(BaseFragment baseFragment, ArrayList<MapClusterItem> items) {
        try {
            ChangePlaceBottomSheetFragment fragment = ChangePlaceBottomSheetFragment.newInstance(items);
            fragment.setTargetFragment(baseFragment, CHANGE_PLACE_BOTTOM_SHEET_REQUEST_CODE);
            fragment.show(baseFragment.getSupportFragmentManager(), "bottom_sheet");
        } catch (Exception e) {}
    }

    /**
     * Picks the screen from the note's stored reminder record. With no usable record it opens the
     * keyboard screen for entering a number; otherwise it opens the info screen.
     */
    public static void openNotePhoneReminder(Fragment baseFragment, String noteId) {
        try {

            // The DAO is fetched once and used by both branches for the same getUserModel lookup.
            ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();

            if(!DeviceUtils.isSmartScreen(baseFragment.getContext())) {
                ReminderObj userModel = reminderObjDao.getUserModel(noteId);

                Class fragmentClass;
                boolean isKeyboard = true;
                // On the drawer path, a record whose phone is null or empty also counts as
                // missing, so it opens the keyboard screen.
                if(userModel == null || TextUtils.isEmpty(userModel.realmGet$phone())) {
                    fragmentClass = PhoneReminderKeyboardFragment.class;
                } else {
                    fragmentClass = PhoneReminderInfoFragment.class;
                    isKeyboard = false;
                }

                Intent intent = DrawerPanelActivity.Companion.getStartIntent(baseFragment.getActivity(), fragmentClass, BaseDrawerPanelActivity.MODE.PANEL);
                // isKeyboard tracks which class was picked, so the extras helper always matches
                // the fragment that will read them.
                if(isKeyboard) {
                    PhoneReminderKeyboardFragment.addExtrasToBaseIntent(intent, noteId);
                } else {
                    PhoneReminderInfoFragment.addExtrasToBaseIntent(intent, noteId);
                }

                baseFragment.startActivityForResult(intent, PHONE_REMINDER_REQUEST_CODE);

            } else {

                Class fragmentClass;
                boolean isKeyboard = true;

                ReminderObj userModel = reminderObjDao.getUserModel(noteId);

                // On this path only a missing record selects the keyboard. A record with an empty
                // phone still opens the info screen.
                if(userModel == null) {
                    fragmentClass = PhoneReminderKeyboardFragment.class;
                } else {
                    fragmentClass = PhoneReminderInfoFragment.class;
                    isKeyboard = false;
                }

                Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), fragmentClass);
                if(isKeyboard) {
                    PhoneReminderKeyboardFragment.addExtrasToBaseIntent(intent, noteId);
                } else {
                    PhoneReminderInfoFragment.addExtrasToBaseIntent(intent, noteId);
                }

                baseFragment.startActivityForResult(intent, PHONE_REMINDER_REQUEST_CODE);
            }
        } catch (Exception e) {}
    }

    /**
     * Uses a dialog host when isSmartScreen is false and a one-panel host otherwise. Both get the
     * same note id extras and NOTE_INFO_CODE.
     */
    public static void openNoteInfo(BaseFragment baseFragment, String noteId) {
        try {
            Intent intent;

            if(!DeviceUtils.isSmartScreen(baseFragment.getContext())) {
                intent = OneDialogActivity.Companion.getStartIntent(baseFragment.getContext(),NoteInfoFragment.class, false);
                NoteInfoFragment.addExtrasToBaseIntent(intent, noteId);
                baseFragment.startActivityForResult(intent, NOTE_INFO_CODE);

            } else {

                intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), NoteInfoFragment.class, false);
                NoteInfoFragment.addExtrasToBaseIntent(intent, noteId);
                baseFragment.startActivityForResult(intent, NOTE_INFO_CODE);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Chooses between the dialog host and the one-panel host in the same way, each with true as
     * its flag.
     */
    public static void openCreateCryptKey(BaseFragment baseFragment) {
        try {
            if(!DeviceUtils.isSmartScreen(baseFragment.getContext())) {
                Intent intent = OneDialogActivity.Companion.getStartIntent(baseFragment.getContext(),CreateCryptKeyFragment.class, true);
                baseFragment.startActivityForResult(intent, CREATE_CRYPT_KEY_CODE);

            } else {

                Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), CreateCryptKeyFragment.class, true);
                baseFragment.startActivityForResult(intent, CREATE_CRYPT_KEY_CODE);
            }
        } catch (Exception e) {}
    }

    /**
     * Has the same host choice as openCreateCryptKey and reports its result under that method's
     * code.
     */
    public static void openCryptTip(BaseFragment baseFragment) {
        try {
            if (!DeviceUtils.isSmartScreen(baseFragment.getContext())) {
                Intent intent = OneDialogActivity.Companion.getStartIntent(baseFragment.getContext(), CryptTipFragment.class, true);
                baseFragment.startActivityForResult(intent, CREATE_CRYPT_KEY_CODE);
            } else {
                Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), CryptTipFragment.class, true);
                baseFragment.startActivityForResult(intent, CREATE_CRYPT_KEY_CODE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Delegates with a null external url.
     */
    public static void openNoteTimeReminder(boolean isBottomSheet, Fragment baseFragment, String noteId) {
        openNoteTimeReminder(isBottomSheet, baseFragment, noteId, null);
    }

    /**
     * Takes the standalone intent when isSmartScreen is true or no bottom sheet is asked for. For
     * example, isBottomSheet true on a device where isSmartScreen is false takes the drawer-panel
     * path; every other combination takes the standalone one.
     */
    public static void openNoteTimeReminder(boolean isBottomSheet, Fragment baseFragment, String noteId, String externalUrl) {
        try {
            Context context = baseFragment.getContext();
            if(DeviceUtils.isSmartScreen(context) || !isBottomSheet) {
                baseFragment.startActivityForResult(
                        TimeReminderFragment.getIntent(context, new ReminderOptions.Builder(externalUrl, noteId).build()),
                        TIME_REMINDER_REQUEST_CODE
                );
            } else {
                // The drawer intent and the options go to TimeReminderFragment.getIntent together,
                // and the intent it returns is the one started.
                Intent intent = DrawerPanelActivity.Companion.getStartIntent(context, TimeReminderFragment.class, BaseDrawerPanelActivity.MODE.PANEL);

                baseFragment.startActivityForResult(
                        TimeReminderFragment.getIntent(intent, new ReminderOptions.Builder(externalUrl, noteId).build()),
                        TIME_REMINDER_REQUEST_CODE
                );
            }
        } catch (Exception e) {}
    }

    /**
     * Opens the place reminder in a one-panel host built from the fragment's activity, with the
     * note id as an extra.
     */
    public static void openPlaceReminder(Fragment baseFragment, String noteId) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getActivity(), PlaceReminderFragment.class, true);
            PlaceReminderFragment.addExtrasToBaseIntent(intent, noteId);

            baseFragment.startActivityForResult(intent, PLACE_REMINDER_REQUEST_CODE);
        } catch (Exception e) {}
    }

    /**
     * Fragment overload: PurchaseActivity supplies the whole intent, and the result goes to the
     * fragment.
     */
    public static void openPurshase(BaseFragment baseFragment) {
    try {
        Intent intent = PurchaseActivity.Companion.getStartIntent(baseFragment.getContext());
        baseFragment.startActivityForResult(intent, PURCHASE_REQUEST_CODE);
    } catch (Exception e) {}

    }

    /**
     * Both branches build the same PurchaseActivity intent and code, so isSmartScreen does not
     * change the result here.
     */
    public static void openPurshase(Activity activity) {
        try {
            if(DeviceUtils.isSmartScreen(activity)) {
                Intent intent = PurchaseActivity.Companion.getStartIntent(activity);
                activity.startActivityForResult(intent, PURCHASE_REQUEST_CODE);
            } else {
                Intent intent = PurchaseActivity.Companion.getStartIntent(activity);
                activity.startActivityForResult(intent, PURCHASE_REQUEST_CODE);
            }
        } catch (Exception e) {}

    }

    /**
     * Delegates with a null external url.
     */
    public static void openChangeTags(Fragment baseFragment, String noteId) {
        openChangeTags(baseFragment, noteId, null);
    }

    /**
     * When isSmartScreen is true, ChangeTagsFragment builds the intent from the activity and the
     * options. Otherwise the drawer intent is handed to its getIntent with the options, and that
     * same drawer intent object is started.
     */
    public static void openChangeTags(Fragment baseFragment, String noteId, String externalUrl) {
        try {
            if (DeviceUtils.isSmartScreen(baseFragment.getContext())) {
                baseFragment.startActivityForResult(
                    ChangeTagsFragment.Companion.getIntent(
                        baseFragment.getActivity(), new ChangeTagsOptions.Builder(externalUrl, noteId).build()
                    ),
                    CHANGE_TAGS_REQUEST_CODE
                );
            } else {
                Intent intent = DrawerPanelActivity.Companion.getStartIntent(baseFragment.getContext(), ChangeTagsFragment.class, BaseDrawerPanelActivity.MODE.PANEL);
                ChangeTagsFragment.Companion.getIntent(intent, new ChangeTagsOptions.Builder(externalUrl, noteId).build());

                baseFragment.startActivityForResult(intent, CHANGE_TAGS_REQUEST_CODE);
            }
        } catch (Exception e) {}
    }

    /**
     * Uses a drawer host in PANEL mode when isSmartScreen is false and a one-panel host otherwise.
     * Both get the note id and isMyNote through AttachmentsFragment's helper.
     */
    public static void openAttachments(Fragment baseFragment, String noteId, boolean isMyNote) {
        try {
            if (!DeviceUtils.isSmartScreen(baseFragment.getContext())) {
                Intent intent = DrawerPanelActivity.Companion.getStartIntent(baseFragment.getContext(), AttachmentsFragment.class, BaseDrawerPanelActivity.MODE.PANEL);
                AttachmentsFragment.addExtrasToBaseIntent(intent, noteId, isMyNote);

                baseFragment.startActivityForResult(intent, ATTACHMENTS_REQUEST_CODE);
            } else {

                Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), AttachmentsFragment.class);
                AttachmentsFragment.addExtrasToBaseIntent(intent, noteId, isMyNote);

                baseFragment.startActivityForResult(intent, ATTACHMENTS_REQUEST_CODE);
            }
        } catch (Exception e) {}
    }

    public static void openTodos(BaseFragment baseFragment, String noteId) {
        try {
            openTodos(baseFragment, noteId, false);
        } catch (Exception e) {}
    }

    public static void openTodos(Fragment baseFragment, String noteId, boolean isMyNote) {
        openTodos(baseFragment, noteId, isMyNote, TODO_REQUEST_CODE);
    }

    /**
     * The dialog host gets three flags (true, false, false) and the one-panel host one flag. The
     * caller's request code is used either way.
     */
    public static void openTodos(Fragment baseFragment, String noteId, boolean isMyNote, int requestCode) {
        try {
            Intent intent;

            if(!DeviceUtils.isSmartScreen(baseFragment.getContext())) {
                intent = OneDialogActivity.Companion.getStartIntent(baseFragment.getContext(),TodoFragment.class, true, false, false);
                TodoFragment.addExtrasToBaseIntent(intent, noteId, isMyNote);
                baseFragment.startActivityForResult(intent, requestCode);
            } else {
                intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), TodoFragment.class, true);
                TodoFragment.addExtrasToBaseIntent(intent, noteId, isMyNote);
                baseFragment.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {}
    }

    /**
     * Takes a plain Context, so it uses startActivity with the widget flags and no result returns.
     * The widget id is the only extra.
     */
    public static void openQuickWidgetSettings(Context context, int appWidgetId) {
        try {
            Intent intent;
            if (!DeviceUtils.isSmartScreen(context)) {
                intent = OneDialogActivity.Companion.getStartIntent(context, QuickNoteWidgetSettingsFragment.class, true);
                QuickNoteWidgetSettingsFragment.addExtrasToBaseIntent(intent, appWidgetId);
                // The flags are applied after the extras. This is required because the start comes
                // from a Context that may not be an activity.
                addWidgetIntentFlags(intent);

                context.startActivity(intent);
            } else {
                intent = OnePanelActivity.Companion.getStartIntent(context, QuickNoteWidgetSettingsFragment.class, true);
                QuickNoteWidgetSettingsFragment.addExtrasToBaseIntent(intent, appWidgetId);
                addWidgetIntentFlags(intent);

                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each widget bridge launcher follows the same steps: build the intent from
     * WidgetsBridgeTransparentActivity, apply the widget flags, then start it.
     */
    public static void openWidgetBridgeForChangeTextSize(Context context, int appWidgetId) {
        try {
            Intent intent = WidgetsBridgeTransparentActivity.Companion.getStartIntentForChangeTextSize(context, appWidgetId);
            addWidgetIntentFlags(intent);

            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Also forwards the intent the widget received on update, so the bridge can read it together
     * with the widget id.
     */
    public static void openWidgetBridgeForChangeTransparency(Context context, Intent intentFromOnUpdate, int appWidgetId) {
        try {
            Intent intent = WidgetsBridgeTransparentActivity.Companion.getStartIntentForChangeTransparency(context, intentFromOnUpdate, appWidgetId);
            addWidgetIntentFlags(intent);

            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Bridge launch for a theme change, keyed by the widget id alone.
     */
    public static void openWidgetBridgeForChangeTheme(Context context, int appWidgetId) {
        try {
            Intent intent = WidgetsBridgeTransparentActivity.Companion.getStartIntentForChangeTheme(context, appWidgetId);
            addWidgetIntentFlags(intent);

            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Calls getStartIntentForChangeDefaultTab directly on the class rather than through its
     * Companion, unlike the other bridge launchers.
     */
    public static void openWidgetBridgeForChangeDefaultTab(Context context, int widgetId) {
        try {
            Intent intent = WidgetsBridgeTransparentActivity.getStartIntentForChangeDefaultTab(context, widgetId);
            addWidgetIntentFlags(intent);

            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Bridge launch that carries both the note id and the widget id for opening the note in the
     * editor.
     */
    public static void openWidgetBridgeForOpenInEditor(Context context, String noteId, int appWidgetId) {
        try {
            Intent intent = WidgetsBridgeTransparentActivity.Companion.getStartIntentForOpenInEditor(context, noteId, appWidgetId);
            addWidgetIntentFlags(intent);

            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Bridge launch that carries the note id and widget id for opening the note in preview.
     */
    public static void openWidgetBridgeForOpenInPreview(Context context, String noteId, int appWidgetId) {
        try {
            Intent intent = WidgetsBridgeTransparentActivity.Companion.getStartIntentForOpenInPreview(context, noteId, appWidgetId);
            addWidgetIntentFlags(intent);

            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Bridge launch for creating a note of the given NOTE_TYPE from the widget.
     */
    public static void openWidgetBridgeForCreateNote(Context context, int appWidgetId, WidgetsBridgeTransparentActivity.Companion.NOTE_TYPE noteType) {
        try {
            Intent intent = WidgetsBridgeTransparentActivity.Companion.getStartIntentForCreateNote(context, appWidgetId, noteType);
            addWidgetIntentFlags(intent);

            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Starts SplashActivity with its default-folder intent. Because of the widget flags, it starts
     * in a fresh task.
     */
    public static void openNimbusNotesListWithDefaultFolderFromWidget(Context context) {
        try {
            Intent intent = SplashActivity.getStartIntentWithDefaultFolder(context);
            addWidgetIntentFlags(intent);

            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Opens ProtectionFragment in a one-panel host from a widget, using the same flag method as
     * the other widget launchers.
     */
    public static void openPasscodeSettingsFromWidget(Context context) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(context, ProtectionFragment.class, true);
            OpenFragmentManager.addWidgetIntentFlags(intent);

            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Bridge launch for downloading a note, with the widget id and note id as its extras.
     */
    public static void openWidgetBridgeForDownloadNote(Context context, int appWidgetId, String noteId) {
        try {
            Intent intent = WidgetsBridgeTransparentActivity.Companion.getStartIntentForDownloadNote(context, appWidgetId, noteId);
            addWidgetIntentFlags(intent);

            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context such as a
     * widget, and CLEAR_TASK clears that task first. setFlags replaces the whole flag set, so the
     * intent ends up with exactly these two flags.
     */
    private static void addWidgetIntentFlags(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    public static void openTodos(NimbusActivity activity, String noteId, boolean isMyNote) {
        try {
            Intent intent;

            if(!DeviceUtils.isSmartScreen(activity)) {
                intent = OneDialogActivity.Companion.getStartIntent(activity,TodoFragment.class, true);
                TodoFragment.addExtrasToBaseIntent(intent, noteId, isMyNote);
                activity.startActivityForResult(intent, TODO_REQUEST_CODE);
            } else {
                intent = OnePanelActivity.Companion.getStartIntent(activity, TodoFragment.class, true);
                TodoFragment.addExtrasToBaseIntent(intent, noteId, isMyNote);
                activity.startActivityForResult(intent, TODO_REQUEST_CODE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * SearchActivity supplies the intent, and the result returns to the fragment under
     * SEARCH_REQUEST_CODE.
     */
    public static void openSearch(Fragment fragment) {
        try {
            fragment.startActivityForResult(SearchActivity.getStartIntent(fragment.getContext()), SEARCH_REQUEST_CODE);
        } catch (Exception e) {}
    }

    /**
     * The host choice follows isSmartScreen. Coordinates are attached only when a last location is
     * known, so a null location starts the search with no extras.
     */
    public static void openSearchPlace(BaseFragment baseFragment, Location lastKnownLocation) {
        try {
            Intent intent;

            if(!DeviceUtils.isSmartScreen(baseFragment.getContext())) {
                intent = OneDialogActivity.Companion.getStartIntent(baseFragment.getContext(),SearchPlaceFragment.class, true);

                if(lastKnownLocation != null) {
                    SearchPlaceFragment.addExtrasToBaseIntent(intent, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                }

                baseFragment.startActivityForResult(intent, SEARCH_PLACE_REQUEST_CODE);
            } else {
                intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), SearchPlaceFragment.class, true);

                if(lastKnownLocation != null) {
                    SearchPlaceFragment.addExtrasToBaseIntent(intent, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                }

                baseFragment.startActivityForResult(intent, SEARCH_PLACE_REQUEST_CODE);
            }
        } catch (Exception e) {}
    }

    /**
     * Uses a drawer host in PANEL mode when isSmartScreen is false and a one-panel host otherwise.
     * No extras are added in either case.
     */
    public static void openRefineFoldersSearch(BaseFragment baseFragment) {
        try {
            if(!DeviceUtils.isSmartScreen(baseFragment.getContext())) {
                baseFragment.startActivityForResult(DrawerPanelActivity.Companion.getStartIntent(baseFragment.getContext(), RefineFoldersSearchFragment.class, BaseDrawerPanelActivity.MODE.PANEL), REFINE_FOLDERS_REQUEST_CODE);

            } else {

                Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), RefineFoldersSearchFragment.class);
                baseFragment.startActivityForResult(intent, REFINE_FOLDERS_REQUEST_CODE);
            }
        } catch (Exception e) {}
    }

    /**
     * Has the same host choice as the folder refinement, here for tags, returned under
     * REFINE_TAGS_REQUEST_CODE.
     */
    public static void openRefineTagsSearch(BaseFragment baseFragment) {
        try {
            if(!DeviceUtils.isSmartScreen(baseFragment.getContext())) {
                baseFragment.startActivityForResult(DrawerPanelActivity.Companion.getStartIntent(baseFragment.getContext(), RefineTagsSearchFragment.class, BaseDrawerPanelActivity.MODE.PANEL), REFINE_TAGS_REQUEST_CODE);

            } else {

                Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), RefineTagsSearchFragment.class);
                baseFragment.startActivityForResult(intent, REFINE_TAGS_REQUEST_CODE);
            }
        } catch (Exception e) {}
    }

    /**
     * Starts the tutorial in the transparent host and returns under TUTORIAL_REQUEST_CODE.
     */
    public static void openTutorial(BaseActivity activity) {
        try {
            Intent intent = TutorialTransparentActivity.Companion.getStartIntent(activity, TutorialFragment.class);
            activity.startActivityForResult(intent, TUTORIAL_REQUEST_CODE);
            // Called right after the start call, so the fade pair applies to this transition
            // instead of the default animation.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (Exception e) {
        }
    }

    /**
     * Always uses the one-panel host, whatever isSmartScreen returns. The note id and action go
     * through AudioRecorderFragment's helper.
     */
    public static void openAudioRecorderStandalone(Fragment baseFragment, String noteId, AudioRecorderView.ACTION action) {
        try {
            Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), AudioRecorderFragment.class, true);
            AudioRecorderFragment.addExtrasToBaseIntent(intent, noteId, action);

            baseFragment.startActivityForResult(intent, AUDIO_REQUEST_CODE);
        } catch (Exception e) {}
    }

    /**
     * Uses the drawer host when isSmartScreen is false and otherwise the same one-panel intent as
     * the standalone variant.
     */
    public static void openAudioRecorder(Fragment baseFragment, String noteId, AudioRecorderView.ACTION action) {
        try {
            if(!DeviceUtils.isSmartScreen(baseFragment.getContext())) {
                Intent intent = DrawerPanelActivity.Companion.getStartIntent(baseFragment.getContext(), AudioRecorderFragment.class, BaseDrawerPanelActivity.MODE.PANEL);
                AudioRecorderFragment.addExtrasToBaseIntent(intent, noteId, action);

                baseFragment.startActivityForResult(intent, AUDIO_REQUEST_CODE);
            } else {

                Intent intent = OnePanelActivity.Companion.getStartIntent(baseFragment.getContext(), AudioRecorderFragment.class, true);
                AudioRecorderFragment.addExtrasToBaseIntent(intent, noteId, action);

                baseFragment.startActivityForResult(intent, AUDIO_REQUEST_CODE);
            }
        } catch (Exception e) {}
    }

    /**
     * Activity overload: the caller picks the request code, and isMyNote is passed through the
     * four-value extras helper.
     */
    public static void openAudioRecorder(Activity activity, String noteId, AudioRecorderView.ACTION action, int requestCode, boolean isMyNote) {
        try {
            if(!DeviceUtils.isSmartScreen(activity)) {
                Intent intent = DrawerPanelActivity.Companion.getStartIntent(activity, AudioRecorderFragment.class, BaseDrawerPanelActivity.MODE.PANEL);
                AudioRecorderFragment.addExtrasToBaseIntent(intent, noteId, action, isMyNote);

                activity.startActivityForResult(intent, requestCode);
            } else {

                Intent intent = OnePanelActivity.Companion.getStartIntent(activity, AudioRecorderFragment.class, true);
                AudioRecorderFragment.addExtrasToBaseIntent(intent, noteId, action, isMyNote);

                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {}
    }

    /**
     * Simple method to handle the link click inside of the text and open it either in the
     * browser, in the dialer or as mail event
     *
     * @param baseFragment The fragment where the action is done originally
     * @param target       the link to the directed
     */
    public static void openUrlInWebBrowser(BaseFragment baseFragment, String target) {
        try {
            // A null target or any other scheme opens nothing.
            if (target != null) {
                // Prefixes are matched case-sensitively. For example, tel:123 opens the dialer
                // through ACTION_DIAL, while TEL:123 matches no branch and is ignored.
                if (target.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(target));
                    baseFragment.startActivity(intent);
                } else if (target.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(target));
                    baseFragment.startActivity(intent);
                } else if (target.startsWith("http://") || target.startsWith("https://")) {
                    // When the service check finds no handler, the link opens with a plain
                    // ACTION_VIEW intent instead.
                    if (isChromeCustomTabsSupported(baseFragment.getContext())) {
                        openUrl(baseFragment.getActivity(), target);
                    } else {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                        baseFragment.startActivity(browserIntent);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The intent action that Custom Tabs services declare. It is used only to ask the package
     * manager whether such a service exists.
     */
    private static final String SERVICE_ACTION = "android.support.customtabs.action.CustomTabsService";
    /**
     * Limits the service query to this single package, so other browsers offering the service do
     * not count.
     */
    private static final String CHROME_PACKAGE = "com.android.chrome";

    /**
     * Queries services matching the action within CHROME_PACKAGE with no flags. It returns true
     * when at least one matches; for example, if the package is absent, the list is empty and the
     * result is false.
     */
    public static boolean isChromeCustomTabsSupported(final Context context) {
        Intent serviceIntent = new Intent(SERVICE_ACTION);
        serviceIntent.setPackage(CHROME_PACKAGE);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(serviceIntent, 0);

        return (resolveInfos != null && !resolveInfos.isEmpty());
    }

    /**
     * Has no try block, so a failure here propagates. openUrlInWebBrowser calls it inside its own
     * catch.
     */
    public static void openUrl(Activity activity, String target) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The toolbar colour is read from R.color.primary, so the tab matches the app's primary
        // colour resource.
        builder.setToolbarColor(activity.getResources().getColor(R.color.primary));

        CustomTabsIntent customTabsIntent = builder.build();
        // launchUrl starts the tab from the given activity with the parsed target.
        customTabsIntent.launchUrl(activity, Uri.parse(target));
    }
}
