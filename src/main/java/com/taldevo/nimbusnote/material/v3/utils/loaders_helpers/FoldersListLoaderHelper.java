/*
 * Builds and refreshes a folder tree shown in a ListView. It pulls GroupItem lists synchronously
 * from a FolderListLoader and flattens the root-level folders, plus the subfolders of any open
 * folder, into one list for a FoldersListAdapter. getAdapterWithFolders and loadFolders both
 * reload and re-flatten, carrying over the set of open folder ids so a refresh keeps the tree's
 * expansion. loadFolders casts the context to NimbusActivity and does its work on that activity's
 * UI thread. The adapter field is shared state: it is created on first use and then reused or
 * replaced by later loads.
 */
package com.taldevo.nimbusnote.material.v3.utils.loaders_helpers;

import android.content.Context;
import android.widget.ListView;

import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.material.v3.adapters.FoldersListAdapter;
import com.taldevo.nimbusnote.material.v3.models.impl.menus.FoldersListFragmentContextMenuWrapper;
import com.taldevo.nimbusnote.material.v3.models.sdk.FolderOperator;
import com.taldevo.nimbusnote.utils.AsyncTaskLoaders.FolderListLoader;
import com.taldevo.nimbusnote.utils.list.GroupItem;

import java.util.ArrayList;

public class FoldersListLoaderHelper {

    private ListView listView;
    /**
     * Built in both constructors with the flag true; fillFolders calls loadInBackground directly,
     * so loading runs on whatever thread calls it.
     */
    private FolderListLoader folderListLoader = null;
    private Context context;
    private FoldersListAdapter adapter;
    /**
     * Default handlers: a tap opens the folder's notes list by global id, and a long press shows
     * the folder context menu. The field is read only when an adapter is constructed, so a
     * replacement set later reaches only adapters built after it.
     */
    private FoldersListAdapter.OnFolderListClickListener onFolderListClickListener = new FoldersListAdapter.OnFolderListClickListener() {
        @Override
        public void onClick( GroupItem item ) {
            FolderOperator.openFolderNotesList( context, item.getGroupFolder().getGlobalId() );
        }

        @Override
        public void onLongClick( GroupItem item ) {
            FoldersListFragmentContextMenuWrapper.showContextMenu( context, item );
        }
    };

    public FoldersListLoaderHelper( Context context, ListView listView ) {
        this.context = context;
        this.listView = listView;
        folderListLoader = new FolderListLoader( context, true );
    }

    /**
     * Leaves listView null; loadFolders reads listView, so with this constructor only
     * getAdapterWithFolders and getAllOpenFoldersHierarhy apply.
     */
    public FoldersListLoaderHelper( Context context ) {
        this.context = context;
        folderListLoader = new FolderListLoader( context, true );
    }

    /**
     * On the first call openHierarhy stays empty, so the flattened list holds only root folders,
     * all marked closed. Later calls reuse the adapter and keep the folders it currently has open.
     */
    public FoldersListAdapter getAdapterWithFolders() {
        ArrayList<String> openHierarhy = new ArrayList<>();
        if ( adapter == null ) {
            adapter = new FoldersListAdapter( context, fillFolders( null ), onFolderListClickListener );
        } else {
            openHierarhy = adapter.getAllOpenFolders();
        }
        ArrayList<GroupItem> groupItemsTemp;
        groupItemsTemp = fillFolders( null );
        ArrayList<GroupItem> groupItems = new ArrayList<>();
        for ( GroupItem item : groupItemsTemp ) {
            // Only items whose parent id is "root" start a walk; their descendants enter the list
            // only through add, so a nested folder appears once and only under an open parent.
            if ( item.getGroupFolder().getParentId().equals( "root" ) ) {
                groupItems = add( openHierarhy, groupItems, item );
            }
        }
        adapter.setGroupItems( groupItems );
        adapter.notifyDataSetChanged();
        return adapter;
    }

    public void setOnFolderListClickListener( FoldersListAdapter.OnFolderListClickListener onFolderListClickListener ) {
        this.onFolderListClickListener = onFolderListClickListener;
    }

