/*
 * Runs a group puzzle screen. On creation it reads a group id from the launching intent, loads any
 * cached cover and pieces, registers listeners on the shared API queue and asks for the group's
 * puzzle list while a timed progress bar fills. The list reply sets the shared fields (gameState,
 * canStart, gifUnlockable, pickStateCode, cover, puzzles), and refreshView uses them to show
 * either a start button or the card board. Tapping a card sends a pick request and starts a flip
 * that repeats until pickPuzzleListener moves pickState off Get; an Ok or Nothing result is then
 * shown, and dismissing it places the piece in the grid and, once every piece is taken, reveals
 * the finished cover and the GIF unlock button. The listeners added in onCreate are removed in
 * onDestroy.
 */
package com.calrelor.ginger.ui.puzzle;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.config.RedPointStore;
import com.calrelor.ginger.model.dao.Cover;
import com.calrelor.ginger.model.dao.CoverHistory;
import com.calrelor.ginger.model.dao.GifItemInfo;
import com.calrelor.ginger.model.dao.Puzzle;
import com.calrelor.ginger.model.group.ApiGetGroupPuzzles;
import com.calrelor.ginger.model.group.ApiPickGroupPuzzle;
import com.calrelor.ginger.model.group.GetGroupInfoApi;
import com.calrelor.ginger.model.group.StartPuzzleRequest;
import com.calrelor.ginger.model.group.UnlockGifRequest;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.base.DensityUtils;
import com.calrelor.ginger.ui.base.TimerHandler;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.ui.base.ToastUtils;

import java.util.LinkedList;
import java.util.List;

public class PuzzleFragment extends ActionBarFragment {
    private static final String TAG = "Ginger.PuzzleFragment";

    /**
     * Three seconds in milliseconds; the progress tick shrinks the bar's right margin linearly
     * over this span.
     */
    private static final long PROGRESS_DURATION = 1000 * 3;

    /**
     * Phase of the puzzle-list request. onCreate sets Silently_Get and the retry button sets
     * User_Get. puzzleListListener turns either of these into Ok, and any other value it finds
     * leads to the retry button.
     */
    private enum GameState {
        Idle,
        Silently_Get,
        User_Get,
        Failure,
        Ok
    }

    /**
     * Phase of a card pick. Get is set while a pick request is outstanding; onCardClicked ignores
     * taps in that state, and the flip loop in checkPickResult keeps turning while it lasts. The
     * other values come from pickPuzzleListener or from findMenuItem's code mapping.
     */
    private enum PickState {
        Idle,
        Get,
        Nothing,
        One_Group_Max,
        Groups_Max,
        Ok,
        Failure
    }

    private GameState gameState = GameState.Idle;
    private PickState pickState = PickState.Idle;

