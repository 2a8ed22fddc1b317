package co.lorretia.nimbusnote.fragment.notes;

import com.google.android.material.tabs.TabLayout;

import co.lorretia.core.utils.HandlerUtils;

class NotesFragment$2 implements TabLayout.OnTabSelectedListener {
   final NotesFragment this$0;

   NotesFragment$2(NotesFragment fragment) {
      this.this$0 = fragment;
   }

   public void onTabSelected(TabLayout.Tab tab) {
      this.this$0.tabSelectChanged = true;
      // Only the tab at position 1 shows favorites; any other position, including an unexpected
      // one, falls back to ALL_NOTES.
      this.this$0.currentTabMode = tab.getPosition() != 1?NotesView.TAB_MODE.ALL_NOTES:NotesView.TAB_MODE.FAVORITES;
      // The adapter and layout manager are rebuilt only once the list view exists, but loadList
      // runs either way.
      if(this.this$0.recyclerView != null) {
         this.this$0.adapter = this.this$0.getListAdapter();
         this.this$0.recyclerView.setLayoutManager(this.this$0.getLayoutManager());
         this.this$0.recyclerView.setAdapter(this.this$0.adapter);
      }

      this.this$0.getPresenter().loadList();
      // Toolbar and tags are forced visible 10 ms later, after this tab switch has been applied.
      HandlerUtils.postDelayed(() -> {
         this.this$0.forceShowToolbarAndTags();
      }, 10L);
   }

   public void onTabUnselected(TabLayout.Tab tab) {
   }

   public void onTabReselected(TabLayout.Tab tab) {
   }
}
