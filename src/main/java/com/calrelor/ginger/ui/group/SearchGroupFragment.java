/*
 * Runs a paged group search. Submitting a keyword, from the search view or the id bar, clears the
 * list and requests page 1, and pushing past the end of the list requests the next page. Each
 * request is stored in pendingSearch and then enqueued on the shared API queue. onApiResult,
 * registered when the view is created and removed in onDestroy, ignores responses to any other
 * request. For the current request it appends the results, advances pageNumber and allows further
 * loading only while the response reports more. Editing the query hides both the list and the
 * empty message until a new result arrives.
 */
package com.calrelor.ginger.ui.group;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.group.ApiSearchGroup;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.base.DensityUtils;
import com.calrelor.ginger.ui.base.DividerItemDecoration;
import com.calrelor.ginger.ui.base.MiSearchView;
import com.calrelor.ginger.ui.base.SuperSwipeRefreshLayout;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

public class SearchGroupFragment extends ActionBarFragment implements
		ApiListener {

	private static final int FIRST_PAGE = 1;

	/**
	 * The next page to request. It advances only after a response is handled without error, so a
	 * failed load asks for the same page again.
	 */
	private int pageNumber = FIRST_PAGE;

	/**
	 * The last submitted keyword; load-more requests reuse it.
	 */
	private String keyword = null;

	// The most recently enqueued request. Responses to any earlier request are ignored.
	private ApiSearchGroup pendingSearch = null;

	private SearchGroupAdapter adapter;

	private View groupIdBar;
	private TextView searchIdView;
	private RecyclerView recyclerView;
	private SuperSwipeRefreshLayout refreshLayout;
	private TextView emptyView;

	private TextView footerTextView;
	private ProgressBar footerProgressBar;

	/**
	 * The footer stays attached to the refresh layout. Its views are kept in fields so the
	 * load-more callbacks can change the tip text and show the spinner.
	 */
	private View createFooterView() {
		View footerView = LayoutInflater.from(refreshLayout.getContext())
				.inflate(R.layout.layout_footer, null);
		footerProgressBar = (ProgressBar) footerView
				.findViewById(R.id.footer_pb_view);
		footerTextView = (TextView) footerView
				.findViewById(R.id.footer_text_view);
		footerProgressBar.setVisibility(View.GONE);
		footerTextView.setText(R.string.search_load_tips);
		return footerView;
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			final ViewGroup root, Bundle savedInstanceState) {
		setNavigationListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				getActivity().finish();
				return true;
			}
		});

		View rootView = inflater.inflate(R.layout.search_group_ui, root, false);
		groupIdBar = rootView.findViewById(R.id.group_id_bar);
		searchIdView = (TextView) rootView.findViewById(R.id.search_id_tv);

		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.search_recyclerview);
		refreshLayout = (SuperSwipeRefreshLayout) rootView
				.findViewById(R.id.search_refreshview);
		emptyView = (TextView) rootView.findViewById(R.id.empty_tv);

		adapter = new SearchGroupAdapter(getActivity());
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		recyclerView
				.addItemDecoration(new DividerItemDecoration(root.getContext(),
						DensityUtils.dpToPx(root.getContext(), 36),
						0));

		refreshLayout.setFooterView(createFooterView());
		refreshLayout.setTargetScrollWithLayout(true);
		refreshLayout.setScrollDownEnable(false);
		refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.LoadMoreListener() {

			@Override
			public void onLoadMoreProgress(int progress) {

			}

			@Override
			public void onLoadMoreStateChanged(boolean ready) {
				// The tip text switches according to whether releasing the push would start a
				// load.
				footerTextView
						.setText(ready ? R.string.search_load_tips_2
								: R.string.search_load_tips_1);
			}

			@Override
			public void onLoadMore() {
				footerTextView.setText(R.string.search_loading);
				footerProgressBar.setVisibility(View.VISIBLE);
				// Uses the stored keyword and the current page. For example, after page 1 has
				// succeeded, pageNumber is 2.
				ApiSearchGroup apiSearch = new ApiSearchGroup(keyword,
						pageNumber);
				// Replacing pendingSearch makes onApiResult ignore the response to any request
				// that is still in flight.
				pendingSearch = apiSearch;
				AppFacade.getInstance().getApiQueue().enqueue(apiSearch);
			}

		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// 滑动时隐藏键盘
				GeneralUtils.hideSoftKeyboard(getActivity());
			}

		});
		showSearch(getString(R.string.search_group_hint),
				new MiSearchView.SearchListener() {

					@Override
					public void onSubmit(String key) {
						search(key);
					}

					@Override
					public void onQueryChanged(String key) {
						// The id bar mirrors the typed text, so tapping it submits that text
						// unchanged. It is enabled only while the text is non-empty.
						searchIdView.setText(key);
						groupIdBar.setEnabled(!TextUtils.isEmpty(key));

						// Hides the results and the empty message from the previous query while
						// the user types a new one.
						hideResultList();
						hideEmptyView();
					}

					@Override
					public void onHidden() {

					}
				});

		groupIdBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.debug(logTag, "onGroupIdBar click");
				search(searchIdView.getText().toString());
			}
		});
		// Starts disabled because no query has been typed yet.
		groupIdBar.setEnabled(false);

		// Paired with removeListener in onDestroy.
		AppFacade.getInstance().getApiQueue()
				.addListener(ProtocolConstants.API_ID_SEARCH_GROUP, this);

		return rootView;
	}

	private void search(String key) {
		// An empty key is ignored and the current results stay on screen.
		if (TextUtils.isEmpty(key)) {
			return;
		}
		GeneralUtils.hideSoftKeyboard(getActivity());
		this.keyword = key;
		// The list is cleared and the keyword set before enqueuing, so page 1 is not mixed with
		// old rows and highlights match the new keyword.
		adapter.clearGroups();
		adapter.setKeyword(keyword);
		pageNumber = FIRST_PAGE;
		// Re-enables loading, which the previous search may have switched off after its last page;
		// onApiResult toggles the same flag from hasMore.
		refreshLayout.setScrollUpEnable(true);
		showProgressRes(R.string.requesting);
		ApiSearchGroup apiSearch = new ApiSearchGroup(key, pageNumber);
		pendingSearch = apiSearch;
		AppFacade.getInstance().getApiQueue().enqueue(apiSearch);
		MobclickAgent.onEvent(getActivity(), "GroupSearchClick");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppFacade.getInstance().getApiQueue()
				.removeListener(ProtocolConstants.API_ID_SEARCH_GROUP, this);
	}

	@Override
	public void onApiResult(ApiBase api, int errorType, int errorCode) {
		// Compares by identity, so only the most recently enqueued request is handled.
		if (api != pendingSearch) {
			return;
		}
		dismissProgress();
		// Ends the footer's load state before the error check, so a failed load-more also stops
		// loading.
		refreshLayout.setLoadMore(false);
		// When handleError reports an error as handled, the method returns before pageNumber
		// advances, and the results stay unchanged.
		if (NetworkErrorHandler.handleError(getActivity(), api.context, errorType,
				errorCode, null)) {
			return;
		}

		pageNumber++;

		ApiSearchGroup apiSearch = (ApiSearchGroup) api;
		adapter.addGroups(apiSearch.getList());
		// Counts every row loaded so far, so an empty later page leaves the list visible. The
		// empty message appears only when the whole search found nothing.
		if (adapter.getItemCount() > 0) {
			showResultList();
		} else {
			showEmptyView();
		}
		refreshLayout.setScrollUpEnable(apiSearch.hasMore());
	}

	private void showResultList() {
		if (refreshLayout.getVisibility() != View.VISIBLE) {
			refreshLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideResultList() {
		if (View.INVISIBLE != refreshLayout.getVisibility()) {
			refreshLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void showEmptyView() {
		if (emptyView.getVisibility() != View.VISIBLE) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void hideEmptyView() {
		if (View.INVISIBLE != emptyView.getVisibility()) {
			emptyView.setVisibility(View.INVISIBLE);
		}
	}

}
