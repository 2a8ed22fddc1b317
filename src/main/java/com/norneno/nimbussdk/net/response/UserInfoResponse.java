/*
 * Reply describing a user account: its id, login, registration date, days until quota reset,
 * usage, limits and premium entries. getPremium picks one entry from the body's private premium
 * array. getErrorKey reads the body's error description, or null without a body.
 */
package com.norneno.nimbussdk.net.response;

import android.support.annotation.Nullable;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.Limits;
import com.norneno.nimbussdk.net.response.entities.Premium;
import com.norneno.nimbussdk.net.response.entities.Usage;

public class UserInfoResponse extends Base_Response {

	public int errorCode;
	public Body body;

	/**
	 *
	 * @return Premium info chosen by type "everhelper" could be null if nothing found
	 */
	@Nullable
	public Premium getPremium() {
		Premium result = null;
		// Scans in order and keeps the first entry whose type equals the fixed string. An absent
		// or empty array, or no match, leaves the result null.
		if (body.premium != null && body.premium.length > 0) {
			for (Premium tmp : body.premium) {
				if (tmp.type.equals("everhelper")) {
					result = tmp;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getErrorKey() {
		return body != null ? body._errorDesc : null;
	}

	public class Body extends Base_Response_Body {

		public int user_id;
		// Days to reset and update quota
		public int days_to_quota_reset;
		public String login;
		public String register_date;
		public Usage usage;
		public Limits limits;
		/**
		 * Private, yet getPremium reads it, because Java lets an enclosing class reach its nested
		 * class's private members.
		 */
		private Premium[] premium;
	}
}
