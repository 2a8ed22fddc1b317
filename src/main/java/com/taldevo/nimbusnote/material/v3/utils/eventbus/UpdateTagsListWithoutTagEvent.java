/*
 * Event carrying one tag title string, which is stored as given and returned by getTagTitle.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class UpdateTagsListWithoutTagEvent {
    private String tagTitle;

    public UpdateTagsListWithoutTagEvent(String tagTitle) {
        this.tagTitle = tagTitle;
    }

    public String getTagTitle(){
        return tagTitle;
    }
}
