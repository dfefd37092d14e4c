/*
 * Fetches a group's current puzzle cover and its puzzle pieces from the server, stores them
 * locally, and exposes three status values from the reply. validate builds the network context
 * with the response class and path. The request body is attached to that context only inside
 * isAuthRequired. onResult acts only when both error values are zero and response data exists: it
 * saves one Cover, saves one Puzzle per returned entry, may mark the puzzle red point, and then
 * updates the group's cover history. Until such a reply is handled, isNew, hasPlayed and
 * getStateCode return false, false and 0.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.config.RedPointStore;
import com.calrelor.ginger.model.dao.Cover;
import com.calrelor.ginger.model.dao.CoverHistory;
import com.calrelor.ginger.model.dao.Puzzle;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolGetGroupPuzzlesReq;
import com.calrelor.ginger.protocol.group.ProtocolGetGroupPuzzlesResp;
import com.calrelor.ginger.protocol.group.ProtocolPuzzleInfo;
import com.calrelor.ginger.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class ApiGetGroupPuzzles extends ApiBase {

    private static final String TAG = "Ginger.ApiGetGroupPuzzles";

    private ProtocolGetGroupPuzzlesReq request = new ProtocolGetGroupPuzzlesReq();

    /**
     * These three fields are filled only by a successful onResult; nullable reply values collapse
     * to the same defaults they start with.
     */
    private boolean isNew = false;
    private boolean hasPlayed = false;
    private int stateCode = 0;
    /**
     * When false, onResult never marks the puzzle red point, even if some puzzles are still
     * unpicked.
     */
    private boolean markRedPoint = true;
    public ApiGetGroupPuzzles(long groupId, boolean markRedPoint) {
        this.request.groupId = groupId;
        this.markRedPoint = markRedPoint;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_GET_GROUP_PUZZLE;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean hasPlayed() {
        return hasPlayed;
    }

    public int getStateCode() {
        return stateCode;
    }

    @Override
    protected boolean validate() {
        this.context = new NetworkContext() {
            @Override
            public Class<?> getRespClass() {
                return ProtocolGetGroupPuzzlesResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                // The request is placed on the context here, not in validate, so the context
                // carries no request until this callback runs.
                ApiGetGroupPuzzles.this.context.request = ApiGetGroupPuzzles.this.request;
                return true;
            }
        };

        this.context.path = "/Group/GetPuzzles/";
        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(TAG, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode + "  resp null?" + (context.response == null));
        if (errorType == 0 && errorCode == 0
                && context.response != null && context.response.respData != null) {
            ProtocolGetGroupPuzzlesResp resp = (ProtocolGetGroupPuzzlesResp) context.response.respData;
            if (null != resp) {
                LogUtils.info(TAG, "Cover Id:%d", resp.coverId);
                LogUtils.info(TAG, "Front Url:%s", resp.coverFrontUrl);
                LogUtils.info(TAG, "Background Url:%s", resp.coverBackgroundUrl);
                LogUtils.info(TAG, "Intro :%s", resp.coverIntro);
                LogUtils.info(TAG, "Rule :%s", resp.coverRule);
                LogUtils.info(TAG, "Story :%s", resp.coverStory);
                LogUtils.info(TAG, "Story Album :%s", resp.coverStoryAlbum);
                LogUtils.info(TAG, "Gif id:%s", resp.gifId);
                LogUtils.info(TAG, "Gif itemId:%s", resp.gifItemId);

                LogUtils.info(TAG, "is new:%s", resp.isNew);
                LogUtils.info(TAG, "has played:%s", resp.hasPlayed);
                LogUtils.info(TAG, "state code:%s", resp.stateCode);
                // Any positive value counts as true: a reply isNew of 2 gives true, 0 gives false
                // and null gives false; hasPlayed below follows the same rule.
                this.isNew = null == resp.isNew ? false : resp.isNew > 0;
                this.hasPlayed = null == resp.hasPlayed ? false : resp.hasPlayed > 0;
                // A null state code becomes 0, which cannot be told apart from the value held
                // before any reply.
                this.stateCode = null == resp.stateCode ? 0 : resp.stateCode;

                Cover cover = new Cover();
                cover.setCoverId(resp.coverId);
                cover.setFrontUrl(resp.coverFrontUrl);
                cover.setBackUrl(resp.coverBackgroundUrl);
                cover.setIntro(resp.coverIntro);
                cover.setRule(resp.coverRule);
                cover.setStory(resp.coverStory);
                cover.setStoryAlbumUrl(resp.coverStoryAlbum);
                cover.setGifId(resp.gifId);
                cover.setGifItemId(resp.gifItemId);
                // The cover is stored before the puzzles, and each puzzle refers back to it
                // through resp.coverId.
                AppFacade.getInstance().getCoverStore().saveCover(cover);

                List<Puzzle> puzzles = new LinkedList<>();
                // Stays true only if every entry has a selectUserId of 0 or more, so an empty
                // puzzle list leaves it true and no red point is marked.
                boolean allSelected = true;
                // Each entry becomes a Puzzle keyed by the requested group id and the reply's
                // cover id, with the entry's index used as the puzzle id.
                for (ProtocolPuzzleInfo puzzleInfo : resp.puzzles) {
                    LogUtils.info(TAG, "---puzzle---");
                    LogUtils.info(TAG, "index:%s", puzzleInfo.index);
                    LogUtils.info(TAG, "frontUrl:%s", puzzleInfo.frontUrl);
                    LogUtils.info(TAG, "backUrl:%s", puzzleInfo.backgroundUrl);
                    LogUtils.info(TAG, "intro:%s", puzzleInfo.intro);
                    LogUtils.info(TAG, "createTime:%s", puzzleInfo.createTime);
                    LogUtils.info(TAG, "modifyTime:%s", puzzleInfo.modifyTime);
                    LogUtils.info(TAG, "selectUserId:%s", puzzleInfo.selectUserId);

                    Puzzle puzzle = new Puzzle();
                    puzzle.setGroupId(this.request.groupId);
                    puzzle.setCoverId(resp.coverId);
                    puzzle.setPuzzleId(puzzleInfo.index);
                    puzzle.setIntro(puzzleInfo.intro);
                    puzzle.setFrontUrl(puzzleInfo.frontUrl);
                    puzzle.setBackUrl(puzzleInfo.backgroundUrl);
                    puzzle.setCreateTime(puzzleInfo.createTime);
                    puzzle.setModifyTime(puzzleInfo.modifyTime);
                    puzzle.setSelectUserId(puzzleInfo.selectUserId);
                    puzzles.add(puzzle);
                    // a negative user id means the puzzle is not yet picked
                    if (puzzleInfo.selectUserId < 0) {
                        allSelected = false;
                    }
                }
                // The whole list is saved in one call after the loop.
                AppFacade.getInstance().getPuzzleStore().savePuzzles(puzzles);
                // Both conditions are needed: with markRedPoint true and puzzles at selectUserId 5
                // and -1, the red point is marked; with both at 5 it is not.
                if (this.markRedPoint && !allSelected) {
                    LogUtils.debug(TAG, "mark puzzle red point !!!");
                    AppFacade.getInstance().getAppConfig().markBusiness(RedPointStore.RedPointBusiness.RP_Business_Puzzle);
                }

                //是否有新的封面
                CoverHistory coverHistory = AppFacade.getInstance().getCoverHistoryStore().get(this.request.groupId);
                // First reply seen for this group: a history is created with the cover id, and no
                // last check time is set in this branch.
                if (null == coverHistory) {
                    coverHistory = new CoverHistory();
                    coverHistory.setGroupId(this.request.groupId);
                    coverHistory.setCoverId(resp.coverId);
                } else if (coverHistory.getCoverId().equals(resp.coverId)) {
                    // Same cover as last time: only the check time is refreshed.
                    coverHistory.setLastCheckTime(System.currentTimeMillis());
                } else {
                    // A different cover: the new id and time are recorded, and
                    // AUTO_PUZZLE_GAME_FORCE is set to true in the push config.
                    coverHistory.setCoverId(resp.coverId);
                    coverHistory.setLastCheckTime(System.currentTimeMillis());
                    AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.AUTO_PUZZLE_GAME_FORCE, true);
                }
                // The history is saved in all three branches.
                AppFacade.getInstance().getCoverHistoryStore().save(coverHistory);
            }
        }
    }
}
