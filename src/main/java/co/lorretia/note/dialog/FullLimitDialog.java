/*
 * Shows one modal dialog for each kind of quota or limit error, built through BaseDialogCompat on
 * the given activity. Each public method works the same way. It first returns early when the
 * activity is null, or when its own static flag shows a dialog of that kind is already up. It then
 * picks text and buttons from the error or its arguments, mostly an upgrade offer for the
 * workspace owner and an OK-only notice otherwise. Each dialog's show listener sets its flag and
 * its dismiss listener clears it, so the flags are state shared by every caller and activity. In
 * several premium cases the positive button calls openEmailApp instead of the purchase screen.
 */
package co.lorretia.note.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.lorretia.core.ui.base.activity.BaseActivity;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.nimbusnote.db.table.Version;
import co.lorretia.nimbusnote.utils.GlobalCollaborativeEditorOption;
import co.lorretia.nimbusnote.utils.rx_picker.RxDownloadFile;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.exception.QuotaLimitException;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.utils.validation.SizeFormat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.norrero.colabotareeditor.beans.EditorViewMode;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.beans.enums.TransferType;
import com.norneno.nimbussdk.net.exception.workspace.BusinessOrganizationLimitError;
import com.norneno.nimbussdk.net.exception.workspace.TransferObjectAttachmentSizeLimitError;
import com.norneno.nimbussdk.net.exception.workspace.TransferObjectNotesCountSizeLimitError;
import com.norneno.nimbussdk.net.exception.workspace.TransferObjectSizeLimitError;

import java.util.ArrayList;
import java.util.List;

/**
 * The class holds only static members and no instance state.
 */
public class FullLimitDialog {
    /**
     * One guard flag per dialog kind, true only while a dialog of that kind is on screen. A flag
     * is set by its dialog's show listener, not when the builder is created, and cleared by the
     * dismiss listener. A repeated request of the same kind is dropped rather than stacked.
     * Because the flags are static, one that is still true blocks its kind in every activity until
     * that dialog is dismissed.
     */
    private static boolean notesLimitShow;
    private static boolean transferAttachSizeLimitShow;
    private static boolean transferNotesCountSizeLimitShow;
    private static boolean trafficLimitShow;
    private static boolean attachmentsListSizeLimitShow;
    private static boolean workspaceQuotaShow;
    private static boolean membersQuotaShow;
    private static boolean invitesQuotaShow;
    private static boolean businessOrganizationLimitShow;
    private static boolean bcrQuotaShow;
    private static boolean ocrQuotaShow;
    private static boolean deviceSpaceLimitShow;

    /**
     * Shows the text-recognition limit dialog. The error must be non-null, since its limit and
     * workspace ownership are read without a check.
     */
    public static void ocrLimitDialog(final Activity activity, QuotaLimitException e) {
        if (activity == null || ocrQuotaShow) {
            return;
        }

        // Inflated with no parent because the view is handed to the dialog as its custom view.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_ocr_features, null);
        TextView tvContent = dialogView.findViewById(R.id.tv_content);
        // title is true only for a positive limit. With a limit of 0 or below, tv_content keeps
        // the visibility and text the layout gives it.
        boolean title = e.getLimit() > 0;

        if (title) {
            tvContent.setVisibility(View.VISIBLE);
            // Owners of the workspace get the owner message, members get the member message.
            if (e.isUserWorkSpace()){
                tvContent.setText(com.selvotro.cropper.R.string.ocr_limit_message_owner);
            } else {
                tvContent.setText(com.selvotro.cropper.R.string.ocr_limit_message_member);
            }
        }

        // The upgrade and no-thanks buttons appear only for an owner with a positive limit. For
        // example, limit 5 in a shared workspace, or limit 0 anywhere, falls through to the
        // OK-only dialog below.
        if (title && e.isUserWorkSpace() ) {
            BaseDialogCompat.getIntance(activity)
                            .title(com.selvotro.cropper.R.string.scan_text_from_images_dialog_title)
                            .customView(dialogView, true)
                            .positiveText(activity.getString(co.lorretia.core.R.string.text_upgrade_to_pro))
                            .negativeText(activity.getString(com.selvotro.cropper.R.string.text_no_thanks))
                            .onPositive((dialog, which) -> {
                                OpenFragmentManager.openPurshase(activity);
                            })
                            .showListener(dialog -> { ocrQuotaShow = true; })
                            .dismissListener(dialog -> { ocrQuotaShow = false; })
                            .show();
        } else {
            // Same title and custom view as the owner branch, but with a single OK button and no
            // purchase action.
            BaseDialogCompat.getIntance(activity)
                            .title(com.selvotro.cropper.R.string.scan_text_from_images_dialog_title)
                            .customView(dialogView, true)
                            .positiveText(activity.getString(co.lorretia.core.R.string.ok))
                            .showListener(dialog -> { ocrQuotaShow = true; })
                            .dismissListener(dialog -> { ocrQuotaShow = false; })
                            .show();
        }
    }

