/*
 * Fills a ListView with tags from a TagsListLoader, either refilling the existing adapter or
 * creating and attaching a new one. The work runs on the UI thread of the NimbusActivity the
 * context is cast to. After each load, a delayed check posts an event saying whether any tags are
 * shown. A tap opens the tag's notes and a long press shows its context menu.
 */
package com.taldevo.nimbusnote.material.v3.utils.loaders_helpers;

import android.content.Context;
import android.widget.ListView;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.material.v3.adapters.TagsListAdapter;
import com.taldevo.nimbusnote.material.v3.models.impl.menus.TagsListFragmentContextMenuWrapper;
import com.taldevo.nimbusnote.material.v3.models.sdk.TagOperator;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.NoTagsListStateEvent;
import com.taldevo.nimbusnote.material.v3.utils.loaders.TagsListLoader;
import com.taldevo.nimbusnote.utils.TagListItem;

import java.util.ArrayList;

public class TagsListLoaderHelper {

    private TagsListLoader tagsListLoader = null;
    private Context context;
    private ListView listView;
    private TagsListAdapter adapter;
    /**
     * Package-private and read only when a new adapter is constructed, so replacing it affects
     * later adapters only.
     */
    TagsListAdapter.OnTagClickListener onTagClickListener = new TagsListAdapter.OnTagClickListener() {
        @Override
        public void onClick( TagListItem item ) {
            TagOperator.openTagNotesList( context, item );
        }
        @Override
        public void onLongClick( TagListItem item ) {
            TagsListFragmentContextMenuWrapper.showContextMenu( context, item );
        }
    };

    public TagsListLoaderHelper( Context context, ListView listView ) {
        this.context = context;
        this.listView = listView;

        tagsListLoader = new TagsListLoader( null, context );
    }

    /**
     * The tags are loaded synchronously inside the UI-thread runnable, because fillTags calls
     * loadInBackground directly.
     */
    public void loadTags( final String excludedTag ) {

        if ( listView.getAdapter() != null && adapter != null ) {
            ( ( NimbusActivity ) context ).runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    ArrayList<TagListItem> tags;
                    tags = fillTags( excludedTag );
                    adapter.setTags( tags );
                    adapter.notifyDataSetChanged();
                }
            } );
        } else {
            ( ( NimbusActivity ) context ).runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    ArrayList<TagListItem> tags;
                    tags = fillTags( excludedTag );
                    adapter = new TagsListAdapter( context, tags, onTagClickListener );

                    listView.setAdapter( adapter );
                }
            } );
        }

        // The count is read 50 ms later on the view's handler. A null adapter or zero tags posts
        // NO_TAGS; any tags post HIDE.
        listView.postDelayed( new Runnable() {
            @Override
            public void run() {
                if ( adapter != null && adapter.getCount() > 0 ) {
                    App.getEventBus().post( new NoTagsListStateEvent( NoTagsListStateEvent.STATE.HIDE ) );
                } else {
                    App.getEventBus().post( new NoTagsListStateEvent( NoTagsListStateEvent.STATE.NO_TAGS ) );
                }
            }
        }, 50 );
    }

    /**
     * Sets the exclusion on the one shared loader before each load, so every call replaces the
     * previous excluded tag.
     */
    private ArrayList<TagListItem> fillTags( String excludedTag ) {

        ArrayList<TagListItem> tags;
        tagsListLoader.setExcludedTag( excludedTag );
        tags = tagsListLoader.loadInBackground();
        return tags;
    }

}
