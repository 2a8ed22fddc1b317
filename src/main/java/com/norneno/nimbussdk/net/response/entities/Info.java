/*
 * Account details read from a response, with getPremium choosing one entry from the premium array.
 */
package com.norneno.nimbussdk.net.response.entities;

import android.support.annotation.Nullable;

public class Info {
        public String login;
        private Premium[] premium;
        public int user_id;
        public String register_date;
        public int days_to_quota_reset;
        public Usage usage;
        public Limits limits;

        @SuppressWarnings("unused")
        @Nullable
        public Premium getPremium(){
            if (premium != null && premium.length > 0)
                for (Premium p : premium){
                    if (p.type.equals("everhelper"))
                        return p;
                }

            return null;
        }

}
