/*
 * Generates fake workspace members for tests. Each instance picks a random adjective and noun
 * once, when its field initializer runs. It keeps the role and pending flag it is given, then
 * builds both its user name and its email from that one stored name.
 */
package com.norneno.nimbussdk.net.response.entities.test;

import com.norneno.nimbussdk.net.beans.enums.Role;
import com.norneno.nimbussdk.net.response.entities.WorkSpaceMember;

import java.util.Random;

public class TestWorkSpaceMember extends WorkSpaceMember {

    private static String adjectives[] = new String[]{"Brave", "Nimble", "Wild", "Daring", "Ambitious",
            "Mysterious", "Polite", "Reasonable", "Wise", "Intelligent", "Fair", "Humble", "Friendly", "Honest",
            "Brainy", "Cute", "Diligent", "Inventive", "Witty", "Charming"};

    private static String nouns[] = new String[]{"Macaw", "Snipe", "Raven", "Woodpecker", "Jackdaw", "Linnet", "Stork"
            , "Bittern", "Chickadee", "Waxwing", "Grosbeak", "Crane", "Dunnock", "Finch", "Plover", "Pheasant",
            "Crossbill", "Hoopoe", "Smew", "Quail"};

    /**
     * Field initializers run before the constructor body, once per instance. Later calls to
     * getPrettyName return a new pair but leave this field unchanged.
     */
    private String name = getPrettyName();

    private boolean isPendingInvite;

    public TestWorkSpaceMember(Role role, boolean isPendingInvite) {
        this.isPendingInvite = isPendingInvite;
        this.role = role;
    }

    public String getPrettyName() {
        // Passing length - 1 as the inclusive upper bound reaches every index, for example 0..19
        // for 20 entries.
        String adjective = adjectives[getRandom(new Random(), 0, adjectives.length - 1)];
        String noun = nouns[getRandom(new Random(), 0, nouns.length - 1)];
        return adjective + " " + noun;
    }

    // Random value in the inclusive range [from, to]
    private int getRandom(Random r, int from, int to) {
        return r.nextInt((to - from) + 1) + from;
    }

    @Override
    public String getUserName() {
        if (isPendingInvite)
            return name + " (" + role.getVal() + ", isPending)";
        else
            return name + " (" + role.getVal() + ")";
    }

    @Override
    public String getEmailOrUserID() {
        return name.toLowerCase().replaceAll(" ", "_") + "@test.com";
    }
}