    /**
     * openHierarhy names the folder ids to show open; when it is null or empty, the adapter's
     * current open folders are used instead. A non-empty list is cleared once it has been used, so
     * the caller's list is consumed. The excluded id is passed to the loader.
     */
    public void loadFolders( final ArrayList<String> openHierarhy, final String excludedFolderGlobaId ) {
        // An adapter already attached is refilled in place; otherwise a new adapter is built and
        // set on the ListView.
        if ( listView.getAdapter() != null && adapter != null ) {
            ( ( NimbusActivity ) context ).runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<String> currentlyOpenHierargy = new ArrayList<>();
                        if ( openHierarhy == null || openHierarhy.isEmpty() ) {
                            currentlyOpenHierargy = adapter.getAllOpenFolders();
                        } else {
                            // Copied before the clear on the next line, because clearing the
                            // caller's list without a copy would leave no open ids for the walk.
                            currentlyOpenHierargy.addAll( openHierarhy );
                            openHierarhy.clear();
                        }
                        ArrayList<GroupItem> groupItemsTemp;
                        groupItemsTemp = fillFolders( excludedFolderGlobaId );
                        ArrayList<GroupItem> groupItems = new ArrayList<>();
                        for ( GroupItem item : groupItemsTemp ) {
                            if ( item.getGroupFolder().getParentId().equals( "root" ) ) {
                                groupItems = add( currentlyOpenHierargy, groupItems, item );
                            }
                        }
                        adapter.setGroupItems( groupItems );
                        adapter.notifyDataSetChanged();
                    } catch ( IndexOutOfBoundsException e ) {
                        e.printStackTrace();
                    }
                }
            } );
        } else {
            ( ( NimbusActivity ) context ).runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    // With no open ids requested, the loader's list goes to the new adapter as
                    // returned, without the root filter or the expansion walk.
                    if ( openHierarhy == null || openHierarhy.isEmpty() ) {
                        adapter = new FoldersListAdapter( context, fillFolders( excludedFolderGlobaId ), onFolderListClickListener );
                    } else {
                        ArrayList<GroupItem> groupItemsTemp;
                        groupItemsTemp = fillFolders( excludedFolderGlobaId );
                        ArrayList<GroupItem> groupItems = new ArrayList<>();
                        for ( GroupItem item : groupItemsTemp ) {
                            if ( item.getGroupFolder().getParentId().equals( "root" ) ) {
                                groupItems = add( openHierarhy, groupItems, item );
                            }
                        }
                        adapter = new FoldersListAdapter( context, groupItems, onFolderListClickListener );
                        openHierarhy.clear();
                    }
                    listView.setAdapter( adapter );
                }
            } );
        }
    }


    /**
     * Returns an empty list, never null, while no adapter exists yet.
     */
    public ArrayList<String> getAllOpenFoldersHierarhy() {
        ArrayList<String> openHierarhy = new ArrayList<>();
        if ( adapter != null ) {
            openHierarhy = adapter.getAllOpenFolders();
        }
        return openHierarhy;
    }

    /**
     * Depth-first: marks the item open if its global id is in selectedList, appends it, then
     * recurses into its subfolders only when it is open. Example: open root A has children B and
     * C, and closed B has child D; the result is A, B, C, and D is left out. The same list
     * instance is mutated and returned.
     */
    private ArrayList<GroupItem> add( ArrayList<String> selectedList, ArrayList<GroupItem> items, GroupItem item ) {
        item.setClicked( selectedList.contains( item.getGroupFolder().getGlobalId() ) );
        items.add( item );
        if ( item.isClicked() && item.getSubFolders().size() > 0 ) {
            for ( GroupItem subitem : item.getSubFolders() ) {
                items = add( selectedList, items, subitem );
            }
        }
        return items;
    }

    /**
     * Sets the exclusion on the one shared loader before every load, so each call replaces the
     * previous exclusion; getAdapterWithFolders passes null.
     */
    private ArrayList<GroupItem> fillFolders( String excludedFolderGlobaId ) {

        ArrayList<GroupItem> groupItemsTemp;
        folderListLoader.setExcludedFolderGlobalId( excludedFolderGlobaId );
        groupItemsTemp = folderListLoader.loadInBackground();
        return groupItemsTemp;
    }
}
