/*
 * One premium subscription entry: active flag, source, dates, type and business flag.
 */
package com.norneno.nimbussdk.net.response.entities;

public class Premium {
        public boolean active;
        public String source;
        public String start_date;
        public String end_date;
        public String type;
        public boolean is_business;
}
