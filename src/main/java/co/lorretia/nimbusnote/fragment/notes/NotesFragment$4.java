package co.lorretia.nimbusnote.fragment.notes;

import co.lorretia.note.utils.HidingRecyclerViewScrollListener;

/**
 * Maps scroll-driven hide and show events for the toolbar, tabs, FAB and scroll-to-top button onto
 * the fragment.
 */
class NotesFragment$4 extends HidingRecyclerViewScrollListener {
   final NotesFragment this$0;

   NotesFragment$4(NotesFragment fragment, boolean isTablet) {
      super(isTablet);
      this.this$0 = fragment;
   }

   public void onHideToolbarContainer() {
      // Each change is posted to recyclerView instead of running inline, so it runs after the
      // current scroll callback. recyclerView must be non-null whenever these events fire.
      this.this$0.recyclerView.post(() -> {
         this.this$0.onHideToolbar();
         this.this$0.onHideTabs();
      });
   }

   public void onShowToolbarContainer() {
      this.this$0.recyclerView.post(() -> {
         this.this$0.onShowToolbar();
         this.this$0.onShowTabs();
      });
   }

   public void onHideFabButton() {
      this.this$0.recyclerView.post(() -> {
         this.this$0.onHideFab();
      });
   }

   public void onShowFabButton() {
      this.this$0.recyclerView.post(() -> {
         this.this$0.onShowFab();
      });
   }

   public void onHideScrollToTopButton() {
      this.this$0.recyclerView.post(() -> {
         this.this$0.onHideScrollToTop();
      });
   }

   public void onShowScrollToTopButton() {
      this.this$0.recyclerView.post(() -> {
         this.this$0.onShowScrollTop();
      });
   }
}
