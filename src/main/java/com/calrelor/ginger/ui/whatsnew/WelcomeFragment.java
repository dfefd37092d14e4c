/*
 * Runs a welcome page where the user types a nickname while animated frames play; a tap passes
 * that nickname to the result screen. An intro mask plays eleven frames, and when its loop
 * completes it is hidden and a scrolling comment overlay is loaded from a raw resource and
 * started. Meanwhile a share view count request is queued. The fragment registers as that API's
 * listener in onCreate and removes itself in onDestroy, so the result text lands in viewCountText.
 * Overlay pause and resume follow the fragment's lifecycle.
 */
package com.calrelor.ginger.ui.whatsnew;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.share.ShareViewCountApi;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.base.FrameImageView;
import com.calrelor.ginger.ui.base.ToastUtils;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class WelcomeFragment extends ActionBarFragment implements ApiListener {
    private static final String TAG = "Ginger.WelcomeFragment";

    private FrameImageView maskView;
    private FrameImageView tapButton;
    private TextView viewCountText;
    private FrameImageView tipsView;
    private EditText inputField;

    /**
     * Overlay view, parser and configuration are set only after the mask finishes; until then
     * danmakuView is null, which the lifecycle methods check.
     */
    private DanmakuView danmakuView;
    private BaseDanmakuParser danmakuParser;
    private DanmakuContext danmakuContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before onViewCreated queues the request, so the result cannot
        // arrive unheard.
        AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_SHARE_VIEW_COUNT, this);
        MobclickAgent.onEvent(getActivity(), "EnterActivityPage");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.whatsnew_welcome_ui, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tipsView = (FrameImageView) view.findViewById(R.id.input_tips);
        // Frame 0 is transparent, so showFrame(0) hides the hint, while the animation alternates
        // it with the name prompt.
        tipsView.setResIds(new Integer[]{R.color.transparent, R.drawable.welcome_input_name});

        tapButton = (FrameImageView) view.findViewById(R.id.tap_btn);
        tapButton.setResIds(new Integer[]{R.drawable.welcome_tap1, R.drawable.welcome_tap2});

        inputField = (EditText)view.findViewById(R.id.input_et);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field restarts the blinking prompt; any text freezes it on the
                // transparent frame.
                if (TextUtils.isEmpty(s)) {
                    tipsView.startAnimation();
                } else {
                    tipsView.showFrame(0);
                }
            }
        });

        tapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a nickname of only spaces count as empty, which shows the toast.
                String nickname = inputField.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.showToast(R.string.welcome_nickname_empty_tips);
                } else {
                    Intent intent = new Intent(v.getContext(), WelcomeResultActivity.class);
                    intent.putExtra(WelcomeIntentKeys.EXTRA_NICKNAME, nickname);
                    startActivity(intent);
                    // Finishing the welcome activity means back from the result screen does not
                    // return here; the click event is logged afterwards.
                    getActivity().finish();
                    MobclickAgent.onEvent(getActivity(), "ClickResultButton");
                }
            }
        });

        maskView = (FrameImageView) view.findViewById(R.id.mask_iv);
        // Eleven frames at 300 ms each make the loop last about 3.3 seconds.
        maskView.setResIds(new Integer[] {R.color.white, R.color.white, R.drawable.welcome_bg, R.drawable.welcome_bg, R.drawable.welcome_bg, R.drawable.welcome_bg, R.color.white, R.color.black, R.drawable.welcome_bg, R.drawable.welcome_bg, R.color.white});
        maskView.setFrameDelay(300);
        maskView.setCallback(new FrameImageView.FrameLoopCallback() {
            @Override
            public boolean onLoopComplete() {
                // The overlay is built only when the loop ends, so the view passed to
                // onViewCreated is captured here for initDanmaku.
                maskView.setVisibility(View.GONE);
                initDanmaku(view);
                return true;
            }
        });

        viewCountText = (TextView) view.findViewById(R.id.view_count_tv);

        //fetch share view count
        ShareViewCountApi api = new ShareViewCountApi();
        // The result arrives in onApiResult through the listener registered in onCreate.
        AppFacade.getInstance().getApiQueue().enqueue(api);
    }

    /**
     * With no stream, an anonymous parser yields an empty collection; otherwise the library's Bili
     * loader reads the stream and a BiliDanmukuParser is fed its data source.
     */
    private BaseDanmakuParser createDanmakuParser(InputStream stream) {
        if (stream == null) {
            return new BaseDanmakuParser() {
                @Override
                protected IDanmakus parse() {
                    return createEmptyDanmakus();
                }

                protected Danmakus createEmptyDanmakus() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            // Bad data is only printed, and the parser is still built from whatever the loader
            // holds.
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        parser.load(loader.getDataSource());
        return parser;
    }

    private void initDanmaku(View view) {

        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // Both maps are keyed by danmaku type: type 1 gets at most 30 lines, and the overlap map
        // gives type 1 false and type 5 true.
        maxLinesPair.put(1, 30);
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(1, false);
        overlappingEnablePair.put(5, true);
        danmakuView = (DanmakuView)view.findViewById(R.id.sv_danmaku);
        danmakuContext = DanmakuContext.create();
        // Duplicate merging is off, so repeated texts each show; scroll speed and text size are
        // both scaled by 1.2.
        danmakuContext.setDanmakuStyle(2, 3).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new SpannedCacheStuffer(), null)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        // If the layout has no overlay view, setup is skipped and danmakuParser stays null.
        if (danmakuView != null) {
            danmakuParser = createDanmakuParser(getResources().openRawResource(R.raw.comments));
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {
                    LogUtils.error(TAG, "drawingFinished!!!!!!!");
                    // When drawing finishes, start() is posted to the handler instead of being
                    // called inside the callback, which sets the overlay playing again.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            danmakuView.start();
                        }
                    });
                }

                @Override
                public void prepared() {
                    // Playback first begins here, once prepare has completed.
                    danmakuView.start();
                }
            });
            // Clicks on comments are only logged.
            danmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                @Override
                public void onDanmakuClick(BaseDanmaku danmaku) {
                    Log.d("DFM", "onDanmakuClick text:" + danmaku.text);
                }

                @Override
                public void onDanmakuClick(IDanmakus danmakus) {
                    Log.d("DFM", "onDanmakuClick danmakus size:" + danmakus.size());
                }
            });
            // prepare comes after setCallback so the prepared notification reaches the callback
            // that starts playback.
            danmakuView.prepare(danmakuParser, danmakuContext);
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a prepared view is paused; before the mask finishes or after onDestroy, danmakuView
        // is null and this is skipped.
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (danmakuView != null && danmakuView.isPrepared()) {
            // resume is called only when the view is paused.
            if (danmakuView.isPaused()) {
                danmakuView.resume();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (danmakuView != null) {
            danmakuView.release();
            // Nulling after release keeps onPause and onResume from touching a released view.
            danmakuView = null;
        }
        // Unregistering stops later results from reaching a destroyed fragment.
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_SHARE_VIEW_COUNT, this);
    }

    @Override
    public void onApiResult(ApiBase api, int errorType, int errorCode) {
        // The text is set from getDescription whatever errorType and errorCode report.
        if (api instanceof ShareViewCountApi) {
            ShareViewCountApi viewCountApi = (ShareViewCountApi)api;
            viewCountText.setText(viewCountApi.getDescription());
        }
    }
}
