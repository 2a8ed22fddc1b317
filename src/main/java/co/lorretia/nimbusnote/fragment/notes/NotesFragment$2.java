/*
 * Handles tab switches in the notes list: it marks the change on the owning fragment, sets the tab
 * mode, swaps in a fresh adapter and layout manager when the list exists, reloads through the
 * presenter, then re-shows the toolbar and tags.
 */
package co.lorretia.nimbusnote.fragment.notes;

import com.google.android.material.tabs.TabLayout;

import co.lorretia.core.utils.HandlerUtils;

class NotesFragment$2 implements TabLayout.OnTabSelectedListener {
   final NotesFragment fragment;

   NotesFragment$2(NotesFragment fragment) {
      this.fragment = fragment;
   }

   public void onTabSelected(TabLayout.Tab tab) {
      this.fragment.tabSelectChanged = true;
      // Only position 1 is favorites; index 0 or any other index maps to all notes.
      this.fragment.currentTabMode = tab.getPosition() != 1?NotesView.TAB_MODE.ALL_NOTES:NotesView.TAB_MODE.FAVORITES;
      if(this.fragment.recyclerView != null) {
         this.fragment.adapter = this.fragment.getListAdapter();
         this.fragment.recyclerView.setLayoutManager(this.fragment.getLayoutManager());
         this.fragment.recyclerView.setAdapter(this.fragment.adapter);
      }

      this.fragment.getPresenter().loadList();
      HandlerUtils.postDelayed(() -> {
         this.fragment.forceShowToolbarAndTags();
      }, 10L);
   }

   public void onTabUnselected(TabLayout.Tab tab) {
   }

   public void onTabReselected(TabLayout.Tab tab) {
   }
}
