/*
 * Passes scroll-driven visibility events from the list to the owning fragment: each hide or show
 * callback for the toolbar container, the add button or the scroll-to-top button is forwarded to
 * the matching fragment methods, with toolbar and tabs always moving together.
 */
package co.lorretia.nimbusnote.fragment.notes;

import co.lorretia.note.utils.HidingRecyclerViewScrollListener;

class NotesFragment$4 extends HidingRecyclerViewScrollListener {
   final NotesFragment fragment;

   NotesFragment$4(NotesFragment fragment, boolean isTablet) {
      super(isTablet);
      this.fragment = fragment;
   }

   public void onHideToolbarContainer() {
      // Work is posted to the list view's queue, so it runs after the current scroll callback
      // returns, not inside it.
      this.fragment.recyclerView.post(() -> {
         this.fragment.onHideToolbar();
         this.fragment.onHideTabs();
      });
   }

   public void onShowToolbarContainer() {
      this.fragment.recyclerView.post(() -> {
         this.fragment.onShowToolbar();
         this.fragment.onShowTabs();
      });
   }

   public void onHideFabButton() {
      this.fragment.recyclerView.post(() -> {
         this.fragment.onHideFab();
      });
   }

   public void onShowFabButton() {
      this.fragment.recyclerView.post(() -> {
         this.fragment.onShowFab();
      });
   }

   public void onHideScrollToTopButton() {
      this.fragment.recyclerView.post(() -> {
         this.fragment.onHideScrollToTop();
      });
   }

   public void onShowScrollToTopButton() {
      this.fragment.recyclerView.post(() -> {
         this.fragment.onShowScrollTop();
      });
   }
}
