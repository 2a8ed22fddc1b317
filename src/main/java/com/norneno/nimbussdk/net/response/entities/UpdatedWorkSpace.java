package com.norneno.nimbussdk.net.response.entities;

import com.norneno.nimbussdk.net.response.NotesUpdateResponse;

/**
 * Pairs a workspace with the answer to the note update made in it. Both are fixed at
 * construction.
 */
public class UpdatedWorkSpace {
    private WorkSpace workSpace;
    private NotesUpdateResponse response;

    public UpdatedWorkSpace(WorkSpace workSpace, NotesUpdateResponse response) {
        this.workSpace = workSpace;
        this.response = response;
    }

    public WorkSpace getWorkSpace() {
        return workSpace;
    }

    public NotesUpdateResponse.Body getUpdates() {
        return response.body;
    }

    public NotesUpdateResponse getResponse() {
        return response;
    }
}