    /**
     * Stays -1 until onCreate reads the intent; any value of zero or less closes the activity
     * before listeners are registered or requests are sent.
     */
    private long groupId = -1;
    private Cover cover;
    private List<Puzzle> puzzles;
    /**
     * Index into puzzles returned by the pick reply, and also into puzzleViews in dismissResult.
     * -1 makes showPickedResult show the back of the first piece with the "nothing" title.
     */
    private int pickedIndex = -1;
    private boolean isNewPuzzle = false;
    private boolean canStart = false;
    private boolean gifUnlockable = false;
    /**
     * State code from the list reply. Zero makes hasNoRemainingPicks true; when it is nonzero and
     * not every piece is selected, refreshView passes it to findMenuItem.
     */
    private int pickStateCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra defaults to -1 when absent, so a missing id falls into the error branch below.
        groupId = getActivity().getIntent().getLongExtra("puzzle_intent_group_id", -1);
        if (groupId <= 0) {
            LogUtils.warn(TAG, "Error Group Id, %d", groupId);
            getActivity().finish();
        } else {
            // Reading the cached history first lets the fields hold local data before the network
            // reply. Without a history, cover and puzzles stay null, and the cover-dependent
            // handlers check for that or run only after a reply.
            CoverHistory coverHistory = AppFacade.getInstance().getCoverHistoryStore().get(groupId);
            if (coverHistory == null) {
                cover = null;
                puzzles = null;
                LogUtils.info(TAG, "Can not find CoverHistory for Group %d", groupId);
            } else {
                cover = AppFacade.getInstance().getCoverStore().get(coverHistory.getCoverId());
                LogUtils.info(TAG, "Find CoverHistory, Group %d, Cover id %d and is NULL(%B)",
                        coverHistory.getGroupId(), coverHistory.getCoverId(), cover == null);
                puzzles = AppFacade.getInstance().getPuzzleStore().getPuzzles(groupId, coverHistory.getCoverId());
            }

            // Any change in the GIF item store reloads the preview, which only happens while the
            // GIF container is visible.
            AppFacade.getInstance().getGifItemInfoStore().addListener(coverChangeListener);

            // The get state is set before the request is queued, and the listeners are added
            // before it too, so the reply has both a listener and an accepted state to land on.
            gameState = GameState.Silently_Get;
            AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_UNLOCK_GIF, gifUnlockListener);
            AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_START_PUZZLE_GAME, groupStatusListener);
            AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_PICK_PUZZLE, pickPuzzleListener);
            AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_GET_GROUP_PUZZLE, puzzleListListener);
            AppFacade.getInstance().getApiQueue().enqueue(new ApiGetGroupPuzzles(groupId, false));

            // Entering the screen clears the puzzle red point, drops the forced auto-prompt flag
            // and records the current time under the auto-prompt time key.
            AppFacade.getInstance().getAppConfig().clear(RedPointStore.RedPointBusiness.RP_Business_Puzzle);
            AppFacade.getInstance().getPushConfig().set(ConfigStore.ConfigKey.AUTO_PUZZLE_GAME_FORCE, false);
            AppFacade.getInstance().getPushConfig().set(ConfigStore.ConfigKey.AUTO_PUZZLE_GAME_TIME, System.currentTimeMillis());
        }
    }

    /**
     * Writes "need" only when the key is unset or empty, so an existing value is never
     * overwritten; onPause calls this on every pause.
     */
    private void markPuzzleTeachNeeded() {
        if (TextUtils.isEmpty(AppFacade.getInstance().getPushConfig().getString(ConfigStore.ConfigKey.TEACH_PUZZLE, null)))
            AppFacade.getInstance().getPushConfig().set(ConfigStore.ConfigKey.TEACH_PUZZLE, "need");
    }

    @Override
    public void onPause() {
        markPuzzleTeachNeeded();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the same listener instances registered in onCreate, so that queue replies
        // arriving after destruction do not touch released views.
        AppFacade.getInstance().getGifItemInfoStore().removeListener(coverChangeListener);
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_UNLOCK_GIF, gifUnlockListener);
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_START_PUZZLE_GAME, groupStatusListener);
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_PICK_PUZZLE, pickPuzzleListener);
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_GET_GROUP_PUZZLE, puzzleListListener);
    }

    /**
     * Sends the start request for the current cover; groupStatusListener receives the reply and
     * dismisses the progress dialog. It reads cover without a null check, which refreshView's
     * start branch also relies on.
     */
    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgressRes(R.string.puzzle_loading);

            AppFacade.getInstance().getApiQueue().enqueue(
                    new StartPuzzleRequest(groupId, cover.getCoverId().longValue()));
        }
    };

    /**
     * Restarts the progress bar, hides the retry button and sets User_Get so puzzleListListener
     * accepts the next list reply.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingAnimator.start(50);
            ((View) loadingProgressBar.getParent()).setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);

            gameState = GameState.User_Get;
            AppFacade.getInstance().getApiQueue().enqueue(
                    new ApiGetGroupPuzzles(groupId, false));
        }
    };

    /**
     * Clearing canStart on success makes refreshView take a card path in every case: with pieces
     * remaining it goes to the cards directly, and otherwise the canStart branch is now skipped.
     * The group profile is then requested again.
     */
    private ApiListener groupStatusListener = new ApiListener() {
        @Override
        public void onApiResult(ApiBase apiBase, int errType, int errCode) {
            dismissProgress();

            if (0 == errType && 0 == errCode) {
                canStart = false;
                refreshView();
                requestGroupProfile();
            } else {
                ToastUtils.show(getActivity(), R.string.puzzle_web_failure);
            }
        }
    };

    /**
     * Handles the puzzle-list reply: on success it copies the flags and reloads cover and pieces
     * from the stores; on failure it may still show the board from cached pieces; otherwise it
     * turns the start button into a retry button.
     */
    private ApiListener puzzleListListener = new ApiListener() {
        @Override
        public void onApiResult(ApiBase apiBase, int errType, int errCode) {
            LogUtils.info(TAG, "[Get Puzzle]onApiReqEnd, errorType=%d, errorCode=%d", errType, errCode);

            dismissProgress();

            boolean haveAllSelected = false;

            if (0 == errType && 0 == errCode) {
                // isNew decides whether the start button is offered, hasPlayed whether the
                // finished board may show the GIF unlock button, and the state code drives
                // hasNoRemainingPicks.
                canStart = ((ApiGetGroupPuzzles) apiBase).isNew();
                gifUnlockable = ((ApiGetGroupPuzzles) apiBase).hasPlayed();
                pickStateCode = ((ApiGetGroupPuzzles) apiBase).getStateCode();

                // The stores are read again after the reply. A missing history sets Failure, so
                // the check below keeps Failure and shows the retry button.
                CoverHistory coverHistory = AppFacade.getInstance().getCoverHistoryStore().get(groupId);
                if (coverHistory == null) {
                    cover = null;
                    puzzles = null;
                    gameState = GameState.Failure;
                    LogUtils.info(TAG, "[onApiReqEnd] Can not find CoverHistory for Group %d", groupId);
                    ToastUtils.show(getActivity(), R.string.puzzle_failure);
                } else {
                    cover = AppFacade.getInstance().getCoverStore().get(coverHistory.getCoverId());
                    LogUtils.info(TAG, "[onApiReqEnd] Find CoverHistory, " +
                            "Group %d, Cover id %d and is NULL(%B)", coverHistory.getGroupId(),
                            coverHistory.getCoverId(), cover == null);
                    puzzles = AppFacade.getInstance().getPuzzleStore().getPuzzles(groupId, coverHistory.getCoverId());
                }

                // Only a pending get state becomes Ok. Failure, set just above or left over, stays
                // as it is, which leads to the toast and retry path.
                if (GameState.User_Get == gameState ||
                        GameState.Silently_Get == gameState) {
                    gameState = GameState.Ok;
                } else {
                    LogUtils.info(TAG, "error status %s", gameState);
                }

                if (GameState.Ok == gameState) {
                    refreshView();
                } else {
                    ToastUtils.show(getActivity(), R.string.puzzle_failure);
                    startButton.setText(R.string.puzzle_retry);
                    startButton.setOnClickListener(retryClickListener);

                    stopLoading();
                    ((View) loadingProgressBar.getParent()).setVisibility(View.GONE);
                    startButton.setVisibility(View.VISIBLE);
                }
            } else {
                // On a request error, the cached pieces decide. If the list is non-empty and every
                // piece has a select user id above zero, the board is still shown; a null or empty
                // list, or any unselected piece, gives the retry button.
                gameState = GameState.Failure;

                if (puzzles != null && !puzzles.isEmpty()) {
                    haveAllSelected = true;
                    for (Puzzle puzzle : puzzles) {
                        if (puzzle.getSelectUserId() <= 0) {
                            haveAllSelected = false;
                            break;
                        }
                    }
                }

                LogUtils.info(TAG, "[onApiReqEnd] Get Puzzles Error for Group %d, selectedFinish %B",
                        groupId, haveAllSelected);
                if (haveAllSelected) {
                    refreshView();
                } else {
                    ToastUtils.show(getActivity(), R.string.puzzle_failure);
                    startButton.setText(R.string.puzzle_retry);
                    startButton.setOnClickListener(retryClickListener);

                    stopLoading();
                    ((View) loadingProgressBar.getParent()).setVisibility(View.GONE);
                    startButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Receives the reply to the pick that onCardClicked sent. The flip animation polls pickState
     * through checkPickResult, so whatever this sets decides how the flip ends.
     */
    private ApiListener pickPuzzleListener = new ApiListener() {
        @Override
        public void onApiResult(ApiBase apiBase, int errType, int errCode) {
            LogUtils.info(TAG, "[Pick Puzzle] onApiReqEnd, errorType=%d, errorCode=%d", errType, errCode);

            dismissProgress();

            if (0 == errType && 0 == errCode) {
                pickState = PickState.Ok;
                pickedIndex = ((ApiPickGroupPuzzle) apiBase).getPuzzleId();
                isNewPuzzle = ((ApiPickGroupPuzzle) apiBase).isNew();

                LogUtils.info(TAG, "[Pick Puzzle] get puzzle %d, is new %B", pickedIndex, isNewPuzzle);

                // Marks the piece locally with the login user so areAllPuzzlesSelected and the
                // grid see the pick before any reload. The reply index must be a valid position in
                // puzzles.
                puzzles.get(pickedIndex).setSelectUserId(AppFacade.getInstance().getLoginUserId());
            } else {
                // Any error code goes through findMenuItem, which moves pickState off Get, so the
                // flip loop stops.
                findMenuItem(errCode);
            }
        }
    };

    /**
     * On success it relabels the button, shows the GIF container and loads its preview. A tap
     * hides the container and removes its own listener. On failure it re-enables the button that
     * the unlock click disabled, so the user can try again.
     */
    private ApiListener gifUnlockListener = new ApiListener() {
        @Override
        public void onApiResult(ApiBase apiBase, int errType, int errCode) {
            LogUtils.info(TAG, "[Unlock Gif] onApiReqEnd, errorType=%d, errorCode=%d", errType, errCode);

            dismissProgress();

            if (0 == errType && 0 == errCode) {
                gifUnlockButton.setText(R.string.puzzle_gif_unlock_ok);
                gifContainer.setVisibility(View.VISIBLE);
                gifContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifContainer.setOnClickListener(null);
                        gifContainer.setVisibility(View.GONE);
                    }
                });

                loadGifPreview();
            } else {
                ToastUtils.show(getActivity(), R.string.puzzle_web_failure);
                gifUnlockButton.setEnabled(true);
            }
        }
    };

    /**
     * Reloads the preview on every store change event; loadGifPreview skips the work unless the
     * container is visible and a URL exists.
     */
    private BaseStorage.RedPointListener coverChangeListener =
            new BaseStorage.RedPointListener() {
                @Override
                public void onChange(BaseStorage.ChangeEvent2 event) {
                    loadGifPreview();
                }
            };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.puzzle_ui, container, false);

        startButton = (TextView) contentView.findViewById(R.id.start_btn);
        gifUnlockButton = (TextView) contentView.findViewById(R.id.gif_unlock_btn);
        logoView = (ImageView) contentView.findViewById(R.id.logo_iv);
        descriptionView = (TextView) contentView.findViewById(R.id.description_tv);
        ruleTitleView = (TextView) contentView.findViewById(R.id.rule_title_tv);
        ruleContentView = (TextView) contentView.findViewById(R.id.rule_content_tv);
        cardBackground = (ViewGroup) contentView.findViewById(R.id.puzzle_card_bg);
        cardFinishView = (SimpleDraweeView) contentView.findViewById(R.id.card_finish_iv);
        storyContainer = (ViewGroup) contentView.findViewById(R.id.puzzle_all_story_container);
        storyAlbumView = (SimpleDraweeView) contentView.findViewById(R.id.puzzle_all_story_album_iv);
        storyContentView = (TextView) contentView.findViewById(R.id.puzzle_all_story_content_tv);
        pickTitleView = (ImageView) contentView.findViewById(R.id.pick_title_iv);
        cardLeftView = (ImageView) contentView.findViewById(R.id.card_left_iv);
        cardRightView = (ImageView) contentView.findViewById(R.id.card_right_iv);
        resultTitleView = (ImageView) contentView.findViewById(R.id.result_title_iv);
        resultStoryView = (TextView) contentView.findViewById(R.id.result_story_tv);
        cardResultView = (SimpleDraweeView) contentView.findViewById(R.id.card_result_iv);
        resultMask = contentView.findViewById(R.id.result_mask);
        cardShineView = (ImageView) contentView.findViewById(R.id.card_shine_iv);

        loadingProgressBar = (ImageView) contentView.findViewById(R.id.loading_progressbar_item);

        gifContainer = contentView.findViewById(R.id.puzzle_gif_container);
        gifUnlockView = (SimpleDraweeView) contentView.findViewById(R.id.gif_unlock_iv);

        closeButton = (ImageView) contentView.findViewById(R.id.close_btn);

        // The mask dismisses a pick result here, but PuzzleItemClickListener replaces this
        // listener and dismissResult sets it to null, so after the first result the mask only
        // reacts once a piece tap sets a new listener.
        resultMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissResult();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The tick callback reads and writes progressStartTime, which stopLoading resets, so every
        // restart of the bar begins from empty.
        loadingAnimator = new TimerHandler(new TimerHandler.TimerCallback() {
            // Shrinks the right margin of the progress bar over PROGRESS_DURATION; returns true once it is full
            @Override
            public boolean isActive() {
                // Zero is the "not started" sentinel, so the first tick after a start or a
                // stopLoading call records the start time.
                if (0 == progressStartTime) {
                    progressStartTime = System.currentTimeMillis();
                }

                long passedTime = System.currentTimeMillis() - progressStartTime;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) loadingProgressBar
                        .getLayoutParams();

                if (passedTime > PROGRESS_DURATION) {
                    params.rightMargin = 0;
                    loadingProgressBar.setLayoutParams(params);
                    progressStartTime = 0;
                    return true;
                } else {
                    // Example: with a 600 px parent and 1500 ms passed, the margin is 600 × (1 −
                    // 0.5) = 300 px, so the bar covers half the parent.
                    params.rightMargin = (int) (((View)loadingProgressBar.getParent()).getWidth() *
                            (1.0f - 1.0f * passedTime / PROGRESS_DURATION));
                    loadingProgressBar.setLayoutParams(params);
                }
                return false;
            }
        });

        // The bar starts filling as soon as the view exists, before the list reply arrives;
        // refreshView or the retry path stops it.
        loadingAnimator.start(50);

        return contentView;
    }

    private ViewGroup storyContainer;
    private SimpleDraweeView storyAlbumView;
    private TextView storyContentView;
    private ImageView pickTitleView;
    private ImageView cardLeftView;
    private ImageView cardRightView;
    private ImageView resultTitleView;
    private TextView resultStoryView;
    private SimpleDraweeView cardResultView;
    private View resultMask;
    private ImageView cardShineView;
    private View gifContainer;
    private SimpleDraweeView gifUnlockView;
    private TextView startButton;
    private TextView gifUnlockButton;
    private ImageView logoView;
    private TextView descriptionView;
    private TextView ruleTitleView;
    private TextView ruleContentView;
    private ViewGroup cardBackground;
    private SimpleDraweeView cardFinishView;
    private ImageView closeButton;
    /**
     * Grid cells in row-major order, so position i × count + j matches the same index in puzzles;
     * dismissResult and the reuse path in layoutPuzzleGrid both rely on this.
     */
    private List<SimpleDraweeView> puzzleViews = new LinkedList<>();

    private ImageView loadingProgressBar;
    private TimerHandler loadingAnimator;
    private long progressStartTime = 0;

    /**
     * Resetting the start time makes the next start of loadingAnimator fill the bar from empty
     * again.
     */
    private void stopLoading() {
        loadingAnimator.stop();
        progressStartTime = 0;
    }

    /**
     * Needs a cover, both views and a visible container. The GIF item is looked up by the cover's
     * GIF ids, and a Fresco controller with auto-play animations is built for its URL. A missing
     * item or an empty URL leaves the view unchanged.
     */
    private void loadGifPreview() {
        if (cover != null && gifContainer != null && gifUnlockView != null &&
                View.VISIBLE ==gifContainer.getVisibility()) {
            GifItemInfo gifInfo = AppFacade.getInstance().getGifItemInfoStore().queryItem(cover.getGifId(), cover.getGifItemId());
            if (gifInfo != null && !TextUtils.isEmpty(gifInfo.getUrl())) {
                AbstractDraweeController controller = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true))
                        .setUri(Uri.parse(gifInfo.getUrl()))
                        .build();
                gifUnlockView.setController(controller);
            }
        }
    }

    /**
     * Sizes the square board from the screen, places the title and the two pick cards, then builds
     * or refreshes the grid of piece cells. enable controls whether shown pieces get tap handlers,
     * and haveAllSelected blanks all of them.
     */
    private void layoutPuzzleGrid(boolean enable, boolean haveAllSelected) {
        DisplayMetrics metrics = GeneralUtils.getDisplayMetrics(getActivity());
        if (metrics != null) {
            // Example: on a 1080×1920 screen the shorter side is 1080, the board is 918 px square
            // and its top margin is (1920 − 918) / 3 = 334 px; the title margin below is 918 / 9 =
            // 102 px.
            int bgSide = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels :
                    metrics.heightPixels;
            bgSide = (int) (bgSide * 0.85f);
            ViewGroup.MarginLayoutParams bgLp = (ViewGroup.MarginLayoutParams) cardBackground.getLayoutParams();
            bgLp.width = bgSide;
            bgLp.height = bgSide;
            bgLp.topMargin = (metrics.heightPixels - bgSide) / 3;
            cardBackground.setLayoutParams(bgLp);

            ViewGroup.MarginLayoutParams pickTitleLp = (ViewGroup.MarginLayoutParams) pickTitleView.getLayoutParams();
            pickTitleLp.topMargin = bgSide / 9;
            pickTitleView.setLayoutParams(pickTitleLp);

            // Splits the width left after two 160 dp cards into three equal gaps. At density 2
            // each card is 320 px, so (918 − 640) / 3 = 92 px goes on the outer side of each card.
            int horizontalOffset = (bgSide - DensityUtils.dpToPx(getActivity(), 160) * 2) / 3;
            ViewGroup.MarginLayoutParams leftLp = (ViewGroup.MarginLayoutParams) cardLeftView.getLayoutParams();
            leftLp.leftMargin = horizontalOffset;
            cardLeftView.setLayoutParams(leftLp);
            ViewGroup.MarginLayoutParams rightLp = (ViewGroup.MarginLayoutParams) cardRightView.getLayoutParams();
            rightLp.rightMargin = horizontalOffset;
            cardRightView.setLayoutParams(rightLp);

            if (puzzles != null && !puzzles.isEmpty()) {
                // The cells are rebuilt only when the piece count changes; otherwise the existing
                // cells are reused and only their images and listeners are refreshed.
                if (puzzles.size() != puzzleViews.size()) {
                    for (SimpleDraweeView puzzleView : puzzleViews) {
                        cardBackground.removeView(puzzleView);
                    }
                    puzzleViews.clear();

                    // Assumes a square number of pieces. Nine pieces give a 3×3 grid. With 10 the
                    // root rounds down to 3, so only nine cells are made, the sizes never match,
                    // and later calls rebuild the grid.
                    int count = (int) Math.sqrt(puzzles.size());

                    // Fits count cells plus count − 1 gaps of 107/181 cell width into the board.
                    // Example: 918 px and count 3 give 918 / (3 + 1.182) ≈ 219 px cells and
                    // (int)(219 × 107 / 181) = 129 px gaps.
                    int imageW = (int) (bgSide / (count + 107f / 181 * (count - 1)));
                    int imageGap = (int) (1.0f * imageW * 107 / 181);

                    for (int i = 0; i < count; i++) {
                        for (int j = 0; j < count; j++) {
                            SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(getActivity())
                                    .inflate(R.layout.puzzle_item, cardBackground, false);
                            puzzleViews.add(imageView);

                            // Inserting at index i × count + j puts the cells at the front of the
                            // child list in row-major order, so children already in cardBackground
                            // draw above them.
                            cardBackground.addView(imageView, i * count + j);

                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                            // Each cell is widened by a gap on both sides and shifted back by one
                            // gap, so the images overlap their neighbours. Example: 219 + 2 × 129
                            // = 477 px cells placed at −129, 219 and 567 px.
                            params.width = imageW + 2 * imageGap;
                            params.height = params.width;
                            params.topMargin = -imageGap + (imageGap + imageW) * i;
                            params.leftMargin = -imageGap + (imageGap + imageW) * j;

                            int index = j + i * count;
                            LogUtils.debug(TAG, "params, index[%d] size[%d-%d], margin[%d %d], url[%s]",
                                    index, params.width, params.height,
                                    params.topMargin, params.leftMargin, puzzles.get(index).getFrontUrl());

                            imageView.setLayoutParams(params);

                            Puzzle puzzle = puzzles.get(index);
                            imageView.setOnClickListener(null);
                            // Only pieces with a select user id above zero show their front image,
                            // and none do once all are selected; taps are attached only when
                            // enable is true.
                            if (puzzle.getSelectUserId() > 0 && !haveAllSelected) {
                                imageView.setImageURI(Uri.parse(puzzle.getFrontUrl()));
                                if (enable) {
                                    imageView.setOnClickListener(new PuzzleItemClickListener(puzzle));
                                }
                            }
                        }
                    }
                } else {
                    // Relies on puzzleViews being in the same order and of the same size as
                    // puzzles. Listeners are cleared first so an unselected or disabled cell keeps
                    // no earlier handler.
                    for (int i = 0; i < puzzles.size(); i++) {
                        Puzzle puzzle = puzzles.get(i);
                        SimpleDraweeView imageView = puzzleViews.get(i);
                        imageView.setOnClickListener(null);
                        if (puzzle.getSelectUserId() > 0 && !haveAllSelected) {
                            imageView.setImageURI(Uri.parse(puzzle.getFrontUrl()));
                            if (enable) {
                                imageView.setOnClickListener(new PuzzleItemClickListener(puzzle));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True exactly when the list reply's state code is zero; it is also zero before any reply
     * arrives.
     */
    private boolean hasNoRemainingPicks() {
        return pickStateCode == 0;
    }

    /**
     * Here only a negative select user id counts as unselected. A null or empty list returns
     * false, so an empty board never counts as finished.
     */
    private boolean areAllPuzzlesSelected() {
        if (puzzles != null && !puzzles.isEmpty()) {
            for (Puzzle puzzle : puzzles) {
                if (puzzle.getSelectUserId() < 0) {
                    return false;
                }
            }
            return true;
        } else
            return false;
    }

    /**
     * Maps a pick or list state code to pickState and shows a toast for each value except 0 and
     * 6017. 6017 also clears pickedIndex and isNewPuzzle, so showPickedResult takes the nothing
     * path. Any code not listed becomes Failure, which checkPickResult ends without showing a
     * result.
     */
    private void findMenuItem(int code) {
        if (code == 0) {
            pickState = PickState.Ok;
            LogUtils.info(TAG, "[dealStateCode] ok");
        } else if (6016 == code) {
            pickState = PickState.Groups_Max;
            LogUtils.info(TAG, "[dealStateCode] groups max");
            ToastUtils.show(getActivity(), R.string.puzzle_pick_groups_max);
        } else if (6015 == code) {
            pickState = PickState.One_Group_Max;
            LogUtils.info(TAG, "[dealStateCode] one group max");
            ToastUtils.show(getActivity(), R.string.puzzle_pick_one_group_max);
        } else if (6017 == code) {
            pickState = PickState.Nothing;
            pickedIndex = -1;
            isNewPuzzle = false;
            LogUtils.info(TAG, "[dealStateCode] nothing");
        } else {
            pickState = PickState.Failure;
            LogUtils.info(TAG, "[dealStateCode] failure");
            ToastUtils.show(getActivity(), R.string.puzzle_pick_failure);
        }
    }

    /**
     * Hides the rules to make room. When the cover's GIF item is not in the store yet, the button
     * fades in over 300 ms and a tap sends an unlock request, disabling the button until
     * gifUnlockListener replies. Otherwise it is shown disabled with the unlocked text. It needs a
     * non-null cover.
     */
    private void showGifUnlockButton() {
        ruleTitleView.setVisibility(View.INVISIBLE);
        ruleContentView.setVisibility(View.INVISIBLE);

        if (AppFacade.getInstance().getGifItemInfoStore().queryItem(cover.getGifId(), cover.getGifItemId()) == null) {
            gifUnlockButton.setAlpha(0);
            gifUnlockButton.setVisibility(View.VISIBLE);
            gifUnlockButton.animate().alpha(1).setDuration(300);
            gifUnlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressRes(R.string.puzzle_loading);
                    gifUnlockButton.setEnabled(false);

                    UnlockGifRequest req = new UnlockGifRequest(groupId, cover.getCoverId());
                    AppFacade.getInstance().getApiQueue().enqueue(req);
                }
            });
        } else {
            gifUnlockButton.setVisibility(View.VISIBLE);
            gifUnlockButton.setEnabled(false);
            gifUnlockButton.setText(R.string.puzzle_gif_unlock_ok);
        }
    }

    /**
     * Pops the board in over 300 ms, then shows either the finished cover or the two falling
     * cards. When neither flag holds, only the board and grid appear.
     */
    private void playCardEntrance(final boolean noRemainingPicks, final boolean allSelected) {
        cardBackground.setScaleX(0);
        cardBackground.setScaleY(0);
        cardBackground.setVisibility(View.VISIBLE);
        cardBackground.animate().scaleX(1).scaleY(1).setInterpolator(new OvershootInterpolator()).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A ViewPropertyAnimator keeps its listener for later animate() calls on the same
                // view, so it is cleared here to keep this end handler from running again.
                cardBackground.animate().setListener(null);

                if (allSelected) {
                    cardFinishView.setImageURI(Uri.parse(cover.getFrontUrl()));
                    cardFinishView.setVisibility(View.VISIBLE);
                    cardFinishView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            storyContainer.setVisibility(View.VISIBLE);
                            storyAlbumView.setImageURI(Uri.parse(cover.getStoryAlbumUrl()));
                            storyContentView.setText(cover.getStory());
                        }
                    });
                    storyContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            storyContainer.setVisibility(View.GONE);
                        }
                    });

                    if (gifUnlockable) {
                        showGifUnlockButton();
                    }
                } else if (noRemainingPicks) {
                    // The card starts two heights above its place and then runs three 150 ms
                    // steps: drop to 0.15 h past its place at 15°, bounce to −0.1 h at −10°, then
                    // settle at 0. Setting the duration on the set applies it to every step, so
                    // the fall takes 450 ms.
                    cardLeftView.setTranslationY(cardLeftView.getHeight() * -2);
                    cardLeftView.setVisibility(View.VISIBLE);

                    // Fall from sky
                    ObjectAnimator leftUp = ObjectAnimator.ofFloat(cardLeftView, "translationY", 0.15f * cardLeftView.getHeight());
                    ObjectAnimator leftDown = ObjectAnimator.ofFloat(cardLeftView, "translationY", -0.1f * cardLeftView.getHeight());
                    ObjectAnimator leftOk = ObjectAnimator.ofFloat(cardLeftView, "translationY", 0 * cardLeftView.getHeight());
                    ObjectAnimator leftUpRotation = ObjectAnimator.ofFloat(cardLeftView, "rotation", 15);
                    ObjectAnimator leftDownRotation = ObjectAnimator.ofFloat(cardLeftView, "rotation", -10);
                    ObjectAnimator leftOkRotation = ObjectAnimator.ofFloat(cardLeftView, "rotation", 0);

                    AnimatorSet leftUpSet = new AnimatorSet();
                    leftUpSet.playTogether(leftUp, leftUpRotation);
                    AnimatorSet leftDownSet = new AnimatorSet();
                    leftDownSet.playTogether(leftDown, leftDownRotation);
                    AnimatorSet leftOkSet = new AnimatorSet();
                    leftOkSet.playTogether(leftOk, leftOkRotation);

                    AnimatorSet leftSet = new AnimatorSet();
                    leftSet.playSequentially(leftUpSet, leftDownSet, leftOkSet);
                    leftSet.setDuration(150);
                    leftSet.start();

                    // Fall from sky
                    cardRightView.setTranslationY(cardRightView.getHeight() * -2);
                    cardRightView.setVisibility(View.VISIBLE);

                    ObjectAnimator rightUp = ObjectAnimator.ofFloat(cardRightView, "translationY", 0.22f * cardRightView.getHeight());
                    ObjectAnimator rightDown = ObjectAnimator.ofFloat(cardRightView, "translationY", -0.13f * cardRightView.getHeight());
                    ObjectAnimator rightOk = ObjectAnimator.ofFloat(cardRightView, "translationY", 0 * cardRightView.getHeight());
                    ObjectAnimator rightUpRotation = ObjectAnimator.ofFloat(cardRightView, "rotation", 25);
                    ObjectAnimator rightDownRotation = ObjectAnimator.ofFloat(cardRightView, "rotation", -20);
                    ObjectAnimator rightOkRotation = ObjectAnimator.ofFloat(cardRightView, "rotation", 0);

                    AnimatorSet rightUpSet = new AnimatorSet();
                    rightUpSet.playTogether(rightUp, rightUpRotation);
                    AnimatorSet rightDownSet = new AnimatorSet();
                    rightDownSet.playTogether(rightDown, rightDownRotation);
                    AnimatorSet rightOkSet = new AnimatorSet();
                    rightOkSet.playTogether(rightOk, rightOkRotation);

                    AnimatorSet rightSet = new AnimatorSet();
                    rightSet.playSequentially(rightUpSet, rightDownSet, rightOkSet);
                    rightSet.setDuration(150);
                    rightSet.setStartDelay(350);
                    rightSet.start();

                    // The title pops in after 500 ms, and only when it finishes are the card tap
                    // handlers attached, so a card cannot be picked while the entrance is still
                    // playing.
                    pickTitleView.setScaleX(0);
                    pickTitleView.setScaleY(0);
                    pickTitleView.setVisibility(View.VISIBLE);
                    pickTitleView.animate().scaleX(1).scaleY(1).setInterpolator(new OvershootInterpolator()).setDuration(300).setStartDelay(500).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            pickTitleView.animate().setListener(null);

                            cardLeftView.setOnClickListener(itemClickListener);
                            cardRightView.setOnClickListener(itemClickListener);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Stops and hides the progress bar, then picks a view. A nonzero state code goes straight to
     * the cards. A zero code shows the start screen when canStart is set and the cards otherwise.
     */
    private void refreshView() {
        stopLoading();
        ((View) loadingProgressBar.getParent()).setVisibility(View.GONE);

        if (!hasNoRemainingPicks()) {
            transitionToCards();

            // With pieces still open, the nonzero code is also run through findMenuItem; for
            // example 6015 sets One_Group_Max and shows its toast before any card is tapped.
            if (!areAllPuzzlesSelected()) {
                findMenuItem(pickStateCode);
            }
        } else if (canStart) {
            // The start screen reads the rule and intro from cover, so it needs a non-null cover
            // here.
            startButton.setText(R.string.puzzle_start);
            startButton.setOnClickListener(startClickListener);
            startButton.setVisibility(View.VISIBLE);

            ruleTitleView.setVisibility(View.VISIBLE);
            ruleContentView.setText(cover.getRule());
            ruleContentView.setVisibility(View.VISIBLE);
            descriptionView.setText(cover.getIntro());
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            transitionToCards();
        }
    }

    private void transitionToCards() {
        // Both flags are captured once so the later animation callbacks work with the same values
        // even if the fields change in between.
        final boolean haveAllSelected = areAllPuzzlesSelected();
        final boolean noRemainingPicks = hasNoRemainingPicks();

        // Grid taps are enabled only when the state code is nonzero.
        layoutPuzzleGrid(!noRemainingPicks, haveAllSelected);

        if (!haveAllSelected) {
            ruleTitleView.setVisibility(View.VISIBLE);
            ruleContentView.setVisibility(View.VISIBLE);
        }

        // Halves and raises the logo by half its height; the height is multiplied by −1 before the
        // integer division, so an odd height of 101 gives −50.
        logoView.animate().scaleX(0.5f).scaleY(0.5f)
                .translationY(logoView.getHeight() * -1 / 2)
                .setInterpolator(new AnticipateOvershootInterpolator())
                .setDuration(300);
        descriptionView.animate().alpha(0).setDuration(200);
        startButton.setOnClickListener(null);

        // A visible start button is scaled out first, and the board only enters when that ends. A
        // cancel is routed to the end handler so the entrance still plays if the animation is
        // interrupted.
        if (startButton.getVisibility() == View.VISIBLE) {
            startButton.animate()
                    .scaleX(0).scaleY(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    startButton.animate().setListener(null);
                    startButton.setVisibility(View.INVISIBLE);

                    playCardEntrance(noRemainingPicks, haveAllSelected);
                }

                @Override
                public void onAnimationCancel(Animator a) {
                    onAnimationEnd(a);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).setInterpolator(new AnticipateOvershootInterpolator()).setDuration(200);
        } else {
            playCardEntrance(noRemainingPicks, haveAllSelected);
        }
    }

    /**
     * Shrinks and fades the card that was not chosen, then slides the chosen card toward the
     * centre while growing it to 1.1 over 300 ms, then squeezes its width to zero over 500 ms. The
     * end of that squeeze starts the result check.
     */
    private void animateCardSelection(View v) {
        ObjectAnimator translateAnimator;

        if (cardLeftView == v) {
            cardRightView.animate().scaleX(0).scaleY(0).alpha(0).setDuration(300);
            // Half a card plus one sixth of the spare width moves the left card to the middle.
            // Example: 300 px cards on a 918 px board give 150 + (918 − 600) / 6 = 203 px.
            int offset = cardLeftView.getWidth() / 2 + (cardBackground.getWidth() - cardLeftView.getWidth() * 2) / 6;
            translateAnimator = ObjectAnimator.ofFloat(cardLeftView, "translationX",
                    offset);
        } else {
            cardLeftView.animate().scaleX(0).scaleY(0).alpha(0).setDuration(300);
            int offset = cardRightView.getWidth() / 2 + (cardBackground.getWidth() - cardRightView.getWidth() * 2) / 6;
            translateAnimator = ObjectAnimator.ofFloat(cardRightView, "translationX",
                    -offset);
        }

        ObjectAnimator scaleXAnimator1 = ObjectAnimator.ofFloat(v, "scaleX", 1.1f);
        ObjectAnimator scaleYAnimator1 = ObjectAnimator.ofFloat(v, "scaleY", 1.1f);

        ObjectAnimator scaleXAnimator2 = ObjectAnimator.ofFloat(v, "scaleX", 0);
        scaleXAnimator2.setDuration(500);
        scaleXAnimator2.addListener(new TurnOverListener(v));

        AnimatorSet turnInAnimation = new AnimatorSet();
        turnInAnimation.playTogether(translateAnimator,
                scaleXAnimator1, scaleYAnimator1);
        turnInAnimation.setDuration(300);

        AnimatorSet turnOverAnimation = new AnimatorSet();
        turnOverAnimation.playSequentially(turnInAnimation, scaleXAnimator2);
        turnOverAnimation.start();

        pickTitleView.animate().alpha(0).setDuration(300);
        // Both card listeners are removed so a second tap cannot start another pick; onCardClicked
        // also refuses taps while pickState is Get.
        cardLeftView.setOnClickListener(null);
        cardRightView.setOnClickListener(null);
    }

    /**
     * Ends each flip by calling checkPickResult, which either shows the outcome or starts another
     * flip carrying a new instance of this listener, forming the polling loop.
     */
    private class TurnOverListener implements Animator.AnimatorListener {
        View v;

        public TurnOverListener(View v) {
            this.v = v;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            LogUtils.debug(TAG, "[TurnOverListener] onAnimationStart");
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            LogUtils.debug(TAG, "[TurnOverListener] onAnimationEnd");

            checkPickResult(v);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            LogUtils.debug(TAG, "[TurnOverListener] onAnimationCancel");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            LogUtils.debug(TAG, "[TurnOverListener] onAnimationRepeat");
        }
    }

    /**
     * While the pick reply is pending, the card grows back to full width and squeezes again. The
     * set's 500 ms applies to each step, so one cycle takes about 1000 ms and repeats until the
     * reply. It returns true once the loop stops; only Ok and Nothing show a result, and other
     * states leave the card flattened.
     */
    private boolean checkPickResult(View v) {
        LogUtils.info(TAG, "check pick result = %s", pickState);

        if (PickState.Get == pickState) {
            ObjectAnimator scaleXAnimator1 = ObjectAnimator.ofFloat(v, "scaleX", 1f);
            ObjectAnimator scaleXAnimator2 = ObjectAnimator.ofFloat(v, "scaleX", 0f);
            AnimatorSet turnOverAnimation = new AnimatorSet();
            turnOverAnimation.setDuration(500);
            turnOverAnimation.playSequentially(scaleXAnimator1, scaleXAnimator2);
            turnOverAnimation.addListener(new TurnOverListener(v));
            turnOverAnimation.start();
            return false;
        } else {
            if (PickState.Ok == pickState || PickState.Nothing == pickState) {
                showPickedResult();
            }
            return true;
        }
    }

    /**
     * A real pick shows the piece's front image and intro, with a title chosen by isNewPuzzle.
     * With no index it shows the back of the first piece, so puzzles must be non-empty.
     */
    private void showPickedResult() {
        if (pickedIndex >= 0) {
            Puzzle puzzle = puzzles.get(pickedIndex);
            cardResultView.setImageURI(Uri.parse(puzzle.getFrontUrl()));
            resultStoryView.setText(puzzle.getIntro());

            if (isNewPuzzle) {
                resultTitleView.setImageResource(R.drawable.puzzle_result_ok);
            } else {
                resultTitleView.setImageResource(R.drawable.puzzle_result_exist);
            }
        } else {
            cardResultView.setImageURI(Uri.parse(puzzles.get(0).getBackUrl()));
            resultTitleView.setImageResource(R.drawable.puzzle_result_nothing);
        }

        cardResultView.setScaleX(0);
        cardResultView.setVisibility(View.VISIBLE);
        // The result card opens after 500 ms. Its start fades the mask in over 200 ms, pops the
        // title 100 ms later, and fades in the story at 200 ms only for a real pick.
        cardResultView.animate().scaleX(1).setDuration(300).setStartDelay(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                resultMask.setAlpha(0);
                resultMask.setVisibility(View.VISIBLE);
                resultMask.animate().alpha(1).setInterpolator(new DecelerateInterpolator()).setDuration(200);

                resultTitleView.setScaleX(0);
                resultTitleView.setScaleY(0);
                resultTitleView.setVisibility(View.VISIBLE);
                resultTitleView.animate().scaleX(1).scaleY(1).setStartDelay(100).setInterpolator(new OvershootInterpolator()).setDuration(300);

                if (pickedIndex >= 0) {
                    resultStoryView.setAlpha(0);
                    resultStoryView.setVisibility(View.VISIBLE);
                    resultStoryView.animate().alpha(1).setStartDelay(200).setInterpolator(new OvershootInterpolator()).setDuration(300);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cardResultView.animate().setListener(null);

                if (pickedIndex >= 0 && isNewPuzzle) {
                    cardShineView.setVisibility(View.VISIBLE);
                    // Spins the shine 100 turns over 1250 × 600 = 750,000 ms, which is 7.5 s per
                    // turn at constant speed.
                    cardShineView.animate().rotation(100.0f * 360).setDuration(1250 * 600).setInterpolator(new LinearInterpolator());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Sends a single-id info request for this group with the "profile" argument; both a successful
     * start and a newly placed piece trigger it.
     */
    private void requestGroupProfile() {
        List<Long> ids = new LinkedList<>();
        ids.add(groupId);
        AppFacade.getInstance().getApiQueue()
                .enqueue(new GetGroupInfoApi(ids, "profile"));
    }

    private void dismissResult() {
        // Evaluated before the views change so the fly-in callback and the grid refresh use the
        // same flag.
        final boolean haveAllSelected = areAllPuzzlesSelected();
        LogUtils.info(TAG, "after result, game finish ? %B", haveAllSelected);

        resultMask.setVisibility(View.GONE);
        resultMask.setOnClickListener(null);

        resultTitleView.setVisibility(View.GONE);
        resultStoryView.setVisibility(View.GONE);
        cardShineView.setVisibility(View.GONE);

        // Only a new piece flies into its grid cell. The scale is cell width over result width and
        // the offset is the difference in positions; for example, a 477 px cell and a 600 px
        // result card give 0.795. pickedIndex must match a built cell.
        if (PickState.Ok == pickState && isNewPuzzle) {
            SimpleDraweeView puzzleView = puzzleViews.get(pickedIndex);
            final float scale = 1.0f * puzzleView.getWidth() / cardResultView.getWidth();
            final float transX = puzzleView.getX() - cardResultView.getX();
            final float transY = puzzleView.getY() - cardResultView.getY();
            cardResultView.animate().translationX(transX).translationY(transY)
                    .scaleX(scale).scaleY(scale).setDuration(500)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The profile refresh starts together with the fly-in rather than
                            // waiting for it to finish.
                            requestGroupProfile();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            cardResultView.animate().setListener(null);

                            cardLeftView.setVisibility(View.GONE);
                            cardRightView.setVisibility(View.GONE);
                            cardResultView.setVisibility(View.GONE);
                            // The transforms are reset so the next result opens at its layout
                            // position and full size.
                            cardResultView.setScaleX(1);
                            cardResultView.setScaleY(1);
                            cardResultView.setTranslationX(0);
                            cardResultView.setTranslationY(0);

                            // Refreshing with enable true shows the newly selected piece's image
                            // and makes it tappable, or blanks every cell when the board is
                            // complete.
                            layoutPuzzleGrid(true, haveAllSelected);

                            if (haveAllSelected) {
                                animateCardsOut();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
        } else {
            cardLeftView.setVisibility(View.GONE);
            cardRightView.setVisibility(View.GONE);
            cardResultView.setVisibility(View.GONE);

            layoutPuzzleGrid(true, haveAllSelected);

            if (haveAllSelected) {
                animateCardsOut();
            }
        }
    }

    /**
     * Shrinks every cell with a 30 ms stagger, and hooks only the last cell's end to reveal the
     * finished cover. With nine cells the last one starts at 240 ms and ends at 540 ms.
     */
    private void animateCardsOut() {
        for (int i = 0; i < puzzleViews.size(); i++) {
            final View puzzleView = puzzleViews.get(i);
            if (i == puzzleViews.size() - 1) {
                puzzleView.animate().scaleX(0).scaleY(0).setDuration(300).setStartDelay(i * 30).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        puzzleView.animate().setListener(null);

                        // The finished cover pops in over 400 ms, and tapping it opens the story
                        // panel, which closes on its own tap, as in the entrance path.
                        cardFinishView.setImageURI(Uri.parse(cover.getFrontUrl()));
                        cardFinishView.setScaleX(0);
                        cardFinishView.setScaleY(0);
                        cardFinishView.setVisibility(View.VISIBLE);
                        cardFinishView.animate().scaleX(1).scaleY(1).setDuration(400).setInterpolator(new OvershootInterpolator());

                        cardFinishView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                storyContainer.setVisibility(View.VISIBLE);
                                storyAlbumView.setImageURI(Uri.parse(cover.getStoryAlbumUrl()));
                                storyContentView.setText(cover.getStory());
                            }
                        });
                        storyContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                storyContainer.setVisibility(View.GONE);
                            }
                        });

                        showGifUnlockButton();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            } else {
                puzzleView.animate().scaleX(0).scaleY(0).setDuration(300).setStartDelay(i * 30);
            }
        }
    }

    /**
     * Needs a loaded cover. pickState is set to Get before the request is queued so the flip loop
     * keeps turning until pickPuzzleListener answers.
     */
    private void onCardClicked(View v) {
        if (cover != null && PickState.Get != pickState) {
            pickState = PickState.Get;

            AppFacade.getInstance().getApiQueue().enqueue(new ApiPickGroupPuzzle(groupId, cover.getCoverId()));

            animateCardSelection(v);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCardClicked(v);
        }
    };

    /**
     * Shows the tapped piece enlarged with its intro. The mask listener set here replaces the one
     * that calls dismissResult, so closing this preview only hides the views.
     */
    private class PuzzleItemClickListener implements View.OnClickListener {
        Puzzle p;

        public PuzzleItemClickListener(Puzzle p) {
            this.p = p;
        }

        @Override
        public void onClick(View v) {
            resultMask.setVisibility(View.VISIBLE);
            resultMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cardResultView.setVisibility(View.GONE);
                    resultStoryView.setVisibility(View.GONE);
                    resultMask.setVisibility(View.GONE);
                }
            });

            cardResultView.setVisibility(View.VISIBLE);
            cardResultView.setImageURI(Uri.parse(p.getFrontUrl()));

            resultStoryView.setVisibility(View.VISIBLE);
            resultStoryView.setText(p.getIntro());
        }
    }
}
