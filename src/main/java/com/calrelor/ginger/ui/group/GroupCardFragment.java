/*
 * Shows the top groups in two switchable views: a swipeable card ViewPager backed by
 * GroupCardAdapter and a three-column grid backed by GroupCardAdapter2. The menu icon toggles
 * between them. loadTopGroups parses the TOP_GROUP_ID config string and hands the ids to both
 * adapters. It runs when the view is built, again in onResume if the list is empty, and on every
 * config change to that key. Store listeners registered in onResume refresh the cards, and two API
 * listeners handle the create-group check and text-message results. On destroy the fragment
 * reports, as an analytics bucket, how far the user swiped.
 */
package com.calrelor.ginger.ui.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.MemoryConfigStore.MemoryConfigKey;
import com.calrelor.ginger.model.config.ConfigStore.ConfigKey;
import com.calrelor.ginger.model.group.CheckCanCreateGroupApi;
import com.calrelor.ginger.model.group.GroupHelper;
import com.calrelor.ginger.model.api.ApiGetGroupTextMessage;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.base.DensityUtils;
import com.calrelor.ginger.ui.base.PagerContainer;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.widget.MiAlertDialog;
import com.calrelor.ginger.widget.MiAlertDialog.MiAlertDialogBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

/**
 * 圈子卡片主界面
 */
public class GroupCardFragment extends ActionBarFragment implements ApiListener {
	private static final String TAG = "Ginger.GroupCardFragment";

	/**
	 * Shared by both adapters through setGroupIds and refilled in place by loadTopGroups.
	 */
	private List<Long> groupIds = new LinkedList<>();

	private ViewGroup galleryArea;
	private PagerContainer pagerContainer;
	private ViewPager viewPager;
	private RecyclerView gridView;
	private View searchBar;
	private GroupCardAdapter pagerAdapter;
	private GroupCardAdapter2 gridAdapter;
	/**
	 * Highest page index selected so far. onDestroy buckets it, e.g. reaching index 12 reports
	 * "CardSlide10_19". It starts at 0, and index 0 alone reports nothing.
	 */
	private int maxPageReached = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideUpButton();

		setupActionBar();
		
