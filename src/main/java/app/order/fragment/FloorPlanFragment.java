/*
 * Shows a table picker: it loads the floor plans and the reservations grouped by floor plan id
 * from the host activity's data source, then shows an empty state, one plan directly, or a list of
 * plans that leads to one. The host activity must implement ComponentProvider, and its
 * provideProfile result serves as the data source. A floating button launches a barcode scanner,
 * and the scanned text is resolved to a table that is passed to the data source as the selection.
 * The reservation date label shows the data source's date and is hidden unless the order was
 * created with a date.
 */
package app.order.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.util.Pair;

import app.ui.base2.BaseFragment;
import app.common.utils.ApiLocator;
import app.common.util.AppLogger;
import app.common.util.FormatUtils;
import app.common.util.LoadingController;
import app.analytics.Analytics;
import app.order.adapter.FloorplanListAdapter;
import app.order.component.ComponentProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotra.customer.core.common.misc.barcode.BarcodeScanner;
import com.mirotra.customer.core.common.misc.Settings;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.Floorplan;
import com.mirotra.customer.core.common.network.Table;
import com.mirotra.customer.core.common.views.floorplan.FloorplanParentView;
import com.mirotra.customer.core.order.network.dto.ReservationDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class FloorPlanFragment extends BaseFragment {

	/**
	 * The data the screen needs from its host. onTableSelected, which the scan lookup calls on
	 * this type, is not declared here, so it comes from Settings.
	 */
	public interface FloorPlanDataSource extends Settings {

		/** Get basic information about available floor plans */
		Single<List<Floorplan>> getTables();

		/** Get reservations grouped by floor plan id */
		Single<Map<String, List<ReservationDto>>> getTableGroups();

		/** Get the reservation date/time */
		Date getReservationDate();
	}

	public static final String TAG = "FloorPlanFragment";

	private LoadingController stateView;
	private RecyclerView floorplanList;
	private FloatingActionButton scanQrButton;
	private FloorplanListAdapter roomAdapter;
	private FloorplanParentView floorplanView;
	private TextView reservationDateLabel;

	private FloorPlanDataSource dataSource;
	/**
	 * The table id from the arguments, used to highlight a table in the shown plan and passed to
	 * the list adapter. It is null when none was given.
	 */
	private String tableId;
	private boolean hasReservationDate;

	/**
	 * The argument keys written here must match the ones read in onViewCreated.
	 */
	public static FloorPlanFragment newInstance(String tableId, boolean hasReservationDate) {
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.order_f_floorplan);
		args.putString("table_id", tableId);
		args.putBoolean("is_order_has_date", hasReservationDate);
		FloorPlanFragment fragment = new FloorPlanFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Picks the view state by plan count. No plans shows the empty view. One plan goes straight to
	 * the content view with that plan's reservations. Several plans show the list as the secondary
	 * view, and tapping a row switches to content. It returns early when the view is gone, because
	 * it runs from an asynchronous result.
	 */
	private void showFloorplan(List<Floorplan> floorplans, Map<String, List<ReservationDto>> reservations) {
		if (!hasView())return;
		FragmentActivity fa = getActivity();

		// No floor plans to show
		if (floorplans == null || floorplans.isEmpty()) {
			if (fa != null) {
				fa.setTitle(R.string.title_select_room);
			}
			stateView.showEmpty();
		} else if (floorplans.size() == 1) {
			if (fa != null) {
				fa.setTitle(R.string.title_select_table);
			}
			// If only a single floor plan exists, just show it
			Floorplan fp = floorplans.get(0);
			// Reservations are looked up by plan id. A null map or a missing key passes null.
			floorplanView.setFloorplan(fp, dataSource, reservations == null ? null : reservations.get(fp.id));
			floorplanView.setSelectedTableId(tableId);
			stateView.showContent();
		} else {
			if (fa != null) {
				fa.setTitle(R.string.title_select_room);
			}
			// Show a list so user can select from multiple floor plans
			floorplanView.setFloorplan(null, dataSource, null);

			roomAdapter = new FloorplanListAdapter(getContext(), floorplans, tableId, reservations);
			// The row listener uses the activity and the reservation map captured from this call.
			roomAdapter.setListener(floorplan -> {
				if (fa != null) {
					fa.setTitle(R.string.title_select_table);
				}

				floorplanView.setFloorplan(floorplan, dataSource, reservations == null ? null : reservations.get(floorplan.id));
				floorplanView.setSelectedTableId(tableId);
				stateView.showContent();
			});
			floorplanList.setAdapter(roomAdapter);
			stateView.showSecondary();
		}
	}

	@Override
	protected void onViewReady(View v) {
		floorplanView = (FloorplanParentView)findView(R.id.order_floorplanParent);
		floorplanList = (RecyclerView)findView(R.id.order_floorplanList);
		reservationDateLabel = (TextView)findView(R.id.reservation_date_picker);
		scanQrButton = (FloatingActionButton) findView(R.id.scan_qr_button);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Analytics.logPageStart("mirotra.customer.order.tables");

		// Throws ClassCastException unless the activity implements ComponentProvider.
		dataSource = ((ComponentProvider)requireActivity()).provideProfile();

		Bundle args = getArguments();
		if (args != null) {
			tableId = args.getString("table_id");
			hasReservationDate = args.getBoolean("is_order_has_date");
		}

		// The content view is the plan itself, and the secondary view is the plan list;
		// showFloorplan switches between them.
		stateView = new LoadingController.StateLayoutBuilder()
				.setLoadingView(view.findViewById(R.id.loading_ui))
				.setContentView(view.findViewById(R.id.order_floorplanParent))
				.setEmptyView(view.findViewById(R.id.empty_ui))
				.setSecondaryView(view.findViewById(R.id.order_floorplanList))
				.setInAnimation(R.anim.new_fade_in)
				.setOutAnimation(R.anim.new_fade_out)
				.build();

		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		DividerItemDecoration id = new DividerItemDecoration(floorplanList.getContext(), llm.getOrientation());
		floorplanList.setLayoutManager(llm);
		floorplanList.addItemDecoration(id);

		// Must run after dataSource and stateView are set above, since reloadData uses both.
		reloadData();

		reservationDateLabel.setOnClickListener(view1 -> {
			((ComponentProvider)getActivity()).provideProfile().onReset();
		});
		reservationDateLabel.setVisibility(hasReservationDate ? View.VISIBLE : View.GONE);

		// Resolves a scanned code to a table and selects it
		final Func1<String, Single<Boolean>> lookup = tableId -> {
			return Single.fromCallable(() -> {
				dataSource.getTables()
						.subscribe(list -> {
							String tid = ApiLocator.parseTextLink(tableId);
							if (tid == null)return;
							for (Floorplan f : list) {
								Table t = f.findTable(tid, false);
								if (t != null) {
									dataSource.onTableSelected(null, t);
									break;
								}
							}
						}, AppLogger::logException);
				return Boolean.TRUE;
			});
		};

		scanQrButton.setOnClickListener(v -> new BarcodeScanner(this, true, 0, lookup).launchScanner());
	}

	/**
	 * Shows loading and updates the date label, then zips both requests. Nothing renders until
	 * both succeed, and a failure in either goes to the error branch.
	 */
	public void reloadData() {
		stateView.showLoading();

		java.util.Date reservationDate = dataSource.getReservationDate();
		if (reservationDate != null) {
			reservationDateLabel.setText(getString(R.string.orderDetails_title_reserveOn, FormatUtils.formatDateTimeStrict(reservationDate)));
		} else {
			reservationDateLabel.setText(R.string.delivery_asap);
		}

		Single<Pair<List<Floorplan>, Map<String, List<ReservationDto>>>> remote = dataSource.getTables()
				.zipWith(
						dataSource.getTableGroups(),
						Pair::new);
		// Results are moved to the main thread because showFloorplan touches views.
		remote
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(pair -> showFloorplan(pair.first, pair.second), e -> {
					AppLogger.logException(e);
					if (hasView()) {
						// After the error dialog the content view is shown even though it may hold
						// no plan.
						setDialog(ApiHelper.showErrorDialogForFragment(e, FloorPlanFragment.this));
						stateView.showContent();
					}
				});
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}
}
