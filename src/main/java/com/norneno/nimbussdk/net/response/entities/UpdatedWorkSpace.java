package com.norneno.nimbussdk.net.response.entities;

import com.norneno.nimbussdk.net.response.NotesUpdateResponse;

/**
 * Pairs a workspace with the note updates fetched for it. Both are fixed at construction.
 */
public class UpdatedWorkSpace {
    private WorkSpace workSpace;
    private NotesUpdateResponse.Body updates;

    public UpdatedWorkSpace(WorkSpace workSpace, NotesUpdateResponse.Body updates) {
        this.workSpace = workSpace;
        this.updates = updates;
    }

    public WorkSpace getWorkSpace() {
        return workSpace;
    }

    public NotesUpdateResponse.Body getUpdates() {
        return updates;
    }
}
