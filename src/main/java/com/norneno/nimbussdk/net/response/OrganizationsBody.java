package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response_Body;
import com.norneno.nimbussdk.net.response.entities.OrganizationEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the organizations answer.
 */
public class OrganizationsBody extends Base_Response_Body {

	private List<OrganizationEntity> orgs;

	/**
	 * Never null: no organizations give an empty list.
	 */
	public List<OrganizationEntity> getOrgs() {
		if (orgs == null) {
			orgs = new ArrayList<>();
		}
		return orgs;
	}
}
