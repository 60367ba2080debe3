/*
 * Lists the legal documents the app can show, each pairing a title string resource with a URL from
 * the endpoint configuration, and selects those whose URL is set.
 */
package app.legal.model;

import android.text.TextUtils;

import com.mirotra.customer.core.common.application.Application;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.List;

public enum LegalDocument {
		/**
		 * URLs are read once, when the enum is first initialized, so the application component
		 * must exist by then and later configuration changes are not reflected.
		 */
		TENANT_POLICY(R.string.legal_privacy_policy_title, Application.getComponent().getEndpointConfig().getLicenseUrl()),
		PRIVACY_POLICY(R.string.legal_privacy_policy_title, Application.getComponent().getEndpointConfig().getPrivacyUrl()),
    TERMS_OF_SERVICE(R.string.legal_terms_service_title, Application.getComponent().getEndpointConfig().getTermsUrl()),
  	PURCHASE_TERMS(R.string.legal_purchase_terms_title, Application.getComponent().getEndpointConfig().getPurchaseTermsUrl()),
	EULA(R.string.legal_eula_title, Application.getComponent().getEndpointConfig().getUserLicenseUrl());

	public final int nameRes;
	public final String documentUrl;

	LegalDocument(int nameRes, String documentUrl) {
		this.nameRes = nameRes;
		this.documentUrl = documentUrl;
	}

	/** @return a list of only those documents, that have non-empty URLs */
	public static List<LegalDocument> getExistingDocuments() {
		List<LegalDocument> result = new ArrayList<>();
		for (LegalDocument doc : values()) {
			// TextUtils.isEmpty treats null and empty alike, so both are dropped; the result keeps
			// declaration order.
			if (!TextUtils.isEmpty(doc.documentUrl)) {
				result.add(doc);
			}
		}
		return result;
	}
}
