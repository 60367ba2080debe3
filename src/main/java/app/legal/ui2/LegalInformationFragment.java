/*
 * Shows the legal documents that have a URL as a vertical list and hands the tapped document's
 * title and URL to the hosting activity to open.
 */
package app.legal.ui2;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.legal.model.LegalDocument;
import app.legal.ui.LegalAdapter;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.legal.activity.LegalInformationActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class LegalInformationFragment extends BaseFragment {
	private static final String TAG = "LegalInformationFragment";

	private RecyclerView documentList;

	public static LegalInformationFragment newInstance() {
		Bundle args = new Bundle();
		// The layout id travels in the arguments under layoutIdArg, and the arguments are kept
		// when the fragment is recreated.
		args.putInt("layoutIdArg", R.layout.legal_f_info);
		LegalInformationFragment fragment = new LegalInformationFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void onViewReady(View rootView) {
		documentList = (RecyclerView) findView(R.id.legal_documentList);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Analytics.logPageStart("mirotra.customer.common.legal");
		//noinspection ConstantConditions
		getActivity().setTitle(R.string.legal_information);

		// documentList must already be set by onViewReady at this point; otherwise this line
		// throws a NullPointerException.
		documentList.setLayoutManager(new LinearLayoutManager(getContext()));
		// The document list is rebuilt each time the view is created.
		LegalAdapter legalAdapter = new LegalAdapter(LegalDocument.getExistingDocuments(), this::openDocument);
		documentList.setAdapter(legalAdapter);
	}

	/**
	 * Requires the host to be a LegalInformationActivity; any other host makes this cast fail with
	 * a ClassCastException.
	 */
	private void openDocument(LegalDocument doc) {
		((LegalInformationActivity) getActivity()).openDocument(doc.nameRes, doc.documentUrl);
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}
}