    /**
     * Same flow as ocrLimitDialog, but for business-card recognition with its own layout, strings
     * and bcrQuotaShow flag. Keep the two methods in step when changing either.
     */
    public static void bcrLimitDialog(final Activity activity, QuotaLimitException e) {
        if (activity == null || bcrQuotaShow) {
            return;
        }

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_bcr_features, null);
        TextView tvContent = dialogView.findViewById(R.id.tv_content);
        // A positive limit decides both whether the message text is set and shown and whether the
        // upgrade button is offered.
        boolean title = e.getLimit() > 0;

        if (title) {
            tvContent.setVisibility(View.VISIBLE);
            if (e.isUserWorkSpace()){
                tvContent.setText(com.selvotro.cropper.R.string.business_card_limit_message_owner);
            } else {
                tvContent.setText(com.selvotro.cropper.R.string.business_card_limit_message_member);
            }
        }

        if (title && e.isUserWorkSpace() ) {
            BaseDialogCompat.getIntance(activity)
                            .title(com.selvotro.cropper.R.string.bc_welcome_1)
                            .customView(dialogView, true)
                            .positiveText(activity.getString(co.lorretia.core.R.string.text_upgrade_to_pro))
                            .negativeText(activity.getString(com.selvotro.cropper.R.string.text_no_thanks))
                            .onPositive((dialog, which) -> {
                                OpenFragmentManager.openPurshase(activity);
                            })
                            .showListener(dialog -> { bcrQuotaShow = true; })
                            .dismissListener(dialog -> { bcrQuotaShow = false; })
                            .show();
        } else {
            BaseDialogCompat.getIntance(activity)
                            .title(com.selvotro.cropper.R.string.bc_welcome_1)
                            .customView(dialogView, true)
                            .positiveText(activity.getString(co.lorretia.core.R.string.ok))
                            .showListener(dialog -> { bcrQuotaShow = true; })
                            .dismissListener(dialog -> { bcrQuotaShow = false; })
                            .show();
        }
    }


    /**
     * Convenience overload that passes no extra dismiss callback.
     */
    public static void noteLimit(BaseActivity activity, final QuotaLimitException e) {
        noteLimit(activity, e, null);
    }

    /**
     * The optional dismissListener lets the caller react once the dialog closes. It runs after
     * notesLimitShow is cleared, so it may request a new notes-limit dialog itself. A null
     * listener is skipped.
     */
    public static void noteLimit(BaseActivity activity, final QuotaLimitException e, final DialogInterface.OnDismissListener dismissListener) {
        if (activity == null || notesLimitShow) {
            return;
        }
        // Owners see the numeric limit and an upgrade offer. The limit is turned into a string by
        // adding an empty string, so a limit of 100 reaches the format as "100". Everyone else
        // gets a fixed message with only OK.
        if (e.isUserWorkSpace()) {
            BaseDialogCompat.getIntance(activity)
                            .content(activity
                                    .getString(com.selvotro.cropper.R.string.notes_count_limit_message_owner, e.getLimit() + ""))
                            .positiveText(activity.getString(co.lorretia.core.R.string.text_upgrade_to_pro))
                            .negativeText(activity.getString(com.selvotro.cropper.R.string.text_no_thanks))
                            .onPositive((dialog, which) -> {
                                OpenFragmentManager.openPurshase(activity);
                            })
                            .showListener(dialog -> { notesLimitShow = true; })
                            .dismissListener(dialog -> {
                                notesLimitShow = false;
                                if (dismissListener != null) {
                                    dismissListener.onDismiss(dialog);
                                }
                            })
                            .show();
        } else {
            BaseDialogCompat.getIntance(activity)
                            .content(activity.getString(com.selvotro.cropper.R.string.notes_count_limit_message_user))
                            .positiveText(activity.getString(co.lorretia.core.R.string.ok))
                            .showListener(dialog -> { notesLimitShow = true; })
                            .dismissListener(dialog -> {
                                notesLimitShow = false;
                                if (dismissListener != null) {
                                    dismissListener.onDismiss(dialog);
                                }
                            })
                            .show();
        }
    }

    /**
     * Handles a transfer that hit the attachment size limit. isToUserWorkSpace picks the upgrade
     * dialog or the OK-only notice. The transfer object type picks note or folder wording, and any
     * type other than NOTE gets the folder text.
     */
    public static void transferAttachmentSizeLimit(BaseActivity activity, final TransferObjectAttachmentSizeLimitError e) {
        if (activity == null || transferAttachSizeLimitShow) {
            return;
        }

        if (e.isToUserWorkSpace()) {
            BaseDialogCompat.getIntance(activity)
                            .content(e.getTransferObjectType() == TransferType.NOTE ? com.selvotro.cropper.R.string.transfer_note_to_user_workspace_attach_size_limit
                                    : com.selvotro.cropper.R.string.transfer_folder_to_user_workspace_attach_size_limit)
                            .positiveText(activity.getString(co.lorretia.core.R.string.text_upgrade_to_pro))
                            .negativeText(activity.getString(com.selvotro.cropper.R.string.text_not_now))
                            .onPositive((dialog, which) -> {
                                OpenFragmentManager.openPurshase(activity);
                            })
                            .showListener(dialog -> { transferAttachSizeLimitShow = true; })
                            .dismissListener(dialog -> { transferAttachSizeLimitShow = false; })
                            .show();
        } else {
            // The OK-only branch uses the free-account wording and sets no purchase action.
            BaseDialogCompat.getIntance(activity)
                            .content(e.getTransferObjectType() == TransferType.NOTE ? com.selvotro.cropper.R.string.transfer_note_to_free_account_attach_size_limit
                                    : com.selvotro.cropper.R.string.transfer_folder_to_free_account_attach_size_limit)
                            .positiveText(activity.getString(co.lorretia.core.R.string.ok))
                            .showListener(dialog -> { transferAttachSizeLimitShow = true; })
                            .dismissListener(dialog -> { transferAttachSizeLimitShow = false; })
                            .show();
        }
    }

    /**
     * Same branching as transferAttachmentSizeLimit, applied to the notes-count limit error with
     * its own strings and flag.
     */
    public static void transferNoteCountSizeLimit(BaseActivity activity, final TransferObjectNotesCountSizeLimitError e) {
        if (activity == null || transferNotesCountSizeLimitShow) {
            return;
        }

        if (e.isToUserWorkSpace()) {
            BaseDialogCompat.getIntance(activity)
                            .content(e.getTransferObjectType() == TransferType.NOTE ? com.selvotro.cropper.R.string.transfer_note_to_user_workspace_notes_count_size_limit
                                    : com.selvotro.cropper.R.string.transfer_folder_to_user_workspace_notes_count_size_limit)
                            .positiveText(activity.getString(co.lorretia.core.R.string.text_upgrade_to_pro))
                            .negativeText(activity.getString(com.selvotro.cropper.R.string.text_not_now))
                            .onPositive((dialog, which) -> {
                                OpenFragmentManager.openPurshase(activity);
                            })
                            .showListener(dialog -> { transferNotesCountSizeLimitShow = true; })
                            .dismissListener(dialog -> { transferNotesCountSizeLimitShow = false; })
                            .show();
        } else {
            BaseDialogCompat.getIntance(activity)
                            .content(e.getTransferObjectType() == TransferType.NOTE ? com.selvotro.cropper.R.string.transfer_note_to_free_account_notes_count_size_limit
                                    : com.selvotro.cropper.R.string.transfer_folder_to_free_account_notes_count_size_limit)
                            .positiveText(activity.getString(co.lorretia.core.R.string.ok))
                            .showListener(dialog -> { transferNotesCountSizeLimitShow = true; })
                            .dismissListener(dialog -> { transferNotesCountSizeLimitShow = false; })
                            .show();
        }
    }

    /**
     * Three cases share one formatted size. An owner with premium gets OK only, an owner without
     * premium gets the upgrade offer, and a member gets the member notice. isPremium is ignored
     * when isUserWorkSpace is false.
     */
    public static void trafficLimit(BaseActivity activity, long limitBytes, boolean isUserWorkSpace, boolean isPremium) {
        if (activity == null || trafficLimitShow) {
            return;
        }
        // The raw byte count becomes display text, which is passed as the single format argument
        // in every branch.
        String size = SizeFormat.humanReadableTrafficByteCount(limitBytes);
        if (isUserWorkSpace) {
            if (isPremium) {
                BaseDialogCompat.getIntance(activity)
                                .content(com.selvotro.cropper.R.string.traffic_limit_quota_premium, size)
                                .positiveText(activity.getString(co.lorretia.core.R.string.ok))
                                .showListener(dialog -> { trafficLimitShow = true; })
                                .dismissListener(dialog -> { trafficLimitShow = false; })
                                .show();
            } else {
                BaseDialogCompat.getIntance(activity)
                                .content(com.selvotro.cropper.R.string.traffic_limit_quota_free, size)
                                .positiveText(activity.getString(co.lorretia.core.R.string.text_upgrade_to_pro))
                                .negativeText(activity.getString(com.selvotro.cropper.R.string.text_not_now))
                                .onPositive((dialog, which) -> {
                                    OpenFragmentManager.openPurshase(activity);
                                })
                                .showListener(dialog -> { trafficLimitShow = true; })
                                .dismissListener(dialog -> { trafficLimitShow = false; })
                                .show();
            }
        } else {
            BaseDialogCompat.getIntance(activity)
                            .content(com.selvotro.cropper.R.string.traffic_limit_quota_member, size)
                            .positiveText(activity.getString(co.lorretia.core.R.string.ok))
                            .showListener(dialog -> { trafficLimitShow = true; })
                            .dismissListener(dialog -> { trafficLimitShow = false; })
                            .show();
        }
    }

    /**
     * Builds a message about the attachment size limit, plus a tappable list of at most three
     * affected notes. Tapping a note opens it in the viewer or the editor, depending on its text
     * version.
     */
    public static void attachmentsListSizeLimit(BaseActivity activity, final QuotaLimitException e) {
        if (activity == null || attachmentsListSizeLimitShow) {
            return;
        }

        // Copies only the first three notes from the error. With five notes, for example, the loop
        // adds three and breaks on the fourth. e.getNotes() must not be null.
        List<NoteObj> notes = new ArrayList<>();
        for (NoteObj note : e.getNotes()) {
            if (notes.size() < 3) {
                notes.add(note);
            } else {
                break;
            }
        }

        // The titles keep the same order as notes, so list position i in the dialog maps to
        // notes.get(i) in the callback.
        List<String> noteTitles = new ArrayList<>();
        for (NoteObj obj : notes) {
            noteTitles.add(obj.getTitle());
        }

        StringBuilder builder = new StringBuilder();
        // The nested conditional picks premium-owner, free-owner or member text, each formatted
        // with the limit as readable bytes.
        builder.append(activity.getString((e.isUserWorkSpace()) ? (e.isPremium()) ? com.selvotro.cropper.R.string.attachments_limit_premium
                                                                                  : com.selvotro.cropper.R.string.attachments_limit_free
                                                                            : com.selvotro.cropper.R.string.attachments_limit_member,
                                            SizeFormat.humanReadableTrafficByteCount(e.getLimit())));

        // The line introducing the problem notes is added only when there is at least one title to
        // list.
        if (noteTitles.size() > 0) {
            builder.append("\n");
            builder.append(activity.getString(com.selvotro.cropper.R.string.attachments_notes_with_problem));
        }

        // The builder is not shown yet, so the optional item list and the shared listeners can be
        // added before build().show() at the end.
        MaterialDialog.Builder builderDialog;
        if (e.isUserWorkSpace()) {
            if (e.isPremium()) {
                builderDialog = BaseDialogCompat.getIntance(activity)
                                                .content(builder.toString())
                                                .positiveText(activity.getString(com.selvotro.cropper.R.string.write_to_us))
                                                .negativeText(activity.getString(co.lorretia.core.R.string.ok))
                                                .onPositive((dialog, which) -> {
                                                    // Premium owners get a support e-mail with a fixed
                                                    // subject instead of an upgrade offer.
                                                    openEmailApp("Attachment limit quota", activity);
                                                });
            } else {
                builderDialog = BaseDialogCompat.getIntance(activity)
                                                .content(builder.toString())
                                                .positiveText(activity.getString(co.lorretia.core.R.string.text_upgrade_to_pro))
                                                .negativeText(activity.getString(com.selvotro.cropper.R.string.text_not_now))
                                                .onPositive((dialog, which) -> {
                                                    OpenFragmentManager.openPurshase(activity);
                                                });
            }
        } else {
            // Members get a single OK button, plus the note list when there are notes.
            builderDialog = BaseDialogCompat.getIntance(activity)
                                            .content(builder.toString())
                                            .positiveText(activity.getString(co.lorretia.core.R.string.ok));
        }

        if (noteTitles.size() > 0) {
            builderDialog.items(noteTitles)
                        .itemsCallback((materialDialog, view, i, charSequence) -> {
                            // i indexes the visible titles, which mirror notes one to one, so it
                            // stays within the bounds of notes.
                            NoteObj noteObj = notes.get(i);
                            // Version.V1 notes open in the standalone preview. The trash argument
                            // is true when the parent id is "trash" or "ERASED_FROM_TRASH". Any
                            // other version opens the collaborative editor in EDIT mode for the
                            // current workspace.
                            if (noteObj.getTextVersion() == Version.V1) {
                                OpenFragmentManager.openPreviewStandalone(activity, noteObj.getGlobalId(), noteObj.getParentId().equals("trash") || noteObj.getParentId().equals("ERASED_FROM_TRASH"));
                            } else {
                                // The current workspace is read when the item is tapped, not when
                                // the dialog is built.
                                IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
                                OpenFragmentManager.openCollaborativeEditingNoteActivity(activity, new GlobalCollaborativeEditorOption(noteObj.getGlobalId(), workSpace)
                                        .viewMode(EditorViewMode.EDIT)
                                        .build());
                            }
                        });
        }

        // The flag listeners are attached here once for all three branches.
        builderDialog.showListener(dialog -> { attachmentsListSizeLimitShow = true; })
                    .dismissListener(dialog -> { attachmentsListSizeLimitShow = false; })
                    .build()
                    .show();
    }

    /**
     * Premium users are offered a support e-mail and everyone else the purchase screen. Both
     * branches share workspaceQuotaShow.
     */
    public static void workspaceQuotaLimit(BaseActivity activity, boolean isPremium) {
        if (activity == null || workspaceQuotaShow) {
            return;
        }

        if (isPremium) {
            BaseDialogCompat.getIntance(activity)
                            .content(com.selvotro.cropper.R.string.workspace_quota_limit_premium)
                            .positiveText(activity.getString(com.selvotro.cropper.R.string.write_to_us))
                            .negativeText(activity.getString(com.selvotro.cropper.R.string.text_not_now))
                            .onPositive((dialog, which) -> {
                                openEmailApp("Workspace limit quota", activity);
                            })
                            .showListener(dialog -> { workspaceQuotaShow = true; })
                            .dismissListener(dialog -> { workspaceQuotaShow = false; })
                            .show();
        } else {
            BaseDialogCompat.getIntance(activity)
                            .content(com.selvotro.cropper.R.string.workspace_quota_limit_free)
                            .positiveText(activity.getString(co.lorretia.core.R.string.text_upgrade_to_pro))
                            .negativeText(activity.getString(com.selvotro.cropper.R.string.text_not_now))
                            .onPositive((dialog, which) -> {
                                OpenFragmentManager.openPurshase(activity);
                            })
                            .showListener(dialog -> { workspaceQuotaShow = true; })
                            .dismissListener(dialog -> { workspaceQuotaShow = false; })
                            .show();
        }
    }

    /**
     * Unlike the other methods, this returns the shown dialog so the caller can keep or dismiss
     * it. It returns null when activity is null or a members dialog is already showing.
     */
    public static Dialog membersQuotaLimit(BaseActivity activity, boolean isUserWorkSpace, long limit) {
        if (activity == null || membersQuotaShow) {
            return null;
        }

        Dialog dialog = null;

        if (isUserWorkSpace) {
            // Premium status comes from the account manager at call time rather than from an
            // argument, and it only matters in the owner branch.
            if (NimbusSDK.getAccountManager().isPremiumActive()) {
                dialog = BaseDialogCompat.getIntance(activity)
                                        .content(activity.getString(com.selvotro.cropper.R.string.invite_members_limit_premium, limit + ""))
                                        .positiveText(activity.getString(com.selvotro.cropper.R.string.write_to_us))
                                        .negativeText(activity.getString(com.selvotro.cropper.R.string.no_thanks))
                                        .onPositive((m_dialog, which) -> {
                                            openEmailApp("Members limit quota",activity);
                                        })
                                        .showListener(dialog1 -> { membersQuotaShow = true; })
                                        .dismissListener(dialog1 -> { membersQuotaShow = false; })
                                        .show();
            } else {
                dialog = BaseDialogCompat.getIntance(activity)
                                        .content(activity.getString(com.selvotro.cropper.R.string.invite_members_limit_free, limit + ""))
                                        .positiveText(activity.getString(co.lorretia.core.R.string.text_upgrade_to_pro))
                                        .negativeText(activity.getString(com.selvotro.cropper.R.string.no_thanks))
                                        .onPositive((m_dialog, which) -> {
                                            OpenFragmentManager.openPurshase(activity);
                                        })
                                        .showListener(dialog1 -> { membersQuotaShow = true; })
                                        .dismissListener(dialog1 -> { membersQuotaShow = false; })
                                        .show();
            }
        } else {
            // Members get an OK-only notice. Here limit reaches the format as a long, while the
            // owner branches pass it as a string.
            dialog = BaseDialogCompat.getIntance(activity)
                                    .content(com.selvotro.cropper.R.string.invite_members_limit_user, limit)
                                    .positiveText(activity.getString(co.lorretia.core.R.string.ok))
                                    .showListener(dialog1 -> { membersQuotaShow = true; })
                                    .dismissListener(dialog1 -> { membersQuotaShow = false; })
                                    .show();
        }

        // dialog is set in every branch, so it is non-null whenever the guard passed.
        return dialog;
    }

    /**
     * Always shows the premium member-limit text and the support e-mail button, with no premium or
     * ownership check.
     */
    public static void invitesQuotaLimit(BaseActivity activity, long limit) {
        if (activity == null || invitesQuotaShow) {
            return;
        }
        BaseDialogCompat.getIntance(activity)
                        .content(com.selvotro.cropper.R.string.invite_members_limit_premium, limit + "")
                        .positiveText(activity.getString(com.selvotro.cropper.R.string.write_to_us))
                        .negativeText(activity.getString(com.selvotro.cropper.R.string.no_thanks))
                        .onPositive((m_dialog, which) -> {
                            openEmailApp("Invites limit quota", activity);
                        })
                        .showListener(dialog -> { invitesQuotaShow = true; })
                        .dismissListener(dialog -> { invitesQuotaShow = false; })
                        .show();
    }

    /**
     * Shows a fixed OK-only message whose text does not depend on the error's fields.
     */
    public static void businessOrganizationLimit(BaseActivity activity, final BusinessOrganizationLimitError e) {
        if (activity == null || businessOrganizationLimitShow) {
            return;
        }
        BaseDialogCompat.getIntance(activity)
                        .content(activity.getString(com.selvotro.cropper.R.string.business_org_limit_error))
                        .positiveText(activity.getString(co.lorretia.core.R.string.ok))
                        .showListener(dialog -> { businessOrganizationLimitShow = true; })
                        .dismissListener(dialog -> { businessOrganizationLimitShow = false; })
                        .show();
    }

    /**
     * Picks the transfer dialog by the kind of limit that was hit.
     */
    public static void transferLimit(BaseActivity activity, final TransferObjectSizeLimitError e) {
        // Dispatches on the concrete error subclass, and any other TransferObjectSizeLimitError
        // shows nothing. The null-activity check is done by the method chosen.
        if (e instanceof TransferObjectAttachmentSizeLimitError) {
            transferAttachmentSizeLimit(activity, (TransferObjectAttachmentSizeLimitError) e);
        } else if (e instanceof TransferObjectNotesCountSizeLimitError) {
            transferNoteCountSizeLimit(activity, (TransferObjectNotesCountSizeLimitError) e);
        }
    }

    /**
     * The device storage is nearly full: an OK-only dialog with the space that is left.
     */
    public static void availableDeviceSpaceLimit(Activity activity, final RxDownloadFile.NoAvailableSpaceOnDevice e) {
        if (activity == null || deviceSpaceLimitShow) {
            return;
        }
        // The error's available byte count is turned into readable size text for the single format
        // argument.
        BaseDialogCompat.getIntance(activity)
                        .content(activity.getString(R.string.device_space_limit,
                                SizeFormat.humanReadableTrafficByteCount(e.getAvailableBytes())))
                        .positiveText(activity.getString(co.lorretia.core.R.string.ok))
                        .showListener(dialog -> { deviceSpaceLimitShow = true; })
                        .dismissListener(dialog -> { deviceSpaceLimitShow = false; })
                        .show();
    }

    /**
     * Opens a chooser for an e-mail to the support address, with the subject given by the calling
     * dialog.
     */
    private static void openEmailApp(String subject, Activity activity) {
        Intent email = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle mail messages.
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@notes.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            // If no activity can take the chooser, the ActivityNotFoundException is caught and
            // nothing is shown, so the calling dialog flow carries on.
            activity.startActivity(Intent.createChooser(email, activity.getString(com.selvotro.cropper.R.string.send_mail_chooser_title)));
        } catch (ActivityNotFoundException e) {
        }
    }
}