		// Registered for the whole fragment lifetime and removed in onDestroy.
		AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_CHECK_CAN_CREATE_GROUP, this);
		AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_GET_GROUP_TEXT_MESSAGE, this);
	}
	
	@Override
	public void onDestroy() {
		if (maxPageReached >= 50) {
			MobclickAgent.onEvent(getActivity(), "CardSlide50+");
		} else if (maxPageReached >= 20) {
			MobclickAgent.onEvent(getActivity(), "CardSlide20_49");
		} else if (maxPageReached >= 10) {
			MobclickAgent.onEvent(getActivity(), "CardSlide10_19");
		} else if (maxPageReached >= 5) {
			MobclickAgent.onEvent(getActivity(), "CardSlide5_9");
		} else if (maxPageReached > 0) {
			MobclickAgent.onEvent(getActivity(), "CardSlide1_4");
		}

		// The grid adapter is null if the view was never created; release() unregisters its config
		// listener.
		if (gridAdapter != null) {
			gridAdapter.release();
		}
		AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_CHECK_CAN_CREATE_GROUP, this);
		AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_GET_GROUP_TEXT_MESSAGE, this);

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Relies on createContentView having already built pagerAdapter.
		pagerAdapter.refreshCurrentCard();

		//注册监听
		AppFacade.getInstance().getPushConfig().addListener(topGroupListener);
		AppFacade.getInstance().getGroupInfoStore().addListener(groupInfoListener);
		AppFacade.getInstance().getCardMessageStore().addListener(refreshListener);
		GroupHelper.refreshGroupInfo();
		GroupHelper.refreshGroupConfig();

		// The ids were already loaded in createContentView, so they are reloaded here only if that
		// produced an empty list.
		if (groupIds.isEmpty()) {
			loadTopGroups();
		}

		//from whatsnew activity, it need reset viewpager.
		if ((Boolean) AppFacade.getInstance().getDraftStore().get(MemoryConfigKey.KEY_WHATS_NEW, false)) {
			LogUtils.info(TAG, "from whatsnew! reset group card viewpager!");

			viewPager.setAdapter(pagerAdapter);
			AppFacade.getInstance().getDraftStore().put(MemoryConfigKey.KEY_WHATS_NEW, false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Previews are paused before the login check, so they stop even when the listeners are
		// kept.
		pagerAdapter.pauseAllPreviews();

		// listeners are only removed while logged in
		if (!AppFacade.getInstance().isLoggedIn()) {
			return;
		}

		//取消注册
		AppFacade.getInstance().getPushConfig().removeListener(topGroupListener);
		AppFacade.getInstance().getGroupInfoStore().removeListener(groupInfoListener);
		AppFacade.getInstance().getCardMessageStore().removeListener(refreshListener);
	}

	/**
	 * The progress indicator shown here is dismissed in onApiResult when the API reports back.
	 */
	public void checkCanCreateGroup() {
        showProgressRes(R.string.requesting);
        CheckCanCreateGroupApi checkApi = new CheckCanCreateGroupApi();
        AppFacade.getInstance().getApiQueue().enqueue(checkApi);
    }

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.groupcard_ui, container, false);
		galleryArea = (ViewGroup) root.findViewById(R.id.gallery_area);
		pagerContainer = (PagerContainer) root.findViewById(R.id.pager_container);
		viewPager = (ViewPager) root.findViewById(R.id.viewpager);
		gridView = (RecyclerView) root.findViewById(R.id.grid);
		searchBar = root.findViewById(R.id.search_bar_area);

		pagerAdapter = new GroupCardAdapter(this);

		// A negative margin of 40 dp pulls neighbouring cards into view. With clipping off, the
		// scaled neighbours draw past the pager's bounds, and up to 4 pages on each side stay
		// alive.
		viewPager.setPageMargin(-DensityUtils.dpToPx(getActivity(), 40));
		viewPager.setClipChildren(false);
		viewPager.setOffscreenPageLimit(4);

		//搜索圈子
		searchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "GroupSearch EntranceClick");
				startActivity(new Intent(getActivity(), SearchGroupActivity.class));
			}
		});
		addIconMenu(1, R.drawable.home_more_button, "", menuClickListener);
		addMenuItems();

		setupGrid();
		setupPager();
		loadTopGroups();
		return root;
	}

	/**
	 * Each toggle item writes the new flag to the push config and then calls addMenuItems again,
	 * so the next build shows the opposite label.
	 */
	private void addMenuItems() {
		addOverflowMenuByRes(2, R.string.group_menu_create_group, new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				MobclickAgent.onEvent(getActivity(), "CreatGroupEntranceClick");
				checkCanCreateGroup();
				return true;
			}
		});

		if (AppFacade.getInstance().getPushConfig().getBoolean(ConfigKey.GROUP_CARD_MSG_OPEN, true)){
			addOverflowMenuByRes(3, R.string.group_menu_close_card_msg, new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					AppFacade.getInstance().getPushConfig()
							.put(ConfigKey.GROUP_CARD_MSG_OPEN, false);
					pagerAdapter.setAllMuted(false);
					addMenuItems();
					return true;
				}
			});
		} else {
			addOverflowMenuByRes(3, R.string.group_menu_open_card_msg, new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					AppFacade.getInstance().getPushConfig()
							.put(ConfigKey.GROUP_CARD_MSG_OPEN, true);
					pagerAdapter.setAllMuted(true);
					addMenuItems();
					return true;
				}
			});
		}

	}

	private void setupGrid() {
		// The same padding feeds the adapter's item width and the spacing decoration, so three
		// items plus four gaps fill the screen width.
		int padding = getResources().getDimensionPixelSize(R.dimen.padding_normal);
		gridAdapter = new GroupCardAdapter2(getActivity(), padding);
		gridView.setAdapter(gridAdapter);

		GridLayoutManager glm = new GridLayoutManager(getActivity(), GroupCardAdapter2.SPAN_COUNT);
		glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Position 0 is the banner and spans all SPAN_COUNT columns; every group takes one
				// column.
				return (position == 0) ? GroupCardAdapter2.SPAN_COUNT : 1; // banner占用整行，其他占一个位置
			}
		});
		gridView.setLayoutManager(glm);
		gridView.addItemDecoration(new GridSpacingItemDecoration(GroupCardAdapter2.SPAN_COUNT, padding));
	}

	/**
	 * Hold the scales most recently applied by applyPageScale.
	 */
	private float centerScale;
	private float sideScale;
	/**
	 * Scales the current card down and the next card up as the offset grows, with pivots at the
	 * centre so cards shrink symmetrically. E.g. offset 0.25 gives the centre 0.75*0.3+0.7 = 0.925
	 * and the side 0.25*0.3+0.7 = 0.775; the two scales always add to 1.7.
	 */
	private void applyPageScale(ViewGroup parent, View center, View side, float positionOffset) {
		/*
		 *         ** scale formula **
		 *
		 * [center, offset range:(0.0 ~ 1.0), scale range:(1.0 ~ 0.7)]
		 *  f(offset) = (1.0f - offset) * 0.3f + 0.7f
		 *
		 * [side, offset range:(0.0 ~ 1.0), scale range:(0.7 ~ 1.0)]
		 *  g(offset) = offset * 0.3f + 0.7f
		 */

		if (center != null) {
			centerScale = (1.0f - positionOffset) * 0.3f + 0.7f;
			center.setPivotX(center.getMeasuredWidth() * 0.5f);
			center.setPivotY(center.getMeasuredHeight() * 0.5f);
			center.setScaleX(centerScale);
			center.setScaleY(centerScale);
		}
		if (side != null) {
			sideScale = positionOffset * 0.3f + 0.7f;
			side.setPivotX(side.getMeasuredWidth() * 0.5f);
			side.setPivotY(side.getMeasuredHeight() * 0.5f);
			side.setScaleX(sideScale);
			side.setScaleY(sideScale);
		}
	}

	private boolean isNearZero(float offset) {
		// Offsets below 0.0001 are snapped to 0, so a settled page gets exactly 1.0 and its
		// neighbour 0.7.
		return Math.abs(offset) < 0.0001;
	}

	private void setupPager() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;

		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
		// The card is 80% of the screen width, and its top margin is a fourteenth of that; e.g. a
		// 1080 px screen gives 864 px and 864/14 = 61 px.
		int viewPagerWidth = (int) (screenWidth * 0.80f);
		lParams.width = viewPagerWidth;
		lParams.topMargin = viewPagerWidth / 14;
		lParams.gravity = Gravity.CENTER_HORIZONTAL;

		pagerAdapter.setCardSize(viewPagerWidth);

		pagerContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Looks up pages by a boxed Integer tag equal to their position; a page without
				// such a tag yields null, and applyPageScale skips it.
				View centerV = viewPager.findViewWithTag(position);
				View sideV = viewPager.findViewWithTag(position + 1);
				float pageOffset = isNearZero(positionOffset) ? 0.0f : positionOffset;
				applyPageScale(viewPager, centerV, sideV, pageOffset);
			}

			@Override
			public void onPageSelected(int position) {
				pagerAdapter.setCurrentPosition(position);
				if (position > maxPageReached) {
					maxPageReached = position;
				}

				// A negative id means there is no current group, so nothing is marked as viewed or
				// refreshed.
				long groupId = pagerAdapter.getCurrentGroupId();
				if (groupId >= 0) {
					GroupHelper.onGroupViewed(groupId);
					pagerAdapter.refreshCurrentCard();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// 加载群列表
	private void loadTopGroups() {
		// Clears before parsing, so repeated calls replace the list rather than append to it.
		groupIds.clear();
		String groupIdStr = AppFacade.getInstance().getPushConfig().getString(ConfigKey.TOP_GROUP_ID, "");
		//解析圈子id串
		groupIds.addAll(GroupHelper.parseGroupIds(groupIdStr));
		LogUtils.info(TAG, "get groupIdStr %s", groupIdStr);
		LogUtils.info(TAG, "get groupIds %s", groupIds);

		// The null checks cover calls made before createContentView has built the adapters.
		if (pagerAdapter != null) {
			pagerAdapter.setGroupIds(groupIds);
		}
		if (gridAdapter != null) {
			gridAdapter.setGroupIds(groupIds);
		}
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pager adapter is attached only after createContentView has created it and sized the
        // pager.
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onApiResult(ApiBase api, int errorType, int errorCode) {
        LogUtils.debug(TAG, "zed:: errorType %d, errorCode %d, %s", errorType, errorCode, api);
        // Runs for every API result, including errors, so the progress shown by
        // checkCanCreateGroup is always closed.
        dismissProgress();
        // Only results that the error handler does not consume reach the per-API handling below.
        if (!NetworkErrorHandler.handleError(getActivity(),
                api.context, errorType, errorCode, null)) {
            if (api instanceof CheckCanCreateGroupApi) {
                CheckCanCreateGroupApi checkApi = (CheckCanCreateGroupApi)api;
                // A negative answer shows the server's wording in a dialog with a plain OK button;
                // a positive one opens the attitude chooser that continues group creation.
                if (!checkApi.getResult()) {
                    //不可以创建
                    MiAlertDialogBuilder builder = new MiAlertDialogBuilder(getActivity());
                    builder.setMessage(checkApi.getWording());
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    MiAlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    startActivity(new Intent(getActivity(), ChooseGroupAttitudeActivity.class));
                }
            }

            // A finished text-message fetch redraws the current card.
            if (api instanceof ApiGetGroupTextMessage) {
                pagerAdapter.refreshCurrentCard();
            }
        }
    }

	private MenuItem.OnMenuItemClickListener menuClickListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Each click swaps visibility, so exactly one of the gallery and the grid is shown
			// afterwards.
			if (galleryArea.getVisibility() == View.VISIBLE) {
				galleryArea.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			} else {
				galleryArea.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}

			MobclickAgent.onEvent(getActivity(), "ChangeUIButtonClick");

			return true;
		}
	};

    private BaseStorage.RedPointListener topGroupListener = new BaseStorage.RedPointListener() {
        @Override
        public void onChange(BaseStorage.ChangeEvent2 event) {
            // Ignores null events and changes to any key other than the top-group id string.
            if (event == null || !String.valueOf(ConfigKey.TOP_GROUP_ID).equals(event.key)) {
                return;
            }
            loadTopGroups();
        }
    };

    private BaseStorage.RedPointListener groupInfoListener = new BaseStorage.RedPointListener() {
        @Override
        public void onChange(BaseStorage.ChangeEvent2 event) {
            // Any group-info event, whatever its key, redraws the pager cards.
            LogUtils.verbose(TAG, "onGroupInfoChanged ", event == null? "null" : event.type + ":" + event.key);
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    };

	/**
	 * Any card-message change reloads only the current card: its list is stopped first, since
	 * setGroupId keeps a list already showing that group.
	 */
	private BaseStorage.RedPointListener refreshListener = new BaseStorage.RedPointListener() {
		@Override
		public void onChange(BaseStorage.ChangeEvent2 event) {
			if (pagerAdapter != null) {
				pagerAdapter.pauseAllPreviews();
				pagerAdapter.refreshCurrentCard();
			}
		}
	};

}
